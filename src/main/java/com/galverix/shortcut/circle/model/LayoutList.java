/*
 * Wraps a list of Ring layouts with bounds-checked lookup, case-insensitive lookup by name,
 * insertion, removal that never drops the last layout, and bulk icon reloading.
 */
package com.galverix.shortcut.circle.model;

import android.content.Context;

import java.util.List;

public class LayoutList{
    private List<Ring> layouts;

    public LayoutList(List<Ring> layouts){
        this.layouts = layouts;
    }

    public int size(){
        return layouts.size();
    }

    public Ring getLayout(int index){
        Ring result = null;
        if((index >=0) && (index < layouts.size()))
            result = layouts.get(index);
        return result;
    }

    /**
     * Sets the direction on the stored ring itself, so the change stays for later lookups. Returns
     * null for an out-of-range index.
     */
    public Ring checkLayout(int index, boolean clockwise){
        if((index >=0) && (index < layouts.size())){
            Ring result = layouts.get(index);
            result.setClockwise(clockwise);
            return result;
        }
        return null;
    }

    public Ring findLayout(String name){
        for (int i = 0; i < layouts.size(); i++) {
            // Returns the first ring whose name matches regardless of case, or null when none
            // does.
            if (layouts.get(i).getName().equalsIgnoreCase(name)) {
                return layouts.get(i);
            }
        }
        return null;
    }

    public void insertLayout(int position, Ring ring){
        // Position is not checked here; List.add throws IndexOutOfBoundsException outside 0..size.
        layouts.add(position, ring);
    }

    public void loadIcons(Context context, String size, String shape){
        for (Ring ring : layouts)
        {
            ring.loadIcons(context, size, shape);
        }
    }

    public void removeLayout(int index){
        // With a single layout left, removal is ignored; for example, size 1 and index 0 leave the
        // list unchanged.
        if ((layouts.size() <= 1) || (index < 0)||(index >= layouts.size())) {
            return;
        }
        layouts.remove(index);
    }
}
