// Stand-in for the SwipeListView library's BaseSwipeListViewListener: what a SwipeListView reports
// (see SwipeListView.java); override the events wanted.
package com.fortysevendeg.swipelistview;

public abstract class BaseSwipeListViewListener {
    /** The adapter's data changed. */
    public void onListChanged() {
    }

    /** A closed row was tapped. */
    public void onClickFrontView(int position) {
    }

    /** An opened row was tapped outside its buttons. */
    public void onClickBackView(int position) {
    }
}
