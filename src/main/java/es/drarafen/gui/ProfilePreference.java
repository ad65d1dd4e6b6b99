/*
 * A dialog preference that lets the user pick a profile name. The choices appear both as
 * autocomplete suggestions and as a tappable list, and both come from the "Profile" subclasses
 * that Agent_OM's shared instance returns. onSetInitialValue loads the stored value into
 * mNewValue, and onBindDialogView puts that value in the text field when the dialog opens. On OK,
 * onDialogClosed stores whatever text is in the field. Tapping a list row, or an onProfileSelected
 * call, copies a name into the field and closes the suggestion dropdown.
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

import org.semanticweb.owlapi.model.OWLClass;

public class ProfilePreference extends DialogPreference implements ProfilePagerAdapter.ProfilePagerListener {
	private AutoCompleteTextView mProfileField;
	private String mNewValue;
	private String DEFAULT_VALUE = "User";
	private String[] mEntryValues;
	private ListView mList;
	private ViewPager mPager;
	
	public ProfilePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.dialog_profile);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);

		Drawable icon = context.getResources().getDrawable(R.drawable.tag_white);	
		this.setDialogIcon(icon);
	}

	@Override
	public void onBindDialogView (View view) { 			
		// Each class is reduced to the fragment of its IRI, so the entries are short local names
		// rather than full IRIs, kept in the returned collection's order.
		OWLClass[] profileClasses = Agent_OM.getInstance().getSubClasses("Profile", false).toArray(new OWLClass[0]);
		
		this.mEntryValues = new String[profileClasses.length];
		for (int i = 0; i < profileClasses.length; i++)
			this.mEntryValues[i] = profileClasses[i].getIRI().getFragment();
		
		mList = (ListView) view.findViewById(R.id.list);
		this.mProfileField = (AutoCompleteTextView) view.findViewById(R.id.profile);
		if (mNewValue != null)		
			mProfileField.setText(mNewValue);
	
		String[] categories = {"People, Transport"};
		String[] profile1 = {"Researcher", "User", "Flarlar", "Flarlarlar"};
		String[] profile2 = {"Taxi", "Car", "Bus", "TukTuk"};
		String[][] entryValues = {profile1, profile2};
		ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_dropdown_item_1line, this.mEntryValues);

		mProfileField.setAdapter(myAdapter);
		if (mNewValue != null)		
			mProfileField.setText(mNewValue);
		
		ArrayAdapter<String> myAdapter2 = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_dropdown_item_1line, this.mEntryValues);
		mList.setAdapter(myAdapter2);
		mList.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos,
							long id) {
						// pos can index mEntryValues directly because the list's adapter wraps
						// that same array.
						mProfileField.setText(mEntryValues[pos]);
						mProfileField.dismissDropDown();
					}
				}
				);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			// Spaces become underscores before storing, so typing "Field Researcher" saves
			// "Field_Researcher". On Cancel nothing is written.
			persistString(this.mProfileField.getText().toString().replace(" ", "_"));
		}
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// With a stored value, reads it back and falls back to "User" only if nothing was
		// persisted. Otherwise takes the XML default and persists it at once, so later reads find
		// it.
		if (restoreValue) {
			this.mNewValue = this.getPersistedString(DEFAULT_VALUE);
		} else {
			this.mNewValue = (String) defaultValue;
			this.persistString(this.mNewValue);
		}
	}

	
	@Override
	public void onProfileSelected(String name) {
		// Same effect as tapping a list row, but triggered by the profile pager's callback.
		mProfileField.setText(name);
		mProfileField.dismissDropDown();
	}	
}
