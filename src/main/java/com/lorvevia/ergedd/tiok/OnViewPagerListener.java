package com.lorvevia.ergedd.tiok;

/**
 * Page events of a ViewPagerLayoutManager.
 */
public interface OnViewPagerListener {

    /** The first page has been laid out. */
    void onInitComplete();

    /** The page at position has left the screen; isNext is true when the list moved forward. */
    void onPageRelease(boolean isNext, int position);

    /** The list has settled on the page at position; bottom is true for the last page. */
    void onPageSelected(int position, boolean bottom);
}
