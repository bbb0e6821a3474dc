/*
 * Drives the personal settings tab: it builds a PersonalSettingsView and wires its buttons to the
 * login, registration, password recovery, profile, about and in-app purchase flows. Each flow's
 * dialog is shown on the UI thread. A local broadcast receiver, registered in onCreate and removed
 * in onDestroy, refreshes the view when settings change. On resume the fragment reads an intent
 * stored by its parent SettingsTab and replays the matching button click, which lets other screens
 * open a dialog here. Every present method posts through the activity captured in onResume, so
 * none of them may run before the first onResume.
 */
package com.priverix.facereview.fragments.tabs;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.MainActivity;
import com.priverix.facereview.R;
import com.priverix.facereview.data.ServerFailureException;
import com.priverix.facereview.data.Utils;
import com.priverix.facereview.fragments.dialogs.ConfirmationDialog;
import com.priverix.facereview.fragments.dialogs.ErrorDialog;
import com.priverix.facereview.fragments.dialogs.InAppItemsDialogFragment;
import com.priverix.facereview.fragments.dialogs.LoginDialog;
import com.priverix.facereview.fragments.dialogs.PasswordRecoveryDialog;
import com.priverix.facereview.fragments.dialogs.RegistrationDialog;
import com.priverix.facereview.fragments.dialogs.UserProfileDialog;
import com.priverix.facereview.view.PersonalSettingsView;
import com.google.analytics.tracking.android.EasyTracker;

public class PersonalSettingsFragment extends SherlockFragment {

	/**
	 * Application object read in onCreate; it is package-private so the profile listener classes
	 * can reach getDao, getPreferences, getUserData and getLocalUser through it.
	 */
	FaceReviewApplication app;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Extra key whose value, one of the four BUTTON_PRESS constants below, tells
	 * checkForForwardedIntents which button to click.
	 */
	public static final String ACTION_ON_PERSONAL_SETTINGS_FRAGMENT = "personal_fragment_action";
	public static final String BUTTON_PRESS_REGISTER = "start_register";
	public static final String BUTTON_PRESS_WRITE_CREDIT = "start_write_credit_dialog";
	public static final String BUTTON_PRESS_STICKER_CREDIT = "start_sticker_credit_dialog";
	public static final String BUTTON_PRESS_VIP_CREDIT = "start_vip_credit_dialog";
	/**
	 * Dialog instances are created on first click and then reused; after recreation,
	 * onActivityCreated recovers the registration and login dialogs from the child fragment
	 * manager by tag.
	 */
	private LoginDialog loginFragment;
	private RegistrationDialog regFragment;
	private PasswordRecoveryDialog passwordRecoveryDialog;
	/**
	 * Package-private because ProfileButtonClickListener creates it, and ProfileCancelListener,
	 * ProfileDoneListener and ProfileUpdateCallback read or reset it.
	 */
	UserProfileDialog profileDialog;
	private PersonalSettingsView personalSettingsView;
	/**
	 * Set in onResume and used by every present method to post to the UI thread and, for some
	 * dialogs, to reach the activity's fragment manager.
	 */
	private FragmentActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (FaceReviewApplication) getActivity().getApplicationContext();

