/*
 * Backs a draggable list of shortcut slots for one page. Each row shows a slot's icon, and a
 * delete button when the slot has a label. Tapping a row registers a one-shot receiver for the
 * update broadcast, then opens AddNewPanel for that position. When the broadcast arrives, the
 * receiver reloads the slot from ShortcutProvider and unregisters itself. Deleting clears the
 * in-memory slice, removes the stored slot and broadcasts the change.
 */
package com.galverix.shortcut.circle.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galverix.shortcut.circle.activity.AddNewPanel;
import com.galverix.shortcut.circle.activity.MainActivity;
import com.galverix.shortcut.circle.model.Ring;
import com.galverix.shortcut.circle.model.Slice;
import com.galverix.shortcut.circle.provider.ShortcutProvider;
import com.galverix.shortcut.circle.util.Logger;
import com.galverix.shortcut.circle.util.ShortcutHelper;
import com.galverix.shortcut.htc.R;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class ShortcutListAdapter extends DragItemAdapter<Slice, DragItemAdapter.ViewHolder> {
    private int itemLayout, dragHandleId;
    private Activity activity;
    /**
     * Together these identify the page. Taps pass them to AddNewPanel, and the receiver uses them
     * to reload a slot.
     */
    private Ring.Section pageType;
    private String pageId;
    private boolean dragEnabled;

    public ShortcutListAdapter(Activity activity, ArrayList<Slice> list, int layoutId,
                               int dragHandleId, boolean dragOnLongPress, Ring.Section type, String id) {
        itemLayout = layoutId;
        this.activity = activity;
        this.dragHandleId = dragHandleId;
        this.dragEnabled = dragOnLongPress;
        // Stable ids come from each slice's index, so every index in the list has to be unique.
        setHasStableIds(true);
        setItemList(list);
        pageType = type;
        pageId = id;
    }

    @Override
    public long getUniqueItemId(int position) {

        return mItemList.get(position).getIndex();
    }

    /**
     * Always builds an ItemViewHolder, which is what lets the generic bind method below cast
     * safely.
     */
    public ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ItemViewHolder(view);
    }

    public void onBindViewHolder(ItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Binding the base holder first keeps the drag library's own state for this row up to
        // date.
        holder.bindShortcut(mItemList.get(position));
    }

    @Override
    public void onBindViewHolder(DragItemAdapter.ViewHolder holder, int position) {
        onBindViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public DragItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Linear scan that returns the first slice whose index equals id, or null when none does.
     */
    public Slice getItemById(int id) {
        for (int i = 0; i < mItemList.size(); i++) {
            if (id == mItemList.get(i).getIndex()) {
                return mItemList.get(i);
            }
        }
        return null;
    }

    class ItemViewHolder extends DragItemAdapter.ViewHolder {
        TextView titleView;
        ImageView iconView, deleteView;
        View iconLayout;
        BroadcastReceiver receiver;

        ItemViewHolder(final View itemView) {
            // Drag starts from the view with dragHandleId, on long press when dragEnabled is true.
            super(itemView, dragHandleId, dragEnabled);
            titleView = (TextView) itemView.findViewById(R.id.text);
            deleteView = (ImageView) itemView.findViewById(R.id.icon_delete);
            iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            // iconLayout is assigned after this listener is created. It is only read when a click
            // runs, by which time it is set.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteView.setVisibility(View.GONE);
                    titleView.setText("Item");
                    iconLayout.setBackground(ShortcutHelper.getShortcutIcon(iconLayout.getContext(), null));
                    Toast.makeText(v.getContext(), "Shortcut deleted", Toast.LENGTH_SHORT).show();
                    // All of the row's slice fields are reset first. The color becomes -1, the
                    // label null.
                    ShortcutListAdapter.this.mItemList.get(getAdapterPosition()).setLabel(null);
                    ShortcutListAdapter.this.mItemList.get(getAdapterPosition()).setIcon(ShortcutHelper.getShortcutIcon(iconLayout.getContext(), null));
                    ShortcutListAdapter.this.mItemList.get(getAdapterPosition()).setTarget(null);
                    ShortcutListAdapter.this.mItemList.get(getAdapterPosition()).setColor(-1);

                    // The stored slot is removed by the slice's category, section and index, not
                    // by the adapter position.
                    ShortcutProvider.deleteShortcut(v.getContext(),
                            ShortcutListAdapter.this.mItemList.get(getAdapterPosition()).getCategory(),
                            ShortcutListAdapter.this.mItemList.get(getAdapterPosition()).getSection(),
                            ShortcutListAdapter.this.mItemList.get(getAdapterPosition()).getIndex());
                    // With the label now null, bindShortcut hides the delete button again.
                    bindShortcut(ShortcutListAdapter.this.mItemList.get(getAdapterPosition()));
                    ShortcutHelper.sendUpdateBroadcast(v.getContext(),
                            ShortcutListAdapter.this.mItemList.get(getAdapterPosition()).getCategory(),
                            ShortcutListAdapter.this.mItemList.get(getAdapterPosition()).getSection(),
                            ShortcutListAdapter.this.mItemList.get(getAdapterPosition()).getIndex());
                }

            });

            iconLayout = itemView.findViewById(R.id.layout_icon);
        }

        @Override
        public void onItemClicked(View view) {
            // Counts every stored shortcut, not just those on this page.
            int numberOfShortcuts = ShortcutProvider.getShortcutCount(itemView.getContext());
            boolean hasContent = ShortcutListAdapter.this.mItemList.get(getAdapterPosition()).getLabel() != null
                    && !ShortcutListAdapter.this.mItemList.get(getAdapterPosition()).getLabel().equalsIgnoreCase("");

            // Free users may fill up to 8 shortcuts unless the extra pack is bought
            if(hasContent || (numberOfShortcuts < 8) || ((MainActivity)activity).isItemPurchased("com.galverix.shortcut.circle.more.shortcuts")) {
                // The receiver is registered before AddNewPanel starts so the panel's update
                // broadcast is not missed. One left from an earlier tap that saved nothing goes.
                if (receiver != null) {
                    try {
                        itemView.getContext().unregisterReceiver(receiver);
                    } catch (Exception e) {
                    }
                }
                // Registers a new receiver for this row only. It unregisters itself after the
                // first update it handles.
                receiver = new ItemBroadcastReceiver();
                IntentFilter filter = new IntentFilter("com.galverix.shortcut.circle.UPDATE_SHORTCUT");
                itemView.getContext().registerReceiver(receiver, filter);
                Logger.debug("registed intent update shortcut...");

                Intent intent = new Intent(itemView.getContext(), AddNewPanel.class);
                // The panel gets the adapter position as the item index. The receiver later
                // reloads the slot at whatever position this holder has then.
                intent.putExtra("item_index", getAdapterPosition());
                intent.putExtra("TYPE", pageType);
                intent.putExtra("PAGE_ID", pageId);
                intent.putExtra("SELECTED", ShortcutListAdapter.this.mItemList.get(getAdapterPosition()).getLabel());
                intent.putExtra("SHORTCUT_TYPE", ShortcutListAdapter.this.mItemList.get(getAdapterPosition()).getType());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                itemView.getContext().startActivity(intent);
            } else {
                ((MainActivity)activity).buyProduct("com.galverix.shortcut.circle.more.shortcuts");
            }
        }

        public void bindShortcut(Slice item) {
            // Icon visibility follows the label: a non-empty label shows the delete button, and a
            // null or empty one hides it.
            iconView.setImageDrawable(item.getIcon());
            deleteView.setVisibility(View.VISIBLE);

            // Tagging the view with the slice lets code that has only the view get back to its
            // data.
            itemView.setTag(item);

            if (item.getLabel() != null && !item.getLabel().equalsIgnoreCase("")) {
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true consumes the long press.
            return true;
        }

        public class ItemBroadcastReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.debug("ItemBroadcastReceiver onReceive " + intent.getAction());
                if (intent.getAction().equalsIgnoreCase("com.galverix.shortcut.circle.UPDATE_SHORTCUT")) {
                    try {
                        Logger.debug("item changed page ID: "+pageId);
                        Logger.debug("item changed type: "+pageType);
                        Logger.debug("item changed position: "+getAdapterPosition());

                        // pageType is passed as the section, so the slot is reloaded from the same
                        // page and section the panel was opened with.
                        Slice storedSlice = ShortcutProvider.getShortcut(context, pageId, pageType, getAdapterPosition());

                        // A missing stored slot makes storedSlice null. The resulting exception is
                        // only logged.
                        ShortcutListAdapter.this.mItemList.get(getAdapterPosition()).setLabel(storedSlice.getLabel());
                        ShortcutListAdapter.this.mItemList.get(getAdapterPosition()).setIcon(storedSlice.getIcon());
                        int rgbColor = storedSlice.getColor();
                        ShortcutListAdapter.this.mItemList.get(getAdapterPosition()).setColor(rgbColor);
                        ShortcutListAdapter.this.mItemList.get(getAdapterPosition()).setType(storedSlice.getType());

                        // Binds from storedSlice, whose label, icon, color and type were just
                        // copied into the list item.
                        bindShortcut(storedSlice);
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }

                    try {
                        // Unregisters after every matching broadcast, whether or not the reload
                        // worked. Unregistering an already removed receiver throws, and that
                        // exception is ignored.
                        context.unregisterReceiver(receiver);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

}
