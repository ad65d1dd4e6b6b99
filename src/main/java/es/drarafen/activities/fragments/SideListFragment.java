package es.drarafen.activities.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import es.drarafen.activities.R;

/**
 * Class that shows a side-list menu fragment in the left portion of the screen
 * 
 * 
 */
public class SideListFragment extends Fragment {

  /**
   * Static constants
   */
  private static final String EXTRA_LIST = "list";
  /**
   * Missing flag defaults to false in onCreate, meaning the list is taken as topics.
   */
  private static final String EXTRA_IS_CAT = "isCat";

  /**
   * Static constructor
   * 
   * @param isCategory
   *          true if the list is a list of categories
   * @param items
   *          The list of items
   * @param listener
   *          Listener to be notified which item has been selected
   * @return A new instance of a side-list menu fragment with the specified
   *         params
   */
  public static SideListFragment newInstance(boolean isCategory,
      String[] items, SideListFragmentListener listener) {
    SideListFragment f = new SideListFragment();

    Bundle args = new Bundle();
    args.putStringArray(EXTRA_LIST, items);
    args.putBoolean(EXTRA_IS_CAT, isCategory);
    f.setArguments(args);
    // The listener is held in a field, not in the arguments Bundle, so only this instance carries
    // it.
    f.attachListener(listener);

    return f;
  }

  /**
   * Instance vars
   */
  private String[] mItems;
  private SideListFragmentListener listener;
  private boolean mIsCategory;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mItems = getArguments().getStringArray(EXTRA_LIST);
    // Without EXTRA_IS_CAT the items are treated as topics.
    mIsCategory = getArguments().getBoolean(EXTRA_IS_CAT, false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_tutorial_section, container,
        false);
    ListView list = (ListView) v.findViewById(R.id.list);
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
        android.R.layout.simple_list_item_1, mItems);
    list.setAdapter(adapter);
    // The adapter is built from mItems, so pos indexes mItems directly.
    list.setOnItemClickListener(new OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int pos,
          long id) {
        // Notify listener
        listener.onItemSelected(mIsCategory, mItems[pos]);
      }
    });
    return v;
  }

  /**
   * Attach a listener which will be notified upon an option selected
   * 
   * @param list
   *          the listener
   */
  public void attachListener(SideListFragmentListener list) {
    // Replaces any earlier listener. Item clicks call whatever is set when they happen.
    listener = list;
  }

  /**
   * Listener called upon a specific option is selected
   */
  public interface SideListFragmentListener {

    /**
     * Called when an item has been selected
     * 
     * @param isCategory
     *          true if the selected item belongs to the category list, false if
     *          it belongs to a topic list
     * @param option
     *          The item selected
     */
    public void onItemSelected(boolean isCategory, String option);
  }

}
