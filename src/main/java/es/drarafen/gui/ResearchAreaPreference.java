/*
 * A dialog preference for choosing a research area from the "KnowledgeArea" individuals that
 * Agent_OM's shared instance returns. The choices appear both as autocomplete suggestions and as a
 * tappable list beside the field with id "profile". onSetInitialValue loads the stored value into
 * mNewValue, which prefills the field when the dialog is bound. On OK, the field's text is
 * persisted. List taps and onProfileSelected calls from the research-area pager both copy a name
 * into the field.
 */
package es.drarafen.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.DialogPreference;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import es.drarafen.activities.R;
import es.drarafen.sherlock.agents.Agent_OM;

import java.util.Set;

import org.semanticweb.owlapi.model.OWLNamedIndividual;

public class ResearchAreaPreference extends DialogPreference implements ResearchAreaPageAdapter.ResearchAreaPagerListener {
	private AutoCompleteTextView mResearchAreaField;
	private String mNewValue;
	private String DEFAULT_VALUE = "User";
	private String[] mEntries;
	private String[] mEntryValues;
	private ListView mList;
	private ViewPager mPager;
	
	public ResearchAreaPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.dialog_researcharea);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);

		Drawable icon = context.getResources().getDrawable(R.drawable.tag_white);	
		this.setDialogIcon(icon);
	}

	@Override
	public void onBindDialogView (View view) { 			
		Set<OWLNamedIndividual> knowledgeAreas = Agent_OM.getInstance().getInstances("KnowledgeArea", false);
		
		this.mEntries = new String[knowledgeAreas.size()];
		this.mEntryValues = new String[knowledgeAreas.size()];
	
		// i advances mEntries and mEntryValues together, so index k in both refers to the same
		// individual in the set's iteration order: its label in mEntries and its IRI fragment in
		// mEntryValues.
		int i = 0;
		for (OWLNamedIndividual ind : knowledgeAreas) {
			this.mEntries[i] = Agent_OM.getInstance().getLabel(ind);
			this.mEntryValues[i++] = ind.getIRI().getFragment();
		}

		mList = (ListView) view.findViewById(R.id.list);
		this.mResearchAreaField = (AutoCompleteTextView) view.findViewById(R.id.profile);
		if (mNewValue != null)
			mResearchAreaField.setText(mNewValue);
	
		String[] categories = {"People, Transport"};
		String[] cat1 = {"Researcher", "User", "Flarlar", "Flarlarlar"};
		String[] cat2 = {"Taxi", "Car", "Bus", "TukTuk"};
		String[][] dividedEntries = {cat1, cat2};
		// Suggestions are matched against IRI fragments rather than labels, so what the user picks
		// and what gets stored are fragment names.
		ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_dropdown_item_1line, this.mEntryValues);

		mResearchAreaField.setAdapter(myAdapter);
		if (mNewValue != null)		
			mResearchAreaField.setText(mNewValue);
		
		ArrayAdapter<String> myAdapter2 = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_dropdown_item_1line, this.mEntryValues);
		mList.setAdapter(myAdapter2);
		mList.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos,
							long id) {
						// pos can index mEntryValues directly because the list's adapter wraps
						// that same array.
						mResearchAreaField.setText(mEntryValues[pos]);
						mResearchAreaField.dismissDropDown();
					}
				}
				);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			// Spaces become underscores, so "Machine Learning" is saved as "Machine_Learning".
			// Cancel leaves the stored value unchanged.
			persistString(this.mResearchAreaField.getText().toString().replace(" ", "_"));
		}
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			// Falls back to "User" when nothing has been persisted yet. The other branch stores
			// the XML default immediately.
			this.mNewValue = this.getPersistedString(DEFAULT_VALUE);
		} else {
			this.mNewValue = (String) defaultValue;
			this.persistString(this.mNewValue);
		}
	}

	@Override
	public void onProfileSelected(String name) {
		mResearchAreaField.setText(name);
		mResearchAreaField.dismissDropDown();
	}	
}
