package es.drarafen.gui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import es.drarafen.activities.fragments.SideListFragment;

/**
 * Two-page pager. Page 0 lists categories and page 1 lists the entries of one category. Both
 * fragments are created in the constructor and returned by getItem.
 */
public class ResearchAreaPageAdapter  extends FragmentPagerAdapter implements SideListFragment.SideListFragmentListener {	
	private String[] mCategories;
	private String[][] mResearchAreas;
	private Fragment mCategoriesFragment;	
	private Fragment mCurrentProfileFragment;
	private ResearchAreaPagerListener mListener;
	private ViewPager mPager;
	
	public ResearchAreaPageAdapter(FragmentManager fm, ViewPager pager, String[] categories,  String[][] entryValues, ResearchAreaPagerListener listener) {
		super(fm);
		this.mCategories = categories;
		this.mResearchAreas = entryValues;
		this.mPager = pager;
		this.mListener = listener;
		
		this.mCategoriesFragment = SideListFragment.newInstance(true, mCategories, this);
		// entryValues needs at least one row, because row 0 fills page 1 at start.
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
	
	private void changeToCategory (String category) {		
		for (int i = 0; i < mCategories.length; i++) {
			//TODO: change to category		
			this.mCurrentProfileFragment = SideListFragment.newInstance(false, mResearchAreas[i], this);
		}
		
		// The pager is refreshed first, then moved to page 1 to show the entries.
		super.notifyDataSetChanged();
		this.mPager.setCurrentItem(1);
	}

	
	
	
	@Override
	public void onItemSelected(boolean isCategory, String name) {
		// A category-list selection is passed on as a profile choice; any other selection goes
		// through changeToCategory.
		if (isCategory)
			mListener.onProfileSelected(name);
		else
			changeToCategory(name);		
	}
		

	public interface ResearchAreaPagerListener {
		public void onProfileSelected (String profile);
	}
}
