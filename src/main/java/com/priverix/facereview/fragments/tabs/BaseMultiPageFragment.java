package com.priverix.facereview.fragments.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.priverix.facereview.R;

/**
 * A tab made of several pages that are swiped through, with their titles on a strip above them.
 * The pages are child fragments, so a page reaches its tab through getParentFragment().
 */
public abstract class BaseMultiPageFragment extends SherlockFragment {

	protected ViewPager pager;

	protected abstract int getPageCount();

	protected abstract Fragment getPage(int position);

	protected abstract String getPageTitle(int position);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pager = new ViewPager(getActivity());
		pager.setId(R.id.pager);
		ViewPager.LayoutParams stripParams = new ViewPager.LayoutParams();
		stripParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		stripParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		stripParams.gravity = Gravity.TOP;
		pager.addView(new PagerTabStrip(getActivity()), stripParams);
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return getPage(position);
			}

			@Override
			public int getCount() {
				return getPageCount();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return BaseMultiPageFragment.this.getPageTitle(position);
			}
		});
		return pager;
	}
}
