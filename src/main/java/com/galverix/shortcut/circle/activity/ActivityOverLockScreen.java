/*
 * Shows the shortcut wheel as a full-screen overlay that can appear over the lock screen, with a
 * dimmed backdrop, a settings button and an optional month calendar of events. onCreate sets up
 * the window, registers a receiver and builds an EdgeLauncherView. It then wires the wheel,
 * calendar and touch listeners and places the wheel vertically from stored settings. A wheel tap
 * either launches or toggles something through ShortcutHelper or sends a broadcast, and then calls
 * hideOverlay, which shrinks the wheel and hides the launcher view. The bar-hiding flags are
 * reapplied on focus changes, and by UiVisibilityListener whenever the system clears fullscreen.
 */
package com.galverix.shortcut.circle.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.galverix.shortcut.circle.fragment.EventPagerAdapter;
import com.galverix.shortcut.circle.model.LayoutList;
import com.galverix.shortcut.circle.model.Slice;
import com.galverix.shortcut.circle.provider.PageStore;
import com.galverix.shortcut.circle.provider.SettingStore;
import com.galverix.shortcut.circle.provider.ShortcutProvider;
import com.galverix.shortcut.circle.util.CalendarEvents;
import com.galverix.shortcut.circle.util.Logger;
import com.galverix.shortcut.circle.util.ShortcutHelper;
import com.galverix.shortcut.circle.view.CustomViewPager;
import com.galverix.shortcut.circle.view.EdgeLauncherView;
import com.galverix.shortcut.circle.wheelview.IconResources;
import com.galverix.shortcut.circle.wheelview.WheelView;
import com.galverix.shortcut.htc.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("NewApi")
public class ActivityOverLockScreen extends AppCompatActivity {
	// 0x04000000 has no public View constant
	public final int hiddenUiFlags =
			View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
					View.SYSTEM_UI_FLAG_LOW_PROFILE | 0x04000000;
	/**
	 * The view fields below are all looked up from edgeLauncherView in onCreate; an exception
	 * there is only logged, so any field not yet reached keeps its default null.
	 */
	private WheelView wheelView;
	private View eventContainer;
	private View eventDetail;
	private TextView eventTitle;
	private TextView eventTime;
	private CustomViewPager eventPager;
	private CalendarView calendarView;
	private LinearLayout dotsLayout;
	private EdgeLauncherView edgeLauncherView;
	private ArrayList<ImageView> dotViews = new ArrayList<>();
	/**
	 * Picks the animated close in hideOverlay when true and an immediate hide when false; it
	 * starts true.
	 */
	private boolean active = true;
	/**
	 * Registered in registerBatteryReceiver and unregistered in onDestroy; it only logs the action
	 * of each broadcast it gets.
	 */
	private BroadcastReceiver overlayReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Logger.debug("[onReceive overlayReceiver Oreo]" + intent.getAction());
			} catch (Exception e) {
				Logger.debug("Oreo-Error receive event: " + e.getMessage());
			}
		}
	};

	/**
	 * Closes the overlay without finishing the activity, by hiding edgeLauncherView either at once
	 * or after a 150 ms shrink. Exceptions are logged and swallowed, leaving the view as it was.
	 */
	private void hideOverlay() {
		try {
			if (active) {
				// The reveal is centred on the wheel bounds' X and Y, cast to int, and runs from
				// the bound radius down to 0, so the wheel shrinks into its centre.
				Animator anim =
						ViewAnimationUtils.createCircularReveal(wheelView, (int) wheelView.getWheelBounds().getX(), (int) wheelView.getWheelBounds().getY(), wheelView.getWheelBounds().getRadius(),
								0);
				anim.setDuration(150);
				anim.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					// The view is hidden on both end and cancel, so an interrupted animation still
					// leaves the overlay closed.
					@Override
					public void onAnimationEnd(Animator animation) {
						edgeLauncherView.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						edgeLauncherView.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});

				anim.start();
			} else {
				edgeLauncherView.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			Logger.error(ex.getMessage());
		}
	}

	private void registerBatteryReceiver() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_BATTERY_LOW);
		iFilter.addAction(Intent.ACTION_BATTERY_OKAY);
		// ACTION_POWER_SAVE_MODE_CHANGED was added in Lollipop, so older releases only get the two
		// battery actions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			iFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
		}
		// Must stay paired with the unregisterReceiver in onDestroy, which throws if the receiver
		// was never registered; onDestroy catches that.
		registerReceiver(overlayReceiver, iFilter);
	}

	public void setupWindow() {
		// FLAG_KEEP_SCREEN_ON is added here and cleared on the next line, so the window keeps
		// show-when-locked, dismiss-keyguard, turn-screen-on and fullscreen only.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().getDecorView().setSystemUiVisibility(hiddenUiFlags);
		View view = getWindow().getDecorView();
		// The listener reapplies hiddenUiFlags on this same decor view whenever the fullscreen bit
		// drops.
		view.setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(this, view));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Set before EdgeLauncherView is built below, so its views are created with this
			// theme.
			setTheme(R.style.AppTheme);
			setupWindow();
			registerBatteryReceiver();
			edgeLauncherView = new EdgeLauncherView(this);
			edgeLauncherView.getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // keep bars hidden after a swipe
			);
			wheelView = (WheelView) edgeLauncherView.findViewById(R.id.wheelview);
			// The pages and their shortcuts are read once here; the wheel does not see changes
			// made while the activity lives.
			wheelView.setAdapter(new LayoutList(PageStore.getPagesWithShortcuts(getApplicationContext())));
			wheelView.setOnWheelItemClickListener(new WheelView.OnWheelItemClickListener() {
				@Override
				public void onItemClick(WheelView parent, Slice item) {
					Context ctx = ActivityOverLockScreen.this;
					String label = item.getLabel();
					// An empty slot opens the panel to fill it; closing that panel shows the wheel again.
					// Past 8 shortcuts without the purchase, MainActivity opens instead, where the
					// slot starts the purchase flow.
					if ((label == null || label.equalsIgnoreCase("")) && ShortcutProvider.getShortcutCount(ctx) >= 8
							&& !SettingStore.getSetting(ctx, "com.galverix.shortcut.circle.more.shortcuts", "false").equalsIgnoreCase("true")) {
						Intent intent = new Intent(ctx, MainActivity.class);
						intent.putExtra("SHOW_SETTINGS", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ShortcutHelper.startActivityMaybeUnlock(ctx, intent);
					} else if (label == null || label.equalsIgnoreCase("")) {
						Intent intent = new Intent(ctx, AddNewPanel.class);
						intent.putExtra("item_index", item.getIndex());
						intent.putExtra("TYPE", item.getSection());
						intent.putExtra("PAGE_ID", item.getCategory());
						intent.putExtra("FROM_WHEEL", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ShortcutHelper.startActivityMaybeUnlock(ctx, intent);
					} else if (item.getType() == Slice.ItemType.APPLICATION || item.getType() == Slice.ItemType.RECENT) {
						ShortcutHelper.launchApp(ctx, label);
					} else if (item.getType() == Slice.ItemType.CONTACT) {
						// The stored action for this category, section and index decides the
						// contact action; any other value, including null, opens the contact.
						String action = ShortcutProvider.getShortcutData(ctx, item.getCategory(), item.getSection(), item.getIndex(), "SHORTCUT_CONTACT_ACTION");
						if ("call".equals(action)) {
							ShortcutHelper.callNumber(ctx, label);
						} else if ("sms".equals(action)) {
							ShortcutHelper.sendSms(ctx, label);
						} else {
							ShortcutHelper.openContactByNumber(ctx, label);
						}
					} else if (item.getType() == Slice.ItemType.CHROME) {
						ShortcutHelper.openInChrome(ctx, label);
					} else if (label.equals("wifi")) {
						ShortcutHelper.toggleWifi(ctx);
					} else if (label.equals("bluetooth")) {
						ShortcutHelper.toggleBluetooth(ctx);
					} else if (label.equals("silentmode")) {
						ShortcutHelper.toggleSilentMode(ctx);
					} else if (label.equals("autorotate")) {
						ShortcutHelper.toggleAutoRotate(ctx);
					} else if (label.equals("autobrightness")) {
						ShortcutHelper.toggleAutoBrightness(ctx);
					} else if (label.equals("hotspot")) {
						ShortcutHelper.toggleHotspot(ctx);
					} else if (label.equals("flashlight")) {
						ShortcutHelper.toggleFlashlight(ctx);
					} else if (label.equals("screenshot")) {
						ShortcutHelper.openScreenshot(ctx);
					} else if (label.equals("offscreen")) {
						ShortcutHelper.lockScreen(ctx);
					} else if (label.equals("home")) {
						ShortcutHelper.goHome(ctx);
					} else if (label.equals("back")) {
						// FloatingAccessibilityService performs these global actions.
						ShortcutHelper.sendActionBroadcast(ctx, "com.galverix.shortcut.circle.BACK");
					} else if (label.equals("recent")) {
						ShortcutHelper.sendActionBroadcast(ctx, "com.galverix.shortcut.circle.RECENT");
					} else if (label.equals("notify")) {
						ShortcutHelper.sendActionBroadcast(ctx, "com.galverix.shortcut.circle.NOTIFY");
					}
					// Runs after every branch, including those that start another activity and
					// labels that match nothing.
					hideOverlay();
				}
			});


			// The empty-slot icon depends on the WHEEL_SIZE and SHORTCUT_SHAPE settings; the cast
			// below requires that resource to be a LayerDrawable, whose R.id.icon layer is then
			// replaced by the add icon.
			int id = IconResources.emptyIconRes(SettingStore.getSetting(getApplicationContext(), "WHEEL_SIZE", "NORMAL"), SettingStore.getSetting(getApplicationContext(), "SHORTCUT_SHAPE", "CIRCLE"));
			LayerDrawable emptyDrawable = (LayerDrawable) ContextCompat.getDrawable(getApplicationContext(), id);
			emptyDrawable.setDrawableByLayerId(R.id.icon, ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_add));
			wheelView.setEmptyItemDrawable(emptyDrawable);
			wheelView.setOnWheelTouchOutside(new WheelView.OnWheelTouchOutsideListener() {
				@Override
				public void onTouchOutside() {
					hideOverlay();
				}
			});

			// Touches reaching the backdrop close the overlay on ACTION_DOWN only and consume it;
			// other actions return false and are not handled here.
			edgeLauncherView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() != MotionEvent.ACTION_DOWN) {
						return false;
					}
					hideOverlay();
					return true;
				}
			});

			final ImageView btnSetting = (ImageView) edgeLauncherView.findViewById(R.id.btn_setting);
			btnSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The overlay is closed first, then MainActivity opens on its settings;
					// CLEAR_TASK clears the task it starts in.
					hideOverlay();
					final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					intent.putExtra("SHOW_SETTINGS", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					ShortcutHelper.startActivityMaybeUnlock(getApplicationContext(), intent);
				}
			});

			eventContainer = edgeLauncherView.findViewById(R.id.content);
			eventDetail = edgeLauncherView.findViewById(R.id.event_detail);
			eventTitle = (TextView) edgeLauncherView.findViewById(R.id.event_title);
			eventTime = (TextView) edgeLauncherView.findViewById(R.id.event_time);
			eventPager = (CustomViewPager) edgeLauncherView.findViewById(R.id.event_pager);
			dotsLayout = (LinearLayout) edgeLauncherView.findViewById(R.id.viewPagerCountDots);

			// KEY_OPACITY is read as the backdrop alpha out of 255, so the default 200 gives black
			// at about 78% opacity. A non-numeric value throws, and the catch at the end skips the
			// rest of onCreate, including setContentView.
			int alpha = Integer.parseInt(SettingStore.getSetting(getApplicationContext(), "KEY_OPACITY", "200"));
			edgeLauncherView.setBackgroundColor(Color.BLACK);
			edgeLauncherView.getBackground().setAlpha(alpha);

			// The gradient behind the event area fades from black at alpha 190 at the top to
			// transparent at the bottom.
			int mStartColor = Color.argb(190, 0, 0, 0);
			int mEndColor = Color.argb(0, 0, 0, 0);
			int mCornerRadius = 0;

			GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mStartColor, mEndColor});
			gradient.setCornerRadius(mCornerRadius);
			eventContainer.setBackground(gradient);

			calendarView = (CalendarView) edgeLauncherView.findViewById(R.id.calendar_view);
			// Backward and forward page changes share the same reload: events from the start to
			// the end of the month of the page now shown.
			calendarView.setOnPreviousPageChangeListener(new OnCalendarPageChangeListener() {
				@Override
				public void onChange() {
					Calendar currentPage = calendarView.getCurrentPageDate();
					Calendar endCal = ShortcutHelper.endOfMonth(currentPage);
					CalendarEvents.displayEvents(getApplicationContext(), calendarView, ShortcutHelper.startOfMonth(currentPage), endCal);
				}
			});
			calendarView.setOnForwardPageChangeListener(new OnCalendarPageChangeListener() {
				@Override
				public void onChange() {
					Calendar currentPage = calendarView.getCurrentPageDate();
					Calendar endCal = ShortcutHelper.endOfMonth(currentPage);
					CalendarEvents.displayEvents(getApplicationContext(), calendarView, ShortcutHelper.startOfMonth(currentPage), endCal);
				}
			});

			// Each day click replaces the pager adapter with the events of that day.
			calendarView.setOnDayClickListener(new OnDayClickListener() {
				@Override
				public void onDayClick(List<EventDay> eventDays) {
					eventPager.setAdapter(new EventPagerAdapter(getApplicationContext(), eventDays));
				}
			});

			// Events are queried at startup only when chkShowCalendar is "true" in any case;
			// otherwise the calendar is GONE, though its page listeners stay set.
			if (SettingStore.getSetting(getApplicationContext(), "chkShowCalendar", "true").equalsIgnoreCase("true")) {
				calendarView.setVisibility(View.VISIBLE);
				Calendar currentPage = calendarView.getCurrentPageDate();
				CalendarEvents.displayEvents(getApplicationContext(), calendarView, ShortcutHelper.startOfMonth(currentPage), ShortcutHelper.endOfMonth(currentPage));
			} else {
				calendarView.setVisibility(View.GONE);
			}

			Point size = ShortcutHelper.getScreenSize(getApplicationContext());
			// Both settings are percentages of the screen height, multiplied before dividing so
			// integer division loses less. For a height of 2000, edge_location 40 gives 800 and
			// edge_height 100 gives 2000, so the wheel is aimed at 800 + 1000 = 1800 before
			// clampPopupY adjusts it.
			int edgeLocation = (size.y * Integer.parseInt((SettingStore.getSetting(getApplicationContext(), "edge_location", "40")))) / 100;
			int edgeHeight = (size.y * Integer.parseInt((SettingStore.getSetting(getApplicationContext(), "edge_height", "100")))) / 100;
			// The clamp needs the wheel's measured height.
			wheelView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			int newLocationy = ShortcutHelper.clampPopupY(wheelView, (edgeLocation + edgeHeight / 2));
			wheelView.setY(newLocationy);
			// Runs last, so any exception above leaves the activity without its content view.
			setContentView(edgeLauncherView);
			Logger.debug("finish init activity oreo");
		} catch (Exception ex) {
			Logger.error(ex.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		Logger.debug("onDestroy oreo");
		try {
			// Unregistered before super.onDestroy; a failure, such as the receiver never having
			// been registered, is printed and logged, and destruction goes on.
			unregisterReceiver(overlayReceiver);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug("Oreo-Error destroy activity: " + e.getMessage());
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug("onResume Oreo");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Logger.debug("onWindowFocusChanged oreo");
		super.onWindowFocusChanged(hasFocus);
		// Focus changes reapply the bar flags. This set leaves out LOW_PROFILE and 0x04000000,
		// which hiddenUiFlags includes.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Holds the activity only to read its hiddenUiFlags, and the decor view to apply them to.
	 */
	static final class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
		final ActivityOverLockScreen activity;
		final View decorView;

		UiVisibilityListener(ActivityOverLockScreen activity, View decorView) {
			this.activity = activity;
			this.decorView = decorView;

		}

		/**
		 * For example, when a swipe brings the bars back and the FULLSCREEN bit is cleared, the
		 * full flag set is applied again; while that bit is still set, nothing happens.
		 */
		public final void onSystemUiVisibilityChange(int visibility) {
			Logger.debug("onSystemUiVisibilityChange oreo");
			// Hide the bars again once the fullscreen flag has been cleared
			if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
				decorView.setSystemUiVisibility(activity.hiddenUiFlags);
			}
		}
	}
}
