/*
 * Lists feature keys as rows, each showing a label and icon looked up in ShortcutConfig by that
 * key, ticks the row equal to the selected key, and passes a tapped row's key to a listener. The
 * create and bind steps run the same way as in AppListAdapter, on the same list_app_row layout.
 * Both the list reference and the selection are final, so the tick always marks the key given to
 * the constructor.
 */
package com.galverix.shortcut.circle.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galverix.shortcut.circle.util.ShortcutConfig;
import com.galverix.shortcut.htc.R;

import java.util.List;

public class IconPickerAdapter extends RecyclerView.Adapter {

    public interface OnIconSelectedListener
    {
        void onIconSelected(String sliceOption);
    }

    private Context context;
    private final List<String> items;
    private final String selectedItem;
    private OnIconSelectedListener listener;

    public static class IconViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView label;
        public ImageView checkMark;
        public View root;

        public IconViewHolder(View v) {
            super(v);
            root=v;
            icon = (ImageView) v.findViewById(R.id.app_icon);
            label = (TextView) v.findViewById(R.id.app_name);
            checkMark=(ImageView) v.findViewById(R.id.check);
        }
    }

    /**
     * Unlike AppListAdapter, a null selectedItem is kept as null; bindHolder then ticks no row.
     */
    public IconPickerAdapter(Context context, List<String> items, String selectedItem, OnIconSelectedListener listener) {
        this.context = context;
        this.selectedItem=selectedItem;
        this.items=items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public IconViewHolder createHolder(ViewGroup parent, int type) {
        View itemView = LayoutInflater.from(IconPickerAdapter.this.context)
                .inflate(R.layout.list_app_row, parent, false);
        return new IconViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((IconViewHolder)holder, position);
    }

    public void bindHolder(IconViewHolder holder, int position) {
        final String key=items.get(position);
        // Label and icon both come from ShortcutConfig maps keyed by the item string, so each item
        // in the list needs an entry in both maps.
        holder.label.setText(ShortcutConfig.LABEL_RES_BY_FEATURE.get((items.get(position))));
        holder.icon.setImageResource(ShortcutConfig.ICON_RES_BY_FEATURE.get(items.get(position)));
        if(selectedItem!=null && selectedItem.equals(key)) {
            holder.checkMark.setVisibility(View.VISIBLE);
            holder.checkMark.setImageResource(R.drawable.ic_tick);
        }
        else {
            holder.checkMark.setVisibility(View.GONE);
        }
        // The listener is reset on every bind and captures this row's key, so a recycled row
        // reports the key it now shows; a null listener makes taps do nothing.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(IconPickerAdapter.this.listener!=null)
                {
                    IconPickerAdapter.this.listener.onIconSelected(key);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
