/*
 * Callback pair reporting a change with a paused flag, or a reset.
 */
package unnamed;

public interface ChangeListener {
    void onChanged(boolean paused);
    void onReset();
}
