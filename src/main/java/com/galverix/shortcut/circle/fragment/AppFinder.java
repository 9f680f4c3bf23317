/*
 * Looks up installed apps through the PackageManager of the given Context. listLaunchablePackages
 * resolves every launcher activity and wraps each in an AppEntry. It then filters them by the
 * system flag and a label query, sorts them with LabelComparator and returns their package names.
 * The other methods fetch an icon or a label for a single package name.
 */
package com.galverix.shortcut.circle.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppFinder {
    private Context context;
    public AppFinder(Context context) {
        this.context = context;
    }

    /**
     * Falls back to the platform default app icon when the package is not installed, so callers
     * get a drawable instead of an exception.
     */
    public Drawable getAppIcon(String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return ContextCompat.getDrawable(context, android.R.drawable.sym_def_app_icon);
        }
    }

    /**
     * The result holds one entry per launcher activity, so a package with two launcher activities
     * appears twice; the order follows the lowercased labels.
     */
    public List<String> listLaunchablePackages(boolean allsystemapps, String query)  {
        List<String> result = new ArrayList<>();
        List<AppEntry> entrys = new ArrayList<>();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        final PackageManager pm = context.getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);

        // A null or blank query turns filtering off; otherwise " Cam " becomes "cam" and matches a
        // label such as "camera", because AppEntry stores labels lowercased too.
        boolean isemptyquery = query == null || query.trim().isEmpty();
        if (!isemptyquery) {
            query = query.trim().toLowerCase();
        }
        for (ResolveInfo info : apps) {
            if (allsystemapps || !isSystemApp(info)){
                AppEntry entry = new AppEntry(pm, info);
                if (!isemptyquery) {
                    String label = entry.getLabel();
                    if (label.contains(query)) {
                        entrys.add(entry);
                    }
                }else {
                    entrys.add(entry);
                }
            }
        }
        Collections.sort(entrys, new LabelComparator());
        for (AppEntry entry : entrys) {
            result.add(entry.getResolveInfo().activityInfo.applicationInfo.packageName);
        }
        return result;
    }

    public boolean isSystemApp(ResolveInfo info) {
        return ( (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    public String getAppLabel(String packagename) {
        final PackageManager packageManager = context.getPackageManager();

        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packagename, 0);
            if (info != null) {
                return (String) packageManager.getApplicationLabel(info);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns an empty string when the package is unknown or the lookup yields no info.
        return "";
    }
}
