/*
 * Provides one fast-out-slow-in interpolator, built lazily and shared process-wide, plus a shake
 * animation for views loaded from a resource.
 */
package com.heinrichreimersoftware.materialintro.util;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.heinrichreimersoftware.materialintro.R;

public class AnimUtils {
	/**
	 * Stays null until the first getFastOutSlowInInterpolator call, then holds the same instance
	 * for the rest of the process.
	 */
	private static Interpolator fastOutSlowInInterpolator = null;

	/**
	 * Builds the interpolator once and caches it in a static field, so the context passed on later
	 * calls is not used.
	 */
	public static Interpolator getFastOutSlowInInterpolator(Context context) {
		if (fastOutSlowInInterpolator == null) {
			// Lollipop and newer load the platform fast_out_slow_in resource; older versions use
			// the support library's equivalent class.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				fastOutSlowInInterpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_slow_in);
			} else {
				fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
			}
		}
		return fastOutSlowInInterpolator;
	}

	public static void shake(Context context, View view) {
		// Loads a fresh Animation from the resource on every call, unlike the cached interpolator.
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.mi_shake));
	}
}
