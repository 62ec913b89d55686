package com.tellalio.android.argus.api.model;

import java.util.Map;

/**
 * A recorded activity (a night, a weight, a meal...) as it is read. Its main properties have
 * columns of their own in the store; the others travel with it as secondary values.
 */
public interface ICheckIn {

    Map<String, Object> getPrimaryValues();

    Map<String, Object> getSecondaryValues();

    /** The id the device gives it; it names the check-in on the backend too. */
    String getRemoteId();

    /** The backend's id; null until it is uploaded. */
    String getId();

    String getType();

    String getSubtype();

    long getTimeStamp();

    /** The main value; 0 when it has none. */
    double getValue();

    /** The duration in seconds, or null. */
    Double getDuration();

    String getNote();

    /** The time the user was active, in seconds, or null. */
    Double getActiveDuration();

    /** A weight check-in's weight in kilograms, when it holds one apart from its value. */
    Float getWeight();

    /** The distance covered in metres, or null. */
    Double getDistance();

    /** The secondary value of the name, when it is an object, else null. */
    Map<String, Object> getPropertyAsMap(String name);

    /** The local day it was recorded on, counted from 1970-01-01. */
    long countTimestampInDays();
}
