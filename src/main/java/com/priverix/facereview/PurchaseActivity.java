/*
 * Runs one in-app billing purchase for a SKU passed by intent. It sets up the billing helper,
 * checks the inventory for that SKU, and either registers a purchase that was never consumed or
 * launches the purchase flow. It then registers the purchase with the server through the
 * login-wrapping advice and consumes it. The volatile step field records progress, is written from
 * billing callbacks, worker threads and the UI thread, survives recreation through the saved state
 * and selects the progress message. Setup completion is signalled on serviceLock so
 * onActivityResult can wait for it. Static helpers let other screens confirm and start a purchase.
 */
package com.priverix.facereview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.android.vending.billing.util.IabException;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.priverix.facereview.data.DataAccessObject;
import com.priverix.facereview.data.LoginRequest;
import com.priverix.facereview.data.NotLoggedInException;
import com.priverix.facereview.data.ServerFailureException;
import com.priverix.facereview.data.Utils;
import com.google.analytics.tracking.android.EasyTracker;
import com.mashape.client.exception.InvalidJsonResponseException;
import com.mashape.client.http.MashapeResponse;

import java.util.Arrays;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * An {@link Activity} which runs the in-app billing flow: setup, inventory query, purchase,
 * registration of the purchase on the server and consumption.
 */
public class PurchaseActivity extends SherlockFragmentActivity
{
	/**
	 * Result code set when setup, the query, the purchase or registration fails; it is distinct
	 * from RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public final static int RESULT_ERROR = 1;
	/**
	 * Request code given both to launchPurchaseFlow and to setRequestCode, so the purchase result
	 * comes back through onActivityResult.
	 */
	public final static int REQ_PURCHASE = 10;
	public final static String SKU_EXTRA_NAME = "EXTRA_SKU";
	public final static String  PAYLOAD_EXTRA_NAME = "EXTRA_PAYLOAD";
	
