/*
 * Serves a fixed set of ready-built views to a ViewPager, with page i shown under titles.get(i).
 * Each view is its own page key: instantiateItem adds and returns it, isViewFromObject compares by
 * identity, and destroyItem removes it again.
 */
package com.miviza.securitytaxialpha.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of a ViewPager made of ready views, with their titles for the tab strip.
 */
public class CustomViewPagerAdapter extends PagerAdapter {

	/**
	 * Parallel to titles, so titles needs at least as many entries as there are views.
	 */
	ArrayList<View> views;
	ArrayList<String> titles;

	public CustomViewPagerAdapter(ArrayList<View> views, ArrayList<String> titles){
		this.views = views;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
