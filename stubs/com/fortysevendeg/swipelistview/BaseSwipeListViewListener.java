// Stand-in for the SwipeListView library's BaseSwipeListViewListener: row events, empty by default.
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

    /** The adapter's data changed. */
    public void onListChanged() {
    }

    /** A closed row was tapped. */
    public void onClickFrontView(int position) {
    }

    /** The open row was tapped. */
    public void onClickBackView(int position) {
    }
}
