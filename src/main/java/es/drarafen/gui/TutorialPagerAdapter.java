/*
 * Supplies a ViewPager with one TutorialSectionFragment per image, pairing the i-th image resource
 * with the i-th text resource.
 */
package es.drarafen.gui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import es.drarafen.activities.fragments.TutorialSectionFragment;

/**
 * Pager adapter that supplies the ViewPager the pages (fragments) to swipe
 * through.
 */
public class TutorialPagerAdapter extends FragmentPagerAdapter {

	int[] mPics;
	int[] mTexts;

	public TutorialPagerAdapter(FragmentManager fm, int[] imgs, int[] texts) {
		super(fm);
		this.mPics = imgs;
		this.mTexts = texts;
	}

	@Override
	public Fragment getItem(int i) {
		// mTexts must be at least as long as mPics, because the page count comes from mPics alone.
		return TutorialSectionFragment.newInstance(this.mPics[i], this.mTexts[i]);
	}

	@Override
	public int getCount() {
		// A null image array gives an empty pager instead of a NullPointerException.
		return this.mPics != null ? this.mPics.length : 0;
	}

}
