/*
 * Runs an intent stored in the "action" extra from the lock screen. onCreate makes the window show
 * over the keyguard. On O and later it then waits for the keyguard dismiss callback; earlier
 * versions start the action at once. Each path ends in finish, either inside startAction or on
 * cancel, so the activity does not stay open after it has acted.
 */
package com.galverix.shortcut.circle.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.galverix.shortcut.circle.util.Logger;

/**
 * Started while the device is locked with the intent to run as the "action" extra. It asks the
 * keyguard to go away, then starts that intent and finishes.
 */
public class UnlockActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below O these flags dismiss the keyguard when the window shows; from O on the request
        // below does it, and the flags keep this window over the lock screen meanwhile.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // requestDismissKeyguard exists only from O, and its callback decides whether startAction
        // runs at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
                @Override
                public void onDismissSucceeded() {
                    startAction();
                }

                // Also reported when the keyguard is no longer showing, so the action still runs.
                @Override
                public void onDismissError() {
                    startAction();
                }

                // The user backed out of unlocking: the action is dropped.
                @Override
                public void onDismissCancelled() {
                    finish();
                }
            });
        } else {
            startAction();
        }
    }

    private void startAction() {
        // Any exception is logged and swallowed, and finish below still runs. This includes a
        // missing activity for the intent or an extra that is not an Intent.
        try {
            Intent action = getIntent().getParcelableExtra("action");
            if (action != null) {
                startActivity(action);
            }
        } catch (Exception e) {
            Logger.error("UnlockActivity: " + e.getMessage());
        }
        // Finishing here covers the started, empty and failed cases alike.
        finish();
    }
}