		// Forwards every received action to refreshRequested, which decides what to do with it.
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				refreshRequested(intent.getAction());
			}
		};
		setHasOptionsMenu(true);

		// Registered in onCreate, before any view exists, so a broadcast can arrive while
		// personalSettingsView is still null; refreshRequested checks for that.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				broadcastReceiver,
						new IntentFilter(
								"com.priverix.facereview.ACTION_REFRESH_SETTINGS"));

	}
    
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// After a configuration change the child fragment manager restores any dialog that was
		// showing; looking it up by tag keeps the field on that live instance instead of letting a
		// click create a second one.
		if (regFragment == null) {
			regFragment = (RegistrationDialog) getChildFragmentManager()
					.findFragmentByTag("RegistrationDialog");
		}

		if (loginFragment == null) {
			loginFragment = (LoginDialog) getChildFragmentManager()
					.findFragmentByTag("LoginDialog");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the receiver added in onCreate from the same LocalBroadcastManager instance.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				broadcastReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		 // A new view is built on each call, so its click handlers must be bound again every time.
		 personalSettingsView = new PersonalSettingsView(this);

		this.initializeClickHandlers();
		return personalSettingsView;
	}

	@Override
	public void onResume() {
		super.onResume();
		activity = getActivity();
		// Runs on every resume, after activity is set, so a forwarded request is handled once the
		// tab is visible and the dialogs can be posted.
		checkForForwardedIntents();
	}

	/**
	 * Returns at once without a parent fragment. Otherwise it compares the forwarded intent's
	 * extra with each constant; for example, an extra of start_write_credit_dialog clicks
	 * writeCreditButton. An unknown or missing extra matches nothing. The intent is then cleared,
	 * so no click is replayed on the next resume.
	 */
	private void checkForForwardedIntents() {
		if (((SettingsTab) this.getParentFragment()) == null) {
			return;
		}

		if (((SettingsTab) this.getParentFragment()).forwardedIntent != null) {
			if (BUTTON_PRESS_REGISTER
					.equals(((SettingsTab) this.getParentFragment()).forwardedIntent
							.getStringExtra(ACTION_ON_PERSONAL_SETTINGS_FRAGMENT))) {
				// performClick runs the listener bound in initializeClickHandlers, so the same
				// lazy dialog creation applies as for a real tap.
				personalSettingsView.formButtonRegisterNotLoggedIn.performClick();
			}
			if (BUTTON_PRESS_WRITE_CREDIT
					.equals(((SettingsTab) this.getParentFragment()).forwardedIntent
							.getStringExtra(ACTION_ON_PERSONAL_SETTINGS_FRAGMENT))) {
				personalSettingsView.writeCreditButton.performClick();
			}
			if (BUTTON_PRESS_STICKER_CREDIT
					.equals(((SettingsTab) this.getParentFragment()).forwardedIntent
							.getStringExtra(ACTION_ON_PERSONAL_SETTINGS_FRAGMENT))) {
				personalSettingsView.giftCreditButton.performClick();
			}
			if (BUTTON_PRESS_VIP_CREDIT
					.equals(((SettingsTab) this.getParentFragment()).forwardedIntent
							.getStringExtra(ACTION_ON_PERSONAL_SETTINGS_FRAGMENT))) {
				personalSettingsView.vipCreditButton.performClick();
			}
		}
		((SettingsTab) this.getParentFragment()).forwardedIntent = null;
	}

	/*******************************************************************
	 * 
	 * Broadcast receiver related methods
	 * 
	 */

	protected void refreshRequested(String action) {
		// A settings refresh redraws the view only if it has been created; ACTION_REGISTERED
		// instead moves the activity to page 0.
		if ("com.priverix.facereview.ACTION_REFRESH_SETTINGS".equals(action)) {
			if (personalSettingsView != null) {
				personalSettingsView.updatePersonalViewUI();
			}
		} else if ("com.priverix.ACTION_REGISTERED".equals(action)) {
			jumptToFlirtTab();
		}
	}

	/*******************************************************************
	 * 
	 * Click handler methods
	 * 
	 */

	/**
	 * Initialize click handler for registered and not-logged in states
	 */
	private void initializeClickHandlers() {
		// not logged in state
		personalSettingsView.formButtonLoginNotLoggedIn.setOnClickListener(new LoginButtonHandler());

		// implement logout, but warn user
		// user will be logged in as a guest
		personalSettingsView.logoutButton.setOnClickListener(new View.OnClickListener() {

					@Override
							public void onClick(View v) {
				// Logout is offered only to a registered, logged-in user; for anyone else the
				// click does nothing.
				if (app.isRegisteredLoggedin()) {

								ConfirmationDialog dialog = new ConfirmationDialog();
								dialog.setOkListener(new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// After confirmation the user is logged out and the view
										// is redrawn. app.login then runs on a new thread, which
										// reports any failure through
										// presentErrorDialogWithMessageAndListener because that
										// method posts back to the UI thread.
										app.logout();

										personalSettingsView.updatePersonalViewUI();
										new Thread(new Runnable() {
											public void run() {
												try {
													app.login();
													// Clearing loginFragment makes the next login button
													// click create a fresh LoginDialog.
													loginFragment = null;

												} catch (IllegalArgumentException e) {
													// Argument errors get the check-and-try-again text
													// appended to their message; tapping OK on the error
													// dialog opens the login dialog.
													presentErrorDialogWithMessageAndListener(
															e.getMessage()
																	+ " "
																	+ getResources()
																			.getString(
																					R.string.check_and_try_again),
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	presentLoginDialog();
																}
															});

												} catch (ServerFailureException e) {
													presentErrorDialogWithMessageAndListener(
															e.getMessage(),
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	presentLoginDialog();
																}
															});

												} catch (Exception e) {

													// Any other exception shows an error dialog with a
													// null message and no OK listener.
													presentErrorDialogWithMessageAndListener(
															null, null);

												}
											}
										}).start();

										// tell the other screens to refresh their data
										LocalBroadcastManager
												.getInstance(
														getActivity()
																.getApplicationContext())
												.sendBroadcast(
														new Intent(
																"com.priverix.facereview.ACTION_REFRESH_MESSAGES"));
										// These refresh broadcasts are sent right after the login
										// thread starts, without waiting for it to finish.
										LocalBroadcastManager
												.getInstance(
														getActivity()
																.getApplicationContext())
												.sendBroadcast(
														new Intent(
																"com.priverix.ACTION_SET_MESSAGE_UPDATE_NEEDED"));
										LocalBroadcastManager
												.getInstance(
														getActivity()
																.getApplicationContext())
												.sendBroadcast(
														new Intent(
																"com.priverix.facereview.ACTION_REFRESH_ONLINE_IMAGES"));
										LocalBroadcastManager
												.getInstance(
														getActivity()
																.getApplicationContext())
														.sendBroadcast(
																new Intent(
																		"com.priverix.facereview.ACTION_REFRESH_PREFERENCES"));
									LocalBroadcastManager
									.getInstance(getActivity()
										.getApplicationContext())
										.sendBroadcast(
												new Intent(
														"com.priverix.ACTION_REFRESH_BLOCKED_USERS"));

										// Clears the new-message flag and updates the messages tab
										// title; the hosting activity must be a MainActivity.
										MainActivity main = (MainActivity) getActivity();
										main.setHasNewMessage(false);
										main.changeMessagesTabName();

										// Both runOnUiThread calls run their code immediately when
										// already on the UI thread, so the toast is shown first
										// and jumptToFlirtTab runs after it.
										getActivity().runOnUiThread(
														new Runnable() {
															@Override
															public void run() {
																Toast
																		.makeText(
																				getActivity(),
																				getResources()
																						.getString(
																								R.string.personal_logout_guest_login),
																				Toast.LENGTH_LONG)
																		.show();
																
																getActivity()
																		.runOnUiThread(
																				new Runnable() {
																					@Override
																					public void run() {
																						jumptToFlirtTab();
																					}
																				});
															}
														});
									}
								});
								// Title and message are set before show; this dialog goes to the
								// activity's fragment manager, not the child manager.
								dialog.setTitle(getResources().getString(
										R.string.logout_confirmation));
								dialog.setMessage(getResources().getString(
										R.string.logout_confirmation_message));
								dialog.show(getActivity()
										.getSupportFragmentManager(),
										"ConfirmationDialog");
							}
						}
					});

		// not logged in state

		personalSettingsView.formButtonRegisterNotLoggedIn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Keeps a restored or earlier instance; presentRegistrationDialog needs
						// regFragment to be non-null.
						if (regFragment == null) {
							regFragment = RegistrationDialog.newInstance();
						}
						presentRegistrationDialog();
					}
				});

		personalSettingsView.formButtonForgottenPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(getClass().getName(), "forgotten password clicked");
				// Created once and reused on later clicks.
				if (passwordRecoveryDialog == null) {
					passwordRecoveryDialog = PasswordRecoveryDialog
							.newInstance();
				}

				// The cancel listener is set again on every click; on cancel it calls init on the
				// same instance that the next click will show.
				passwordRecoveryDialog
						.setCancelListener(new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												passwordRecoveryDialog.init();
											}
										});
								presentPasswordRecoveryDialog();
							}
						});

		// REGISTERED State

		personalSettingsView.updateProfile.setOnClickListener(new ProfileButtonClickListener(
						this));

		// The registered-state and not-logged-in about buttons open the same dialog.
		personalSettingsView.about
				.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								showAboutDialog();
							}
						});

		personalSettingsView.personalAboutNotLoggedIn.setOnClickListener(new OnClickListener() {

					@Override
							public void onClick(View v) {
								showAboutDialog();
							}
						});

		personalSettingsView.writeCreditButton
				.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
				// Offers every SKU in Utils.VALID_IAB_MESSAGE_SKUS; toArray(new String[0])
				// allocates an array sized to the collection.
				InAppItemsDialogFragment.initiateDialogShow((MainActivity) PersonalSettingsFragment.this.getActivity(),  
						PersonalSettingsFragment.this.getActivity().getResources().getString(R.string.chooseASubscriptionLevel), Utils.VALID_IAB_MESSAGE_SKUS.toArray(new String[0]));
								
							}
						});
	}

	/*******************************************************************
	 * 
	 * Fragment's methods related to dialogs
	 * 
	 */

	public void presentRegistrationDialog() {
		// Posted to the UI thread so it can be called from any thread; the tag check in the child
		// fragment manager keeps a double click from showing a second copy.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getChildFragmentManager().findFragmentByTag(
						"RegistrationDialog") == null) {
					regFragment.show(getChildFragmentManager(),
							"RegistrationDialog");
				}
			}
		});
	}

	final void presentProfileDialog() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Profile and password recovery dialogs use the activity's fragment manager, while
				// login and registration use the child manager; the tag lookup must use the same
				// manager as show.
				if (activity.getSupportFragmentManager().findFragmentByTag(
						"ProfileDialog") == null) {
					profileDialog.show(activity.getSupportFragmentManager(),
							"ProfileDialog");
				}
			}
		});
	}

	private void presentPasswordRecoveryDialog() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.getSupportFragmentManager().findFragmentByTag(
						"PasswordRecoveryDialog") == null) {
					passwordRecoveryDialog.show(
							activity.getSupportFragmentManager(),
							"PasswordRecoveryDialog");
				}
			}
		});
	}

	public void presentLoginDialog() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// When loginFragment is null nothing is shown and only a line is printed, so
				// callers must create the dialog first, as LoginButtonHandler does.
				if (getChildFragmentManager().findFragmentByTag(
						"LoginDialog") == null) {
					if (loginFragment != null) {
						System.out.println("login frag not null");
						loginFragment.show(getChildFragmentManager(),
								"LoginDialog");
					} else {
						System.out.println("login frag null");
					}
				}
			}
		});
	}


	/* Utility methods */

	public void presentErrorDialogWithMessageAndListener(final String message,
			final DialogInterface.OnClickListener okListener) {
		// A new ErrorDialog is created on each call, with no tag check; a null okListener is
		// simply not set.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ErrorDialog dialog = new ErrorDialog();
				dialog.setMessage(message);
				if (okListener != null) {
					dialog.setOkListener(okListener);
				}
				dialog.show(activity.getSupportFragmentManager(),
						"ErrorDialog");
			}
		});
	}

	/**
	 * Shows the about dialog with the app version and description.
	 */
	private void showAboutDialog() {
		// Builds an AlertDialog around the dialog_help layout holding the app name, version,
		// like-us image and a WebView with the aboutApp HTML; Close only dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setNegativeButton(R.string.close,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_help, null, false);
		builder.setView(layout);

		TextView title = (TextView) layout.findViewById(R.id.helpTitle);
		title.setText(getResources().getString(R.string.app_name));

		TextView version = (TextView) layout.findViewById(R.id.helpVersion);

		// Formats the package versionName into help_version; a missing resource or package is
		// printed and leaves the version TextView with its layout text.
		try {
			version.setText(getResources().getString(R.string.help_version,
					getActivity()
							.getPackageManager().getPackageInfo(
									getActivity().getPackageName(), 0).versionName)
					.toString());
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView likeFacebook = (TextView) layout
				.findViewById(R.id.helpLikeUs);
		likeFacebook.setText(getResources().getString(R.string.help_like_us));

		ImageView facebookButton = (ImageView) layout
				.findViewById(R.id.helpFacebookLike);

		facebookButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records a ui_event analytics event with value 0, then starts the intent returned
				// by Utils.getOpenFacebookIntent in a new task.
				EasyTracker.getTracker().sendEvent("ui_event", "button_pressed",
						"facebook_like", 0L);
				Intent i = Utils.getOpenFacebookIntent(getActivity()
						.getApplicationContext());
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		});

		WebView webView = (WebView) layout.findViewById(R.id.helpWebView);

		StringBuilder webViewContent = new StringBuilder();

		// The inline CSS sets white text on a transparent body; the aboutApp string is inserted
		// unescaped as the page body.
		webViewContent
				.append("<html><head><style type='text/css'>* { margin:5px; padding:0; color:white; font-family:Helvetica; font-size:14px;} p { padding-left:5em; margin-top:0.3em; margin-bottom:1em; color:white; font-family:Helvetica; font-size:14px; } a { color:#5bdded; text-decoration:none; }</style></head><body style=\"background:transparent;\">")
				.append(getResources().getString(R.string.aboutApp))
				.append("</body></html>");

		// Loaded with a base URL so the markup is taken as-is rather than as URL-encoded data; the
		// charset is passed as the encoding.
		webView.loadDataWithBaseURL(null, webViewContent.toString(),
				"text/html", "UTF-8", null);
		webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(false);
		// A color of 0x00000000 has zero alpha, so together with the transparent body style the
		// dialog background shows through the page.
		webView.setBackgroundColor(0x00000000);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.startsWith("http://")) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					view.getContext().startActivity(i);
					return true;
				} else if (url != null && url.startsWith("mailto:")) {
					try {
						MailTo mt = MailTo.parse(url);
						Intent i = Utils.newEmailIntent(getActivity()
								.getApplicationContext(), mt.getTo(),
								mt.getSubject(), mt.getBody(), mt.getCc());
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
						view.reload();
					} catch (Exception e) {
						ErrorDialog eDiag = new ErrorDialog();
						eDiag.setMessage(getResources().getString(
								R.string.no_email_client));
						eDiag.show(getActivity().getSupportFragmentManager(),
								"ErrorDialog");
					}
					return true;
				}
				return false;
			}

		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}



	/**
	 * Reaches MainActivity through the parent fragment's activity, so it needs a parent fragment;
	 * it switches to page 0 with an empty second argument.
	 */
	public void jumptToFlirtTab() {
		((MainActivity) getParentFragment().getActivity()).jumpToPage(0, "");
	}

	/**
	 * Not-logged-in login button: creates the LoginDialog on first use, which presentLoginDialog
	 * needs, then shows it.
	 */
	public class LoginButtonHandler implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			if (loginFragment == null) {
				loginFragment = LoginDialog.newInstance();
			}

			presentLoginDialog();
		}
	}
}
