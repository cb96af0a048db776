/*
 * A one-method callback interface for paging in more list items.
 */
package app.comic;

public interface OnLoadMoreListener {
    /**
     * Called when a list is scrolled near its end.
     */
    void onLoadMore();
}
