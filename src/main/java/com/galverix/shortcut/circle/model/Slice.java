/*
 * Represents one segment of a ring: its content (icon, color, type, label, category, target and
 * active flag), its angular span, and a circular hit area. setAngles derives the mid-angle and
 * sweep, and containsPoint tests a point against the hit circle only while the slice is enabled.
 * The copy constructor and copyFrom copy content fields only, leaving index, angles, hit area and
 * enabled untouched, so Ring can move content between fixed slots.
 */
package com.galverix.shortcut.circle.model;

import android.graphics.drawable.Drawable;

public class Slice {

    private Drawable icon;
    private int color;
    private int index;
    private ItemType type;
    private Ring.Section section;
    private String label;
    private String category;
    private boolean active;
    private String target;

    private float startAngle;
    private float endAngle;
    private int radius;
    private boolean enabled;
    private float centerX;
    private float centerY;
    private float midAngle;
    private float sweep;

    public void setAngles(float start, float end){
        startAngle = start;
        endAngle = end;

        // For example, start 90 and end 120 give a mid-angle of 105 and a sweep of 30.
        midAngle = (endAngle + startAngle) / 2.0f;

        sweep = (endAngle - startAngle);
    }

    public float getStartAngle(){
        return startAngle;
    }

    public float getEndAngle(){
        return endAngle;
    }

    public float getMidAngle() {return midAngle;}

    public float getSweep() {return sweep;}

    /**
     * The hit area is a circle around (cx, cy), separate from the angles set in setAngles.
     */
    public void setHitArea(float cx, float cy, int radius){
        centerX = cx;
        centerY = cy;
        this.radius = radius;
    }

    public boolean containsPoint(float x, float y){
        if(enabled){
            float dX = (centerX - x);
            float dY = (centerY - y);
            // Compares squared distances, so no square root is needed, and a point exactly on the
            // edge counts as inside.
            return (dX * dX + dY * dY) <= radius * radius;
        }
        return false;
    }

    public enum ItemType{
        APPLICATION,
        CONTACT,
        TOOL,
        CHROME,
        RECENT
    }

    /**
     * New slots start disabled, so hitTest skips them until setEnabled(true) is called, and they
     * start active.
     */
    public Slice(int index)
    {
        setIndex(index);
        enabled = false;
        active = true;
    }

    /**
     * Copies content only: index stays 0, angles and hit area stay zero, and enabled stays false.
     */
    public Slice(Slice item) {
        icon = item.icon;
        color = item.color;
        type = item.type;
        section = item.section;
        label = item.label;
        category = item.category;
        active = item.active;
        target = item.target;
    }

    public static void copyFrom(Slice src, Slice target) {
        target.icon = src.icon;
        target.color = src.color;
        target.type = src.type;
        target.section = src.section;
        target.label = src.label;
        target.category = src.category;
        target.active = src.active;
        target.target = src.target;
    }

    /**
     * Unlike the index-only constructor, this one starts the slice inactive.
     */
    public Slice(Drawable icon, int color, int index, String label, ItemType type) {
        setIcon(icon);
        setColor(color);
        setIndex(index);
        setType(type);
        setLabel(label);
        enabled = false;
        active = false;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    public void setSection(Ring.Section section) {
        this.section = section;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getColor() {
        return color;
    }

    public String getCategory() {
        return category;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Ring.Section getSection() {return section;}

    public String getLabel() {
        return label;
    }

    public int getIndex() {
        return index;
    }

    public ItemType getType() {
        return type;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
