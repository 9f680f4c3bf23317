/*
 * Wheel container tied to its host Activity. It inflates the wheel layout and finishes that
 * Activity when the view is detached from the window or set to anything but VISIBLE, so hiding the
 * view closes the screen. The constructor casts its context to Activity, so any other context
 * throws there.
 */
package com.galverix.shortcut.circle.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galverix.shortcut.circle.util.Logger;
import com.galverix.shortcut.htc.R;

public class EdgeLauncherView extends RelativeLayout{

	private Activity activity;

	public EdgeLauncherView(Context context) {
		super(context);

		activity = (Activity)context;

		inflate(context, R.layout.view_showcutwheel, this);	

	}

	@Override
	protected void onDetachedFromWindow() {
		Logger.debug("onDetachedFromWindow edgeLauncherView: ");
		super.onDetachedFromWindow();


		try {
			activity.finish();
		} catch (Exception e) {
			Logger.error("onDetachedFromWindow: " + e.getMessage());
		}
	}

	@Override
	public void setVisibility(int visibility) {
		Logger.debug("setVisibility edgeLauncherView: "+visibility);
		try {
			// Both INVISIBLE and GONE finish the activity before the visibility change itself is
			// applied.
			if(visibility!=View.VISIBLE){
				activity.finish();
			}									
			super.setVisibility(visibility);
		} catch (Exception e) {
			Logger.error("setVisibility: " + e.getMessage());
		}
	}	
}
