/*
 * Holds a check-in as two maps keyed by property name. setProperty, which Jackson calls for every
 * JSON field, sends names listed in MAIN_PROPERTIES_TYPES_MAP to the primary map, converting
 * numbers and booleans to the listed class. All other names go to the secondary map. The typed
 * getters cast from these maps and rely on that conversion, and getProperties merges both maps
 * back for serialization.
 */
package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;


import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A check-in that can be changed. In JSON it is one object; the properties named in
 * {@link #MAIN_PROPERTIES_TYPES_MAP} are held as primary values of their class, all others as
 * secondary values.
 */
public class CheckIn implements ICheckIn {

    /**
     * Maps each main property name to the class its value is kept as in the primary map.
     */
    public static final Map<String, Class<?>> MAIN_PROPERTIES_TYPES_MAP;
    static {
        HashMap<String, Class<?>> map = new HashMap<>();
        map.put("remoteid", String.class);
        map.put("id", String.class);
        map.put("user_id", String.class);
        map.put("deleted", Boolean.class);
        map.put("type", String.class);
        map.put("subtype", String.class);
        map.put("timestamp", Long.class);
        map.put("timezone", Double.class);
        map.put("value", Double.class);
        map.put("duration", Double.class);
        map.put("start", Long.class);
        map.put("end", Long.class);
        map.put("note", String.class);
        map.put("privacy", Integer.class);
        map.put("live", Boolean.class);
        map.put("legacy", Boolean.class);
        map.put("version", Integer.class);
        map.put("client_id", String.class);
        MAIN_PROPERTIES_TYPES_MAP = Collections.unmodifiableMap(map);
    }

    private final Map<String, Object> mPrimaryValues = new HashMap<>();
    private final Map<String, Object> mSecondaryValues = new HashMap<>();

    public CheckIn() {
    }

    /**
     * Copies the entries as given, without convert, so their values must already have the classes
     * the getters cast to.
     */
    public CheckIn(Map<String, Object> primaryValues, Map<String, Object> secondaryValues) {
        mPrimaryValues.putAll(primaryValues);
        mSecondaryValues.putAll(secondaryValues);
    }

    /**
     * A new check-in of this device, of the given type, stamped now in the device's time zone.
     */
    public static CheckIn create(String type, String subtype) {
        CheckIn checkIn = new CheckIn();
        long now = System.currentTimeMillis();
        // The device prefix plus a random UUID, so each new check-in gets its own remote id.
        checkIn.setProperty("remoteid", APIObjectUtils.getDeviceSpecificRemoteIdPrefix() + "_" + UUID.randomUUID());
        checkIn.setProperty("type", type);
        checkIn.setProperty("subtype", subtype);
        checkIn.setProperty("timestamp", now);
        // The offset in hours, which may be fractional: +5:30 is 19,800,000 ms, giving 5.5.
        checkIn.setProperty("timezone", java.util.TimeZone.getDefault().getOffset(now) / 3600000.0);
        return checkIn;
    }

    /**
     * Keeps the value as a primary value of its declared class, or as a secondary value.
     */
    @JsonAnySetter
    public void setProperty(String name, Object value) {
        Class<?> type = MAIN_PROPERTIES_TYPES_MAP.get(name);
        if (type == null) {
            // Unknown names keep their value as is, null included, so containsProperty still
            // reports them.
            mSecondaryValues.put(name, value);
        } else if (value == null) {
            // A null primary value removes the entry, so the getters read it as absent.
            mPrimaryValues.remove(name);
        } else {
            mPrimaryValues.put(name, convert(value, type));
        }
    }

    private static Object convert(Object value, Class<?> type) {
        // Values already of the class are kept unchanged, and so are values that are neither
        // numbers nor booleans, such as strings.
        if (type.isInstance(value) || !(value instanceof Number || value instanceof Boolean)) {
            return value;
        }
        if (type == Boolean.class) {
            // A number becomes true when its integer part is nonzero: 1 gives true, 0.4 gives
            // false.
            return ((Number) value).intValue() != 0;
        }
        // A boolean headed for a numeric class counts as 1 or 0. A JSON number may arrive from
        // Jackson as an Integer, so a timestamp read that way becomes the Long that getTimeStamp
        // casts to.
        Number number = value instanceof Boolean ? (Integer) ((Boolean) value ? 1 : 0) : (Number) value;
        if (type == Long.class) {
            return number.longValue();
        } else if (type == Integer.class) {
            return number.intValue();
        } else if (type == Double.class) {
            return number.doubleValue();
        }
        return value;
    }

    public boolean containsProperty(String name) {
        return mPrimaryValues.containsKey(name) || mSecondaryValues.containsKey(name);
    }

    @JsonIgnore
    public Integer getPropertyAsInteger(String name) {
        // Primary values are never null, so containsKey decides which map to read. A secondary
        // value must be a number, and 2.7 gives 2.
        Object value = mPrimaryValues.containsKey(name) ? mPrimaryValues.get(name) : mSecondaryValues.get(name);
        return value == null ? null : ((Number) value).intValue();
    }

    @JsonAnyGetter
    public Map<String, Object> getProperties() {
        // Secondary values come first, and primary values overwrite any of the same name, which
        // only the map constructor can produce.
        Map<String, Object> all = new LinkedHashMap<>(mSecondaryValues);
        all.putAll(mPrimaryValues);
        return all;
    }

    @JsonIgnore
    @Override
    public Map<String, Object> getPrimaryValues() {
        // The live map is returned, so writes through it skip convert.
        return mPrimaryValues;
    }

    @JsonIgnore
    @Override
    public Map<String, Object> getSecondaryValues() {
        return mSecondaryValues;
    }

    @JsonIgnore
    @Override
    public String getRemoteId() {
        return (String) mPrimaryValues.get("remoteid");
    }

    @JsonIgnore
    @Override
    public String getId() {
        return (String) mPrimaryValues.get("id");
    }

    @JsonIgnore
    public String getUserId() {
        return (String) mPrimaryValues.get("user_id");
    }

    @JsonIgnore
    @Override
    public String getType() {
        return (String) mPrimaryValues.get("type");
    }

    @JsonIgnore
    @Override
    public String getSubtype() {
        return (String) mPrimaryValues.get("subtype");
    }

    @JsonIgnore
    @Override
    public long getTimeStamp() {
        Long timestamp = (Long) mPrimaryValues.get("timestamp");
        return timestamp == null ? 0 : timestamp;
    }

    @JsonIgnore
    @Override
    public double getValue() {
        Object value = mPrimaryValues.get("value");
        return value == null ? 0 : ((Number) value).doubleValue();
    }

    @JsonIgnore
    @Override
    public Double getDuration() {
        return (Double) mPrimaryValues.get("duration");
    }

    @JsonIgnore
    @Override
    public String getNote() {
        return (String) mPrimaryValues.get("note");
    }

    @JsonIgnore
    @Override
    public Double getActiveDuration() {
        return getDuration();
    }

    @JsonIgnore
    @Override
    public Float getWeight() {
        Object weight = mSecondaryValues.get("weight");
        // Only a numeric secondary "weight" counts; a string or absent value gives null.
        return weight instanceof Number ? ((Number) weight).floatValue() : null;
    }

    @JsonIgnore
    @Override
    public Double getDistance() {
        Object distance = mSecondaryValues.get("distance");
        return distance instanceof Number ? ((Number) distance).doubleValue() : null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> getPropertyAsMap(String name) {
        Object value = mSecondaryValues.get(name);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    @Override
    public long countTimestampInDays() {
        Double timezone = (Double) mPrimaryValues.get("timezone");
        // The stored hour offset shifts the UTC instant to local time before whole days are
        // counted. For example, 169,200,000 (day 1 at 23:00 UTC) with timezone 2.0 becomes
        // 176,400,000, which is day 2. floorDiv keeps instants before 1970 on the earlier day, so
        // -1 gives day -1.
        long offset = timezone == null ? 0 : Math.round(timezone * 3600000);
        return Math.floorDiv(getTimeStamp() + offset, 86400000L);
    }
}
