/*
 * Discovers icon packs by querying activities for two theme intent actions, keeping one entry per
 * package. On request it parses a pack's appfilter into two lookup maps and resolves app icons
 * against the pack's own Resources. load must run first, because getIconPacks and every entry read
 * the stored application context. An entry gives pack icons only after loadPack has run loadFilter
 * on it. Before that its maps are empty and packResources is null, so replaceIcon returns the
 * default.
 */
package com.galverix.shortcut.circle.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Finds the installed icon packs (apps answering the launcher theme intents) and reads a pack's
 * appfilter.xml, which maps app components to the pack's drawables.
 */
public class IconPackLoader {

    /**
     * Both actions are searched, and a package answering both is kept once.
     */
    private static final String[] THEME_ACTIONS = {"org.adw.launcher.THEMES", "com.gau.go.launcherex.theme"};

    /**
     * Set by load, which must run before any other call.
     */
    private Context context;
    private HashMap<String, IconPackEntry> iconPacks;

    public class IconPackEntry {
        final String packageName;
        // "pkg/cls" to drawable name, and package to the first drawable listed for it.
        private final HashMap<String, String> componentDrawables = new HashMap<>();
        private final HashMap<String, String> packageDrawables = new HashMap<>();
        /**
         * Null until loadFilter succeeds; replaceIcon returns the default icon while it is null.
         */
        private Resources packResources;

        IconPackEntry(String packageName) {
            this.packageName = packageName;
        }

        /**
         * Reads res/xml/appfilter, or assets/appfilter.xml when the pack has no such resource.
         * Items look like <item component="ComponentInfo{pkg/cls}" drawable="name"/>.
         */
        private void loadFilter() throws Exception {
            // Throws when the pack is not installed; loadPack catches it.
            packResources = context.getPackageManager().getResourcesForApplication(packageName);
            XmlPullParser parser;
            InputStream assetStream = null;
            // getIdentifier returns 0 when there is no such resource, which selects the asset
            // path. If the asset is missing too, open throws and the whole load fails.
            int xmlId = packResources.getIdentifier("appfilter", "xml", packageName);
            if (xmlId != 0) {
                parser = packResources.getXml(xmlId);
            } else {
                assetStream = packResources.getAssets().open("appfilter.xml");
                parser = Xml.newPullParser();
                parser.setInput(assetStream, "UTF-8");
            }
            try {
                // Walks every event to the end of the document and uses only start tags named
                // item. Other tags and incomplete items are skipped rather than failing the load.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG || !"item".equals(parser.getName())) {
                        continue;
                    }
                    String component = parser.getAttributeValue(null, "component");
                    String drawable = parser.getAttributeValue(null, "drawable");
                    if (component == null || drawable == null
                            || !component.startsWith("ComponentInfo{") || !component.endsWith("}")) {
                        continue;
                    }
                    // Worked example: ComponentInfo{com.example.app/com.example.app.Main} becomes
                    // com.example.app/com.example.app.Main as the component key, and
                    // com.example.app becomes the package key.
                    component = component.substring("ComponentInfo{".length(), component.length() - 1);
                    // A repeated component overwrites its earlier entry, so the last item listed
                    // wins for that key.
                    componentDrawables.put(component, drawable);
                    // A component with no slash yields the whole string as its package.
                    String appPackage = component.split("/")[0];
                    if (!packageDrawables.containsKey(appPackage)) {
                        packageDrawables.put(appPackage, drawable);
                    }
                }
            } finally {
                if (assetStream != null) {
                    assetStream.close();
                }
            }
        }

        /**
         * The pack's icon for the app's launcher activity, else for any of its components, else
         * the icon given.
         */
        public Drawable replaceIcon(String appPackage, Drawable defaultIcon) {
            String drawable = null;
            // Apps without a launcher activity give null here, which leads straight to the package
            // fallback.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(appPackage);
            if (launch != null && launch.getComponent() != null) {
                ComponentName cn = launch.getComponent();
                drawable = componentDrawables.get(cn.getPackageName() + "/" + cn.getClassName());
            }
            if (drawable == null) {
                drawable = packageDrawables.get(appPackage);
            }
            if (drawable == null || packResources == null) {
                return defaultIcon;
            }
            // The name is resolved in the pack's package, so the id is valid only with
            // packResources.
            int id = packResources.getIdentifier(drawable, "drawable", packageName);
            if (id == 0) {
                return defaultIcon;
            }
            Drawable icon = ResourcesCompat.getDrawable(packResources, id, null);
            return icon != null ? icon : defaultIcon;
        }
    }

    public void load(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Keyed by the pack's package name. The list is kept and queried again only on forceReload.
     */
    public HashMap<String, IconPackEntry> getIconPacks(boolean forceReload) {
        // The first call, or any call with true, rebuilds the map from PackageManager, and new
        // entries have no filter loaded. Later calls with false return the same map and entries.
        if (iconPacks == null || forceReload) {
            iconPacks = new HashMap<>();
            PackageManager pm = context.getPackageManager();
            for (String action : THEME_ACTIONS) {
                List<ResolveInfo> infos = pm.queryIntentActivities(new Intent(action), PackageManager.GET_META_DATA);
                for (ResolveInfo info : infos) {
                    String packageName = info.activityInfo.packageName;
                    if (!iconPacks.containsKey(packageName)) {
                        iconPacks.put(packageName, new IconPackEntry(packageName));
                    }
                }
            }
        }
        return iconPacks;
    }

    /**
     * The installed pack with its appfilter read, or null when it is not installed or cannot be
     * read.
     */
    public IconPackEntry loadPack(String packageName) {
        // Uses the cached list, so a pack installed after the first query is not found until
        // getIconPacks(true) runs.
        IconPackEntry entry = getIconPacks(false).get(packageName);
        if (entry == null) {
            return null;
        }
        try {
            // The filter is parsed again on every call. Re-parsing puts the same keys back, so the
            // maps end up unchanged.
            entry.loadFilter();
            return entry;
        } catch (Exception e) {
            // A failed entry stays in the map with whatever was parsed before the error.
            Logger.error("loadPack " + packageName + ": " + e.getMessage());
            return null;
        }
    }
}
