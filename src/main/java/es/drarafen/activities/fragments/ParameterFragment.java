package es.drarafen.activities.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import es.drarafen.activities.R;
import es.drarafen.gui.ParameterAdapter;
import es.drarafen.gui.ParameterValueAdapter;
import es.drarafen.sherlock.agents.common.Parameter;
import es.drarafen.sherlock.agents.common.ParameterValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Fragment that asks for the parameters of a specific urm
 * 
 */
public class ParameterFragment extends DialogFragment {

    /**
     * Static constants
     */
    private static final String TAG = ParameterFragment.class.getName();
    /**
     * Argument keys carry the package prefix so they stay distinct inside the shared Bundle.
     */
    public static final String EXTRA_URM_NAME = "es.drarafen.activities." + "EXTRA_URM_NAME";
    public static final String EXTRA_PARAMETERS = "es.drarafen.activities." + "EXTRA_PARAMETERS";
    public static final String EXTRA_PARAMETER_VALUES = "es.drarafen.activities."
            + "EXTRA_PARAMETER_VALUES";

    /**
     * Static constructor
     * 
     * @param params The list of parameters
     * @param activeURM The name of the URM on top of the current evaluation stack
     * @return An instance of a Fragment with the given arguments
     */
    public static ParameterFragment newInstance(Set<Parameter> params, String activeURM) {
        // Only EXTRA_PARAMETERS is set here, so onCreate leaves mParameterValues null and
        // onCreateView uses the plain ParameterAdapter.
        ParameterFragment f = new ParameterFragment();
        // Add args
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_URM_NAME, activeURM);
        // The list order is the Set's iteration order. Parameter must be Parcelable for
        // putParcelableArray to accept the array.
        Parameter[] parameters = params.toArray(new Parameter[0]);
        bundle.putParcelableArray(EXTRA_PARAMETERS, parameters);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Static constructor from parameter values
     * 
     * @param params The list of parameters values
     * @param activeURM The name of the URM on top of the current evaluation stack
     * @return An instance of a Fragment with the given arguments
     */
    public static ParameterFragment newInstanceWithParamsValue(Set<ParameterValue> params,
        String activeURM) {
        // Only EXTRA_PARAMETER_VALUES is set here, which makes onCreate fill both mParameterList
        // and mParameterValues.
        ParameterFragment f = new ParameterFragment();
        // Add args
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_URM_NAME, activeURM);
        ParameterValue[] parameters = params.toArray(new ParameterValue[0]);
        bundle.putParcelableArray(EXTRA_PARAMETER_VALUES, parameters);
        f.setArguments(bundle);
        return f;

    }

    /**
     * Instance fields
     */
    private String mUrmName;
    private ArrayList<Parameter> mParameterList;
    private ListView mListView;
    private ArrayList<ParameterValue> mParameterValues;

    /** The Listener (i.e. the fragment Activity) */
    private ParameterFragmentListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get args
        mUrmName = getArguments().getString(EXTRA_URM_NAME);
        // Both argument keys are read. Whichever factory built this fragment decides which one is
        // non-null.
        Parcelable[] parcelables = getArguments().getParcelableArray(EXTRA_PARAMETERS);

        if (parcelables != null) {
            mParameterList = new ArrayList<Parameter>();
            for (Parcelable p : parcelables) {
                Parameter param = (Parameter) p;
                mParameterList.add(param);

            }

        }

        parcelables = getArguments().getParcelableArray(EXTRA_PARAMETER_VALUES);

        ArrayList<ParameterValue> values = new ArrayList<ParameterValue>();

        // When values are present, mParameterList is rebuilt from them and replaces any list built
        // above. Adding a ParameterValue to a Parameter list compiles only because ParameterValue
        // is a Parameter.
        if (parcelables != null) {
            mParameterList = new ArrayList<Parameter>();
            mParameterValues = new ArrayList<ParameterValue>();
            for (Parcelable p : parcelables) {
                ParameterValue param = (ParameterValue) p;
                mParameterList.add(param);
                mParameterValues.add(param);

            }

        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        mListener = (ParameterFragmentListener) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Set the dialog title to no title
        if (getDialog() != null) {
            // requestFeature has to run before the dialog's content is set, which is why it sits
            // here before any view is returned.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_parameter, container, false);

        // Configure the button to go
        Button button = (Button) v.findViewById(R.id.ap_button_go);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                button_go(v);
            }
        });
        mListView = (ListView) v.findViewById(R.id.ap_parameter_list);

        // A non-null mParameterValues means the fragment was created with existing values, so
        // those values are shown instead of bare parameters.
        if (this.mParameterValues != null) {

            ParameterValueAdapter paramAdapter = new ParameterValueAdapter(getActivity(),
                mParameterValues);

            mListView.setAdapter(paramAdapter);
        } else {
            ParameterAdapter paramAdapter = new ParameterAdapter(getActivity(), mParameterList);

            mListView.setAdapter(paramAdapter);
        }
        return v;
    }

    /**
     * Method called when the go button is pressed
     * 
     * @param view The view that received the event
     */
    public void button_go(View view) {

        // The result is a HashSet, so values that are equal collapse into one entry. It is empty
        // when no row was filled in.
        Set<ParameterValue> parameters = new HashSet<ParameterValue>();
        for (int i = 0; i < mListView.getCount(); i++) {
            // The cast works for both adapters only while each item is a Parameter, and
            // ParameterValue is one.
            final Parameter param = (Parameter) mListView.getItemAtPosition(i);
            // Each row is looked up by id position + 9000, so row 2 is id 9002. A row out of sight
            // has no view in the list, so the adapter builds it again with the values it shows.
            View row = getView().findViewById(i + 9000);
            if (row == null)
                row = mListView.getAdapter().getView(i, null, mListView);

            Boolean mandatory;
            switch (param.getOWLDataType().getBuiltInDatatype()) {
            case RDFS_LITERAL:
                // Child 1 holds the input and child 2 the mandatory CheckBox.
                String value = ((EditText) ((RelativeLayout) row)
                        .getChildAt(1)).getText().toString();

                // Blank or whitespace-only text leaves the parameter out of the result entirely.
                if (value != null && value.trim().length() != 0) {
                    mandatory = ((CheckBox) ((RelativeLayout) row)
                            .getChildAt(2)).isChecked();
                    parameters.add(new ParameterValue(param, value, mandatory));
                }

                break;

             case XSD_BOOLEAN:
                String cadena = (String) ((Spinner) ((RelativeLayout) row)
                            .getChildAt(1)).getSelectedItem();

                // "---" means no choice, so the parameter is skipped.
                if (!cadena.equals("---")) {

                    // Any entry other than "Yes" maps to false.
                    Boolean value2 = cadena.equals("Yes") ? true : false;

                    mandatory = ((CheckBox) ((RelativeLayout) row)
                                .getChildAt(2)).isChecked();
                    parameters.add(new ParameterValue(param, value2, mandatory));
                }

                break;
 
            case XSD_DOUBLE:
                cadena = ((EditText) ((RelativeLayout) row)
                            .getChildAt(1)).getText().toString();

            if (cadena != null && cadena.trim().length() != 0) {

                // A decimal comma ("2,5") reads as a point. Text that is still not a number, such
                // as a lone "-", leaves the parameter out, as a blank field does.
                Double value2;
                try {
                    value2 = Double.parseDouble(cadena.replace(',', '.'));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Not a number, parameter left out: " + cadena);
                    break;
                }

                mandatory = ((CheckBox) ((RelativeLayout) row)
                            .getChildAt(2)).isChecked();
                parameters.add(new ParameterValue(param, value2, mandatory));
             }

             break;
               
             // Parameters of any other datatype are never collected.
             default:
              break;                  
                
            }

        }

        // The listener gets the values before the fragment is dismissed.
        mListener.onParametersFilled(mUrmName, parameters);
        if (getDialog() != null) {
            Log.d(TAG, "This is a dialog, dismissing");
        }
        dismiss();

    }

    // Container Activities in which this fragment will be used must
    // implement this interface
    public interface ParameterFragmentListener {
        public void onParametersFilled(String nameURMEvaluation, Set<ParameterValue> params);
    }

}
