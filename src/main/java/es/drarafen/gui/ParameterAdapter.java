/*
 * Builds one list row per Parameter and picks the row layout from the parameter's built-in OWL
 * datatype: a text row for literals, a number row for doubles and a spinner row for booleans. Some
 * rows are prefilled. The knowledge-area text comes from the default shared preferences, and
 * numbers come from the last value Agent_Alfred reports for that parameter. Every row then gets
 * the parameter's name as its label and an id derived from its position. A fresh row is inflated
 * on every call, and convertView is not reused.
 */
package es.drarafen.gui;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import es.drarafen.SherlockApp;
import es.drarafen.activities.R;
import es.drarafen.sherlock.agents.Agent_Alfred;
import es.drarafen.sherlock.agents.common.Parameter;

import java.util.List;

public class ParameterAdapter extends ArrayAdapter<Parameter>{
	
	private static final String TAG = ParameterAdapter.class.getName();
	
	protected Context mContext;
	
	/**
	 * The same list handed to the superclass, so positions here match the adapter's items.
	 */
	private final List<Parameter> mParamList;
	
	public ParameterAdapter(Context context, List<Parameter> objects) {
		super(context, R.layout.adapter_text_parameter, objects);
		mContext = context;
		mParamList = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View aParamView; // Vista por defecto asociada al layout xml.
		Parameter myParam = mParamList.get(position);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//Según el tipo de dato escribimos el EditText adecuado.
		switch(myParam.getOWLDataType().getBuiltInDatatype()) {
			case RDFS_LITERAL: 
				aParamView = inflater.inflate(R.layout.adapter_text_parameter, parent, false);
				/* Rellena el área de conocimiento con el valor guardado en las preferencias. */
				if(myParam.getOWLClassParameter().getIRI().getFragment().equalsIgnoreCase("knowledgearea")){
					RelativeLayout existingView = (RelativeLayout) aParamView;
					// The layout's second child is taken to be the EditText, so reordering the
					// layout would break this cast. An unset preference yields an empty field.
					EditText editTxt = (EditText) existingView.getChildAt(1);
					editTxt.setText(PreferenceManager.getDefaultSharedPreferences(SherlockApp.getAppContext())
							.getString("pref_knowledgeArea_key", ""));
				}
				break;
				
			case XSD_DOUBLE: 
				aParamView = inflater.inflate(R.layout.adapter_number_parameter, parent, false);
				/* Utiles para cargar valores anteriores del catalogo cuando se vuelve a este punto de la tarea. */
				Object value = Agent_Alfred.getInstance().getLastParameterValueUsed(myParam);
				// Null means no earlier value. Otherwise the value is taken to be a Double and
				// shown through String.valueOf, so 3 appears as "3.0".
				if (value != null) {
					RelativeLayout existingView = (RelativeLayout) aParamView;
					EditText editTxt = (EditText) existingView.getChildAt(1);
					editTxt.setText(String.valueOf(((Double) value).doubleValue()));
				}
				break;
				
			case XSD_BOOLEAN:
				aParamView = inflater.inflate(R.layout.adapter_boolean_parameter, parent, false);
				RelativeLayout existingView = (RelativeLayout) aParamView;
				Spinner spinnerBool = (Spinner) existingView.getChildAt(1);
				ArrayAdapter<CharSequence> adapterBool = ArrayAdapter.createFromResource(mContext, R.array.parameter_boolean, android.R.layout.simple_spinner_item);
				adapterBool.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// No selection is made here, so the spinner shows the array's first entry until a
				// subclass sets one.
				spinnerBool.setAdapter(adapterBool);
				break;
				
			default:
				aParamView = inflater.inflate(R.layout.adapter_text_parameter, parent, false);
				Log.e(TAG, "No debería entrar aquí, tipo de datos no reconocido");
				break;
		}
        
		// Every layout chosen above must contain aParam_text, or textView is null here.
		TextView textView = (TextView) aParamView.findViewById(R.id.aParam_text);
		// Ids are position plus 9000, so the row at position 3 gets id 9003.
		aParamView.setId(position + 9000);
		textView.setText(myParam.getName());

		return aParamView;
	}

}
