// Stand-in for the drag-list library com.woxthebox.draglistview (not served by any registry):
// the adapter over the item list `a`, and the row holder `b` that starts drags and reports clicks.
package com.woxthebox.draglistview;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

public abstract class c<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<T> a;

    public void a(List<T> list) {
        a = list;
        notifyDataSetChanged();
    }

    public void b(boolean hasStableIds) {
        setHasStableIds(hasStableIds);
    }

    public abstract long a(int position);

    public abstract RecyclerView.ViewHolder b(ViewGroup parent, int viewType);

    public abstract void a(RecyclerView.ViewHolder holder, int position);

    public void a(b holder, int position) {
    }

    void moveItem(int from, int to) {
        a.add(to, a.remove(from));
        notifyItemMoved(from, to);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return b(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        a(holder, position);
    }

    @Override
    public long getItemId(int position) {
        return a(position);
    }

    @Override
    public int getItemCount() {
        return a == null ? 0 : a.size();
    }

    /**
     * A tap on the row calls a(View) and a long press calls b(View). The handle view (the row
     * itself when the id is not found inside it) starts the drag: on a long press, or on touch
     * down when dragOnLongPress is false.
     */
    public static class b extends RecyclerView.ViewHolder {
        public View a_4;

        public b(View itemView, int handleResId, boolean dragOnLongPress) {
            super(itemView);
            a_4 = itemView;
            View handle = itemView.findViewById(handleResId);
            if (handle == null) handle = itemView;

            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    a(v);
                }
            };
            itemView.setOnClickListener(click);
            handle.setOnClickListener(click);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return b(v);
                }
            });
            if (dragOnLongPress) {
                handle.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        startDrag();
                        return true;
                    }
                });
            } else {
                handle.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) startDrag();
                        return false;
                    }
                });
            }
        }

        public void a(View view) {
        }

        public boolean b(View view) {
            return false;
        }

        public int d() {
            return getAdapterPosition();
        }

        private void startDrag() {
            ViewParent list = itemView.getParent();
            if (list != null && list.getParent() instanceof DragListView) {
                ((DragListView) list.getParent()).startDrag(this);
            }
        }
    }
}
