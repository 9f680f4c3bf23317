/*
 * Holds a label, a package name and a position for one item; the package name has a setter but no
 * getter.
 */
package com.galverix.shortcut.circle.model;

public class ItemInfo {
    private String label;
    private String packageName;
    private int position;

    public String getLabel() {
        return label;
    }

    public void setPosition(int value) {
        position = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getPosition() { return position; }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
