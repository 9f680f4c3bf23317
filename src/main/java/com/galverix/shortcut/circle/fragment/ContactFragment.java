/*
 * Builds the contact editor screen and redraws it from storage on every resume. onResume loads the
 * slot, takes its label as the contact key and calls refreshContactView. That method either hides
 * the card when no contact is stored, or fills in the name, number, icon and chosen action, plus a
 * color swatch when the contact has no photo. Tapping the search box or the card opens the system
 * phone picker once the contacts permission is held. The action radio group and the color picker
 * each write one field for the same page, section and index.
 */
package com.galverix.shortcut.circle.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.galverix.shortcut.circle.model.Slice;
import com.galverix.shortcut.circle.provider.ShortcutProvider;
import com.galverix.shortcut.circle.util.Logger;
import com.galverix.shortcut.circle.util.ShapeType;
import com.galverix.shortcut.circle.util.ShortcutHelper;
import com.galverix.shortcut.circle.util.ViewStyler;
import com.galverix.shortcut.circle.view.ContactView;
import com.galverix.shortcut.htc.R;

/**
 * Editor for the one contact shortcut slot chosen by page id, ring section and item index. Every
 * change is stored through ShortcutProvider first, then an update broadcast goes out, then the big
 * icon is redrawn.
 */
public class ContactFragment extends BaseListFragment {
    private View rootView;
    private RadioGroup actionGroup;
    private ImageView colorPreview;
    private TextView actionLabel;
    /**
     * Set in createView and read by the close button, which finishes it only when it is non-null.
     */
    public Activity activity;
    private TextView closeButton;
    private View contactInfoGroup;
    private ImageView iconView;
    private TextView nameView;
    private TextView phoneView;
    private View settingsGroup;
    private View colorGroup;
    /**
     * Reloaded in every onResume. When no slot is stored, shortcutItem and contactKey are null.
     */
    private Slice shortcutItem;
    private String contactKey;
    private SearchView searchView;

