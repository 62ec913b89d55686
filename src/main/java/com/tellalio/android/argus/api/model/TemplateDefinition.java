package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * A definition's preset: the value its entry screen starts with.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class TemplateDefinition {

    private double value;

    public double getValue() {
        return value;
    }
}
