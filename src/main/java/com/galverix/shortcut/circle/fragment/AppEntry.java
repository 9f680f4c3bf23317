/*
 * Wraps a launcher ResolveInfo together with its application label. The label is loaded once and
 * lowercased, so AppFinder can filter by substring and LabelComparator can sort without regard to
 * case.
 */
package com.galverix.shortcut.circle.fragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public class AppEntry {
    private String label;
    private ResolveInfo resolveInfo;

    public AppEntry(PackageManager pm, ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
        // An activity without ApplicationInfo gets an empty label, which sorts before every other
        // label.
        label = loadLabel(pm, resolveInfo.activityInfo.applicationInfo).toLowerCase();
    }

    private String loadLabel(PackageManager pm, ApplicationInfo info) {
        String label = "";
        if (info != null) {
            label = (String) pm.getApplicationLabel(info);
        }
        return label;
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public String getLabel() {
        return label;
    }
}