    /**
     * Opens a flower-wheel color dialog that starts at initialColor. overAlpha shows the alpha
     * slider. Only the OK button stores anything, so cancelling leaves the saved color as it was.
     */
    private void showColorPicker(int initialColor, final String action, boolean overAlpha) {
        try {
            ColorPickerDialogBuilder.with(getActivity())
                    .setTitle(R.string.choose_color)
                    .initialColor(initialColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .showAlphaSlider(overAlpha)
                    .density(12)
                    .setOnColorSelectedListener(new OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int selectedColor) {
                        }
                    })
                    .setPositiveButton(R.string.choose_ok, new ColorPickerClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int selectedColor, Integer[] integers) {
                            // The preview swatch changes before the write, so the new color shows
                            // even if the later calls fail.
                            ViewStyler.applyStyle(colorPreview, selectedColor, false, ShapeType.CIRCLE);
                            ShortcutProvider.addShortcut(getContext(), getPageId(),
                                    Slice.ItemType.CONTACT, getSection(), getItemIndex(),
                                    "SHORTCUT_CONTACT_COLOR", String.valueOf(selectedColor));
                            ShortcutHelper.sendUpdateBroadcast(getContext(), getPageId(),
                                    getSection(), getItemIndex());
                            // Passing no photo matches this path, since the color row is only
                            // shown when no contact photo was found.
                            iconView.setImageDrawable(ShortcutHelper.getContactIcon(getContext(), contactKey,
                                    getPageId(), getSection(), getItemIndex(), "BIG",
                                    "CIRCLE", null));
                        }
                    })
                    .setNegativeButton(R.string.choose_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .build()
                    .show();
        } catch (Exception e) {
            // If building or showing the dialog fails, the error is only logged and no color is
            // stored.
            Logger.logException(e.getMessage(), e);
        }
    }

    private void refreshContactView() {
        // When onResume found no slot, contactKey is null, so this check stops before
        // shortcutItem.getType() is called on null. The card, settings and close button all stay
        // hidden until a contact slot exists.
        if(contactKey == null || contactKey.isEmpty() || shortcutItem.getType() != Slice.ItemType.CONTACT) {
            settingsGroup.setVisibility(View.GONE);
            contactInfoGroup.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            return;
        }

        contactInfoGroup.setVisibility(View.VISIBLE);
        settingsGroup.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        // Title, key and action are read separately from the provider for the current slot. Any of
        // them may be null, and setText shows null as empty.
        String label = ShortcutProvider.getShortcutData(getContext(), getPageId(),
                getSection(), getItemIndex(), "SHORTCUT_TITLE");
        String key = ShortcutProvider.getShortcutData(getContext(), getPageId(),
                getSection(), getItemIndex(), "KEY");
        String action = ShortcutProvider.getShortcutData(getContext(), getPageId(),
                getSection(), getItemIndex(), "SHORTCUT_CONTACT_ACTION");
        // This lookup decides two things: whether the big icon uses a photo, and whether the color
        // row further down is shown.
        Bitmap contactphoto = ShortcutHelper.getContactPhotoByNumber(getContext(), contactKey);
        nameView.setText(label);
        phoneView.setText(key);
        iconView.setImageDrawable(ShortcutHelper.getContactIcon(getContext(), contactKey, getPageId(),
                getSection(), getItemIndex(), "BIG",
                "CIRCLE", contactphoto));

        // "sms" must match exactly, while "call" ignores case. Anything else, including null,
        // selects contact details. On the first refresh no checked-change listener is attached
        // yet, so restoring the choice writes nothing back.
        if("sms".equals(action))
            actionGroup.check(R.id.opt_sms);
        else if("call".equalsIgnoreCase(action))
            actionGroup.check(R.id.opt_call);
        else
            actionGroup.check(R.id.opt_contact_detail);

        actionLabel.setTypeface(actionLabel.getTypeface(), Typeface.BOLD);

        // A color only matters when there is no photo. With a photo, the row is hidden and the
        // stored color is left untouched.
        if(contactphoto == null) {
            colorGroup.setVisibility(View.VISIBLE);
            String color = ShortcutProvider.getShortcutData(getContext(), getPageId(),
                    getSection(), getItemIndex(), "SHORTCUT_CONTACT_COLOR");
            // A blank stored color falls back to a fixed default. A non-numeric value makes
            // parseInt throw, and that lands in the catch in onResume().
            int rgbColor = ShortcutHelper.isBlank(color) ? Color.CYAN : Integer.parseInt(color);
            ViewStyler.applyStyle(colorPreview, rgbColor, false, ShapeType.CIRCLE);
            colorGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The color is read again at tap time, so the picker starts at the last saved
                    // color, not the one read when the view was refreshed.
                    String color = ShortcutProvider.getShortcutData(getContext(), getPageId(),
                            getSection(), getItemIndex(), "SHORTCUT_CONTACT_COLOR");
                    int rgbColor = ShortcutHelper.isBlank(color) ? Color.CYAN : Integer.parseInt(color);
                    showColorPicker(rgbColor, "Constants.CUSTOM_ACTION_REDRAW", true);
                }
            });
        } else {
            colorGroup.setVisibility(View.GONE);
        }

        actionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // If checkedId matches none of the three ids, for example -1 from a cleared group,
                // an empty action string is stored.
                String actionValue = "";
                if (checkedId == R.id.opt_call) {

                    // Without CALL_PHONE, the call option is refused: permission is requested and
                    // the selection falls back to contact details.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        actionValue = "call";
                    } else {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.CALL_PHONE},
                                1011);
                        // This check re-enters this same listener with the detail id, which stores
                        // "detail". The outer call then stores "detail" again.
                        actionGroup.check(R.id.opt_contact_detail);
                        actionValue = "detail";
                    }

                } else if (checkedId == R.id.opt_sms) {
                    actionValue = "sms";
                } else if (checkedId == R.id.opt_contact_detail) {
                    actionValue = "detail";
                }

                // The same order as the color path: store the field, broadcast the update, then
                // redraw the icon from storage.
                ShortcutProvider.addShortcut(getContext(), getPageId(),
                        Slice.ItemType.CONTACT, getSection(), getItemIndex(),
                        "SHORTCUT_CONTACT_ACTION", actionValue);
                ShortcutHelper.sendUpdateBroadcast(getContext(), getPageId(),
                        getSection(), getItemIndex());
                iconView.setImageDrawable(ShortcutHelper.getContactIcon(getContext(), contactKey,
                        getPageId(), getSection(), getItemIndex(), "BIG",
                        "CIRCLE", null));
            }
        });
    }

    /**
     * acti must be an Activity. Any other Context fails the cast, and that failure is only logged.
     * Without READ_CONTACTS, this call only asks for the permission, so the user must trigger it
     * again after granting it.
     */
    private void pickContact(Context acti) {
        try {
            if (ContextCompat.checkSelfPermission(acti,
                    Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                Logger.debug("grant contact permission");
                ActivityCompat.requestPermissions(
                        (Activity) acti,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        1000);
            } else {
                Logger.debug("show contact picker");
                // Picking from the phone data URI returns one phone-number row. Android delivers
                // it to the activity's onActivityResult with request code 1009.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                ((Activity)acti).startActivityForResult(intent, 1009);
            }
        } catch (Exception e) {
            Logger.debug(e.getMessage());
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Sets the list type before the view is built. Every provider lookup in this fragment
        // passes getSection(), the ring section AddNewPanel sets.
        setListType(Slice.ItemType.CONTACT);
        rootView = inflater.inflate(R.layout.fragment_base, container, false);
        ViewGroup content = (ViewGroup) rootView.findViewById(R.id.content);
        activity = getActivity();
        // The contact view goes in at index 0, above whatever fragment_base already has in its
        // content area.
        ContactView contactView = new ContactView(getActivity());
        content.addView(contactView, 0);

        searchView = (SearchView) rootView.findViewById(R.id.box_search_contact);
        // The picker opens each time the search box gains focus, so onResume's focus handling
        // controls whether it fires again.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Logger.debug("onFocusChange...");
                if(hasFocus)
                    pickContact(getActivity());
            }
        });

        contactInfoGroup = rootView.findViewById(R.id.grp_contactinfo);
        settingsGroup = rootView.findViewById(R.id.contact_settings);
        colorGroup = rootView.findViewById(R.id.grp_contactcolor);
        iconView = (ImageView) rootView.findViewById(R.id.contact_icon);
        colorPreview = (ImageView) rootView.findViewById(R.id.preview_color);
        nameView = (TextView) rootView.findViewById(R.id.contact_name);
        phoneView = (TextView) rootView.findViewById(R.id.contact_phonenumber);
        actionGroup = (RadioGroup) rootView.findViewById(R.id.contact_actions);
        actionLabel = (TextView) rootView.findViewById(R.id.lbl_grp_action);
        closeButton = (TextView) rootView.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity != null)
                    activity.finish();
            }
        });
        TextView label = (TextView) rootView.findViewById(R.id.lbl_grp_action);
        label.setTypeface(label.getTypeface(), Typeface.BOLD);
        // Tapping the filled card lets the user pick a different contact for the same slot.
        contactInfoGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContact(getActivity());
            }
        });

        return rootView;
    }

    /**
     * Reloading on every resume picks up any slot change stored while the fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            shortcutItem = ShortcutProvider.getShortcut(getContext(), getPageId(), getSection(), getItemIndex());
            // If no slot is stored, there is no contact to show.
            contactKey = shortcutItem != null ? shortcutItem.getLabel() : null;

            refreshContactView();

            // With a contact stored, focus is cleared. Otherwise the root requests focus unless
            // the search box already holds it, in which case focus is cleared instead.
            if(contactKey != null && !contactKey.isEmpty()) {
                rootView.clearFocus();
            } else {
                if(!searchView.hasFocus()) {
                    rootView.requestFocus();
                } else {
                    rootView.clearFocus();
                }
            }

        } catch (Exception e) {
            // Failures here, such as a non-numeric stored color, are only logged. The screen keeps
            // whatever the partial refresh left visible.
            Logger.error(e.getMessage());
        }
    }
}
