package com.priverix.facereview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.android.vending.billing.util.IabException;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.facebook.Session;
import com.mashape.client.http.MashapeCallback;
import com.mashape.client.http.MashapeResponse;
import com.priverix.facereview.ads.AdPublisher;
import com.priverix.facereview.data.Country;
import com.priverix.facereview.data.Utils;
import com.priverix.facereview.fragments.BackPressHandlingFragment;
import com.priverix.facereview.fragments.subfragments.helpers.BaseTypedImageListFragment.ListType;
import com.priverix.facereview.fragments.tabs.BaseMultiPageFragment;
import com.priverix.facereview.fragments.tabs.FlirtFragment;
import com.priverix.facereview.fragments.tabs.ListsTab;
import com.priverix.facereview.fragments.tabs.MessagesListFragment;
import com.priverix.facereview.fragments.tabs.PhotosFragment;
import com.priverix.facereview.fragments.tabs.SettingsTab;

import hu.obteren.facereview.data.user.UnreadResponse;

import java.util.List;
import java.util.Locale;

/**
 * The app's start: six tabs (0 flirt feed, 1 new and VIP lists, 2 likes and favourites lists,
 * 3 messages, 4 my photos, 5 settings), the login at start, the unread counts, the ads, and the
 * broadcasts that no other class receives.
 */
public class MainActivity extends SherlockFragmentActivity implements FaceReviewApplication.ApplicationStateListener {

	private static final String LOG_TAG = MainActivity.class.getName();
	private static final String SELECTED_TAB_KEY = "selected_tab";
	private static final int REQUEST_AD = 10;
	private static final long UNREAD_FETCH_INTERVAL = 60 * 1000;

	private static final int[] TAB_TITLES = { R.string.main_tab_flirt, R.string.main_tab_lists, R.string.main_tab_likes,
			R.string.main_tab_messages, R.string.main_tab_photos, R.string.main_tab_settings };

	private FaceReviewApplication app;
	private final Fragment[] tabs = new Fragment[TAB_TITLES.length];
	private final TextView[] tabButtons = new TextView[TAB_TITLES.length];
	private int selectedTab = -1;
	private Intent tabChangeIntent;
	private boolean hasNewMessage;
	private UnreadResponse unreadCounts;
	private final UnreadFetcher unreadFetcher = new UnreadFetcher();
	private IabHelper iabHelper;
	private AdPublisher adPublisher;
	private boolean retryShown;

	/**
	 * Asks the server for the unread counts now and then every minute while started.
	 */
	public class UnreadFetcher implements Runnable {
		private final Handler handler = new Handler(Looper.getMainLooper());
		private boolean running;

		public void start() {
			running = true;
			handler.removeCallbacks(this);
			handler.post(this);
		}

		public void stop() {
			running = false;
			handler.removeCallbacks(this);
		}

		@Override
		public void run() {
			fetchNow();
			if (running) handler.postDelayed(this, UNREAD_FETCH_INTERVAL);
		}

