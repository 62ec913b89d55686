/*
 * An immutable description of one floating menu option: a label string resource, an icon key, a
 * color resource and an action code.
 */
package com.tellalio.android.argus.fab;

public class FabOptionMenuItem {
    public final int text;
    public final String icon;
    public final int backgroundColor;
    public final int action;

    public FabOptionMenuItem(int text, String icon, int backgroundColor, int action) {
        this.text = text;
        this.icon = icon;
        this.backgroundColor = backgroundColor;
        this.action = action;
    }
}
