/*
 * A one-method callback interface for reloading a screen.
 */
package app.comic;

public interface RefreshListener {
    /**
     * Reloads the screen after the type or source changed.
     */
    void onRefresh();
}
