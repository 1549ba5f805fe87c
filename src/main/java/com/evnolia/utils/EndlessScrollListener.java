package com.evnolia.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for more whenever the list is scrolled to within a few rows of its end (a grid's manager
 * is a LinearLayoutManager too). Whether a load really starts is the screen's own rule.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final int THRESHOLD = 3;
    private final LinearLayoutManager layoutManager;
    private int page = 1, previousTotal = 0;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int total = layoutManager.getItemCount();
        if (total > previousTotal) {
            // The list grew: the page asked for last has arrived.
            previousTotal = total;
            page++;
        }
        if (total > 0 && layoutManager.findLastVisibleItemPosition() + THRESHOLD >= total) {
            onLoadMore(page, total);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
