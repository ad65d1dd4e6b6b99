/*
 * Drives a two-page ViewPager: page 0 lists categories and page 1 lists the entries of the chosen
 * category. Both pages are SideListFragment instances that call back into this adapter. Choosing a
 * category replaces the page 1 fragment, makes the pager rebuild it and scrolls to it. Choosing an
 * entry forwards its name to the ResearchAreaPagerListener.
 */
package es.drarafen.gui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import es.drarafen.activities.fragments.SideListFragment;

public class ResearchAreaPageAdapter  extends FragmentPagerAdapter implements SideListFragment.SideListFragmentListener {	
	private String[] mCategories;
	private String[][] mResearchAreas;
	private int mCurrentCategory;
	private Fragment mCategoriesFragment;	
	private Fragment mCurrentProfileFragment;
	private ResearchAreaPagerListener mListener;
	private ViewPager mPager;
	
	/**
	 * categories and entryValues are parallel by index, with entryValues[i] holding the entries of
	 * categories[i]. entryValues needs at least one row because page 1 starts with row 0.
	 */
	public ResearchAreaPageAdapter(FragmentManager fm, ViewPager pager, String[] categories,  String[][] entryValues, ResearchAreaPagerListener listener) {
		super(fm);
		this.mCategories = categories;
		this.mResearchAreas = entryValues;
		this.mPager = pager;
		this.mListener = listener;
		
		this.mCategoriesFragment = SideListFragment.newInstance(true, mCategories, this);
		this.mCurrentProfileFragment = SideListFragment.newInstance(false, entryValues[0], this); 		
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0)
			return this.mCategoriesFragment;
		else 
			return this.mCurrentProfileFragment;
	}

	// Each category has its own id, so the pager does not reuse the page of another one.
	@Override
	public long getItemId(int position) {
		// Example: with category 2 selected, page 1 gets id 3, while page 0 stays fixed at id 0.
		return position == 0 ? 0 : 1 + this.mCurrentCategory;
	}

	// The entries page that is no longer current is dropped when the category changes.
	@Override
	public int getItemPosition(Object object) {
		return object == this.mCategoriesFragment || object == this.mCurrentProfileFragment ? POSITION_UNCHANGED : POSITION_NONE;
	}
	
	/**
	 * If no name matches, the current category and fragment stay as they are, but the pager still
	 * refreshes and moves to page 1. If several names match, the last one wins.
	 */
	private void changeToCategory (String category) {		
		for (int i = 0; i < mCategories.length; i++) {
			if (mCategories[i].equals(category)) {
				this.mCurrentCategory = i;
				this.mCurrentProfileFragment = SideListFragment.newInstance(false, mResearchAreas[i], this);
			}
		}
		
		// This makes the pager query getItemPosition again, which drops the previous entries
		// fragment before page 1 is shown.
		super.notifyDataSetChanged();
		this.mPager.setCurrentItem(1);
	}

	
	
	
	@Override
	public void onItemSelected(boolean isCategory, String name) {
		// A category-list selection goes through changeToCategory; an entry is passed on as the
		// choice.
		if (isCategory)
			changeToCategory(name);
		else
			mListener.onProfileSelected(name);		
	}
		

	public interface ResearchAreaPagerListener {
		public void onProfileSelected (String profile);
	}
}
