/*
 * Drives paging for a grid: the loading flag blocks further calls between the trigger and the
 * owner's setLoaded call.
 */
package app.comic;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore once when the grid is scrolled down to its last rows, and not again until
 * setLoaded says the next page has arrived.
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 3;
    private final GridLayoutManager layoutManager;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoaded() {
        loading = false;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // Scrolls upward and scrolls while a page is still pending do nothing.
        if (dy <= 0 || loading) {
            return;
        }
        // Example: with 20 items, last visible 17 gives 17 + 3 = 20, which triggers a load; last
        // visible 16 gives 19, which does not.
        if (layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= layoutManager.getItemCount()) {
            loading = true;
            onLoadMoreListener.onLoadMore();
        }
    }
}
