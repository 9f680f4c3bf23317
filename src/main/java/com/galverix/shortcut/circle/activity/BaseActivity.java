/*
 * Abstract base for the app's screens that gathers shared services: binding to the Google Play
 * billing service, checking and buying in-app products, a donation dialog, feedback by email, a
 * rating dialog, uninstalling, and timed interstitial ads. The bound billing interface lives in a
 * static field, so one connection made by any subclass serves every screen until the service
 * disconnects. Purchase checks ask the billing service first and copy the answer into
 * SettingStore. When the service is absent or the query fails, they fall back to that stored flag.
 * Subclasses supply initLayout, which onCreate calls after starting the billing bind.
 */
package com.galverix.shortcut.circle.activity;

import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c;
import com.google.android.gms.ads.g;
import com.google.android.gms.ads.purchase.d;
import com.galverix.shortcut.circle.fragment.RatingDialog;
import com.galverix.shortcut.circle.provider.SettingStore;
import com.galverix.shortcut.circle.receiver.AdminReceiver;
import com.galverix.shortcut.circle.util.Logger;
import com.galverix.shortcut.circle.util.ShortcutConfig;
import com.galverix.shortcut.circle.view.DonateView;
import com.galverix.shortcut.circle.view.FeedbackView;
import com.galverix.shortcut.htc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Implementing d requires the two a(...) overrides below.
 */
