/*
 * Stand-in for the hell.views widget interfaces, which no registry serves: hears a Checkable's
 * changes.
 */
package hell.views;

public interface OnCheckedChangeListener {

    void onCheckedChange(Checkable view, boolean isChecked);
}
