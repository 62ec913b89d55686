/*
 * Stand-in for the hell.views widget interfaces, which no registry serves: a view that can be
 * checked, with only the members the app calls.
 */
package hell.views;

public interface Checkable {

    void setChecked(boolean checked);

    void setOnCheckedChangeListener(OnCheckedChangeListener listener);
}
