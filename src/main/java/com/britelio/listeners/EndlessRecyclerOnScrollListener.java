package com.britelio.listeners;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Asks for the next page once the list has been scrolled to within visibleThreshold items of its
 * end, and not again until that page has arrived.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private final StaggeredGridLayoutManager layoutManager;
    private final int startPage;
    private final int visibleThreshold;
    private int currentPage;
    private int previousTotal = 0;
    private boolean loading = true;

    public EndlessRecyclerOnScrollListener(StaggeredGridLayoutManager layoutManager, int startPage, int visibleThreshold) {
        this.layoutManager = layoutManager;
        this.startPage = startPage;
        this.visibleThreshold = visibleThreshold;
        this.currentPage = startPage;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        if (totalItemCount == 0) {
            return;
        }
        int firstVisibleItem = layoutManager.findFirstVisibleItemPositions(null)[0];
        int visibleItemCount = layoutManager.getChildCount();
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage);
        }
    }

    /** Starts over from the first page, for a new query. */
    public void reset() {
        currentPage = startPage;
        previousTotal = 0;
        loading = true;
    }

    public abstract void onLoadMore(int currentPage);
}
