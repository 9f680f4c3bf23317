/*
 * Models a ring of two concentric sections, six outer and five inner Slice objects, each covering
 * an equal share of the arc from ANGLE_90 to ANGLE_270 by the step that ShortcutHelper.stepSize
 * returns. Each array slot keeps its own Slice object, with its index and angles. moveSlice and
 * setSlice move content between these objects in place, while setClockwise swaps angle pairs
 * between mirror slots. Hit testing checks the outer section before the inner one.
 */
package com.galverix.shortcut.circle.model;

import android.content.Context;

import com.galverix.shortcut.circle.util.ShortcutConfig;
import com.galverix.shortcut.circle.util.ShortcutHelper;

public class Ring {

    public enum Section{
        OUTER,
        INNER
    }

    private Slice[] outerSlices;
    private Slice[] innerSlices;
    private String name;
    private boolean clockwise;

    public Ring(String name) {
        clockwise = true;
        this.name = name;
        final int outerSliceCount = 6;
        setOuterSlices(new Slice[outerSliceCount]);

        // clockwise was set to true just above, so the first branch of the ternary below is taken
        // here and slice i starts at ANGLE_90 + i*delta. Reversal happens later, in setClockwise.
        float delta = ShortcutHelper.stepSize(outerSliceCount, ShortcutConfig.ANGLE_90, ShortcutConfig.ANGLE_270);
        for (int i = 0; i < outerSliceCount; i++) {
            float startAngle = clockwise ? ShortcutConfig.ANGLE_90 + (i* delta) : ShortcutConfig.ANGLE_90 + ((outerSliceCount - i - 1) * delta);
            getOuterSlices()[i] = new Slice(i);
            getOuterSlices()[i].setCategory(name);
            getOuterSlices()[i].setSection(Section.OUTER);
            getOuterSlices()[i].setAngles(startAngle, startAngle + delta);
        }

        setInnerSlices(new Slice[5]);

        // Same layout for the inner section, with the arc split into five steps.
        delta = ShortcutHelper.stepSize(5, ShortcutConfig.ANGLE_90, ShortcutConfig.ANGLE_270);
        for (int i = 0; i < 5; i++) {
            final float startAngle = clockwise ? ShortcutConfig.ANGLE_90 + (i * delta) : ShortcutConfig.ANGLE_90 + ((5 - i - 1)* delta);
            getInnerSlices()[i] = new Slice(i);
            getInnerSlices()[i].setCategory(name);
            getInnerSlices()[i].setSection(Section.INNER);
            getInnerSlices()[i].setAngles(startAngle, startAngle + delta);
        }
    }

    /**
     * Outer slices win where hit areas overlap. A slice that is not enabled never matches, and
     * null means no slice contains the point.
     */
    public Slice hitTest(float x, float y){
        for (int i=0; i<6; i++){
            if(getOuterSlices()[i].containsPoint(x,y))
                return getOuterSlices()[i];
        }
        for (int i=0; i<5; i++) {
            if(getInnerSlices()[i].containsPoint(x,y))
                return getInnerSlices()[i];
        }
        return null;
    }

    /**
     * Only the upper bound is checked, so index must not be negative.
     */
    public Slice getSlice(Section section, int index){
        if( section == Section.INNER)
        {
            if(index >= getInnerSlices().length)
            {
                return null;
            }
            return getInnerSlices()[index];
        }
        if( section == Section.OUTER)
        {
            if(index >= getOuterSlices().length)
            {
                return null;
            }
            return getOuterSlices()[index];
        }
        return null;
    }

    public String getName(){
        return name;
    }

    public void loadIcons(Context context, String size, String shape){
       // Only slots that already have an icon are reloaded; empty slots stay empty.
       for (Slice slice : innerSlices)
       {
           if (slice.getIcon() != null) {
               slice.setIcon(ShortcutHelper.getShortcutIcon(context, slice, size, shape));
           }
       }

        for (Slice slice : outerSlices)
        {
            if (slice.getIcon() != null) {
                slice.setIcon(ShortcutHelper.getShortcutIcon(context, slice, size, shape));
            }
        }
    }

