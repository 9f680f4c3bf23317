/*
 * Lets the user choose which screen edges show a touch strip and set its width, height and
 * vertical position, with a live green overlay strip drawn through the WindowManager as a preview.
 * Settings are read from and written to SettingStore as strings, and each change is followed by an
 * EDGE_CHANGED broadcast. initLayout must run first, because it gets the WindowManager and
 * inflates both strip views that every other method uses. onResume adds the enabled strips, and
 * onPause and onDestroy remove them, so the preview is on screen only while this activity is in
 * front.
 */
package com.galverix.shortcut.circle.activity;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;

import com.gregacucnik.EditableSeekBar;
import com.galverix.shortcut.circle.provider.SettingStore;
import com.galverix.shortcut.circle.util.Logger;
import com.galverix.shortcut.circle.util.ShortcutHelper;
import com.galverix.shortcut.htc.R;

public class EdgeSettingActivity extends BaseActivity {
	/**
	 * Both strip views are static, so they are shared by every instance of this activity;
	 * initLayout creates them and all later add, update and remove calls reuse them.
	 */
	private static View leftEdgeView;
	private static View rightEdgeView;
	private EditableSeekBar heightSeekBar;
	private EditableSeekBar widthSeekBar;
	private EditableSeekBar locationSeekBar;
	private WindowManager windowManager;

	/**
	 * A single LayoutParams object is reused for both strips, and createEdgeLayoutParams
	 * overwrites its fields on each call.
	 */
	private LayoutParams edgeLayoutParams;

	
	/**
	 * Places one strip using width and height in pixels and y as its distance from the top of the
	 * screen. It is anchored to the top-right corner when onRightSide is true and to the top-left
	 * corner otherwise, so an x of 0 keeps the strip flush against that edge.
	 */
	private LayoutParams createEdgeLayoutParams(int width, int height, int dragHotSpotY, boolean onRightSide){
		if(edgeLayoutParams==null)
			edgeLayoutParams = new LayoutParams();		
		edgeLayoutParams.height = height;
		edgeLayoutParams.width = width;		
		edgeLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|
		WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;	
		// From Android O on, overlay windows need TYPE_APPLICATION_OVERLAY; below O the type is
		// left as the constructor set it.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			edgeLayoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
		}

