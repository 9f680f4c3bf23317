/*
 * Takes one screenshot through the MediaProjection API and posts a notification for the saved
 * JPEG. An intent carrying the start extra makes requestScreenCapture hide the floating bar by
 * broadcast and ask the system for capture consent. onActivityResult then either restores the bar
 * and finishes on refusal, or schedules captureScreen and finishes. captureScreen mirrors the
 * screen into an ImageReader; on the worker thread from getHandler the first frame is copied to a
 * bitmap, saved, passed to showResultNotification, and then the capture resources are released and
 * the bar shown again. The HIDE_BAR_ON_SCREENSHOT setting, default "true", gates each hide and
 * show broadcast.
 */
package com.galverix.shortcut.circle.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.support.v4.content.FileProvider;

import com.galverix.shortcut.circle.provider.SettingStore;
import com.galverix.shortcut.circle.util.Logger;
import com.galverix.shortcut.circle.util.MainThreadHandler;
import com.galverix.shortcut.circle.util.ShortcutHelper;
import com.galverix.shortcut.htc.R;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Lives only for one request: it finishes right after the consent result and whenever it stops.
 * The capture itself continues afterwards on the main-thread handler and the worker thread.
 */
public class ScreenshotActivity extends Activity {

    /**
     * This is the handler which will be asked to handle requests on the listener
     * which listens on rendering ready
     */
    Handler workerHandler;

