/*
 * Edits a website slice in a form that shows the link, a site name read from ShortcutProvider, and
 * the slice's current icon. When the link field loses focus holding text that differs from the
 * slice label, the new text becomes the label, is written to ShortcutProvider, and the favicon is
 * fetched from that link. A fetched bitmap is saved as a PNG in the app's files directory, shown
 * in place of the old icon, and followed by an update broadcast for the slice. The add button only
 * finishes the activity, so a new link is stored only through the focus-loss path.
 */
package com.galverix.shortcut.circle.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galverix.shortcut.circle.model.Slice;
import com.galverix.shortcut.circle.util.ImageLoader;
import com.galverix.shortcut.circle.util.Logger;
import com.galverix.shortcut.circle.util.ShortcutHelper;
import com.galverix.shortcut.circle.provider.ShortcutProvider;
import com.galverix.shortcut.htc.R;

import java.io.File;

public class WebsiteView extends RelativeLayout {

    private Slice site;
    public Activity activity;

    private TextInputEditText linkField, siteNameField;
    private ImageView iconView;

    public WebsiteView(Context context, Slice site) {
        super(context);
        this.site = site;
        // The context must be an Activity or this cast throws; it has to run before initViews,
        // which passes activity to ShortcutProvider.
        activity = (Activity) context;
        initViews(context);
    }

    private void downloadFavicon() {
        try {
            // The label is updated first so that the provider entry, the download URL and the
            // saved file name all use the new link.
            site.setLabel(linkField.getText().toString());
            // The provider entry is written before the download starts, so the new link is kept
            // even when the favicon cannot be fetched.
            ShortcutProvider.addShortcut(activity, site.getCategory(), site.getType(), site.getSection(),
                    site.getIndex(), "KEY", site.getLabel());
            ImageLoader loader = new ImageLoader(new ImageLoader.ImageLoaderListener() {
                @Override
                public void onProgress(int progress) {
                    Logger.debug("Downloading: " + progress);
                }

                @Override
                public void onLoaded(final Bitmap bitmap) {
                    Logger.debug("Download completed: " + (bitmap == null ? "null" : "ok"));

                    ImageLoader.ImageLoadCompletion completion = new ImageLoader.ImageLoadCompletion() {
                        @Override
                        public void onComplete() {
                            // The background is cleared so the old slice icon set in initViews no
                            // longer shows behind the downloaded bitmap.
                            iconView.setBackground(null);
                            iconView.setImageBitmap(bitmap);
                            // The broadcast is sent only after saving completes, so it follows the
                            // new icon file being written.
                            ShortcutHelper.sendUpdateBroadcast(activity, site.getCategory(), site.getSection(), site.getIndex());
                        }

                        // When saving fails nothing is broadcast and the shown icon stays
                        // unchanged.
                        @Override
                        public void onFailure(ImageLoader.ImageLoadError error) {

                        }
                    };

                    // The file name joins the slice type and the new label with no separator, so
                    // each link gets its own file.
                    ImageLoader.saveImage(new File(activity.getFilesDir(), site.getType() + site.getLabel()), bitmap,
                            completion, Bitmap.CompressFormat.PNG, true);
                }

                @Override
                public void onError(ImageLoader.ImageLoadError error) {
                    Logger.debug("Download error: " + error.getMessage());
                    // A failed download still sends the update broadcast, since the new label was
                    // already stored above.
                    ShortcutHelper.sendUpdateBroadcast(activity, site.getCategory(), site.getSection(), site.getIndex());
                }
            });
            // The URL is the display form of the label with /favicon.ico appended.
            loader.load(ShortcutHelper.toDisplayUrl(site.getLabel()) + "/favicon.ico", false);
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    private void initViews(Context context) {
        inflate(context, R.layout.add_link_chrome, this);
        linkField = (TextInputEditText) findViewById(R.id.txtLink);
        siteNameField = (TextInputEditText) findViewById(R.id.txtSiteName);
        iconView = (ImageView) findViewById(R.id.icon_site);

        // The field starts with the slice label, which is what the focus check compares against to
        // detect a change.
        linkField.setText(site.getLabel());
        siteNameField.setText(ShortcutProvider.getShortcutData(activity, site.getCategory(), site.getSection(), site.getIndex(),
                "SITE_NAME"));

        // The slice's own icon is shown as the background until a favicon replaces it.
        iconView.setBackground(site.getIcon());

        TextView addButton = (TextView) findViewById(R.id.btnAddSite);

        // Reload the favicon once the link field loses focus with a changed link
        linkField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // An unchanged link skips the download, so moving focus in and out of the
                    // field does not refetch each time.
                    if (!linkField.getText().toString().equals(site.getLabel()))
                        downloadFavicon();
                }
            }
        });

        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }
}