		edgeLayoutParams.format = PixelFormat.TRANSLUCENT;
		edgeLayoutParams.gravity = onRightSide ? (Gravity.END | Gravity.TOP) : (Gravity.START | Gravity.TOP);
		edgeLayoutParams.x = 0;
		edgeLayoutParams.y = dragHotSpotY;
		return edgeLayoutParams;
	}
	/**
	 * Takes a strip off the screen; a null view does nothing, and exceptions thrown during removal
	 * are caught and logged.
	 */
	private void hideEdgeView(View view){
		try{
			if(view!=null){
				Logger.debug("hideEdgeView");		
				view.setVisibility(View.GONE);
				// removeViewImmediate detaches the view at once, so a later showEdgeView finds a
				// null window token and adds the view again.
				windowManager.removeViewImmediate(view);			
				Logger.debug("hideEdgeView finish");
			}			
		}catch(Exception ex){
			Logger.error(ex.getMessage());
		}
	}
	/**
	 * Width is stored in dp, while height and location are percentages of screen height. For
	 * example, on a 1920-pixel-tall screen the defaults 100 and 40 give a strip 1920 px tall whose
	 * top is 768 px down; integer division truncates, so 33 percent gives 633 px rather than
	 * 633.6.
	 */
	private void showEdgeView(View view, boolean onRightSide){
		Point screenSize = ShortcutHelper.getScreenSize(getApplicationContext());
		// Integer.parseInt throws NumberFormatException if a stored value is not a whole number.
		int edgeWidth = ShortcutHelper.dpToPx(getApplicationContext(), Integer.parseInt(SettingStore.getSetting(getApplicationContext(), "edge_width", "8")));
		int edgeHeight = screenSize.y*Integer.parseInt(SettingStore.getSetting(getApplicationContext(), "edge_height", "100"))/100;
		int edgeLocation = screenSize.y*Integer.parseInt(SettingStore.getSetting(getApplicationContext(), "edge_location", "40"))/100;
		LayoutParams params=createEdgeLayoutParams(edgeWidth, edgeHeight, edgeLocation, onRightSide);
		
		view.setBackgroundColor(getResources().getColor(R.color.green_500));
		view.setVisibility(View.VISIBLE);
		
		// A non-null window token means the view is already attached, so its layout is updated in
		// place; otherwise it is added, which keeps the same view from being added twice.
		if(view.getWindowToken()!=null){
			windowManager.updateViewLayout(view, params);
		}else windowManager.addView(view, params);
	}

	
    /**
     * Adds or updates every strip whose flag is "true", in any letter case, using the same
     * defaults as initLayout: left off and right on. It never hides anything; hiding is left to
     * the checkbox listeners, onPause and onDestroy.
     */
    private void showEnabledEdges()
    {
    	boolean leftEdge = SettingStore.getSetting(getApplicationContext(), "SHOW_LEFT_EDGE", "false").equalsIgnoreCase("true");
		boolean rightEdge = SettingStore.getSetting(getApplicationContext(), "SHOW_RIGHT_EDGE", "true").equalsIgnoreCase("true");
		if(leftEdge){
			showEdgeView(leftEdgeView, false);
		}
		if(rightEdge){
			showEdgeView(rightEdgeView, true);
		}
    }
    
	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.edge_setting);

		// get window manager
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		
		boolean leftEdge = SettingStore.getSetting(getApplicationContext(), "SHOW_LEFT_EDGE", "false").equalsIgnoreCase("true");
		boolean rightEdge = SettingStore.getSetting(getApplicationContext(), "SHOW_RIGHT_EDGE", "true").equalsIgnoreCase("true");
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		leftEdgeView = inflater.inflate(R.layout.view_edge, null);
		rightEdgeView = inflater.inflate(R.layout.view_edge, null);
		
		boolean isHTC = ShortcutHelper.isPackageInstalled(this, "com.htc.sense.edgesensorservice");
		if(isHTC){
		}
		// This flag is compared with equals, so only the exact lowercase "true" turns on exclusive
		// mode, in which only one edge may be enabled at a time.
		final boolean iconAsShortcut = SettingStore.getSetting(this, "ICON_AS_SHORTCUT", "true").equals("true");
		
		final CheckBox leftCheckBox = (CheckBox)findViewById(R.id.chkShowOnLeft);
		leftCheckBox.setChecked(leftEdge);
		final CheckBox rightCheckBox = (CheckBox)findViewById(R.id.chkShowOnRight);
		rightCheckBox.setChecked(rightEdge);
		
		// This runs before the listeners are attached, so clearing the left box here stores the
		// flag itself and sends no broadcast.
		if(iconAsShortcut){
			if(leftEdge&&rightEdge){
				leftCheckBox.setChecked(false);
				SettingStore.saveSetting(getApplicationContext(), "SHOW_LEFT_EDGE", "false");
			}
		}
		
		// Saves the left flag and shows or hides the left strip. In exclusive mode, checking it
		// unchecks the right box, which runs the right listener right away: that listener saves
		// false, hides the right strip and sends its own broadcast before this one sends
		// EDGE_CHANGED.
		leftCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try{
					Logger.debug("chkShowOnLeft onCheckedChanged "+isChecked);
					SettingStore.saveSetting(getApplicationContext(), "SHOW_LEFT_EDGE", String.valueOf(isChecked));
					if(isChecked){
						showEdgeView(leftEdgeView, false);
						if(iconAsShortcut)
							rightCheckBox.setChecked(false);				
					}
					else {
						hideEdgeView(leftEdgeView);
					}	
					
					ShortcutHelper.sendActionBroadcast(getApplicationContext(), "com.galverix.shortcut.circle.EDGE_CHANGED");
				}catch(Exception ex){
					Logger.error(ex.getMessage());
				}
			}			
		});
		// Mirrors the left listener for the right edge; in exclusive mode, unchecking the left box
		// here runs the left listener in the same way.
		rightCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Logger.debug("chkShowOnRight onCheckedChanged "+isChecked);
				SettingStore.saveSetting(getApplicationContext(), "SHOW_RIGHT_EDGE", String.valueOf(isChecked));
				if(isChecked){	
					showEdgeView(rightEdgeView, true);
					if(iconAsShortcut){
						leftCheckBox.setChecked(false);
					}
				}else {
					hideEdgeView(rightEdgeView);
				}	
				ShortcutHelper.sendActionBroadcast(getApplicationContext(), "com.galverix.shortcut.circle.EDGE_CHANGED");
			}		
		});
		
		locationSeekBar = (EditableSeekBar) findViewById(R.id.edge_location);
		widthSeekBar = (EditableSeekBar) findViewById(R.id.edge_width);
		heightSeekBar = (EditableSeekBar) findViewById(R.id.edge_height);
		// The seek bars get their stored values before listeners are attached, so this first sync
		// saves nothing and sends no broadcast.
		locationSeekBar.setValue(Integer.parseInt(SettingStore.getSetting(getApplicationContext(), "edge_location", "40")));
        
		widthSeekBar.setValue(Integer.parseInt(SettingStore.getSetting(getApplicationContext(), "edge_width", "8")));
        
        heightSeekBar.setValue(Integer.parseInt(SettingStore.getSetting(getApplicationContext(), "edge_height", "100")));
	
		locationSeekBar.setOnEditableSeekBarChangeListener(new EditableSeekBar.OnEditableSeekBarChangeListener()
	        {
	            public void onEnteredValueTooHigh()
	            {
	            }

	            public void onEditableSeekBarValueChanged(int i)
	            {

	            }

	            public void onStartTrackingTouch(SeekBar seekbar)
	            {
	            }

	            // Compares the new progress with the stored value, so a callback that repeats the
	            // current progress skips the save, redraw and broadcast. Location progress is a
	            // percentage of screen height that sets the top of each strip.
	            public void onEditableSeekBarProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
	            {
	            	int value = Integer.parseInt(SettingStore.getSetting(getApplicationContext(), "edge_location", "40"));
	            	if(value!=progress){
	            		SettingStore.saveSetting(getApplicationContext(), "edge_location", String.valueOf(progress));
	             		showEnabledEdges();
	             		ShortcutHelper.sendActionBroadcast(getApplicationContext(), "com.galverix.shortcut.circle.EDGE_CHANGED");
	            	}	                    
	            }

	            public void onEnteredValueTooLow()
	            {
	            }

	            public void onStopTrackingTouch(SeekBar seekbar)
	            {
	            }
	        });
		heightSeekBar.setOnEditableSeekBarChangeListener(new EditableSeekBar.OnEditableSeekBarChangeListener()
        {
            public void onEnteredValueTooHigh()
            {
            }

            public void onEditableSeekBarValueChanged(int i)
            {

            }

            public void onStartTrackingTouch(SeekBar seekbar)
            {
            }

            // Height progress is a percentage of screen height; for example, 50 on a
            // 2400-pixel-tall screen gives a 1200-pixel strip.
            public void onEditableSeekBarProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
            {
            	int value = Integer.parseInt(SettingStore.getSetting(getApplicationContext(), "edge_height", "100"));
            	if(value!=progress){
            		SettingStore.saveSetting(getApplicationContext(), "edge_height", String.valueOf(progress));
            		showEnabledEdges();
            		ShortcutHelper.sendActionBroadcast(getApplicationContext(), "com.galverix.shortcut.circle.EDGE_CHANGED");
            	}	                    
            }

            public void onEnteredValueTooLow()
            {
            }

            public void onStopTrackingTouch(SeekBar seekbar)
            {
            }
        });
        widthSeekBar.setOnEditableSeekBarChangeListener(new EditableSeekBar.OnEditableSeekBarChangeListener()
        {
            public void onEnteredValueTooHigh()
            {
            }

            public void onEditableSeekBarValueChanged(int i)
            {

            }

            public void onStartTrackingTouch(SeekBar seekbar)
            {
                
            }

            // Width progress is stored in dp, and showEdgeView converts it to pixels with dpToPx,
            // so a value of 8 means 8 dp rather than 8 px.
            public void onEditableSeekBarProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
            {
            	int value = Integer.parseInt(SettingStore.getSetting(getApplicationContext(), "edge_width", "8"));
            	if(value!=progress){
            		SettingStore.saveSetting(getApplicationContext(), "edge_width", String.valueOf(progress));
            		showEnabledEdges();
            		ShortcutHelper.sendActionBroadcast(getApplicationContext(), "com.galverix.shortcut.circle.EDGE_CHANGED");
            	}	                    
            }

            public void onEnteredValueTooLow()
            {
            }

            public void onStopTrackingTouch(SeekBar seekbar)
            {
            }
        });
	}

	/**
	 * Each removal has its own try block, so a failure on the left strip still lets the right one
	 * be removed. Exceptions are discarded, such as those from removing a view that onPause
	 * already took off the screen.
	 */
	@Override
	public void onDestroy()
    {
		try{
			if (leftEdgeView!=null)
	        {
				leftEdgeView.setVisibility(View.GONE);
	            windowManager.removeViewImmediate(leftEdgeView);
	        }
		}catch(Exception ex){}
		
		try{
			 if (rightEdgeView!=null)
		        {
				 rightEdgeView.setVisibility(View.GONE);
		            windowManager.removeViewImmediate(rightEdgeView);
		        }
		}catch(Exception ex){}
       
        super.onDestroy();
    }
	/**
	 * Removes both previews so no strip stays on screen while other apps are in front; onResume
	 * adds the enabled ones back from the current settings.
	 */
	@Override
	public void onPause()
    {
		try{
			if (leftEdgeView!=null)
	        {
				leftEdgeView.setVisibility(View.GONE);
	            windowManager.removeViewImmediate(leftEdgeView);
	        }
		}catch(Exception ex){}
		
		try{
			 if (rightEdgeView!=null)
		        {
				 rightEdgeView.setVisibility(View.GONE);
		            windowManager.removeViewImmediate(rightEdgeView);
		        }
		}catch(Exception ex){}
       
        super.onPause();
    }
	/**
	 * Shows the enabled strips before calling super.onResume.
	 */
	@Override
	public void onResume()
    {
        showEnabledEdges();
        super.onResume();
    }
}
