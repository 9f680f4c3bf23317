/*
 * Maps a slice item type plus size and shape strings to a drawable resource id. APPLICATION,
 * CHROME, RECENT and TOOL share the shortcut set, CONTACT has its own scontact set, and every
 * other type falls through to the empty set. Within each set the shape picks ROUNDED_SQUARE,
 * SQUARE, SQUIRCLE, TEARDROP or otherwise circle, and the size picks BIG, SMALL or otherwise the
 * plain variant. Every string check is written as constant.equals(argument), so a null size or
 * shape takes a fallback branch instead of throwing.
 */
package com.galverix.shortcut.circle.wheelview;

import com.galverix.shortcut.circle.model.Slice;
import com.galverix.shortcut.htc.R;

public class IconResources {

    /**
     * Example: APPLICATION with size "SMALL" and shape "SQUARE" returns shortcut_square_sicon.
     */
    public static int shortcutIconRes(Slice.ItemType type, String size, String shape) {
        // Types are compared by identity, so a null type matches none of these branches and ends
        // in emptyIconRes.
        if (Slice.ItemType.APPLICATION == type
                || Slice.ItemType.CHROME == type
                || Slice.ItemType.RECENT == type
                || Slice.ItemType.TOOL == type) {
            // Shape and size checks are exact and case sensitive, so "square" in lower case does
            // not count as SQUARE.
            if ("ROUNDED_SQUARE".equals(shape)) {
                if ("BIG".equals(size)) {
                    return R.drawable.shortcut_rsquare_licon;
                } else if ("SMALL".equals(size)) {
                    return R.drawable.shortcut_rsquare_sicon;
                } else {
                    return R.drawable.shortcut_rsquare_icon;
                }
            } else if ("SQUARE".equals(shape)) {
                if ("BIG".equals(size)) {
                    return R.drawable.shortcut_square_licon;
                } else if ("SMALL".equals(size)) {
                    return R.drawable.shortcut_square_sicon;
                } else {
                    return R.drawable.shortcut_square_icon;
                }
            } else if ("SQUIRCLE".equals(shape)) {
                if ("BIG".equals(size)) {
                    return R.drawable.shortcut_squircle_licon;
                } else if ("SMALL".equals(size)) {
                    return R.drawable.shortcut_squircle_sicon;
                } else {
                    return R.drawable.shortcut_squircle_icon;
                }
            } else if ("TEARDROP".equals(shape)) {
                if ("BIG".equals(size)) {
                    return R.drawable.shortcut_teardrop_licon;
                } else if ("SMALL".equals(size)) {
                    return R.drawable.shortcut_teardrop_sicon;
                } else {
                    return R.drawable.shortcut_teardrop_icon;
                }
            } else {
                // Any shape that matched none of the four names, null included, gets the circle
                // icon.
                if ("BIG".equals(size)) {
                    return R.drawable.shortcut_circle_licon;
                } else if ("SMALL".equals(size)) {
                    return R.drawable.shortcut_circle_sicon;
                } else {
                    // A size that is neither BIG nor SMALL, null included, gets the plain _icon
                    // variant.
                    return R.drawable.shortcut_circle_icon;
                }
            }
        } else if (Slice.ItemType.CONTACT == type) {
            if ("ROUNDED_SQUARE".equals(shape)) {
                if ("BIG".equals(size)) {
                    return R.drawable.scontact_rsquare_licon;
                } else if ("SMALL".equals(size)) {
                    return R.drawable.scontact_rsquare_sicon;
                } else {
                    return R.drawable.scontact_rsquare_icon;
                }
            } else if ("SQUARE".equals(shape)) {
                if ("BIG".equals(size)) {
                    return R.drawable.scontact_square_licon;
                } else if ("SMALL".equals(size)) {
                    return R.drawable.scontact_square_sicon;
                } else {
                    return R.drawable.scontact_square_icon;
                }
            } else if ("SQUIRCLE".equals(shape)) {
                if ("BIG".equals(size)) {
                    return R.drawable.scontact_squircle_licon;
                } else if ("SMALL".equals(size)) {
                    return R.drawable.scontact_squircle_sicon;
                } else {
                    return R.drawable.scontact_squircle_icon;
                }
            } else if ("TEARDROP".equals(shape)) {
                if ("BIG".equals(size)) {
                    return R.drawable.scontact_teardrop_licon;
                } else if ("SMALL".equals(size)) {
                    return R.drawable.scontact_teardrop_sicon;
                } else {
                    return R.drawable.scontact_teardrop_icon;
                }
            } else {
                // The same circle fallback applies to contacts with an unknown or null shape.
                if ("BIG".equals(size)) {
                    return R.drawable.scontact_circle_licon;
                } else if ("SMALL".equals(size)) {
                    return R.drawable.scontact_circle_sicon;
                } else {
                    return R.drawable.scontact_circle_icon;
                }
            }
        } else {
            // Any type outside the five listed above gets an empty slot icon of the requested size
            // and shape.
            return emptyIconRes(size, shape);
        }
    }

    /**
     * Applies the same shape and size rules to the empty set; example: a null size with shape
     * "TEARDROP" returns empty_teardrop_icon.
     */
    public static int emptyIconRes(String size, String shape) {
        if ("ROUNDED_SQUARE".equals(shape)) {
            if ("BIG".equals(size)) {
                return R.drawable.empty_rsquare_licon;
            } else if ("SMALL".equals(size)) {
                return R.drawable.empty_rsquare_sicon;
            } else {
                return R.drawable.empty_rsquare_icon;
            }
        } else if ("SQUARE".equals(shape)) {
            if ("BIG".equals(size)) {
                return R.drawable.empty_square_licon;
            } else if ("SMALL".equals(size)) {
                return R.drawable.empty_square_sicon;
            } else {
                return R.drawable.empty_square_icon;
            }
        } else if ("SQUIRCLE".equals(shape)) {
            if ("BIG".equals(size)) {
                return R.drawable.empty_squircle_licon;
            } else if ("SMALL".equals(size)) {
                return R.drawable.empty_squircle_sicon;
            } else {
                return R.drawable.empty_squircle_icon;
            }
        } else if ("TEARDROP".equals(shape)) {
            if ("BIG".equals(size)) {
                return R.drawable.empty_teardrop_licon;
            } else if ("SMALL".equals(size)) {
                return R.drawable.empty_teardrop_sicon;
            } else {
                return R.drawable.empty_teardrop_icon;
            }
        } else {
            // An unknown or null shape again falls back to the circle.
            if ("BIG".equals(size)) {
                return R.drawable.empty_circle_licon;
            } else if ("SMALL".equals(size)) {
                return R.drawable.empty_circle_sicon;
            } else {
                return R.drawable.empty_circle_icon;
            }
        }
    }
}
