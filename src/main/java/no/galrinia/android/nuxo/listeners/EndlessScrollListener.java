package no.galrinia.android.nuxo.listeners;

import android.widget.AbsListView;

import java.util.TreeSet;

/**
 * Keeps loaded page numbers in a sorted set, so paging can extend below the last loaded page and
 * above the first one.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private int visibleThreshold = 0;
    private int currentPage = -1;
    private int startingPageIndex = -1;
    private boolean loading = true;
    private int previousTotalItemCount = 0;
    private TreeSet<Integer> pagesLoadedSet = new TreeSet<>();
    private int firstVisibleItem;

    public EndlessScrollListener() {
    }

    public enum ScrollDirection {
        UP(-1), DOWN(1);

        private final int incrementer;

        private ScrollDirection(int incrementer) {
            this.incrementer = incrementer;
        }

        public int getIncrementer() {
            return incrementer;
        }
    }

    /**
     * True only when page 0 is the lowest page loaded.
     */
    public boolean firstPageIsLoaded() {
        return !pagesLoadedSet.isEmpty() && pagesLoadedSet.first() == 0;
    }

    public void clear() {
        this.pagesLoadedSet = new TreeSet<>();
        this.startingPageIndex = -1;
        this.currentPage = -1;
        this.previousTotalItemCount = 0;
        this.loading = true;
    }

    public boolean isStartPageSet() {
        return startingPageIndex != -1 && currentPage != -1;
    }

    public void setStartPage(int startPage) {
        this.currentPage = startPage;
        this.startingPageIndex = startPage;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        // If the total item count has shrunk, assume the
        // list is invalidated and should be reset back to initial state

        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }
        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        // number and total item count.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            pagesLoadedSet.add(currentPage);
        }

        // Report whether the list has been scrolled past the first few items or is at the top
        if(firstVisibleItem >= 3 && !pagesLoadedSet.isEmpty() && pagesLoadedSet.first() >= 0) {
            onScrolledPastTop();
        } else {
            onReachedTop();
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to load more.
        // In this case we fetch the next page, or the previous one when near the top
        if (!loading && (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem) && !pagesLoadedSet.isEmpty()) {
            currentPage = pagesLoadedSet.last() + ScrollDirection.DOWN.getIncrementer();
            onLoadMore(currentPage, ScrollDirection.DOWN);
            loading = true;
        } else if(!loading && !pagesLoadedSet.isEmpty() && firstVisibleItem <= visibleThreshold && pagesLoadedSet.first() > 0) {
            currentPage = Math.max(0, pagesLoadedSet.first() + ScrollDirection.UP.getIncrementer());
            onLoadMore(currentPage, ScrollDirection.UP);
            loading = true;
        }
    }

    public int getFirstVisibleIndex() {
        return firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    public abstract void onLoadMore(int page, ScrollDirection direction);

    public abstract void onScrolledPastTop();

    public abstract void onReachedTop();
}
