// Stand-in for the drag-list library com.woxthebox.draglistview (not served by any registry):
// holder of the swipe listener type.
package com.woxthebox.draglistview.swipe;

public class a {

    /** Told when a swipe item starts swiping and when it ends in a direction. */
    public interface c {
        void a(ListSwipeItem item);

        void a(ListSwipeItem item, ListSwipeItem.a direction);
    }
}
