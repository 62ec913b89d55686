/*
 * Lists the apps that can produce reports, each holding the check-in type string used to filter
 * stored check-ins and to match launch requests.
 */
package com.tellalio.android.argus.reports;

/**
 * "This" application. Which one particularly.
 */
@SuppressWarnings("WeakerAccess")
public enum App {
    SLEEPTIME("sleepreport"), HEARTRATE("heartrate");

    private final String expectedCheckinType;


    private App(String expectedCheckinType) {
        this.expectedCheckinType = expectedCheckinType;
    }

    public String getExpectedCheckinType() {
        return expectedCheckinType;
    }
}
