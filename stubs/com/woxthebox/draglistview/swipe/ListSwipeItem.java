// Stand-in for the drag-list library com.woxthebox.draglistview (not served by any registry):
// the swipeable row type, here only named by swipe listeners.
package com.woxthebox.draglistview.swipe;

public class ListSwipeItem {

    /** Swipe direction. */
    public enum a {
    }
}
