/*
 * Tests the screenshot flow. setUp creates MainService and keeps the overlay view that the service
 * added to the window manager. The first test checks that opening the screenshot activity detaches
 * that view, and that a cancelled capture request finishes the activity and puts the view back.
 * The second test checks that a saved JPEG gets a notification whose view and share intents grant
 * read access, and whose delete action removes both the file and the notification. The first test
 * needs setUp to have found the strip; it fails with a NullPointerException if MainService adds no
 * view of type TYPE_APPLICATION_OVERLAY.
 */
package com.galverix.shortcut.circle;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.galverix.shortcut.circle.activity.ScreenshotActivity;
import com.galverix.shortcut.circle.service.MainService;
import com.galverix.shortcut.circle.util.ShortcutHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotActivityTest {

    private Application app;
    /**
     * The overlay view added by MainService. It stays null if no window manager view has the
     * overlay type, and if several have it, the last one scanned wins.
     */
    private View strip;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Only create runs, so the window manager holds exactly what the service adds in onCreate.
        Robolectric.buildService(MainService.class).create();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow window manager records every added view, so scanning it finds the strip
        // without reaching into MainService.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                strip = view;
            }
        }
    }

    @Test
    public void screenshotHidesTheStripAsksForCaptureAndDenialShowsItAgain() {
        // openScreenshot must start an activity. That started intent is passed to buildActivity so
        // ScreenshotActivity gets the same extras it would get on a device.
        ShortcutHelper.openScreenshot(app);
        Intent start = shadowOf(app).getNextStartedActivity();
        ScreenshotActivity activity = Robolectric.buildActivity(ScreenshotActivity.class, start).create().get();
        // Idling runs posted work, such as removing the strip, before the test checks that the
        // strip has no parent.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(strip.getParent());

        // The activity must have asked for a result with request code 1007. Replying
        // RESULT_CANCELED with null data stands for the user refusing the capture.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1007, capture.requestCode);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        // Idling again lets any posted re-add of the strip run before the parent check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNotNull(strip.getParent());
    }

    @Test
    public void savedCaptureIsNotifiedWithViewShareDeleteAndDeleteRemovesIt() throws Exception {
        // Pointing the public directory at external storage gives the Pictures lookup below a
        // writable path in the test sandbox.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The activity is built without an intent and only created, so no capture request is made;
        // it serves only as the target of the reflective call below.
        ScreenshotActivity activity = Robolectric.buildActivity(ScreenshotActivity.class).create().get();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "EdgeLaunch");
        // mkdirs returns false when the folder already exists, so isDirectory keeps the assertion
        // true in that case.
        assertTrue(folder.mkdirs() || folder.isDirectory());
        File shot = new File(folder, "edgelaunchcreenshot-1.jpg");
        // saveBitmap gets a 40 by 60 ARGB bitmap. The first two bytes read back must be 0xFF 0xD8,
        // the JPEG start-of-image marker, which proves the bytes are JPEG-encoded rather than just
        // named .jpg.
        ShortcutHelper.saveBitmap(app, shot, Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888));
        try (FileInputStream in = new FileInputStream(shot)) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }

        // showResultNotification is private, so it is reached by reflection; renaming it or
        // changing its parameter breaks this lookup at run time, not at compile time.
        Method show = ScreenshotActivity.class.getDeclaredMethod("showResultNotification", File.class);
        show.setAccessible(true);
        show.invoke(activity, shot);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 2, so the activity must post it under that id.
        Notification notification = shadowOf(manager).getNotification(2);
        Intent view = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The URI is the file provider authority, then the pictures path root, then the folder and
        // file name, so changing the provider's authority or path configuration changes this
        // string.
        assertEquals("content://com.galverix.shortcut.htc.fileprovider/pictures/EdgeLaunch/edgelaunchcreenshot-1.jpg",
                view.getData().toString());
        // Without FLAG_GRANT_READ_URI_PERMISSION the viewer could not open the content URI, and
        // the same holds for the share intent checked below.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The action order is fixed: index 0 is share and index 1 is delete.
        Intent share = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Sending the delete PendingIntent and then idling lets its handler run; after that the
        // file and notification 2 must both be gone.
        notification.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shot.exists());
        assertNull(shadowOf(manager).getNotification(2));
    }
}
