package es.drarafen.activities.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import es.drarafen.activities.R;
import es.drarafen.semantic.Entidad;
import es.drarafen.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Fragment that is used to select a service entity in the Activities of the
 * Android application.
 * 
 */
public class ServiceFragment extends DialogFragment {

  /**
   * Static constants
   */
  private static final String TAG = ServiceFragment.class.getName();
  public static final String EXTRA_OBJECTLIST = "es.drarafen.activities."
      + "EXTRA_OBJECTLIST";
  public static final String EXTRA_OBJECTLIST_CLASS = "es.drarafen.activities."
      + "EXTRA_OBJECTLIST_CLASS";
  public static final String EXTRA_SELECTED_OBJECT = "es.drarafen.activities."
      + "EXTRA_SELECTED_OBJECT";
  private static final String EXTRA_ICON = "es.drarafen.activities."
      + "EXTRA_ICON";
  private static final String EXTRA_TEXT = "text";
  private static final String EXTRA_OWNER_NAME = "ownerName";
  private static final String EXTRA_SHOW_USER_ICON = "showUserIcon";

  /**
   * Static constructor
   * 
   * @param ownerAgentName
   *          The name of the viewer that is owner of this fragment
   * @param serviceIriSet
   *          The set of services that compose the dialog
   * @param icon
   *          The icon of the services that compose the dialog
   * @param text
   *          The description text of the dialog
   * @return An instance of a Fragment with the given arguments
   */
  public static ServiceFragment newInstance(String ownerAgentName,
      Set<Entidad> serviceIriSet, String icon, String text) {
    // Delegates with showProfileIcon set to false, so the named drawable icon is shown.
    return newInstance(ownerAgentName, serviceIriSet, icon, text, false);
  }

  /**
   * Static constructor
   * 
   * @param viewerName
   *          The name of the viewer that is owner of this fragment
   * @param serviceIriSet
   *          The set of services that compose the dialog
   * @param icon
   *          The icon of the services that compose the dialog
   * @param text
   *          The description text of the dialog
   * @param showProfileIcon
   *          Show the user profile icon
   * @return An instance of a Fragment with the given arguments
   */
  public static ServiceFragment newInstance(String viewerName,
      Set<Entidad> serviceIriSet, String icon, String text,
      boolean showProfileIcon) {
    ServiceFragment f = new ServiceFragment();

    // Sort the services
    TreeSet<Entidad> treeSet = new TreeSet<Entidad>();
    // The TreeSet orders by Entidad's natural ordering, so Entidad must be Comparable. Entities
    // whose compareTo returns 0 collapse into one.
    treeSet.addAll(serviceIriSet);

    // Add args
    Bundle args = new Bundle();
    args.putString(EXTRA_OBJECTLIST_CLASS, Entidad.class.getName());
    args.putParcelableArray(EXTRA_OBJECTLIST,
        treeSet.toArray(new Entidad[0]));
    args.putString(EXTRA_ICON, icon);
    args.putString(EXTRA_TEXT, text);
    args.putString(EXTRA_OWNER_NAME, viewerName);
    args.putBoolean(EXTRA_SHOW_USER_ICON, showProfileIcon);
    f.setArguments(args);
    return f;
  }

  /**
   * Helper function to transform a collection into a sorted {@link List} with
   * the same data
   * 
   * @param c
   *          The collection
   * @return A sorted list
   */
  public static <T extends Comparable<? super T>> List<T> asSortedList(
      Collection<T> c) {
    // Sorts a copy, so c is left unchanged.
    List<T> list = new ArrayList<T>(c);
    java.util.Collections.sort(list);
    return list;
  }

  /**
   * Instance vars
   */
  private Entidad[] mEntities;
  private String mIcon;
  private String mText;
  private String mOwnerName;
  private boolean mShowUserIcon;

  /** The Listener (i.e. the fragment Activity) */
  private ServiceFragmentListener mListener;

