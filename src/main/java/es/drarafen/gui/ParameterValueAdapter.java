/*
 * Extends the parameter row adapter to show values already chosen. The base class builds and
 * labels each row. This class then writes the ParameterValue's value into the matching input and
 * ticks the mandatory checkbox from isMandatory. The constructor hands the base class a copy of
 * the list typed as Parameter, while mItems keeps the original. Both hold the same objects in the
 * same order, so one position indexes both.
 */
package es.drarafen.gui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import es.drarafen.activities.R;
import es.drarafen.sherlock.agents.common.Parameter;
import es.drarafen.sherlock.agents.common.ParameterValue;

import java.util.ArrayList;
import java.util.List;

public class ParameterValueAdapter extends ParameterAdapter{

	private static final String TAG = ParameterValueAdapter.class.getName();
	
	List<ParameterValue> mItems; 
	
	public ParameterValueAdapter(Context context, List<ParameterValue> parameters) {
		super(context, new ArrayList<Parameter> (parameters));
		this.mItems = parameters;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Built first, so any prefill done by the base class is overwritten below when a value
		// exists.
		View v = super.getView(position, convertView, parent);
		ParameterValue myParam = mItems.get(position);
		Object value = myParam.getValue();
		EditText editText;
		CheckBox checkBox;
		
		//Según el tipo de dato escribimos el EditText adecuado.
		switch(myParam.getOWLDataType().getBuiltInDatatype()) {
			case RDFS_LITERAL: 
				// A literal's value is taken to be a String.
				editText = (EditText) v.findViewById(R.id.aParam_typeText);
				if (value != null) {
					String myValue = (String) value;
					editText.setText(myValue);
				}
				checkBox = (CheckBox) v.findViewById(R.id.aParam_mandatoryCheck);
				if (myParam.isMandatory()) { checkBox.setChecked(true); }
				else { checkBox.setChecked(false); }
				break;
				
			case XSD_DOUBLE: 
				// With no value, the number field keeps whatever the base class prefilled.
				if (value != null) {
					editText = (EditText) v.findViewById(R.id.aParam_typeNumber);
					// The double is shown whole, e.g. 2.7 as "2.7"; a whole number drops its ".0", so
					// 2500.0 appears as "2500".
					editText.setText(String.valueOf(((Double) value).doubleValue()).replaceAll("\\.0$", ""));
				}
				checkBox = (CheckBox) v.findViewById(R.id.aParam_mandatoryCheck);
				if (myParam.isMandatory()) { checkBox.setChecked(true); }
				else { checkBox.setChecked(false); }
				break;
				
			case XSD_BOOLEAN:
				Spinner mySpinner = (Spinner) v.findViewById(R.id.aParam_boolean);
				// Spinner positions follow the parameter_boolean array: true selects 1, false
				// selects 2, and a null or non-Boolean value selects 0.
				if (value != null && value instanceof Boolean) {
					if ((Boolean) value) {
						mySpinner.setSelection(1);
					} else {
						mySpinner.setSelection(2);
					}
				} else {
					mySpinner.setSelection(0);
				}
				checkBox = (CheckBox) v.findViewById(R.id.aParam_mandatoryCheck);
				if (myParam.isMandatory()) { checkBox.setChecked(true); }
				else { checkBox.setChecked(false); }
				break;
				
			default:
				// The row keeps only what the base class gave it, with no value or checkbox set.
				Log.e(TAG, "No debería entrar aquí, tipo de datos no reconocido");
				break;
		}
		
		return v;
	}

}