public abstract class BaseActivity extends AppCompatActivity implements
		d {
	
	/**
	 * Replaced by each bind attempt in buyProduct, getPurchaseItemDetails and initPurchaseService,
	 * so it always refers to the most recently created connection.
	 */
	private ServiceConnection serviceConnection;
	
	/**
	 * Static, so the binding is shared by every instance of every subclass. It is assigned only in
	 * onServiceConnected callbacks and set back to null on disconnect, so callers must check it
	 * for null before use.
	 */
	public static com.b.b.a.a billingService;
	/**
	 * Holds the return value of the latest bindService call.
	 */
	private boolean serviceBound = false;
	
	/**
	 * Returns the product IDs from INAPP_PURCHASE_ITEM_LIST when the reply's RESPONSE_CODE is zero
	 * and null for any other code. It throws a plain Exception when no billing service is bound;
	 * isItemPurchased and isItemPurchasedSimple rely on that exception to drop to their
	 * stored-setting fallback.
	 */
	private List<String> queryPurchases() throws Exception {
    	List<String> listPurcharses = null;
    	if (billingService != null) {
	        Bundle ownedItems = billingService.a(3, getPackageName(), "inapp",
	                (String) null);
	        
	        // check result
	        int response = ownedItems.getInt("RESPONSE_CODE");
	        Logger.infoWithTag("Iap-Ad", "Response code of purchased item query: " + response);
	        if (response == 0) {
	            // Get the list of purchased item IDs
	            listPurcharses = ownedItems
	                    .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	        }
        } else {
        	throw new Exception();
        }
    	return listPurcharses;
    }
	
	/**
	 * Deactivates this app's device admin component only if it is active, showing a toast on
	 * success and logging a SecurityException instead of propagating it.
	 */
	private void removeDeviceAdmin() {
        ComponentName adminComponent = AdminReceiver.getComponentName(getApplicationContext());
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getApplicationContext()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            try {
                devicePolicyManager.removeActiveAdmin(adminComponent);
                Toast.makeText(getApplicationContext(), R.string.permissions_device_admin_removed, Toast.LENGTH_SHORT).show();
            } catch (SecurityException e) {
                Logger.error(e.getMessage());
            }
        }
    }
	
	/**
	 * Handles a finished purchase reported through result. Only when result.c() returns -1 are the
	 * RESPONSE_CODE and INAPP_PURCHASE_DATA extras of result.b() read. A response code of zero
	 * stores product_id as "true" in SettingStore, so later checks see it even without the billing
	 * service. Because getIntExtra defaults to 0, a missing RESPONSE_CODE extra is also stored as
	 * purchased. Any exception is logged and swallowed.
	 */
	@Override
	public void a(com.google.android.gms.ads.purchase.c result) {
		try {
			Logger.infoWithTag("Iap-Ad", "onInAppPurchaseFinished Start");
			int code = result.c(); 
			Logger.infoWithTag("Iap-Ad", "result code: " + code);
			String product_id = result.a(); // the product id which was passed as a
								// parameter to the get buy intent function
			if (code == -1) {
				Logger.infoWithTag("Iap-Ad", "purchased product id: " + product_id);
				
				int responseCode = result.b().getIntExtra("RESPONSE_CODE",
						0); // get the purchase response code
				String purchaseData = result.b().getStringExtra(
						"INAPP_PURCHASE_DATA"); // get the purchase data
				Logger.infoWithTag("Iap-Ad", "response code: " + responseCode);
				Logger.infoWithTag("Iap-Ad", "purchase data: " + purchaseData);
				// result.d() runs before the response code is checked, so it is called for every
				// result that passed the -1 test.
				result.d();

				// we check now wether the item was purchased successfully 
				if (responseCode == 0) {
					SettingStore.saveSetting(getBaseContext(), product_id, "true");
					if (product_id.equals("com.galverix.shortcut.circle.noads")) {
	            	}
				}
			} else {
				Logger.warnWithTag("Iap-Ad", "Failed to purchase product: " + product_id);
			}
			Logger.infoWithTag("Iap-Ad", "onInAppPurchaseFinished End");
		} catch (Exception ex) {
			Logger.error(ex.getMessage());
		}
	}
	
	/**
	 * Always answers false, whatever the product ID.
	 */
	@Override
	public boolean a(String productId) {
		return false;
	}
	
	/**
	 * Sends the data via ACTION_SEND with the "text/email" type, and emails becomes the recipient
	 * list. The chooser titled chooseText lets the user pick the handling app.
	 */
	public void sendEmail(String[] emails, String subject, String chooseText, String content) {
    	
    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    	emailIntent.setType("text/email");
    	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emails); 
    	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
    	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
    	startActivity(Intent.createChooser(emailIntent, chooseText));
    }
	
	/**
	 * Called by onCreate after super.onCreate and after the billing bind has started; subclasses
	 * build their views here.
	 */
	public abstract void initLayout(Bundle savedInstanceState);
	
	/**
	 * Starts the purchase flow for productId. With a bound service, the buy intent is fetched and
	 * its PendingIntent sent at once. Otherwise a bind is started and the same steps run in
	 * onServiceConnected, so the flow opens only once the connection arrives. When no service
	 * matches the bind intent, nothing is launched and no error is shown.
	 */
	public void buyProduct(final String productId) {
		try {
	        if (billingService == null) {
	        	try {
	                serviceConnection = new ServiceConnection() {
	                    @Override
	                    public void onServiceDisconnected(ComponentName name) {
	                    	BaseActivity.billingService = null;
	                    }

	                    @Override
	                    public void onServiceConnected(ComponentName name,
	                            IBinder service) {
	                    	try {
	                    		// Stores the connected interface in the shared static field first,
	                    		// so later calls from any screen take the direct branch below.
	                    		BaseActivity.billingService = com.b.b.a.a.a_2
		                                .a(service);
	    		                String packageName = getPackageName();
	    		                Bundle buyIntentBundle = billingService.a(
	    		                        3, packageName, productId, "inapp",
	    		                        null);
	    		
	    		                PendingIntent pendingIntent = buyIntentBundle
	    		                        .getParcelable("BUY_INTENT");
	    		                pendingIntent.send(0);
	                    	} catch (RemoteException ex) {
	                    		Logger.error(ex.getMessage());
	                    	} catch (PendingIntent.CanceledException ex) {
	                    		Logger.error(ex.getMessage());
	                    	} catch (Exception e) {
	                    		Logger.error(e.getMessage());    
	                    	}
	                    }
	                };

	                // Restricting the intent to the com.android.vending package means only the
	                // Play Store's billing service can match it.
	                Intent serviceIntent = new Intent(
	                        "com.android.vending.billing.InAppBillingService.BIND");
	                serviceIntent.setPackage("com.android.vending");
	                // An empty result leaves the purchase undone without any message to the user.
	                if (getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
	                } else {
	                    // System has Google Play Service installed
	                    List<ResolveInfo> intentServices = getPackageManager()
	                            .queryIntentServices(serviceIntent, 0);
	                    if (intentServices != null && !intentServices.isEmpty()) {
	                        // service available to handle that Intent
	                    	bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	                    	serviceBound = bindService(serviceIntent, serviceConnection,
	                                Context.BIND_AUTO_CREATE);
	                    } else {
	                        // no service available to handle that Intent
	                    	if (serviceConnection != null) {
	                			if (this != null) {
	                				this.unbindService(serviceConnection);
	                			}
	                			if (this != null && serviceBound) {
	                				this.unbindService(serviceConnection);
	                			}
	                		}
	                    }
	                }

	            } catch (Exception e) {
	            	Logger.error(e.getMessage());
	            }
	        } else {
	        	// Direct path when a connection already exists. If the bundle carries no
	        	// BUY_INTENT, send throws a NullPointerException, which the generic catch below
	        	// logs.
	        	String packageName = getPackageName();
	            Bundle buyIntentBundle = billingService.a(
	                    3, packageName, productId, "inapp",
	                    null);

	            PendingIntent pendingIntent = buyIntentBundle
	                    .getParcelable("BUY_INTENT");
	            pendingIntent.send(0);
	        }
		} catch (RemoteException ex) {
    		Logger.error(ex.getMessage());
    	} catch (PendingIntent.CanceledException ex) {
    		Logger.error(ex.getMessage());
    	} catch (Exception e) {
    		Logger.error(e.getMessage());    
    	}
	}

	/**
	 * Decides in three stages whether productId counts as owned. First, owning any
	 * DONATION_SKUS_SHORT item marks productId as purchased, whatever its value. Next, for the
	 * no-ads product, owning or having stored any DONATION_SKUS item also counts. Last, the item
	 * itself is looked up; a non-empty list that lacks it stores "false". Every true answer is
	 * also written to SettingStore.
	 */
	public boolean isItemPurchased(String productId) {
		try {
			Logger.debug("check " + productId);
			List<String> listPurcharses = queryPurchases();
			// When queryPurchases returns null, this toString call throws, so control moves to the
			// catch and the stored setting alone decides.
			Logger.debug(listPurcharses.toString());
			// Example: if the user owns only the first DONATION_SKUS_SHORT entry, asking about any
			// product, including the theme, returns true and stores "true" under that product's
			// key.
			if (listPurcharses != null && listPurcharses.size() != 0) {
				for (int i = 0; i < ShortcutConfig.DONATION_SKUS_SHORT.length; i++) {
					Logger.debug("constant: " + ShortcutConfig.DONATION_SKUS_SHORT[i]);
					if (listPurcharses.contains(ShortcutConfig.DONATION_SKUS_SHORT[i])) {
						SettingStore.saveSetting(getBaseContext(), productId, "true");
						return true;
					}
				}
			} else {
				Logger.debug("listPurchased null");
			}
			// The stored-setting check here lets a donation recorded earlier by the purchase
			// callback unlock no-ads even when the current list lacks it.
			if (productId.equals("com.galverix.shortcut.circle.noads")) {
				for (int i = 0; i < ShortcutConfig.DONATION_SKUS.length; i++) {
					Logger.debug("constant: " + ShortcutConfig.DONATION_SKUS[i]);
					if (listPurcharses.contains(ShortcutConfig.DONATION_SKUS[i]) || 
							SettingStore.getSetting(getBaseContext(), ShortcutConfig.DONATION_SKUS[i], "false").equalsIgnoreCase("true")) {
						SettingStore.saveSetting(getBaseContext(), productId, "true");
						return true;
					}
				}
			}
			if (listPurcharses != null && listPurcharses.contains(productId)) {
				SettingStore.saveSetting(getBaseContext(), productId, "true");
				return true;
			} else if (listPurcharses != null && listPurcharses.size() > 0) {
				SettingStore.saveSetting(getBaseContext(), productId, "false");
				return false;
			}
		} catch (Exception e) {
			Logger.error("Item not purchase " + e.getMessage());
		}
		// Fallback for an unbound service, a failed query or an empty list: the last stored
		// answer, defaulting to "false".
		if (SettingStore.getSetting(getBaseContext(), productId, "false").equalsIgnoreCase("true"))
			return true;
		return false;
	}
	
	/**
	 * Same as the last stage of isItemPurchased, without the donation rules: the product must
	 * appear in the purchase list itself. Here SettingStore gets the application context, where
	 * isItemPurchased uses the base context.
	 */
	public boolean isItemPurchasedSimple(String productId) {
		try {
			Logger.debug("check " + productId);
			List<String> listPurcharses = queryPurchases();
			Logger.debug(listPurcharses.toString());
			if (listPurcharses != null && listPurcharses.contains(productId)) {
				SettingStore.saveSetting(getApplicationContext(), productId, "true");
				return true;
			} else if (listPurcharses != null && listPurcharses.size() > 0) {
				SettingStore.saveSetting(getApplicationContext(), productId, "false");
				return false;
			}
		} catch (Exception e) {
			Logger.error("Item not purchase " + e.getMessage());
		}
		if (SettingStore.getSetting(getApplicationContext(), productId, "false").equalsIgnoreCase("true"))
			return true;
		return false;
	}
	
	/**
	 * Builds a map from product ID to "price: description" for all DONATION_SKUS plus the
	 * more-shortcuts and theme products. The connection created here never assigns billingService,
	 * so details come back only after initPurchaseService or buyProduct has connected. Otherwise
	 * the query throws, the error is logged, and the returned map is empty.
	 */
	public HashMap<String, String> getPurchaseItemDetails() {
		
		if (billingService == null) {
        	try {
                // onServiceConnected is empty here; only a disconnect has an effect, clearing the
                // shared field.
                serviceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    	BaseActivity.billingService = null;
                    }

					@Override
					public void onServiceConnected(ComponentName name,
							IBinder service) {
					}
                };

                Intent serviceIntent = new Intent(
                        "com.android.vending.billing.InAppBillingService.BIND");
                serviceIntent.setPackage("com.android.vending");
                if (getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
                } else {
                    // System has Google Play Service installed
                    List<ResolveInfo> intentServices = getPackageManager()
                            .queryIntentServices(serviceIntent, 0);
                    if (intentServices != null && !intentServices.isEmpty()) {
                        // service available to handle that Intent
                    	bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                    	serviceBound = bindService(serviceIntent, serviceConnection,
                                Context.BIND_AUTO_CREATE);
                    } else {
                        // no service available to handle that Intent
                    	if (serviceConnection != null) {
                			if (this != null) {
                				this.unbindService(serviceConnection);
                			}
                			if (this != null && serviceBound) {
                				this.unbindService(serviceConnection);
                			}
                		}
                    }
                }

            } catch (Exception e) {
            	Logger.error(e.getMessage());
            }
        }
		HashMap<String, String> listItemDetails = new HashMap<String, String>();
		try {
			ArrayList<String> skuList = new ArrayList<String>();
			for (int i = 0; i < ShortcutConfig.DONATION_SKUS.length; i++) {
				skuList.add(ShortcutConfig.DONATION_SKUS[i]); 
			}
			skuList.add("com.galverix.shortcut.circle.more.shortcuts");
			skuList.add("com.galverix.shortcut.circle.theme");
			Logger.debug("purchase: skuList" + skuList.size());
			Bundle querySkus = new Bundle();
			// ITEM_ID_LIST carries every SKU in a single request.
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
			Bundle skuDetails = billingService.a(3, getPackageName(), "inapp", querySkus);
		 	
			int response = skuDetails.getInt("RESPONSE_CODE");
			if (response == 0) {
			   ArrayList<String> responseList
			      = skuDetails.getStringArrayList("DETAILS_LIST");
			 
			   for (String thisResponse : responseList) {
			      Logger.debug("purchase: " + thisResponse);
			      JSONObject object = new JSONObject(thisResponse);
				  // Example: an entry with productId "x", price "1.00" and description "Tip"
				  // becomes x -> "1.00: Tip". A repeated productId overwrites the earlier entry. A
				  // missing field makes getString throw, which ends the loop and returns the
				  // entries collected so far.
				  listItemDetails.put(object.getString("productId"), object.getString("price") + ": " + object.getString("description"));
			   }
			} else {
				Logger.debug("not query any purchase item");
			}
		} catch (Exception e) {
			Logger.error("getPurchaseItemDetails: " + e.getMessage()); 
		}
		return listItemDetails;
	}
	
	/**
	 * Starts the shared billing bind unless a connection already exists. Binding is asynchronous,
	 * so billingService stays null until onServiceConnected runs. Purchase checks made right after
	 * this call therefore fall back to the stored settings.
	 */
	protected void initPurchaseService() {
		try {
			Logger.debug("initPurchaseService begin");
			if (billingService != null) {
				return;
			}
			Logger.debug("initPurchaseService begin init");
			serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {
					BaseActivity.billingService = null;
				}

				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					Logger.debug("initPurchaseService connected");
					// The only callback that sets the shared field without also launching a
					// purchase.
					BaseActivity.billingService = com.b.b.a.a.a_2.a(service);
				}
			};
	
			Intent serviceIntent = new Intent(
					"com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			// When the Play Store service cannot be resolved, nothing is bound and billingService
			// stays null, so purchase checks keep using stored settings.
			if (getPackageManager().queryIntentServices(serviceIntent, 0)
					.isEmpty()) {
			} else {
				// System has Google Play Service installed
				List<ResolveInfo> intentServices = getPackageManager()
						.queryIntentServices(serviceIntent, 0);
				if (intentServices != null && !intentServices.isEmpty()) {
					// service available to handle that Intent
					bindService(serviceIntent, serviceConnection,
							Context.BIND_AUTO_CREATE);
					serviceBound = bindService(serviceIntent, serviceConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					// no service available to handle that Intent
					if (serviceConnection != null) {
						if (this != null) {
							this.unbindService(serviceConnection);
						}
						if (this != null && serviceBound) {
							this.unbindService(serviceConnection);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.error("initPurchaseService: " + e.getMessage());
		}
	}
	
	/**
	 * The device admin is removed first because Android will not uninstall an app whose device
	 * admin is still active. ACTION_DELETE with a package: URI for this app then asks the system
	 * to confirm the uninstall.
	 */
	protected void uninstallApp() {
		try {
			removeDeviceAdmin();
			
			String packageUrl = "package:" + getPackageName();
			Uri packageURI = Uri.parse(packageUrl);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
			startActivity(uninstallIntent);
		} catch (Exception e) {
			Logger.error("uninstallApp: " + e.getMessage());
		}
	}
	
	/**
	 * Shows a dialog around a FeedbackView. OK reads the text from its feedback_content field and
	 * hands it to sendEmail; cancel just dismisses.
	 */
	protected void showFeedbackDialog() {
		try {
			final FeedbackView feedbackView = new FeedbackView(this);
			
			//creating the alertBuilder
			android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
			alertBuilder.setIcon(R.mipmap.ic_launcher);
			alertBuilder.setTitle(R.string.feedback_subject);
			alertBuilder.setView(feedbackView);
			alertBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
			    public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
			    }
			});
			alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
			    public void onClick(DialogInterface dialog, int which) {
					try {
						EditText text = (EditText)feedbackView.findViewById(R.id.feedback_content);
						String feedbackMail = getString(R.string.feedback_mail);
						String content = text.getText().toString();
						// The feedback_mail string may hold several recipients separated by
						// semicolons, and split turns each one into its own EXTRA_EMAIL entry.
						sendEmail(feedbackMail.split(";"), getString(R.string.feedback_subject), getString(R.string.feedback_title), content);
					} catch (Exception e) {
						Logger.error(e.getMessage());
					}
					dialog.dismiss();
			    }
			});
			alertBuilder.create();
			alertBuilder.show();
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}
	
	/**
	 * Starts the billing bind before the dialog appears, so the connection can arrive while the
	 * user picks an option; OK then buys the checked option.
	 */
	protected void showDonateDialog() {
		try {
			initPurchaseService();
			
			final DonateView donateView = new DonateView(this);
			
			//creating the alertBuilder
			android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
			alertBuilder.setIcon(R.mipmap.ic_launcher);
			alertBuilder.setTitle(R.string.donate);
			alertBuilder.setView(donateView);
			alertBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
			    public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
			    }
			});
			alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
			    public void onClick(DialogInterface dialog, int which) {
					try {
						RadioGroup radio = (RadioGroup) donateView.findViewById(R.id.radioDonate);
			
						int selectedId = radio.getCheckedRadioButtonId();
						RadioButton selectedRadio = (RadioButton) donateView.findViewById(selectedId);
						// The product ID is the resource entry name of the checked radio button,
						// so each button's id in the DonateView layout must equal its SKU. With
						// nothing checked, getCheckedRadioButtonId returns -1 and findViewById
						// yields null. The resulting exception is logged before the dialog closes.
						String buyId = getResources().getResourceEntryName(selectedRadio.getId());
			
						buyProduct(buyId);
					} catch (Exception e) {
						Logger.error(e.getMessage());
					}
					dialog.dismiss();
			    }
			});
			alertBuilder.create();
			alertBuilder.show();
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}
	
	/**
	 * The bind starts before initLayout, so the connection is already pending when subclass setup
	 * runs, though it may not have completed yet.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPurchaseService();
        initLayout(savedInstanceState);
    }
    
    /**
     * Opens a RatingDialog with setMinStars(5) and setRating(4). Submitted feedback text is mailed
     * through sendEmail to the feedback_mail recipients.
     */
    public void showRatingDialog() {
    	try {
    		new RatingDialog.Builder(this)
    		.setMinStars(5)
    		.setRating(4)
    		.setFeedbackListener(new RatingDialog.Builder.OnFeedbackListener() {
    			@Override
    			public void onFeedbackSubmitted(String content) {
    				String feedbackMail = getString(R.string.feedback_mail);
    				sendEmail(feedbackMail.split(";"), getString(R.string.feedback_subject), getString(R.string.feedback_title), content);
    			}
    		}).create().show();
    	} catch (Exception e) {
    		Logger.error(e.getMessage());
    	}
    }
    
    /**
     * Set by requestNewInterstitial and also captured in each delayed message, so clearing this
     * field in hideInterstitial does not affect a message already queued.
     */
    private g interstitial;
    /**
     * A new Message has what equal to 0, so this value is always 0, and removeMessages cancels
     * every message with that code on handler.
     */
    int interstitialMessageId;
    /**
     * Replaced on every showInterstitial call, so hideInterstitial reaches only the most recent
     * one.
     */
    private Handler handler;
    
    /**
     * If showInterstitial has never run, handler is null; the resulting exception is caught and
     * logged only at debug level.
     */
    protected void hideInterstitial() {
    	try {
    		if (interstitial != null) {
	            interstitial = null;
	        }
    		Logger.debug("hideInterstitial");
    		handler.removeMessages(interstitialMessageId);
    	} catch (Exception e) {
    		Logger.debug("hideInterstitial exception ");
    	}
    }
    
    /**
     * Shows an ad after a random delay, but only when the no-ads product is not owned and
     * KEY_FIRST_INSTALL is stored as something other than "true". Because that key defaults to
     * "true", no ad appears until it has been written.
     */
    protected void showInterstitial() {
    	try {
    		if (!isItemPurchased("com.galverix.shortcut.circle.noads") && 
    				SettingStore.getSetting(getApplicationContext(), "KEY_FIRST_INSTALL", "true").equalsIgnoreCase("true") == false) {
	    		
    			requestNewInterstitial();
    			
    			// nextInt(5000) gives 0 to 4999, so the delay ranges from 3000 to 7999 ms; for
    			// example, a draw of 1200 waits 4200 ms.
    			int seconds = new Random().nextInt(5000) + 3000;
    			
    			Message msg = new Message();
    	        msg.obj = interstitial;
    	        interstitialMessageId = msg.what;
    	        
    	        handler = new Handler(new Handler.Callback() {
    	            @Override
    	            public boolean handleMessage(Message msg) {
    	            	try {
    		            	g obj = (g) msg.obj;
    		                // The ad object travels in msg.obj; c() is called only when a()
    		                // returns true, otherwise just a debug line is written.
    		                if (obj != null && obj.a()) {
    		                	Logger.debug("begin show ads");
    		                	obj.c();
    		                } else {
    		                	Logger.debug("begin show ads null");
    		                }
    	            	} catch (Exception e) {
    	            		Logger.error("exception handleMessage " + e.getMessage());
    	            	}
    	                // Returning true marks the message as handled.
    	                return true;
    	            }
    	        });
    	        handler.sendMessageDelayed(msg, seconds);
    		}
    	} catch (Exception e) {
    		Logger.error("exception showInterstitial " + e.getMessage());
    	}
	}
    
    /**
     * Creates a new g bound to this activity and sets its ad unit string and a listener that only
     * logs. It then requests a load unless b() or a() already returns true.
     */
    private void requestNewInterstitial() {
    	try {
    		Logger.debug("begin requestNewInterstitial");
            interstitial = new g(this);
            interstitial.a("ca-app-pub-0000000000000000/0000000000");
            interstitial.a(new a_2() {
                @Override
                public void a() {
                	try {
                		if (interstitial != null && interstitial.a()) {
                			Logger.debug("begin show ads onAdLoaded");
                        }
                	} catch (Exception e) {
                		
                	}
                }
            });
            
            if (!interstitial.b() && !interstitial.a()) {
            	Logger.debug("start requestNewInterstitial");  
            	c adRequest = new c.a()
            		.b("5F93E1B3DB919B279F6699C1BE0F888B")
            		.a();
                interstitial.a(adRequest);
            }
    	} catch (Exception e) {
    		Logger.error("exception requestNewInterstitial " + e.getMessage());
    	}
    }
}
