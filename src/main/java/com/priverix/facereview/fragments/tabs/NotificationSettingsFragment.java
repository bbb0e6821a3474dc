/*
 * Shows six notification toggles, lets the user flip each through an enabled/disabled dialog, and
 * sends the full set of flags to the server whenever one changes. Each row's click handler opens a
 * NotificationSwitchDialog preselected from the application's shared notifications object. Picking
 * the other value updates that object, and setNotificationSettingsToServer then reads all six
 * flags and routes the DAO call through the LoginRequest aspect's around advice using the closure
 * class. When the request completes, the UI thread shows a toast and redraws the view. A local
 * broadcast received between onStart and onStop also triggers a redraw.
 */
package com.priverix.facereview.fragments.tabs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.R;
import com.priverix.facereview.data.DataAccessObject;
import com.priverix.facereview.data.InputMode;
import com.priverix.facereview.data.LoginRequest;
import com.priverix.facereview.fragments.dialogs.NotificationSwitchDialog;
import com.priverix.facereview.view.NotificationSettingsView;
import com.mashape.client.http.MashapeCallback;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.data.SimpleSuccessfulResponse;

import org.aspectj.runtime.internal.Conversions;

public class NotificationSettingsFragment extends SherlockFragment {
	
	/**
	 * Set in onCreate; its shared notifications object holds the flags that the dialogs read and
	 * write and that are sent to the server, so changes made here are visible to any other code
	 * that uses the same application object.
	 */
	private FaceReviewApplication app; 
	private NotificationSettingsView notificationSettingsView;
	/**
	 * Created once in onCreate but registered only while the fragment is started, so refresh
	 * broadcasts sent while it is stopped are not delivered here.
	 */
	private BroadcastReceiver broadcastReceiver;
	
	private SettingsTab parent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast only succeeds if the application context is a FaceReviewApplication; any other
		// application class makes onCreate throw ClassCastException.
		this.app = (FaceReviewApplication)getActivity().getApplicationContext();
		setHasOptionsMenu(true);
		