    /**
     * Rotates content, not objects. For source 1 and target 3: slot 1 is saved, slot 1 takes slot
     * 2, slot 2 takes slot 3, and slot 3 takes the saved copy. Each slot keeps its index, angles
     * and hit area, because the copy constructor and copyFrom carry content fields only. Equal
     * indices do nothing.
     */
    public void moveSlice(Section section, int source, int target){
        Slice[] slices = (Section.INNER == section) ? innerSlices : outerSlices;
        Slice targetSlice = new Slice(slices[source]);
        if (source < target) {
            for (; source < target; source++) {
                Slice.copyFrom(slices[source + 1], slices[source]);
            }
            Slice.copyFrom(targetSlice, slices[target]);
        }
        else if(source > target) {
            for (; source > target; source--)
            {
                Slice.copyFrom(slices[source - 1], slices[source]);
            }
            Slice.copyFrom(targetSlice, slices[target]);
        }
    }

    /**
     * An index past the end leaves every slot untouched.
     */
    public void setSlice(Section section, int index, Slice newSlice ){
        Slice oldSlice = null;
        if(section == Section.INNER)
        {
            if (index < getInnerSlices().length) {
                oldSlice = getInnerSlices()[index];
            }
        }
        else if(section == Section.OUTER)
        {
            if ( index < getOuterSlices().length)
            {
                oldSlice = getOuterSlices()[index];
            }
        }

        if (oldSlice != null) {
            if(newSlice != null) {
                // Copies icon, type, label and category, and sets the section to this slot's
                // section; color, target and active stay as they were.
                oldSlice.setIcon(newSlice.getIcon());
                oldSlice.setType(newSlice.getType());
                oldSlice.setLabel(newSlice.getLabel());
                oldSlice.setSection(section);
                oldSlice.setCategory(newSlice.getCategory());
            }
            else{
                // A null source clears only the icon and label.
                oldSlice.setIcon(null);
                oldSlice.setLabel(null);
            }
        }

    }

    /**
     * The slot at index takes the content of the slot at sourceIndex in the same section, through
     * setSlice above. A sourceIndex past the end clears the slot.
     */
    public void setSlice(Section section, int index, int sourceIndex) {
        setSlice(section, index, getSlice(section, sourceIndex));
    }

    /**
     * Swaps angles between mirror slots: outer 0 with 5, 1 with 4 and 2 with 3; inner 0 with 4 and
     * 1 with 3. The middle inner slot 2 keeps its angles. Calling it twice restores the layout,
     * and calling it with the current direction does nothing.
     */
    public void setClockwise(boolean clockwise){
        if(clockwise != this.clockwise) {
            for (int i=0; i < 3; i++) {
                float src = getOuterSlices()[i].getStartAngle();
                float target = getOuterSlices()[i].getEndAngle();
                float invSrc = getOuterSlices()[5 - i].getStartAngle();
                float invTarget = getOuterSlices()[5 - i].getEndAngle();

                getOuterSlices()[i].setAngles(invSrc, invTarget);
                getOuterSlices()[5 - i].setAngles(src, target);
            }

            for (int i = 0; i < 2; i++) {
                float src = getInnerSlices()[i].getStartAngle();
                float target = getInnerSlices()[i].getEndAngle();
                float invSrc = getInnerSlices()[4 - i].getStartAngle();
                float invTarget = getInnerSlices()[4 - i].getEndAngle();

                getInnerSlices()[i].setAngles(invSrc, invTarget);
                getInnerSlices()[4 - i].setAngles(src, target);
            }

            this.clockwise = clockwise;
        }
    }

    public void setOuterSlices(Slice[] outerSlices) {
        this.outerSlices = outerSlices;
    }

    public void setInnerSlices(Slice[] innerSlices) {
        this.innerSlices = innerSlices;
    }

    public Slice[] getOuterSlices() {
        return outerSlices;
    }

    public Slice[] getInnerSlices() {
        return innerSlices;
    }
}
