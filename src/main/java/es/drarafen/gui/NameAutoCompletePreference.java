/*
 * Offers a settings dialog for entering one name, stored as a string preference, with autocomplete
 * suggestions. onSetInitialValue loads the stored value, or persists the supplied default, into
 * mNewValue. onBindDialogView shows that value in the text field and builds suggestions from the
 * IRI fragment of each individual Agent_OM returns for "Profile". onDialogClosed persists the
 * field's text only when the dialog is confirmed.
 */
package es.drarafen.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import es.drarafen.activities.R;
import es.drarafen.sherlock.agents.Agent_OM;

import java.util.Set;

import org.semanticweb.owlapi.model.OWLNamedIndividual;

public class NameAutoCompletePreference extends DialogPreference {
    private AutoCompleteTextView mNameView;
    private String mNewValue; // Variable donde se escribira el nombre
    /**
     * Read only when restoring and nothing has been stored yet.
     */
    private String DEFAULT_VALUE = "Bruce Wayne"; // Predefinido para cuando no exista valor previo
    

    public NameAutoCompletePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setDialogLayoutResource(R.layout.dialog_name_autocomplete);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        Drawable icon = context.getResources().getDrawable(R.drawable.user_white);
        setDialogIcon(icon);
    }
    
    @Override
    public void onBindDialogView(View view) {
        // Looked up on each bind and kept in mNameView, which onDialogClosed reads, so closing
        // relies on this having run first.
        mNameView = (AutoCompleteTextView)view.findViewById(R.id.profile);
        
        if (mNewValue != null) { // Si hay valor escribo por defecto.
            mNameView.setText(mNewValue);
        }
        
        /* Construyo el AutoComplete */
        Set<OWLNamedIndividual> nameds = Agent_OM.getInstance().getInstances("Profile", false);
        
        // The array is sized to the set and filled in its iteration order, so an empty set gives
        // an adapter with no suggestions.
        String[] suggestions = new String[nameds.size()];
        int i = 0;
        for (OWLNamedIndividual named : nameds) {
        	suggestions[i++] = named.getIRI().getFragment();
        }
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, suggestions);
    	mNameView.setAdapter(adapter);
    }
    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Cancelling leaves the stored value as it was.
        if (positiveResult) {
            persistString("qwefwefewf");
            persistString(mNameView.getText().toString());
        }
    }
    
    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) { 
    	if (restorePersistedValue) { // Si es false se borrara el valor previo.
    		mNewValue = this.getPersistedString(DEFAULT_VALUE);
        } else {
        	// The framework's default is cast to String and persisted at once, so storage and
        	// mNewValue agree.
        	mNewValue = (String) defaultValue;
            persistString(mNewValue);
        }    
    }

}
