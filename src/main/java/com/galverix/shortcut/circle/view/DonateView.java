/*
 * Builds the purchase and donation chooser. After inflating R.layout.donate, it handles each
 * in-app product ID in two steps. First, it sets the product's radio-button label to the price
 * from the host BaseActivity's getPurchaseItemDetails map. Second, it hides the button once
 * isItemPurchasedSimple reports the product owned. The context must be a BaseActivity, or the
 * first cast throws, the catch logs it and the layout keeps its default labels and visibility.
 * Adding a product therefore needs a layout button and the matching ID string in both steps.
 */
package com.galverix.shortcut.circle.view;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.galverix.shortcut.circle.activity.BaseActivity;
import com.galverix.shortcut.circle.util.Logger;
import com.galverix.shortcut.htc.R;

import java.util.HashMap;

public class DonateView extends RelativeLayout{

	public DonateView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context){

		inflate(context, R.layout.donate, this);

		try {

			Logger.debug("purchase init");

			// The map is keyed by product ID, so a label changes only for IDs whose price has been
			// loaded into it.
			HashMap<String, String> priceList = ((BaseActivity)context).getPurchaseItemDetails();

			RadioButton rbTheme = (RadioButton)findViewById(R.id.com_galverix_shortcut_circle_theme);

			// A null value and an empty value both mean no known price. For example, a map holding
			// "" for the theme ID leaves the theme button with its layout text.
			if(priceList.get("com.galverix.shortcut.circle.theme")!=null && !priceList.get("com.galverix.shortcut.circle.theme").equalsIgnoreCase("")){
				rbTheme.setText(priceList.get("com.galverix.shortcut.circle.theme"));
			}

			// An owned item is removed from the choice with GONE rather than being disabled, so it
			// cannot be picked again. A button stays visible while the check returns false.
			if(((BaseActivity)context).isItemPurchasedSimple("com.galverix.shortcut.circle.theme")){
				rbTheme.setVisibility(View.GONE);
			}

			RadioButton rbMoreShortcut = (RadioButton)findViewById(R.id.com_galverix_shortcut_circle_more_shortcuts);

			if(priceList.get("com.galverix.shortcut.circle.more.shortcuts")!=null && !priceList.get("com.galverix.shortcut.circle.more.shortcuts").equalsIgnoreCase("")){
				rbMoreShortcut.setText(priceList.get("com.galverix.shortcut.circle.more.shortcuts"));
			}

			if(((BaseActivity)context).isItemPurchasedSimple("com.galverix.shortcut.circle.more.shortcuts")){
				rbMoreShortcut.setVisibility(View.GONE);
			}

			//donate_two_dolars
			RadioButton rbDonateTwoDolars = (RadioButton)findViewById(R.id.com_galverix_shortcut_circle_donate_two_dolar);

			if(priceList.get("com.galverix.shortcut.circle.donate.two_dolar")!=null && !priceList.get("com.galverix.shortcut.circle.donate.two_dolar").equalsIgnoreCase("")){
				rbDonateTwoDolars.setText(priceList.get("com.galverix.shortcut.circle.donate.two_dolar"));
			}

			// Donation products follow the same rule as feature unlocks: each amount disappears
			// once isItemPurchasedSimple reports it owned.
			if(((BaseActivity)context).isItemPurchasedSimple("com.galverix.shortcut.circle.donate.two_dolar")){
				rbDonateTwoDolars.setVisibility(View.GONE);
			}

			//donate_five_dolars
			RadioButton rbDonateFiveDolars = (RadioButton)findViewById(R.id.com_galverix_shortcut_circle_donate_five_dolar);

			if(priceList.get("com.galverix.shortcut.circle.donate.five_dolar")!=null && !priceList.get("com.galverix.shortcut.circle.donate.five_dolar").equalsIgnoreCase("")){
				rbDonateFiveDolars.setText(priceList.get("com.galverix.shortcut.circle.donate.five_dolar"));
			}

			if(((BaseActivity)context).isItemPurchasedSimple("com.galverix.shortcut.circle.donate.five_dolar")){
				rbDonateFiveDolars.setVisibility(View.GONE);
			}

			//donate_ten_dolars
			RadioButton rbDonateTenDolars = (RadioButton)findViewById(R.id.com_galverix_shortcut_circle_donate_ten_dolar);

			if(priceList.get("com.galverix.shortcut.circle.donate.ten_dolar")!=null && !priceList.get("com.galverix.shortcut.circle.donate.ten_dolar").equalsIgnoreCase("")){
				rbDonateTenDolars.setText(priceList.get("com.galverix.shortcut.circle.donate.ten_dolar"));
			}

			if(((BaseActivity)context).isItemPurchasedSimple("com.galverix.shortcut.circle.donate.ten_dolar")){
				rbDonateTenDolars.setVisibility(View.GONE);
			}

			//donate_twenty_dolars
			RadioButton rbDonateTwentyDolars = (RadioButton)findViewById(R.id.com_galverix_shortcut_circle_donate_twenty_dolar);

			if(priceList.get("com.galverix.shortcut.circle.donate.twenty_dolar")!=null && !priceList.get("com.galverix.shortcut.circle.donate.twenty_dolar").equalsIgnoreCase("")){
				rbDonateTwentyDolars.setText(priceList.get("com.galverix.shortcut.circle.donate.twenty_dolar"));
			}

			if(((BaseActivity)context).isItemPurchasedSimple("com.galverix.shortcut.circle.donate.twenty_dolar")){
				rbDonateTwentyDolars.setVisibility(View.GONE);
			}

			//donate_fifty_dolars
			RadioButton rbDonateFiftyDolars = (RadioButton)findViewById(R.id.com_galverix_shortcut_circle_donate_fifty_dolar);

			if(priceList.get("com.galverix.shortcut.circle.donate.fifty_dolar")!=null && !priceList.get("com.galverix.shortcut.circle.donate.fifty_dolar").equalsIgnoreCase("")){
				rbDonateFiftyDolars.setText(priceList.get("com.galverix.shortcut.circle.donate.fifty_dolar"));
			}

			if(((BaseActivity)context).isItemPurchasedSimple("com.galverix.shortcut.circle.donate.fifty_dolar")){
				rbDonateFiftyDolars.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			// An exception at any product, such as a missing view ID, aborts the rest: later
			// buttons keep their layout text and stay visible.
			Logger.error(e.getMessage());
		}

	}

}