    /**
     * Expects the resultCode and data of a RESULT_OK consent result for request 1007, from which
     * getMediaProjection builds the projection. It is run on the main thread through
     * MainThreadHandler, while the frame is handled on the worker handler's thread.
     */
    private void captureScreen(final int resultCode, final Intent data) {
        ShortcutHelper.vibrateShort(this.getApplicationContext());
        MediaProjectionManager mpm = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

        // get a new media projection
        final MediaProjection projection = mpm.getMediaProjection(resultCode, data);

        // reads the frames rendered into the virtual display
        final ImageReader imageReader;

        // The same width and height size both the reader and the virtual display, so each frame
        // row holds exactly width pixels plus any row padding.
        Point screenSize = ShortcutHelper.getScreenSize(this);
        int width = screenSize.x;
        int height = screenSize.y;

        Logger.debug("width=" + width + ",height=" + height);
        // RGBA_8888 gives a single plane with 4 bytes per pixel, the same byte layout ARGB_8888
        // bitmaps use with copyPixelsFromBuffer. Up to 2 images may be held at once.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);

        // indicate that we want to create a new virtualDisplay
        VirtualDisplay virtualDisplay = projection.createVirtualDisplay("screen-mirror", width, height,
                160, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
                imageReader.getSurface(), null, null);

        // Final copies so the anonymous listener can read the capture size.
        final int captureWidth = width;
        final int captureHeight = height;

        // callback which will be fired by the handler listening on the incoming
        // buffers
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            // This is called by the handler
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = null;

                try {
                    // this is the data
                    image = reader.acquireLatestImage();
                    // A null image means no frame was ready. Nothing is saved then, but the
                    // finally block still tears the capture down, so this listener handles at most
                    // one callback.
                    if (image != null) {
                        Image.Plane[] planes = image.getPlanes();
                        if (planes.length > 0) {
                            ByteBuffer buffer = planes[0].getBuffer();

                            int pixelStride = planes[0].getPixelStride();
                            int rowStride = planes[0].getRowStride();
                            // Extra bytes at the end of each row. For example, width 1080,
                            // pixelStride 4 and rowStride 4352 give 4352 - 4320 = 32 padding
                            // bytes.
                            int rowPadding = rowStride - pixelStride * captureWidth;
                            // create bitmap
                            Logger.debug("pixelStride=" + pixelStride + ",rowStride=" + rowStride + ",rowPadding=" + rowPadding);
                            // copyPixelsFromBuffer reads rows back to back, so the bitmap is
                            // widened to cover each padded row whole: 1080 + 32 / 4 = 1088 pixels
                            // in the example. The crop below keeps only the left captureWidth
                            // columns.
                            final Bitmap bmp = Bitmap.createBitmap(captureWidth + rowPadding / pixelStride, captureHeight,
                                    Bitmap.Config.ARGB_8888);
                            Logger.debug("bmp.getByteCount1=" + bmp.getByteCount());
                            bmp.copyPixelsFromBuffer(buffer);
                            Logger.debug("bmp.getByteCount2=" + bmp.getByteCount());
                            // drop the row padding
                            Bitmap croppedBmp = Bitmap.createBitmap(bmp, 0, 0, captureWidth, captureHeight);

                            // Screenshots go to a shared EdgeLaunch folder under the public
                            // Pictures directory.
                            File childFolder = new File(
                                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "EdgeLaunch");
                            if (!childFolder.exists() || !childFolder.isDirectory()) {
                                childFolder.mkdirs();
                            }
                            Logger.debug("childFolder=" + childFolder.getAbsolutePath());
                            // The millisecond timestamp gives each capture its own file name.
                            File imgFile = new File(childFolder.getAbsolutePath() + "/edgelaunchcreenshot-" + System.currentTimeMillis() + ".jpg");

                            // The file must be written before the notification is built, because
                            // showResultNotification decodes the image back from this file.
                            ShortcutHelper.saveBitmap(ScreenshotActivity.this.getApplicationContext(), imgFile, croppedBmp);
                            showResultNotification(imgFile);

                            // Both bitmaps are recycled only after the JPEG is saved and the
                            // notification has been posted.
                            if (croppedBmp != null) {
                                croppedBmp.recycle();
                            }
                            if (bmp != null) {
                                bmp.recycle();
                            }

                            Logger.debug("handleScreenShotIntent success");
                        }
                    }
                } catch (Exception e) {
                    // Any failure is only logged. The finally block still restores the bar and
                    // releases the image, reader, display and projection.
                    Logger.error("handleScreenShotIntent: " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Pairs with the TEMP_HIDE_BAR broadcast sent in requestScreenCapture, under
                    // the same setting and default.
                    if (SettingStore.getSetting(ScreenshotActivity.this.getApplicationContext(),
                            "HIDE_BAR_ON_SCREENSHOT", "true").equalsIgnoreCase("true")) {
                        ShortcutHelper.sendActionBroadcast(ScreenshotActivity.this.getApplicationContext(),
                                "com.galverix.shortcut.circle.SHOW_BAR");
                    }

                    // Dispose of resources

                    // Source buffer from screen to dispose
                    if (image != null) {
                        // The image is closed before its reader, since it belongs to that reader.
                        image.close();
                    }

                    // Virtualdisplay buffer to dispose
                    if (reader != null) {
                        reader.close();
                    }

                    if (virtualDisplay != null) {
                        virtualDisplay.release();
                    }

                    reader.setOnImageAvailableListener(null, null);
                    // Stopping the projection ends the system's capture session.
                    projection.stop();

                    // The frame is handled, so this capture's background thread can end.
                    Looper.myLooper().quitSafely();
                }
            }
        }, getHandler());
    }

    /**
     * Starts the screen capture request when the intent carries the
     * start-screenshot extra.
     */
    private void handleIntent(Intent intent) {
        // A null intent is only logged; the activity then stays open until onStop finishes it.
        if (intent != null) {
            Logger.debug("intent not null");
            // the extra has been sent to the intent
            if (intent.hasExtra("BUNDLE_KEY_START_SCREENSHOT")) {
                Logger.debug("before post createScreenCaptureIntent runnable");
                // Only the presence of the extra is checked; its value is ignored.
                requestScreenCapture();
            }
        } else {
            Logger.debug("intent is null");
        }
    }

    public void finishSelf() {
        this.finish();
    }

    public void requestScreenCapture() {
        Logger.debug("startActivityForResult");
            // The bar is hidden before the consent prompt. Both early returns in onActivityResult
            // and the capture's finally block send SHOW_BAR under the same setting.
            if (SettingStore.getSetting(ScreenshotActivity.this.getApplicationContext(),
                    "HIDE_BAR_ON_SCREENSHOT", "true").equalsIgnoreCase("true")) {
        ShortcutHelper.sendActionBroadcast(this.getApplicationContext(),
                "com.galverix.shortcut.circle.TEMP_HIDE_BAR");
            }

        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        Intent it = mediaProjectionManager.createScreenCaptureIntent();
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 1007 is the one onActivityResult checks for before using the result.
        startActivityForResult(it, 1007);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for any other request finishes the activity and brings the bar back without
        // capturing.
        if (requestCode != 1007) {
            finishSelf();
            if (SettingStore.getSetting(ScreenshotActivity.this.getApplicationContext(),
                    "HIDE_BAR_ON_SCREENSHOT", "true").equalsIgnoreCase("true")) {
                ShortcutHelper.sendActionBroadcast(this.getApplicationContext(), "com.galverix.shortcut.circle.SHOW_BAR");
            }
            return;
        }
        Logger.debug("is result OK?" + (resultCode == RESULT_OK));
        // A refused consent prompt comes back as a code other than RESULT_OK, which ends the
        // request the same way.
        if (resultCode != RESULT_OK) {
            finishSelf();
            if (SettingStore.getSetting(ScreenshotActivity.this.getApplicationContext(),
                    "HIDE_BAR_ON_SCREENSHOT", "true").equalsIgnoreCase("true")) {
                ShortcutHelper.sendActionBroadcast(this.getApplicationContext(), "com.galverix.shortcut.circle.SHOW_BAR");
            }
            return;
        }
        // The capture starts 100 ms later on the main thread, after finishSelf below has already
        // run. The final resultCode and data are captured by the runnable.
        MainThreadHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                captureScreen(resultCode, data);
            }
        }, 100L);
        // Finishing here does not cancel the posted runnable, so captureScreen later runs against
        // a finishing activity and uses it as a Context.
        finishSelf();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(this.getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent returns the newest request.
        this.setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing on every stop keeps the activity from lingering behind other apps.
        finishSelf();
    }

    // Lazily creates the background thread that receives image callbacks
    private Handler getHandler() {
        // The handler thread is created for a capture and quit once its frame is handled.
        if (workerHandler == null) {
            // A background-priority thread, so frame copying and JPEG saving stay off the main
            // thread.
            HandlerThread handlerThread = new HandlerThread("floatingbarscreenshot", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            // The handler is bound to this thread's looper. Calling quitSafely in the image
            // listener ends the thread.
            workerHandler = new Handler(handlerThread.getLooper());
        }
        return workerHandler;
    }

    private void showResultNotification(File imgFile) {
        try {
            Notification.Builder nb = new Notification.Builder(this);

            // decodeFile returns null if the file can't be decoded. The getWidth call then throws,
            // the catch logs it, and no notification is posted.
            Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

            int wImg = bmp.getWidth();
            int hImg = bmp.getHeight();
            // Side of the largest centred square, the shorter image edge.
            int side = (wImg < hImg) ? wImg : hImg;
            Bitmap blurredBmp = Bitmap.createBitmap(side, side, bmp.getConfig() == null ? Bitmap.Config.ARGB_8888 : bmp.getConfig());
            Canvas canvas = new Canvas(blurredBmp);

            Paint paint = new Paint();
            ColorMatrix colorMatrix = new ColorMatrix();
            // A saturation of 0.25 keeps a quarter of the colour, giving a muted preview.
            colorMatrix.setSaturation(0.25f);
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
            paint.setColorFilter(colorFilter);
            Matrix zoomMatrix = new Matrix();
            // Centres the image on the square. For a 1080x1920 shot, side is 1080 and the shift is
            // (0, -420), so the middle 1080 rows are drawn.
            zoomMatrix.postTranslate((side - wImg) / 2, (side - hImg) / 2);
            canvas.drawBitmap(bmp, zoomMatrix, paint);
            // Lays translucent white over the preview, further washing it out.
            canvas.drawColor(0x40FFFFFF);

            //2. update incremental id
            int incrementalId = Integer.parseInt(SettingStore.getSetting(ScreenshotActivity.this.getApplicationContext(), "KEY_INT_INCREMENTAL_PICTURE", "1"));
            // The stored counter starts at "1", so the first screenshot gets id 2. A non-numeric
            // stored value makes parseInt throw, and then no notification is posted.
            incrementalId++;
            SettingStore.saveSetting(getApplicationContext(), "KEY_INT_INCREMENTAL_PICTURE", String.valueOf(incrementalId));

            //3. setting pending intents
            Intent view = new Intent(Intent.ACTION_VIEW);
            Uri imageUri;
            // From N on, file URIs can't be passed to other apps, so a FileProvider content URI is
            // used. Older versions use the plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(getApplicationContext(),
                            getString(R.string.file_provider_authority),
                            imgFile);
            } else {
                imageUri = Uri.fromFile(imgFile);
            }
            view.setDataAndType(imageUri, "image/*");
            view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The incremental id serves as the request code for all three pending intents.
            // FLAG_CANCEL_CURRENT replaces any earlier intent with the same id.
            PendingIntent viewIntent = PendingIntent.getActivity(this, incrementalId, view, PendingIntent.FLAG_CANCEL_CURRENT);

            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
            share.setType("image/*");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            PendingIntent shareIntent = PendingIntent.getActivity(this, incrementalId, share, PendingIntent.FLAG_CANCEL_CURRENT);

            // The delete broadcast carries the file path and the same id the notification is
            // posted under.
            Intent delete = new Intent("ACTION_DELETE_FILE");
            delete.putExtra("file_path", imgFile.getAbsolutePath());
            delete.putExtra("notificationId", incrementalId);
            PendingIntent deleteIntent = PendingIntent.getBroadcast(this, incrementalId, delete, PendingIntent.FLAG_CANCEL_CURRENT);

            //4. design notification
            nb.setContentTitle(getString(R.string.screenshot_generate_success))
                    .setContentText(String.format(
                            getString(R.string.output_img_already_saved_to), imgFile.getAbsolutePath()))
                    .setContentIntent(viewIntent)
                    .setStyle(new Notification.BigPictureStyle().bigPicture(blurredBmp))
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_image_black_24dp);

            // API 20 to 22 add the share and delete actions with the icon/title/intent form, and M
            // and later use Action.Builder. Versions below API 20 get no action buttons.
            if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH)
                    && (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1)) {
                nb.addAction(R.drawable.ic_share_black_24dp,getString(R.string.share), shareIntent);
                nb.addAction(R.drawable.ic_delete_black_24dp,getString(R.string.delete), deleteIntent);
            } else if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)) {
                nb.addAction(new Notification.Action.Builder(R.drawable.ic_share_black_24dp,
                        getString(R.string.share), shareIntent).build());
                nb.addAction(new Notification.Action.Builder(R.drawable.ic_delete_black_24dp,
                        getString(R.string.delete), deleteIntent).build());
            }

            // From O on, a notification needs a channel. Creating the channel again with the same
            // id on each screenshot is allowed by the system.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = getString(R.string.app_name);
                String channelName = getString(R.string.app_descrip);
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel("htc_launch_channel_01", name, importance);
                // Configure the notification channel.
                mChannel.setDescription(channelName);
                mChannel.enableLights(true);
                // Sets the notification light color for notifications posted to this
                // channel, if the device supports this feature.
                mChannel.setLightColor(getColor(R.color.colorPrimary));
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(mChannel);

                nb.setChannelId("htc_launch_channel_01");
            }

            //5. post
            Notification notification = nb.build();
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Posted under the incremental id, so each screenshot gets a separate notification
            // instead of replacing the previous one.
            notificationManager.notify(incrementalId, notification);

        } catch (Exception e) {
            // Errors anywhere in building or posting only log. The screenshot file stays saved
            // either way.
            e.printStackTrace();
            Logger.error(e.getMessage());
        }
    }

}
