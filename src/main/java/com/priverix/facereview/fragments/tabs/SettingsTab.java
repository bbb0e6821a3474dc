/*
 * Shows four settings pages in a pager: personal data, preferences, notifications and the
 * blocked-user list. onCreate builds all four page fragments at once and gives three of them this
 * tab as parent; getPage returns them only by index. onResume applies a pending tab-change intent
 * from MainActivity. It keeps that intent in forwardedIntent when the intent carries a personal
 * page action. Back presses go to the blocked list only while its page is shown.
 */
package com.priverix.facereview.fragments.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragment;
import com.priverix.facereview.MainActivity;
import com.priverix.facereview.R;
import com.priverix.facereview.fragments.subfragments.BlockedUsersListFragment;
import com.priverix.facereview.fragments.subfragments.helpers.BaseTypedImageListFragment;

public class SettingsTab extends BaseMultiPageFragment {	
	
	private final static String LOG_TAG = SettingsTab.class.getName();
	
	// Intent extras
	public static final String PAGE_ID_PERSONAL = "personal";
	/**
	 * Page ids matched against the "page" extra and by jumpToPage; no position is mapped for the
	 * notifications id.
	 */
	public static final String PAGE_ID_PREFS = "prefs";
	public static final String PAGE_ID_NOTIFICATIONS = "notifications";
	public static final String PAGE_ID_BLOCKED = "blocked_usres";

	private final int[] titleIds = {
			R.string.settings_personal, 
			R.string.settings_preferences, 
			R.string.settings_notifications,
			R.string.list_blocked_users
			};
	
	private BlockedUsersListFragment blockedUsersListFragment;
	/**
	 * Filled in onCreate; calling getPage before then fails on the null array.
	 */
	private Fragment[] fragments = null;
	
	public Intent forwardedIntent = null;
	
	@Override
	protected int getPageCount() {
		return this.titleIds.length;
	}

	@Override
	public Fragment getPage(int position) {
		Log.d(LOG_TAG, "getPage:" + position);
		// The bounds come from the array, whose four entries line up with titleIds.
		if (position >= 0 && position < this.fragments.length) 
			return this.fragments[position];
		
		throw new IllegalArgumentException("Invalid page id: " + position + "!");
	}

	@Override
	protected String getPageTitle(int position) {
		return getResources().getString(this.titleIds[position]);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The order of this array fixes the page positions that jumpToPage, onResume and
		// onBackPressed use.
		this.fragments = new Fragment[4];
		
		this.fragments[0] = SherlockFragment.instantiate(getActivity(), PersonalSettingsFragment.class.getName());
		this.fragments[1] = SherlockFragment.instantiate(getActivity(), PreferencesSettingsFragment.class.getName());
		((PreferencesSettingsFragment)this.fragments[1]).setParent(this);
		this.fragments[2] = SherlockFragment.instantiate(getActivity(), NotificationSettingsFragment.class.getName());
		((NotificationSettingsFragment)this.fragments[2]).setParent(this);
		this.fragments[3] = SherlockFragment.instantiate(getActivity(), BlockedUsersListFragment.class.getName());
		((BlockedUsersListFragment)this.fragments[3]).setParent(this);
		((BlockedUsersListFragment)this.fragments[3]).setListType(BaseTypedImageListFragment.ListType.BlockedUsers);		
		this.blockedUsersListFragment = ((BlockedUsersListFragment)this.fragments[3]);
		
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	/**
	 * Unknown ids, and the notifications id, keep the current page.
	 */
	public void jumpToPage(String target) {
		if (PAGE_ID_PREFS.equals(target)) {
			pager.setCurrentItem(1);		
		} else if (PAGE_ID_PERSONAL.equals(target)) {
			pager.setCurrentItem(0);
		} else if (PAGE_ID_BLOCKED.equals(target)) {
			pager.setCurrentItem(3);
		}
	}
	
	public void onStart() {
		super.onStart();		
	}
	
	public void onResume() {
		super.onResume();
		MainActivity main = ((MainActivity)getActivity());
		if (main.getTabChangeIntent() != null) {
			Intent i = main.getTabChangeIntent();
			if ("com.findflirt.show_page".equals(i.getAction())) {				
				if (PAGE_ID_PREFS.equals(i.getStringExtra("page"))) {
					pager.setCurrentItem(1);					
				} else if (PAGE_ID_PERSONAL.equals(i.getStringExtra("page"))) {
					pager.setCurrentItem(0);							
					// Kept for the personal page to read; it is not cleared here.
					if (i.getStringExtra("personal_fragment_action") != null) {
						this.forwardedIntent = i;
					}					
				} else if (PAGE_ID_BLOCKED.equals(i.getStringExtra("page"))) {
					pager.setCurrentItem(3);					
				}				
				// Cleared only for the matching action, so each request is applied once.
				main.clearTabChangeIntent();
			}
		}
	}
	
	/**
	 * Returns the blocked list's answer on page 3 and false on other pages, so the caller handles
	 * back itself.
	 */
	public boolean onBackPressed() {
		if (this.pager.getCurrentItem() == 3) {
			return this.blockedUsersListFragment.onBackPressed();
		}
		return false;
	}
}