	private ProgressDialog dialog;
	/**
	 * Error dialog built while the activity was not resumed; onResume shows it in place of the
	 * progress dialog.
	 */
	private AlertDialog showAlertOnResume;
	private IabHelper iabHelper;
	/**
	 * Volatile because it is written on billing callbacks, worker threads and the UI thread, and
	 * read on others without a lock.
	 */
	private volatile int step = STEP_INIT;
	/**
	 * Monitor used only to signal that billing setup has finished, so a result arriving early can
	 * wait for it.
	 */
	private Object serviceLock = new Object();
	private String itemToPurchase;
	private String purchasePayload;
	/**
	 * OK handler for every error and success dialog here; dismissing such a dialog ends the
	 * activity with whatever result was set before.
	 */
	private final DialogInterface.OnClickListener finishActivityListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			PurchaseActivity.this.finish();
		}
	};
	
	private static final String LOG_PREFIX = "IAB";
	
    /**
     * Passes the live helper to the activity recreated after a configuration change, where
     * onCreate reads it back with getLastCustomNonConfigurationInstance. The field is cleared
     * first so onDestroy does not dispose a helper still in use.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
    	IabHelper helper = iabHelper;
    	iabHelper = null; //Do not dispose when destroyed, will be recovered
    	return helper;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// The step, SKU and payload are saved so onCreate can prefer them over the intent extras;
    	// the setup callback then restores step.
    	outState.putInt("STEP", step);
    	outState.putString("ITEM", itemToPurchase);
    	outState.putString("PAYLOAD", purchasePayload);
    }
    
	@Override
	protected void onStart() 
	{
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
    
	
	@Override
	protected void onRestart() {
		Log.d("PURCHASE", "onRestart");
		super.onRestart();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Log.d("PURCHASE", "onCreate");
    	
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        
        // Without a registered login nothing is set up: only an error dialog is shown, and its OK
        // ends the activity.
        if (!((FaceReviewApplication)(getApplication())).isRegisteredLoggedin())
        {
            createAndShowErrorMessageOnMain(R.string.cannotPurchaseWithoutLogin, finishActivityListener);
        }
        else
        {
        	int readStep = STEP_INIT;
        	// The saved step is held in readStep and applied only in the setup callback, so step
        	// stays STEP_INIT until setup finishes. A SKU read from the intent is checked against
        	// VALID_IAB_SKUS; one restored from the bundle is not.
        	if (savedInstanceState != null)
        	{
        		readStep = savedInstanceState.getInt("STEP", STEP_INIT);
        		if (savedInstanceState.containsKey("ITEM"))
        			itemToPurchase = savedInstanceState.getString("ITEM");
        		else
        		{
	        		itemToPurchase = getIntent().getExtras().getString(SKU_EXTRA_NAME);
	        		if (!Utils.VALID_IAB_SKUS.contains(itemToPurchase))
	        			throw new IllegalArgumentException("Invalid SKU!");
        		}
        		
        		if (savedInstanceState.containsKey("PAYLOAD"))
        			purchasePayload = savedInstanceState.getString("PAYLOAD");
        		else
        			purchasePayload = getIntent().getExtras().getString(PAYLOAD_EXTRA_NAME);
        	}
        	else
        	{
        		itemToPurchase = getIntent().getExtras().getString(SKU_EXTRA_NAME);
        		if (!Utils.VALID_IAB_SKUS.contains(itemToPurchase))
        			throw new IllegalArgumentException("Invalid SKU!");
        		purchasePayload = getIntent().getExtras().getString(PAYLOAD_EXTRA_NAME);
        	}
	        
	        if (dialog == null) {
	        	dialog = new ProgressDialog(this);
	        	dialog.setCancelable(false);
	        	dialog.setIndeterminate(true);
	        }
	        // step still has its initial STEP_INIT value here, so this shows the initializing
	        // text, index 0 of STEP_MESSAGES.
	        dialog.setMessage(getResources().getString(STEP_MESSAGES[step]));
	        
	        // A helper retained across recreation is reused as it is; setup and listener
	        // registration below run only for a newly created helper.
	        iabHelper = (IabHelper) getLastCustomNonConfigurationInstance();
        	if (iabHelper != null)
        		Log.i("PURCHASE", "IABHelper loaded from retained instance");
        	else
        	{
		        iabHelper = new IabHelper(this, 
		        		"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqaaKg7qaYWBzS9Euh+rd2JEDPEV77FiW+17pmY2Gfh3U24w3TcPAs8whBeFGKjC3WQQ3BGiLok/0mm+WfmfooOQCvHkGKCo+rFFPQmDypl/s8jtUtQKlBqSzAuvRD7Ru7UImtd20Kzgzw3Sq6zN6C3QG5X0+nP0RIqLsybnV08tPPcxFvhC7bwRMBovqfE41HhDKApZgUK6NJFIjJvGtmWPNnfA0NVpU8tB79NeWq37xFT6+UoPDekMNb7se2woZn7+LUPXc5Y5LNDTmCxZi+sTBYW8j5bjOQYNOk6MY8JjBSlRVdAY/WsfNmeCuvCkQW6gYZQyGpYYJdCtfilAtLQIDAQAB");
		        // Copied into a final local so the anonymous setup listener can read it.
		        final int savedStep = readStep;
		        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
				{
					public void onIabSetupFinished(IabResult result) 
					{
						// A thread waiting in onActivityResult cannot re-check step until this
						// block exits. By then step has left STEP_INIT, so calling notify before
						// the assignment still wakes it into the right state. On failure the
						// method returns before notify.
						synchronized(serviceLock)
						{
							if (!result.isSuccess())
							{
								setResult(RESULT_ERROR);
								createAndShowErrorMessageOnMain(R.string.inappbilling_unavailable, finishActivityListener);
								return;
							}
							serviceLock.notify();
							step = savedStep;
							// A restored step other than STEP_INIT means the flow was already past
							// the query, for example waiting for the purchase result, so no new
							// query or purchase is started.
							if (step != STEP_INIT)
								return;
							step = STEP_QUERY;
						}
						dialog.setMessage(getResources().getString(R.string.inappbilling_checking));
						
						// queryInventory blocks, so it runs on a worker thread, and UI work is
						// posted back with runOnUiThread.
						new Thread(new Runnable()
						{
							public void run()
							{
								Inventory inventory;
								try
								{
									inventory = iabHelper.queryInventory(false, Arrays.asList(itemToPurchase));
								}
								catch (IabException e)
								{
									Log.e(LOG_PREFIX, "Error querying inventory", e);
									runOnUiThread(new Runnable()
									{
										public void run()
										{
											dialog.dismiss();
											setResult(RESULT_ERROR);
											createAndShowErrorMessageOnMain(R.string.inappbilling_errorQuerying, finishActivityListener);
										}
									});
									return;
								}
								// An item still owned was bought earlier but never consumed. It is
								// registered and consumed from this worker thread instead of being
								// bought again.
								Purchase purchase = inventory.getPurchase(itemToPurchase);
								if (purchase != null)
								{
									// Not yet consumed, register it and consume it
									Log.i(LOG_PREFIX, "Non-consumed item found! Registering it.\n" + purchase + "\nSignature: " + purchase.getSignature());
									step = STEP_REGISTER;
									setStepMessage();
									registerAndConsumePurchase(purchase);
								}
								else
								{
									// No unconsumed item, initiate purchase
									Log.i(LOG_PREFIX, "No non-consumed item found! Purchasing.");
									step = STEP_LAUNCH;
									runOnUiThread(new Runnable() {
										public void run() {
											dialog.setMessage(getResources().getString(R.string.inappbilling_purchasing));
											// A missing payload is sent as an empty string.
											iabHelper.launchPurchaseFlow(PurchaseActivity.this, itemToPurchase, REQ_PURCHASE, purchaseListerner, (purchasePayload == null ? "" : purchasePayload));
										}
									});
								}
							}
						}).start();
					}
				});
		        // The same listener and request code are also set on the helper directly, matching
		        // what launchPurchaseFlow receives.
		        iabHelper.setPurchaseListener(purchaseListerner);
		        iabHelper.setRequestCode(REQ_PURCHASE);
		        iabHelper.setPurchasingItemType("inapp");
		        
		        Log.d("PURCHASE", "onCreate OK");
        	}
        }
    }
    
    /**
     * Lets worker threads update the progress text. The posted runnable reads step when it runs on
     * the UI thread, so it shows the step current at that moment, not at call time.
     */
    private void setStepMessage() 
    {
		runOnUiThread(new Runnable() {
			public void run() 
			{
				dialog.setMessage(getResources().getString(STEP_MESSAGES[step]));
				}
		});
	}
    
    // Back is ignored while the purchase flow is running
    @Override
    public void onBackPressed() 
    {
    }

	/**
	 * Stages of the flow stored in step. Each value indexes STEP_MESSAGES; for example,
	 * STEP_CONSUME (4) shows the registering text.
	 */
	private static final int
		STEP_INIT = 0, STEP_QUERY = 1,
		STEP_LAUNCH = 2, STEP_REGISTER = 3,
		STEP_CONSUME = 4, STEP_FINISHED = 5;
	
	/**
	 * Six entries, one per step constant and in the same order; QUERY and LAUNCH share the
	 * checking text, and the last three share the registering text.
	 */
	private static final int[] STEP_MESSAGES = {
		R.string.inappbilling_initializing,
		R.string.inappbilling_checking,
		R.string.inappbilling_checking,
		R.string.inappbilling_registering,
		R.string.inappbilling_registering,
		R.string.inappbilling_registering
	};
	
	/**
	 * Receives the outcome of the purchase flow. On success, registration moves to a new thread
	 * because it makes a blocking server call. A user cancel finishes with RESULT_CANCELED and no
	 * dialog. Any other failure shows the billing error text with the helper's message appended.
	 */
	private final IabHelper.OnIabPurchaseFinishedListener purchaseListerner = 
		new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, final Purchase purchase) 
		{
			if (result.isSuccess())
			{
				Log.i(LOG_PREFIX, "Item purchased(" + itemToPurchase + "), registering");
				Log.i(LOG_PREFIX, "Purchase: " + purchase);
				step = STEP_REGISTER;
				Thread t = new Thread(new Runnable() {
					public void run()
					{
						registerAndConsumePurchase(purchase);
					}
				});
				t.start();
			}
			else
			{
				if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED)
				{
					//Cancel purchase
					Log.i(LOG_PREFIX, "Purchase cancelled");
					setResult(RESULT_CANCELED);
					finish();
				}
				else
				{
					Log.e(LOG_PREFIX, "Error making purchase: " + result.getMessage());
					setResult(RESULT_ERROR);
					createAndShowErrorMessageOnMain(getResources().getString(R.string.inappbilling_error) + result.getMessage(), finishActivityListener);
				}
			}
		}
	}; 
	
	/**
	 * True between onResume and onPause; error dialogs created while it is false are stored in
	 * showAlertOnResume instead of shown.
	 */
	private boolean resumed = false;
	@Override
	protected void onResume() 
	{
	    Log.d("PURCHASE", "onResume");
        super.onResume();
		resumed = true;
		// A pending error dialog replaces the progress dialog and marks the result as an error.
		if (showAlertOnResume != null)
		{
		    setResult(RESULT_ERROR);
			showAlertOnResume.show();
		}
		else
		{
			dialog.show();
		}
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		resumed = false;
	}
	
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	Log.d("PURCHASE", "onActivityResult");
    	// Gives the result to the helper first. If the helper does not handle it, the normal
    	// activity handling runs on the UI thread and the registration error dialog is shown.
    	final Runnable job = new Runnable() {
			public void run()
			{
				if (!iabHelper.handleActivityResult(requestCode, resultCode, data))
				{
					runOnUiThread(new Runnable() {
						public void run() {
							PurchaseActivity.super.onActivityResult(requestCode, resultCode, data);
						}
					});
					
					createAndShowErrorMessageOnMain(R.string.inappbilling_errorRegistering, finishActivityListener);
					Log.d("PURCHASE", "non-iab activityResult");
				}
			}
		};
		// After recreation the new helper may still be setting up. A worker thread waits on
		// serviceLock until the setup callback moves step off STEP_INIT, with the while loop
		// re-checking after each wake-up. The job then runs on that worker while still holding the
		// lock.
		if (step == STEP_INIT) 
		{
			// Wait until billing setup has finished before handling the result
			new Thread(new Runnable()
			{
				public void run()
				{
					synchronized (serviceLock) 
					{
						while (step == STEP_INIT)
						{
							try {
								serviceLock.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
						job.run();
					}
				}
			}).start();
		} 
		else 
		{
			job.run();
		}
    }

	@Override
	protected void onDestroy() 
	{
		Log.d("PURCHASE", "onDestroy");
		super.onDestroy();
		
		// The progress dialog is dismissed so its window does not outlive the activity.
		if (dialog != null)
		{
		    dialog.dismiss();
		    dialog = null;
		}
		
		//If instance is not returned as custom non-configuration instance, it will be disposed
        if (iabHelper != null)
            iabHelper.dispose();
	}
	
    public static void showItemsDialog(final String[] items)
    {
    }
    
    /**
     * Resolves the string resource and forwards to the String overload.
     */
    private void createAndShowErrorMessageOnMain(final int messageId, final DialogInterface.OnClickListener okClickListener)
    {
    	createAndShowErrorMessageOnMain(getResources().getString(messageId), okClickListener);
    }
    
    private void createAndShowErrorMessageOnMain(final String message, final DialogInterface.OnClickListener okClickListener)
    {
		// Billing callbacks and worker threads call this too. Off the main thread, it re-posts
		// itself so the dialog is built on the UI thread.
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			runOnUiThread(new Runnable() {
				public void run() {
					createAndShowErrorMessageOnMain(message, okClickListener);
				}
			});
		}
		else
		{
	    	AlertDialog dialog = new AlertDialog.Builder(PurchaseActivity.this)
			.setTitle(R.string.error)
			.setMessage(message)
			.setNegativeButton(R.string.ok, okClickListener).create();
	    	// While paused, the dialog is only stored and onResume shows it; a second call before
	    	// resume replaces the stored dialog.
	    	if (resumed)
	    		dialog.show();
	    	else
	    		showAlertOnResume = dialog;
		}
    }
    
    
    
    /**
     * Runs on a worker thread. It registers the purchase JSON and signature with the server in a
     * blocking call, then starts consumption on the UI thread. Consumption starts only after
     * registration returns, so a failed registration leaves the item owned, and the next run's
     * inventory query finds it and registers it again.
     */
    private void registerAndConsumePurchase(final Purchase purchase)
    {
		try 
		{
			DataAccessObject dao = ((FaceReviewApplication)(getApplication())).getDao();
			
			// Passes through the login advice; a ServerFailureException here skips the consume
			// step and goes to the catch below.
			userRegisterAndroidPurchaseAdvice(PurchaseActivity.this, dao, purchase.getOriginalJson(), purchase.getSignature(),
					 com.priverix.facereview.data.LoginRequest.aspectOf(),
					 dao, null);


			Log.i(LOG_PREFIX, "Item registered, consuming.\n" + purchase + "\nSignature: " + purchase.getSignature());
			// Advancing step before posting lets setStepMessage show the consuming stage's text.
			step = STEP_CONSUME;
			setStepMessage();
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener()
					{
						public void onConsumeFinished(Purchase purchase,
								IabResult result) {
							{
								step = STEP_FINISHED;
								setStepMessage();
								runOnUiThread(new Runnable()
								{
									public void run()
									{
										setResult(RESULT_OK);
										// The message is chosen from the SKU: an exact "vip"
										// first, then the prefixes image, write, giftwrite and
										// gift, with the image text as fallback. giftwrite is
										// tested before gift because it also starts with gift; for
										// example, "giftwrite5" gets the chat-credit text, not the
										// sticker text.
										int messageId = R.string.inappbilling_success_image; //By default image was purchased
										if ("vip".equals(itemToPurchase))
										    messageId = R.string.inappbilling_success_vip;
										else if (itemToPurchase.startsWith("image"))
										    messageId = R.string.inappbilling_success_image;
										else if (itemToPurchase.startsWith("write"))
										    messageId = R.string.transactionSuccessfulFromNowOnYouCanFreelyChatWithAnyoneBeginImmediately;
										else if (itemToPurchase.startsWith("giftwrite"))
										    messageId = R.string.transactionSuccessfulYouHaveBoughtTheSelectedUserMessageCreditNowYouTwoCanChatWithEachOther;
										else if (itemToPurchase.startsWith("gift"))
										    messageId = R.string.transactionSuccessfulFromNowOnYouCanSendStickers;
										AlertDialog dialog = new AlertDialog.Builder(PurchaseActivity.this)
										.setTitle(R.string.title_activity_purchase)
										.setMessage(messageId)
										.setNegativeButton(R.string.ok, finishActivityListener).create();
										dialog.show();
										
										// Image SKUs also trigger a local broadcast asking for
										// online images to be refreshed, and credits are refreshed
										// after every purchase.
										LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(PurchaseActivity.this);
										
										//If additional images have been bought, ask for the online images to be refreshed
										if (itemToPurchase.startsWith("image"))
										    lbm.sendBroadcast(new Intent("com.priverix.facereview.ACTION_REFRESH_ONLINE_IMAGES"));
										((FaceReviewApplication)getApplication()).refreshCredits();
									}
								});
							}
						}
					});
				}
			});
		} 
		catch (ServerFailureException e) 
		{
			//Failed registering
			setResult(RESULT_ERROR);
			// Registration failures show their own error text, and the purchase is left
			// unconsumed.
			createAndShowErrorMessageOnMain(R.string.inappbilling_errorRegistering, finishActivityListener);
			
			Log.e(LOG_PREFIX, "Error registering purchase for: " + itemToPurchase, e);
		}
    }

    /**
     * Woven login advice: makes sure the user is logged in before registering the purchase
     * and turns invalid JSON responses into {@link ServerFailureException}.
     */
    private static final MashapeResponse userRegisterAndroidPurchaseAdvice(PurchaseActivity activity,
    		DataAccessObject target, String details, String signature, LoginRequest aspectInstance,
    		DataAccessObject dao, AroundClosure aroundClosure)
    {
    	// If the user is not logged in, loginSafe is tried first. A false return or an
    	// interruption throws NotLoggedInException before anything is sent.
    	try
    	{
    		MashapeResponse response;
    		if (dao.getApplication().isLoggedIn())
    			response = userRegisterAndroidPurchaseBody(activity, dao, details, signature);
    		else
    		{
    			try
    			{
    				if (!dao.getApplication().loginSafe())
    					throw new NotLoggedInException();
    				response = userRegisterAndroidPurchaseBody(activity, dao, details, signature);
    			}
    			catch (InterruptedException e)
    			{
    				e.printStackTrace();
    				throw new NotLoggedInException();
    			}
    		}
    		return response;
    	}
    	catch (InvalidJsonResponseException e)
    	{
    		throw new ServerFailureException("Error processing server response!", e);
    	}
    	catch (RuntimeException e)
    	{
    		// A JSON error wrapped as the cause of a RuntimeException becomes the same
    		// ServerFailureException; any other runtime exception is rethrown unchanged.
    		if (e.getCause() instanceof InvalidJsonResponseException)
    			throw new ServerFailureException("Error processing server response!", e.getCause());
    		throw e;
    	}
    }

    private static final MashapeResponse userRegisterAndroidPurchaseBody(PurchaseActivity activity,
    		DataAccessObject dao, String details, String signature)
    {
    	// Direct call to the DAO's purchase registration endpoint with the purchase JSON and its
    	// signature.
    	return dao.userRegisterandroidpurchase(details, signature);
    }
    
    public static void initiateInappPurchase(final Activity context, int confirmMessageId, final String itemToPurchase)
    {
    	initiateInappPurchase(context, confirmMessageId, itemToPurchase, null);
    }
    
    public static void initiateInappPurchase(final Activity context, int confirmMessageId, final String itemToPurchase, final String payload)
    {
		// A message id of 0 skips confirmation. Otherwise OK starts the purchase and Cancel only
		// closes the dialog.
		if (confirmMessageId != 0)
		{
            AlertDialog.Builder dialog = new AlertDialog.Builder(context)
            .setTitle(R.string.confirmation)
            .setMessage(confirmMessageId)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	startPurchase(context, itemToPurchase, payload);
                    }
            });
            dialog.create().show();
		}
		else
			startPurchase(context, itemToPurchase, payload);
    }
    
    /**
     * These extras are the ones onCreate reads; the SKU is validated there, not here, and a null
     * payload is stored as is.
     */
    private static void startPurchase(final Activity context, final String itemToPurchase, final String payload)
    {
    	Intent intent = new Intent(context, PurchaseActivity.class);
    	intent.putExtra(SKU_EXTRA_NAME, itemToPurchase);
    	intent.putExtra(PAYLOAD_EXTRA_NAME, payload);
    	context.startActivity(intent);
    }
    
    public static Dialog createPhotoPurchaseDialog(Activity context)
    {
    	return createPhotoPurchaseDialog(context, false);
    }

    /**
     * The discount text view is given the same title string and is visible only when isDiscounted
     * is true.
     */
    public static Dialog createPhotoPurchaseDialog(Activity context, boolean isDiscounted)
    {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.photo_purchase);
        dialog.setTitle(R.string.buyMorePhotoSlots);
        final TextView discountTextView = (TextView)dialog.findViewById(R.id.discountText);
        discountTextView.setText(R.string.buyMorePhotoSlots);
        discountTextView.setVisibility(isDiscounted ? View.VISIBLE : View.GONE);
        return dialog;
    }
}
