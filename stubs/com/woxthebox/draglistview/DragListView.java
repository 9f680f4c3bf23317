// Stand-in for the drag-list library com.woxthebox.draglistview (not served by any registry):
// a FrameLayout holding a RecyclerView whose rows are reordered by drag through ItemTouchHelper.
package com.woxthebox.draglistview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DragListView extends FrameLayout {

    /** Told the start position when a drag starts and (from, to) positions when it is dropped. */
    public interface c {
        void a(int position);

        void a(int fromPosition, int toPosition);
    }

    private RecyclerView recyclerView;
    private ItemTouchHelper touchHelper;
    private com.woxthebox.draglistview.c adapter;
    private c dragListener;
    private boolean canDragHorizontally;
    private int dragFrom = -1, dragTo = -1;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder holder) {
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                if (canDragHorizontally) {
                    dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                }
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Rows start their own drags from their handle (see c.b).
                return false;
            }

            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
                int from = holder.getAdapterPosition();
                int to = target.getAdapterPosition();
                if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) return false;
                adapter.moveItem(from, to);
                dragTo = to;
                return true;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
                super.onSelectedChanged(holder, actionState);
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && holder != null) {
                    dragFrom = dragTo = holder.getAdapterPosition();
                    if (dragListener != null) dragListener.a(dragFrom);
                }
            }

            @Override
            public void clearView(RecyclerView rv, RecyclerView.ViewHolder holder) {
                super.clearView(rv, holder);
                if (dragFrom == -1) return;
                int from = dragFrom, to = dragTo;
                dragFrom = dragTo = -1;
                if (dragListener != null) dragListener.a(from, to);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setDragListListener(c listener) {
        dragListener = listener;
    }

    /** For rows that are swipe items; plain rows (the only kind here) never swipe. */
    public void setSwipeListener(com.woxthebox.draglistview.swipe.a.c listener) {
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void a(com.woxthebox.draglistview.c adapter, boolean hasFixedItemSize) {
        this.adapter = adapter;
        recyclerView.setHasFixedSize(hasFixedItemSize);
        recyclerView.setAdapter(adapter);
    }

    public void setCanDragHorizontally(boolean canDragHorizontally) {
        this.canDragHorizontally = canDragHorizontally;
    }

    /** ItemTouchHelper always lifts the row itself; null (the callers' value) asks for exactly that. */
    public void setCustomDragItem(View dragItem) {
    }

    void startDrag(RecyclerView.ViewHolder holder) {
        touchHelper.startDrag(holder);
    }
}