  @SuppressWarnings("unchecked")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments every field keeps its default value: null, or false for mShowUserIcon.
    if (getArguments() != null) {
      Bundle args = getArguments();
      mText = args.getString(EXTRA_TEXT);
      mIcon = args.getString(EXTRA_ICON);

      // Get objectList. Arguments restored from a parcel give a Parcelable[], so the entities
      // are copied into an Entidad[].
      Parcelable[] entities = args.getParcelableArray(EXTRA_OBJECTLIST);
      mEntities = Arrays.copyOf(entities, entities.length, Entidad[].class);

      mOwnerName = args.getString(EXTRA_OWNER_NAME);
      mShowUserIcon = args.getBoolean(EXTRA_SHOW_USER_ICON, false);

    }

  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // This makes sure that the container activity has implemented
    // the callback interface. If not, it throws an exception
    mListener = (ServiceFragmentListener) activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Set the dialog title to no title
    if (getDialog() != null) {
      getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }
    View v = inflater.inflate(R.layout.fragment_service, container, false);

    ImageView imageView = (ImageView) v.findViewById(R.id.image);

    if (mShowUserIcon) {
      // getDimensionPixelOffset truncates the dimension to whole pixels.
      int desiredWidth = getResources().getDimensionPixelOffset(
          R.dimen.service_icon_width);
      int desiredHeight = getResources().getDimensionPixelOffset(
          R.dimen.service_icon_height);

      // Get the user profile
      Bitmap image = ImageUtils.getProfileBitmap(getActivity(), desiredWidth,
          desiredHeight);

      // Only set the image if a profile bitmap is available
      if (image != null) {
        // When no profile bitmap exists, the ImageView keeps whatever the layout gives it.
        imageView.setImageBitmap(image);
      }
    } else {
      // mIcon is matched in lower case (English rules, whatever the device language) against
      // drawable names. getIdentifier returns 0 when no drawable has that name.
      int resId = getResources().getIdentifier(mIcon.toLowerCase(Locale.ENGLISH), "drawable",
          getActivity().getPackageName());
      imageView.setImageResource(resId);
    }

    TextView descriptionView = (TextView) v.findViewById(R.id.description);
    descriptionView.setText(mText);

    ListView listView = (ListView) v.findViewById(R.id.list);

    List<String> mStringList = new ArrayList<String>();

    // Labels are added in mEntities order, so a list position indexes the same entity in the click
    // handler.
    for (Entidad c : mEntities) {
      mStringList.add(c.getLabel());
    }

    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
        android.R.layout.simple_list_item_1, mStringList);
    listView.setAdapter(adapter);

    listView.setOnItemClickListener(new OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // mListener is null only if the fragment was never attached.
        if (mListener != null) {
          mListener.onServiceSelected(mEntities[position]);
        }
        // If this fragment is a dialog, close it
        if (getDialog() != null) {
          // Dismissing does not go through onCancel, so a selection never triggers
          // onServiceDialogCanceled.
          getDialog().dismiss();
        }
      }
    });
    return v;
  }

  // In case of Back button or outside cancel, the viewer should close
  @Override
  public void onCancel(DialogInterface dialog) {
    // onCancel fires only on Back or an outside touch. Those are the cases where the owner viewer
    // is told to close.
    super.onCancel(dialog);
    if (mListener != null) {
      mListener.onServiceDialogCanceled(mOwnerName);
    }
  }

  public interface ServiceFragmentListener {
    /**
     * Called when the user selects one of the services
     * 
     * @param selectedService
     *          The selected service
     */
    public void onServiceSelected(Entidad selectedService);

    /**
     * Called in case of Back button or outside cancel, in order to notify that
     * the viewer has to close
     * 
     * @param ownerName
     *          The name of the viewer that has the dialog associated
     */
    public void onServiceDialogCanceled(String ownerName);
  }

}
