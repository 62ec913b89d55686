package com.tellalio.android.argus.api.model;

import android.graphics.Color;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.List;

/**
 * A kind of check-in the user can add: its type and subtype, how it is shown (title, icon glyph
 * name, colour, group, details layout) and what its entry screen asks for.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ActivityDefinition {

    /**
     * Where the pickers list a definition; HIDDEN ones are never offered.
     */
    public enum Group {
        STATUS, EAT, MOVE, WORKOUT, SLEEP, BODY, HIDDEN
    }

    /**
     * What the entry screen asks for: a number in the unit, a duration in minutes, or a text.
     */
    public enum Entry {
        NUMBER, DURATION, TEXT
    }

    private String type;
    private String subtype;
    private String title;
    private String icon;
    private String iconColor;
    private Group group;
    private boolean movable;
    private String detailsLayout;
    private TemplateDefinition template;
    private int priority;
    private Entry entry;
    private String unit;
    private List<String> tags;

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public int getIconColor() {
        return Color.parseColor(iconColor);
    }

    public Group getAndroidGroup() {
        return group;
    }

    public boolean isMovable() {
        return movable;
    }

    public String getDetailsLayout() {
        return detailsLayout;
    }

    public TemplateDefinition getTemplate() {
        return template;
    }

    public int getPriority() {
        return priority;
    }

    public Entry getEntry() {
        return entry;
    }

    public String getUnit() {
        return unit;
    }

    /** The server tags offered for check-ins of this definition; null when none. */
    public List<String> getTags() {
        return tags;
    }
}