		public void fetchNow() {
			if (!app.isRegisteredLoggedin()) return;
			app.getDao().getUnreadCounts(new MashapeCallback<UnreadResponse>() {
				@Override
				public void requestCompleted(final MashapeResponse<UnreadResponse> response) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isDestroyed()) return;
							unreadCounts = response.getBody();
							setHasNewMessage(unreadCounts.unreadMessage > 0);
							changeMessagesTabName();
							refreshListTitles();
						}
					});
				}

				@Override
				public void errorOccurred(Exception e) {
					Log.w(LOG_TAG, "Cannot fetch the unread counts", e);
				}
			});
		}
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Utils.ACTION_START_RETRY_CONNECTION.equals(action)) {
				if (!retryShown) {
					retryShown = true;
					startActivity(new Intent(MainActivity.this, RetryConnectionActivity.class));
				}
			} else if (Utils.ACTION_CLOSE_RETRY.equals(action)) {
				retryShown = false;
			} else if (Utils.ACTION_EXIT.equals(action)) {
				finish();
			} else if (Utils.ACTION_START_UNREAD_FETCH.equals(action)) {
				unreadFetcher.start();
			} else if (Utils.ACTION_STOP_UNREAD_FETCH.equals(action)) {
				unreadFetcher.stop();
				unreadCounts = null;
				refreshListTitles();
			} else {
				unreadFetcher.fetchNow();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (FaceReviewApplication) getApplication();
		setContentView(R.layout.activity_main);

		LinearLayout tabBar = (LinearLayout) findViewById(R.id.mainTabs);
		for (int i = 0; i < TAB_TITLES.length; i++) {
			final int tab = i;
			TextView button = new TextView(this);
			button.setText(TAB_TITLES[i]);
			button.setGravity(android.view.Gravity.CENTER);
			button.setBackgroundResource(R.drawable.tab_background);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelectedTab(tab);
				}
			});
			tabBar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			tabButtons[i] = button;
			tabs[i] = getSupportFragmentManager().findFragmentByTag(tabTag(i));
		}

		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
		for (String action : new String[] { Utils.ACTION_START_RETRY_CONNECTION, Utils.ACTION_CLOSE_RETRY, Utils.ACTION_EXIT,
				Utils.ACTION_START_UNREAD_FETCH, Utils.ACTION_STOP_UNREAD_FETCH, Utils.ACTION_REFRESH_LIKED_ME_PAGE_TITLE,
				Utils.ACTION_REFRESH_FAVORITED_ME_PAGE_TITLE, Utils.ACTION_REFRESH_ILIKE_PAGE_TITLE }) {
			broadcasts.registerReceiver(receiver, new IntentFilter(action));
		}
		app.addStateListener(this);

		iabHelper = new IabHelper(this, null);
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d(LOG_TAG, "Billing setup: " + result.getMessage());
			}
		});

		// The session is made at start: the stored user, or a guest by this device's id.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The country pickers read the country map, which the first lookup loads.
				Country.getByIso(getResources(), Locale.US.getCountry());
				try {
					app.loginSafe();
				} catch (Exception e) {
					Log.w(LOG_TAG, "Login at start failed", e);
				}
			}
		}).start();

		adPublisher = new AdPublisher(this);
		setSelectedTab(savedInstanceState != null ? savedInstanceState.getInt(SELECTED_TAB_KEY, 0) : 0);
		openDeepLink(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		openDeepLink(intent);
	}

	/**
	 * A shared photo's link (…?userId=U&imageId=I, or …/I?userId=U) opens that photo.
	 */
	private void openDeepLink(Intent intent) {
		Uri link = intent.getData();
		if (link == null) return;
		Intent rate = new Intent(this, SingleImageRateActivity.class);
		String userId = link.getQueryParameter("userId");
		String imageId = link.getQueryParameter("imageId");
		if (imageId == null) imageId = link.getLastPathSegment();
		try {
			if (userId != null) rate.putExtra(SingleImageRateActivity.EXTRA_USERID, Integer.parseInt(userId));
			if (imageId != null) rate.putExtra(SingleImageRateActivity.EXTRA_IMAGEID, Integer.parseInt(imageId));
		} catch (NumberFormatException e) {
			Log.w(LOG_TAG, "Bad link " + link);
		}
		startActivity(rate);
	}

	@Override
	protected void onStart() {
		super.onStart();
		adPublisher.start();
		if (app.isRegisteredLoggedin()) unreadFetcher.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		adPublisher.stop();
		unreadFetcher.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.removeStateListener(this);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		iabHelper.dispose();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SELECTED_TAB_KEY, selectedTab);
	}

	private static String tabTag(int tab) {
		return "tab" + tab;
	}

	private Fragment createTab(int tab) {
		switch (tab) {
		case 0:
			return new FlirtFragment();
		case 1:
			return ListsTab.create(ListType.New, ListType.Vip);
		case 2:
			return ListsTab.create(ListType.Favorites, ListType.FavoritedMe, ListType.LikedMe, ListType.ILiked, ListType.MutualLikes);
		case 3:
			return new MessagesListFragment();
		case 4:
			return new PhotosFragment();
		default:
			return new SettingsTab();
		}
	}

	public void setSelectedTab(int tab) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			if (i == tab) {
				if (tabs[i] == null) {
					tabs[i] = createTab(i);
					transaction.add(R.id.mainContent, tabs[i], tabTag(i));
				} else if (tabs[i].isDetached()) {
					transaction.attach(tabs[i]);
				}
			} else if (tabs[i] != null && !tabs[i].isDetached()) {
				transaction.detach(tabs[i]);
			}
			tabButtons[i].setSelected(i == tab);
		}
		selectedTab = tab;
		transaction.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
		supportInvalidateOptionsMenu();
	}

	public void jumpToTab(int tab, Intent intent) {
		tabChangeIntent = intent;
		setSelectedTab(tab);
	}

	public void jumpToPage(int tab, String page) {
		Intent intent = new Intent("com.findflirt.show_page");
		intent.putExtra("tab_id_parameter", tab);
		intent.putExtra("page", page);
		jumpToPage(intent);
	}

	public void jumpToPage(Intent intent) {
		jumpToTab(intent.getIntExtra("tab_id_parameter", 0), intent);
	}

	public Intent getTabChangeIntent() {
		return tabChangeIntent;
	}

	public void clearTabChangeIntent() {
		tabChangeIntent = null;
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> skus) throws IabException {
		return iabHelper.queryInventory(querySkuDetails, skus);
	}

	public UnreadFetcher getUnreadFetcher() {
		return unreadFetcher;
	}

	public void setHasNewMessage(boolean hasNewMessage) {
		this.hasNewMessage = hasNewMessage;
	}

	public void changeMessagesTabName() {
		String title = getString(R.string.main_tab_messages);
		int unread = unreadCounts == null ? 0 : unreadCounts.unreadMessage;
		tabButtons[3].setText(hasNewMessage && unread > 0 ? title + " (" + unread + ")" : title);
	}

	/**
	 * The server's unread count for a list, 0 where it gives none.
	 */
	public int getUnreadCount(ListType type) {
		if (unreadCounts == null) return 0;
		if (type == ListType.LikedMe) return unreadCounts.unreadLike;
		if (type == ListType.FavoritedMe) return unreadCounts.unreadFavoriteMarking;
		return 0;
	}

	private void refreshListTitles() {
		for (Fragment tab : tabs) {
			if (tab instanceof ListsTab) ((ListsTab) tab).refreshTitles();
		}
	}

	@Override
	public void onBackPressed() {
		Fragment current = selectedTab >= 0 ? tabs[selectedTab] : null;
		boolean handled = false;
		if (current instanceof BackPressHandlingFragment) {
			handled = ((BackPressHandlingFragment) current).onBackPressed();
		} else if (current instanceof FlirtFragment) {
			handled = ((FlirtFragment) current).onBackPressed();
		} else if (current instanceof MessagesListFragment) {
			handled = ((MessagesListFragment) current).onBackPressed();
		} else if (current instanceof SettingsTab) {
			handled = ((SettingsTab) current).onBackPressed();
		} else if (current instanceof BaseMultiPageFragment) {
			// The other multi-page tabs leave back to their current page.
			Fragment page = ((BaseMultiPageFragment) current).getCurrentPage();
			handled = page instanceof BackPressHandlingFragment && ((BackPressHandlingFragment) page).onBackPressed();
		}
		if (!handled) super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook session that a photo share opens from here gets its login result.
		if (Session.getActiveSession() != null) Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		if (requestCode == REQUEST_AD && resultCode == RESULT_OK && data != null) {
			if ("com.findflirt.show_page".equals(data.getAction())) {
				jumpToPage(data);
			} else {
				jumpToTab(0, data);
			}
		}
	}

	// ApplicationStateListener

	@Override
	public void presentError(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void handleLoginNotifications(final String[] notifications) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (String notification : notifications) {
					Toast.makeText(MainActivity.this, notification, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void actOnDiscount() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, R.string.main_discount, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void startLoggingIn() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setSupportProgressBarIndeterminateVisibility(true);
			}
		});
	}

	@Override
	public void stopLoggingIn(boolean loggedIn) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setSupportProgressBarIndeterminateVisibility(false);
			}
		});
	}
}
