/*
 * Shows a list of package names as rows with each app's label and icon, puts a tick on the row
 * whose package equals the selection given at construction, and passes a tapped row's package name
 * to a listener. RecyclerView calls onCreateViewHolder, which inflates list_app_row through
 * createHolder, and then onBindViewHolder, which fills the row through bindHolder using AppFinder
 * lookups. No method changes the selection after construction, so the tick stays on the row chosen
 * when the adapter was built.
 */
package com.galverix.shortcut.circle.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galverix.shortcut.circle.fragment.AppFinder;
import com.galverix.shortcut.htc.R;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> apps;
    private AppFinder appFinder;
    private OnAppSelectedListener listener;
    private String selectedApp;

    public static class AppViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView label;
        public ImageView checkMark;
        public View root;

        public AppViewHolder(View v) {
            super(v);
            root=v;
            icon = (ImageView) v.findViewById(R.id.app_icon);
            label = (TextView) v.findViewById(R.id.app_name);
            checkMark=(ImageView) v.findViewById(R.id.check);
        }
    }

    /**
     * The caller's list is kept by reference, so later changes to it must be followed by a notify
     * call on this adapter before rows reflect them.
     */
    public AppListAdapter(Context context, List<String> apps, String selectedApp, OnAppSelectedListener listener) {
        this.context = context;
        this.apps = apps;
        // One AppFinder is made per adapter from the same context and reused for every bound row.
        appFinder = new AppFinder(this.context);
        this.selectedApp=selectedApp;
        // A null selection becomes an empty string, so the equality check in bindHolder compares
        // against a string and ticks nothing unless a package name is itself empty.
        if(selectedApp==null)
        {
            this.selectedApp="";
        }
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public AppViewHolder createHolder(ViewGroup parent, int type) {
        View itemView = LayoutInflater.from(this.context)
                .inflate(R.layout.list_app_row, parent, false);
        return new AppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter hands out comes from createHolder.
        bindHolder((AppViewHolder)holder, position);
    }

    public void bindHolder(AppViewHolder holder, int position) {
        final String packageName = this.apps.get(position);
        String label = appFinder.getAppLabel(packageName);
        Drawable icon = appFinder.getAppIcon(packageName);
        holder.label.setText(label);
        holder.icon.setImageDrawable(icon);
        if(selectedApp!=null && selectedApp.equals(packageName)) {
            holder.checkMark.setVisibility(View.VISIBLE);
            holder.checkMark.setImageResource(R.drawable.ic_tick);
        }
        else {
            holder.checkMark.setVisibility(View.GONE);
        }
        // A fresh click listener is set on every bind and captures this row's package, so a
        // recycled row reports its current app; with a null listener taps are ignored.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppListAdapter.this.listener!=null)
                {
                    AppListAdapter.this.listener.onAppSelected(packageName);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnAppSelectedListener
    {
        void onAppSelected(String app);
    }
}
