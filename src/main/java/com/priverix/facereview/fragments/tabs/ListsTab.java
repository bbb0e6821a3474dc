package com.priverix.facereview.fragments.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragment;
import com.priverix.facereview.MainActivity;
import com.priverix.facereview.fragments.subfragments.helpers.BaseTypedImageListFragment;
import com.priverix.facereview.fragments.subfragments.helpers.BaseTypedImageListFragment.ListType;

/**
 * A tab of people lists, one page a list; the lists come from the "lists" argument, as ListType
 * names. A page's title carries the unread count of its list where the server gives one.
 */
public class ListsTab extends BaseMultiPageFragment {

	public static final String LISTS_KEY = "lists";

	private ListType[] types;
	private Fragment[] pages;

	public static ListsTab create(ListType... types) {
		String[] names = new String[types.length];
		for (int i = 0; i < types.length; i++) names[i] = types[i].name();
		Bundle args = new Bundle();
		args.putStringArray(LISTS_KEY, names);
		ListsTab tab = new ListsTab();
		tab.setArguments(args);
		return tab;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] names = getArguments().getStringArray(LISTS_KEY);
		types = new ListType[names.length];
		pages = new Fragment[names.length];
		for (int i = 0; i < names.length; i++) {
			types[i] = ListType.valueOf(names[i]);
			BaseTypedImageListFragment<?, ?> list = (BaseTypedImageListFragment<?, ?>) SherlockFragment.instantiate(getActivity(), types[i].listFragmentClass.getName());
			list.setListType(types[i]);
			pages[i] = list;
		}
	}

	@Override
	protected int getPageCount() {
		return types.length;
	}

	@Override
	protected Fragment getPage(int position) {
		return pages[position];
	}

	@Override
	protected String getPageTitle(int position) {
		String title = types[position].getLocalizedTitle(getActivity());
		int unread = ((MainActivity) getActivity()).getUnreadCount(types[position]);
		return unread > 0 ? title + " (" + unread + ")" : title;
	}

	/**
	 * Shows the page titles again, after the unread counts changed.
	 */
	public void refreshTitles() {
		if (pager != null && pager.getAdapter() != null) pager.getAdapter().notifyDataSetChanged();
	}
}
