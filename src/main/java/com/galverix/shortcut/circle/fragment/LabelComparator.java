/*
 * Orders AppEntry objects by their lowercased labels in natural string order; any other type
 * throws ClassCastException.
 */
package com.galverix.shortcut.circle.fragment;

import java.util.Comparator;

public class LabelComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        AppEntry a1 = (AppEntry) o1;
        AppEntry a2 = (AppEntry) o2;

        return a1.getLabel().compareTo(a2.getLabel());
    }
}
