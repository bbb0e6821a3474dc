package com.priverix.facereview.fragments.tabs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Watson;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.priverix.facereview.R;
import com.priverix.facereview.fragments.subfragments.PagerSwipeEnabler;

/**
 * A tab made of several pages that are swiped through, with their titles on a strip above them.
 * The pages are child fragments, so a page reaches its tab through getParentFragment(). The
 * action bar shows the current page's items, and a page that is a PagerSwipeEnabler decides
 * whether the pager may be swiped.
 */
public abstract class BaseMultiPageFragment extends SherlockFragment {

	protected ViewPager pager;

	protected abstract int getPageCount();

	protected abstract Fragment getPage(int position);

	protected abstract String getPageTitle(int position);

	/**
	 * A pager that stays put while its current page says it may not be swiped.
	 */
	private class PageSwiper extends ViewPager {
		PageSwiper(Context context) {
			super(context);
		}

		private boolean swipeEnabled() {
			Fragment page = getCurrentPage();
			return !(page instanceof PagerSwipeEnabler) || ((PagerSwipeEnabler) page).pagerSwipeEnabled();
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			return swipeEnabled() && super.onInterceptTouchEvent(event);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return swipeEnabled() && super.onTouchEvent(event);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pager = new PageSwiper(getActivity());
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
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				getSherlockActivity().supportInvalidateOptionsMenu();
			}
		});
		return pager;
	}

	/**
	 * The page shown now, once the pager has made it.
	 */
	public Fragment getCurrentPage() {
		return pager == null ? null : getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Fragment page = getCurrentPage();
		if (page instanceof Watson.OnCreateOptionsMenuListener) {
			((Watson.OnCreateOptionsMenuListener) page).onCreateOptionsMenu(menu, inflater);
		}
	}
}