		broadcastReceiver = new BroadcastReceiver() {
	          @Override
	          public void onReceive(Context context, Intent intent) {
	        	  // Every received action is forwarded; refreshRequested does the filtering, so
	        	  // registering more actions on this receiver would need no change here.
	        	  refreshRequested(intent.getAction());
	          }
	    };
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The local broadcast manager only delivers intents sent through the same manager inside
		// this app's process, and only the settings-refresh action passes this filter.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("com.priverix.facereview.ACTION_REFRESH_SETTINGS"));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the registration in onStart. Unregistering here keeps the receiver from
		// redrawing the view while the fragment is not visible, and keeps it from being registered
		// twice on the next onStart.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Redraws only for the settings-refresh action; any other action is ignored. The receiver is
	 * registered in onStart, which runs after onCreateView, so notificationSettingsView is already
	 * set when this is reached.
	 */
	protected void refreshRequested(String action) {
		
		if("com.priverix.facereview.ACTION_REFRESH_SETTINGS".equals(action)) {
			notificationSettingsView.updateNotificationViewUI();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// A new view is built on every onCreateView, so the click handlers below are attached
		// again to each new instance.
		notificationSettingsView = new NotificationSettingsView(this);
		// Has to follow the view's creation, because every handler is attached to one of
		// notificationSettingsView's rows.
		initializeClickHandlers();
		
		return notificationSettingsView;
	}

	private void initializeClickHandlers() {
		
		// All six rows share this flow: open the dialog with the current value selected, and when
		// the user picks the other value, change the local flag, send every flag to the server and
		// dismiss. Picking the value already set only dismisses.
		notificationSettingsView.getNotificationLikes().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				final NotificationSwitchDialog dialog = new NotificationSwitchDialog();
				dialog.setInputMode(InputMode.FILTERING);
				
				//Set checked item
				if (app.getNotifications().isNotificationLikes()) dialog.setSelectedValue(getResources().getString(R.string.enabled));
				else dialog.setSelectedValue(getResources().getString(R.string.disabled));
				
				dialog.show(getActivity().getSupportFragmentManager(), "SettingDialog");	
				dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						try {
							// The picked item is compared with the localized enabled and disabled
							// strings, so the adapter's items must be exactly those resource
							// strings. An item that matches neither leaves the dialog open and
							// changes nothing.
							if (((String)parent.getAdapter().getItem(position)).equals(getResources().getString(R.string.enabled))){
								//if setting is set to ENABLED than close dialog
								//else save new notification setting to server and user data object
								if (app.getNotifications().isNotificationLikes())
									dialogChanged(dialog);
								else {
									// The local flag is changed before the request is sent,
									// because setNotificationSettingsToServer reads all six flags
									// from the shared object when it builds the request.
									app.getNotifications().setNotificationLikes(true);
									setNotificationSettingsToServer();
									// The dialog is dismissed right away without waiting for the
									// server, so the confirmation toast can appear after the
									// dialog has closed.
									dialogChanged(dialog);
								}	
							} else if (((String)parent.getAdapter().getItem(position)).equals(getResources().getString(R.string.disabled))){
								//if setting is set to ENABLED than save new notification setting to server and user data object
								//else close dialog
								if (app.getNotifications().isNotificationLikes()) {
									// Example: likes is currently true and the user picks
									// disabled, so likes becomes false, a request goes out with
									// likes=false and the other five flags unchanged, and the
									// dialog closes.
									app.getNotifications().setNotificationLikes(false);
									setNotificationSettingsToServer();
									dialogChanged(dialog);
								} else 
									dialogChanged(dialog);
							}
						} catch (Exception e) {
							// Any exception, for example a ClassCastException when the item is not
							// a String, is only printed to stderr. If it is thrown before
							// dialogChanged runs, the dialog stays open.
							System.err.println("Caught Exception: " + e.getMessage());
						}
					}
				});
				
			}
		});
		
		// Same flow as the likes row, for the messages flag.
		notificationSettingsView.getNotificationMessages().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				final NotificationSwitchDialog dialog = new NotificationSwitchDialog();
				dialog.setInputMode(InputMode.FILTERING);
				
				//Set checked item
				if (app.getNotifications().isNotificationMessages()) dialog.setSelectedValue(getResources().getString(R.string.enabled));
				else dialog.setSelectedValue(getResources().getString(R.string.disabled));
				
				dialog.show(getActivity().getSupportFragmentManager(), "SettingDialog");	
				dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						try {
							if (((String)parent.getAdapter().getItem(position)).equals(getResources().getString(R.string.enabled))){
								//if setting is set to ENABLED than close dialog
								//else save new notification setting to server and user data object
								if (app.getNotifications().isNotificationMessages())
									dialogChanged(dialog);
								else {
									app.getNotifications().setNotificationMessages(true);
									setNotificationSettingsToServer();
									dialogChanged(dialog);
								}	
							} else if (((String)parent.getAdapter().getItem(position)).equals(getResources().getString(R.string.disabled))){
								//if setting is set to ENABLED than save new notification setting to server and user data object
								//else close dialog
								if (app.getNotifications().isNotificationMessages()) {
									app.getNotifications().setNotificationMessages(false);
									setNotificationSettingsToServer();
									dialogChanged(dialog);
								} else 
									dialogChanged(dialog);
							}
						} catch (Exception e) {
							System.err.println("Caught Exception: " + e.getMessage());
						}
					}
				});
				
			}
		});
		
		// Same flow as the likes row, for the favourite-markings flag.
		notificationSettingsView.getNotificationFavMarkings().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				final NotificationSwitchDialog dialog = new NotificationSwitchDialog();
				dialog.setInputMode(InputMode.FILTERING);
				
				//Set checked item
				if (app.getNotifications().isNotificationFavMarkings()) dialog.setSelectedValue(getResources().getString(R.string.enabled));
				else dialog.setSelectedValue(getResources().getString(R.string.disabled));
				
				dialog.show(getActivity().getSupportFragmentManager(), "SettingDialog");	
				dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						try {
							if (((String)parent.getAdapter().getItem(position)).equals(getResources().getString(R.string.enabled))){
								//if setting is set to ENABLED than close dialog
								//else save new notification setting to server and user data object
								if (app.getNotifications().isNotificationFavMarkings())
									dialogChanged(dialog);
								else {
									app.getNotifications().setNotificationFavMarkings(true);
									setNotificationSettingsToServer();
									dialogChanged(dialog);
								}	
							} else if (((String)parent.getAdapter().getItem(position)).equals(getResources().getString(R.string.disabled))){
								//if setting is set to ENABLED than save new notification setting to server and user data object
								//else close dialog
								if (app.getNotifications().isNotificationFavMarkings()) {
									app.getNotifications().setNotificationFavMarkings(false);
									setNotificationSettingsToServer();
									dialogChanged(dialog);
								} else 
									dialogChanged(dialog);
							}
						} catch (Exception e) {
							System.err.println("Caught Exception: " + e.getMessage());
						}
					}
				});
				
			}
		});
		
		// Same flow as the likes row, for the daily-limit flag.
		notificationSettingsView.getNotificationDailyLimit().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				final NotificationSwitchDialog dialog = new NotificationSwitchDialog();
				dialog.setInputMode(InputMode.FILTERING);
				
				//Set checked item
				if (app.getNotifications().isNotificationDailyLimit()) dialog.setSelectedValue(getResources().getString(R.string.enabled));
				else dialog.setSelectedValue(getResources().getString(R.string.disabled));
				
				dialog.show(getActivity().getSupportFragmentManager(), "SettingDialog");	
				dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						try {
							if (((String)parent.getAdapter().getItem(position)).equals(getResources().getString(R.string.enabled))){
								//if setting is set to ENABLED than close dialog
								//else save new notification setting to server and user data object
								if (app.getNotifications().isNotificationDailyLimit())
									dialogChanged(dialog);
								else {
									app.getNotifications().setNotificationDailyLimit(true);
									setNotificationSettingsToServer();
									dialogChanged(dialog);
								}	
							} else if (((String)parent.getAdapter().getItem(position)).equals(getResources().getString(R.string.disabled))){
								//if setting is set to ENABLED than save new notification setting to server and user data object
								//else close dialog
								if (app.getNotifications().isNotificationDailyLimit()) {
									app.getNotifications().setNotificationDailyLimit(false);
									setNotificationSettingsToServer();
									dialogChanged(dialog);
								} else 
									dialogChanged(dialog);
							}
						} catch (Exception e) {
							System.err.println("Caught Exception: " + e.getMessage());
						}
					}
				});
				
			}
		});
		
		// Same flow as the likes row, for the flag read through isNotificationSystem and written
		// through setNotificationSystem.
		notificationSettingsView.getNotificationSystemMessages().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				final NotificationSwitchDialog dialog = new NotificationSwitchDialog();
				dialog.setInputMode(InputMode.FILTERING);
				
				//Set checked item
				if (app.getNotifications().isNotificationSystem()) dialog.setSelectedValue(getResources().getString(R.string.enabled));
				else dialog.setSelectedValue(getResources().getString(R.string.disabled));
				
				dialog.show(getActivity().getSupportFragmentManager(), "SettingDialog");	
				dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						try {
							if (((String)parent.getAdapter().getItem(position)).equals(getResources().getString(R.string.enabled))){
								//if setting is set to ENABLED than close dialog
								//else save new notification setting to server and user data object
								if (app.getNotifications().isNotificationSystem())
									dialogChanged(dialog);
								else {
									app.getNotifications().setNotificationSystem(true);
									setNotificationSettingsToServer();
									dialogChanged(dialog);
								}	
							} else if (((String)parent.getAdapter().getItem(position)).equals(getResources().getString(R.string.disabled))){
								//if setting is set to ENABLED than save new notification setting to server and user data object
								//else close dialog
								if (app.getNotifications().isNotificationSystem()) {
									app.getNotifications().setNotificationSystem(false);
									setNotificationSettingsToServer();
									dialogChanged(dialog);
								} else 
									dialogChanged(dialog);
							}
						} catch (Exception e) {
							System.err.println("Caught Exception: " + e.getMessage());
						}
					}
				});
				
			}
		});
		
		// Same flow as the likes row, for the emails flag.
		notificationSettingsView.getNotificationEmail().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				final NotificationSwitchDialog dialog = new NotificationSwitchDialog();
				dialog.setInputMode(InputMode.FILTERING);
				
				//Set checked item
				if (app.getNotifications().isNotificationEmails()) dialog.setSelectedValue(getResources().getString(R.string.enabled));
				else dialog.setSelectedValue(getResources().getString(R.string.disabled));
				
				dialog.show(getActivity().getSupportFragmentManager(), "SettingDialog");	
				dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						try {
							if (((String)parent.getAdapter().getItem(position)).equals(getResources().getString(R.string.enabled))){
								//if setting is set to ENABLED than close dialog
								//else save new notification setting to server and user data object
								if (app.getNotifications().isNotificationEmails())
									dialogChanged(dialog);
								else {
									app.getNotifications().setNotificationEmails(true);
									setNotificationSettingsToServer();
									dialogChanged(dialog);
								}	
							} else if (((String)parent.getAdapter().getItem(position)).equals(getResources().getString(R.string.disabled))){
								//if setting is set to ENABLED than save new notification setting to server and user data object
								//else close dialog
								if (app.getNotifications().isNotificationEmails()) {
									app.getNotifications().setNotificationEmails(false);
									setNotificationSettingsToServer();
									dialogChanged(dialog);
								} else 
									dialogChanged(dialog);
							}
						} catch (Exception e) {
							System.err.println("Caught Exception: " + e.getMessage());
						}
					}
				});
				
			}
		});
		
	}
		
	 
    /**
     * Every call sends all six current flags, not only the one that changed, so the server always
     * receives the complete set from the shared notifications object.
     */
    public void setNotificationSettingsToServer(){
    	
    	MashapeCallback<SimpleSuccessfulResponse> loginCallback = new MashapeCallback<SimpleSuccessfulResponse>() {
			
			@Override
			public void requestCompleted(MashapeResponse<SimpleSuccessfulResponse> resp) {
				boolean result = resp.getBody().success;
				final Activity activity = getActivity();
				// getActivity returns null once the fragment is detached. The response is then
				// dropped without a toast or redraw, while the local flags keep their new values.
				if (activity == null) return;
				// runOnUiThread moves the toast and the redraw onto the main thread, where view
				// changes have to be made.
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run(){
						Toast toast = Toast.makeText(activity, R.string.notification_saved, Toast.LENGTH_SHORT);
				    	toast.show();
				    	// Redraws the rows from the shared flags so the view matches what was just
				    	// sent.
				    	updateValuesForItems();
					}
				});
			}
			
			@Override
			public void errorOccurred(Exception ex) {
				// Failures are only logged. No message is shown, and the local flags are not
				// rolled back, so the view can show values the server did not store.
				Log.e("Notification settings error", "Saving notification settings failed", ex);
			}
		};
		DataAccessObject dao = app.getDao();
		// The flags are copied into locals here, so changes made to the shared object after this
		// point do not affect this request.
		boolean notificationLikes = app.getNotifications().isNotificationLikes();
		boolean notificationMessages = app.getNotifications().isNotificationMessages();
		boolean notificationFavMarkings = app.getNotifications().isNotificationFavMarkings();
		boolean notificationDailyLimit = app.getNotifications().isNotificationDailyLimit();
		boolean notificationSystem = app.getNotifications().isNotificationSystem();
		boolean notificationEmails = app.getNotifications().isNotificationEmails();
		// The DAO call runs through the LoginRequest aspect's around advice;
		// the state order must match the indices read by the closure.
		Object[] state = {this, dao,
				Conversions.booleanObject(notificationLikes),
				Conversions.booleanObject(notificationMessages),
				Conversions.booleanObject(notificationFavMarkings),
				Conversions.booleanObject(notificationDailyLimit),
				Conversions.booleanObject(notificationSystem),
				Conversions.booleanObject(notificationEmails),
				loginCallback};
		// The advice receives the DAO, the callback and the closure holding the packed state.
		// Whether and when the DAO call runs is up to the advice, which reaches
		// setNotificationSettings_aroundBody0 by proceeding through the closure. The value
		// returned here is discarded.
		LoginRequest.aspectOf().ajc$around$com_priverix_facereview_data_LoginRequest$1$cb0d53d6(dao, loginCallback,
				new NotificationSettingsFragment$AjcClosure1(state));
    } 

    /**
     * Body of the advised call. It passes the six flags to the DAO in the order likes, messages,
     * fav markings, daily limit, system, emails, and returns the Thread that the DAO returns.
     */
    static final Thread setNotificationSettings_aroundBody0(NotificationSettingsFragment fragment,
    		DataAccessObject dao, boolean notificationLikes, boolean notificationMessages,
    		boolean notificationFavMarkings, boolean notificationDailyLimit, boolean notificationSystem,
    		boolean notificationEmails, MashapeCallback callback) {
    	return dao.setNotificationSettings(notificationLikes, notificationMessages, notificationFavMarkings,
    			notificationDailyLimit, notificationSystem, notificationEmails, callback);
    }
    
    /**
     * Accepts null and is called after every handled choice, including when the chosen value
     * equals the current one.
     */
    private void dialogChanged(DialogFragment fragment) {
    	if (fragment != null) fragment.dismiss();
    }
	
	/**
	 * Runs on the UI thread after a completed save, so the rows show the flags as they now stand
	 * in the shared object.
	 */
	private void updateValuesForItems() {
		notificationSettingsView.updateNotificationViewUI();
	}
	
	public void setParent(SettingsTab parent) {
		this.parent = parent;
	}
}
