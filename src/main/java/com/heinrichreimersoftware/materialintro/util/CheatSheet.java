/*
 * Attaches long-press listeners that show a short toast with a label, placed near the view on
 * screen. Both setup overloads lead to showCheatSheet. It reads the view's screen position and
 * window frame at press time and places the toast either below or above the view.
 */
package com.heinrichreimersoftware.materialintro.util;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class CheatSheet {
	/**
	 * A long press shows the view's current content description as a toast. An empty description
	 * leaves the long click unconsumed.
	 */
	public static void setup(View view) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return showCheatSheet(v, v.getContentDescription());
			}
		});
	}

	/**
	 * The string resource is resolved on every long press through the view's context, not once at
	 * setup.
	 */
	public static void setup(View view, final int description) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return showCheatSheet(v, v.getContext().getString(description));
			}
		});
	}

	/**
	 * Returning false when the text is empty lets the long press fall through to other handling.
	 */
	private static boolean showCheatSheet(View v, CharSequence description) {
		if (TextUtils.isEmpty(description)) return false;
		// Position and frame are read at press time, so the toast follows wherever the view is at
		// that moment.
		final int[] screenPos = new int[2];
		final Rect displayFrame = new Rect();
		v.getLocationOnScreen(screenPos);
		// displayFrame.top is subtracted from the screen y below, so the y offsets are measured
		// from the top of the visible window area.
		v.getWindowVisibleDisplayFrame(displayFrame);

		final Context context = v.getContext();
		final int width = v.getWidth();
		final int height = v.getHeight();
		final int halfWidth = width / 2;
		// Half of this width is the reference x that the horizontal offsets are measured from.
		final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// 48dp in pixels; at density 2.0 this is 96px.
		final int referenceY = (int) (48 * context.getResources().getDisplayMetrics().density);
		final int referenceX = screenWidth / 2;
		Toast cheatSheet = Toast.makeText(context, description, Toast.LENGTH_SHORT);
		// A view within 48dp of the screen top gets the toast just below it; otherwise the toast
		// sits 48dp above the view's top.
		if (screenPos[1] < referenceY) {
			// With CENTER_HORIZONTAL, x is an offset from the screen centre. For screen width 1080
			// and a 100px view at x=900: 900+50-540 = 410.
			cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
					screenPos[0] + halfWidth - referenceX, screenPos[1] - displayFrame.top + height);
		} else {
			// Example: a view whose top is at y=500, with frame top 50 and a reference of 96, gets
			// y = 500-50-96 = 354.
			cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
					screenPos[0] + halfWidth - referenceX, screenPos[1] - displayFrame.top - referenceY);
		}
		cheatSheet.show();
		// Returning true consumes the long press.
		return true;
	}
}
