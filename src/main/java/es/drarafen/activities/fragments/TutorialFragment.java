/*
 * Shows the app tutorial as pages in a ViewPager, with optional previous and next buttons.
 * onCreate fills two resource-id arrays that are paired by index, so each page gets one image and
 * one text. onCreateView hands both arrays to TutorialPagerAdapter. A page-change listener shows
 * or hides the buttons, and each button click moves the pager by one page.
 */
package es.drarafen.activities.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import es.drarafen.activities.R;
import es.drarafen.gui.TutorialPagerAdapter;

/**
 * Fragment that is used to show the tutorial of the app
 * 
 */
public class TutorialFragment extends DialogFragment {

  /**
   * Static constants
   */
  private static final String TAG = TutorialFragment.class.getName();

  /**
   * The page-change listener reads these two fields, but they are only assigned after it is
   * registered in onCreateView, so no page change may fire before then.
   */
  private Button mPrevButton;
  private Button mNextButton;

  /**
   * Static constructor
   * 
   * 
   */
  public static TutorialFragment newInstance() {
    TutorialFragment f = new TutorialFragment();
    return f;
  }

  /**
   * Instance vars
   */
  private ViewPager mPager;
  /**
   * Element i of mImgs and element i of mTexts make up page i. The length of mImgs also decides
   * which page counts as the last one.
   */
  private int[] mImgs;
  private int[] mTexts;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Three pages, all with the same image and the same string.
    mImgs = new int[]{R.drawable.bus_best, R.drawable.bus_best,
        R.drawable.bus_best};
    mTexts = new int[]{R.string.app_name, R.string.app_name, R.string.app_name};
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Set the dialog title to no title
    if (getDialog() != null) {
      getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    // Inflate the layout for this fragment
    View v = inflater.inflate(R.layout.fragment_tutorial, container, false);

    // Configure the pager
    mPager = (ViewPager) v.findViewById(R.id.pager);
    TutorialPagerAdapter adapter = new TutorialPagerAdapter(
        getChildFragmentManager(), mImgs, mTexts);
    mPager.setAdapter(adapter);
    // Keeps up to two pages on each side of the current one alive, so all three pages stay loaded.
    mPager.setOffscreenPageLimit(2);
    mPager.setOnPageChangeListener(new OnPageChangeListener() {

      @Override
      public void onPageScrollStateChanged(int arg0) {

      }

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {

      }

      // With three pages, position 0 hides the previous button, position 2 hides the next button,
      // and position 1 shows both.
      @Override
      public void onPageSelected(int pos) {
        // Hide the previous button on the first page
        if (pos == 0) {
          mPrevButton.setVisibility(View.INVISIBLE);
          mNextButton.setVisibility(View.VISIBLE);
        } else {
          mPrevButton.setVisibility(View.VISIBLE);
        }

        // Hide the next button on the last page
        if (pos == mImgs.length - 1) {
          mNextButton.setVisibility(View.INVISIBLE);
          mPrevButton.setVisibility(View.VISIBLE);
        } else {
          mNextButton.setVisibility(View.VISIBLE);
        }

      }
    });

    // Configure next button
    mNextButton = (Button) v.findViewById(R.id.next_button);
    mNextButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mPager.getCurrentItem() <= mImgs.length) {
          mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        }
      }
    });

    // Configure back button
    mPrevButton = (Button) v.findViewById(R.id.prev_button);
    mPrevButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only steps back while above page 0, so the pager is never asked for position -1.
        if (mPager.getCurrentItem() > 0) {
          mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
      }
    });

    return v;
  }

}
