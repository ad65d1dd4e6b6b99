/*
 * Shows Agent_URM objects as list rows with a service-coloured name, a service icon and controls
 * that report back through UrmAdapterListener: close, highlight, active/paused and edit. Each
 * row's look comes from the agent's service IRI via ServiceGraphicUtils. Its toggle states come
 * from the highlighted-name list and the agent's active flag. The adapter keeps no selection state
 * itself; the listener decides what each action does.
 */
package es.drarafen.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import es.drarafen.activities.R;
import es.drarafen.gui.services.ServiceGraphicUtils;
import es.drarafen.sherlock.agents.Agent_URM;

import java.util.List;

public class UrmAdapter extends ArrayAdapter<Agent_URM> {

	private static final String TAG = UrmAdapter.class.getName();

	/**
	 * Callbacks fired by the row controls. Each one receives the agent found at the row's position
	 * when the control is used.
	 */
	public interface UrmAdapterListener {
		public void onCancel (Agent_URM agent);
		public void onPause (Agent_URM agent);
		public void onHighLight (Agent_URM agent, boolean highlight);
		public void onResume (Agent_URM agent);
		public void onEdit (Agent_URM agent);

	}

	private Context mContext;
	private List<Agent_URM> mUrmList;
	private List<String> mHighlightedList;
	private LayoutInflater mInflater;
	private UrmAdapterListener mListener;

	/**
	 * highlightedList holds agent names, which are compared with getName(). It may be null, in
	 * which case no row starts highlighted.
	 */
	public UrmAdapter(Context context, List<Agent_URM> urmList, UrmAdapterListener listener, List<String> highlightedList) {
		super(context, R.layout.adapter_urm, urmList);
		this.mContext = context;
		this.mUrmList = urmList;
		this.mListener = listener;
		this.mHighlightedList = highlightedList;

		mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final Agent_URM myUrm = this.mUrmList.get(pos);
		// A new row view is inflated on every call and convertView is not reused, so listeners
		// bound for one position never stay attached to a row shown for another.
		View v = mInflater.inflate(R.layout.adapter_urm, parent, false);
		TextView textView = (TextView) v.findViewById(R.id.aUrm_text);
		textView.setTextColor(ServiceGraphicUtils.obtainColorFromType(
				this.mContext, myUrm.getServiceIRI()));
		ImageView image = (ImageView) v.findViewById(R.id.image);
		image.setImageDrawable(ServiceGraphicUtils.obtainDrawableFromType(
				this.mContext, myUrm.getServiceIRI()));

		String name;
		if (myUrm.getUserFriendlyName() != null) {
			// Keeps only the text after the last '#', so "ns#City Tour" shows as "City Tour". A
			// name without '#' is shown whole.
			String[] aux = myUrm.getUserFriendlyName().split("#");
			name = aux[aux.length - 1];
		} else
			name = myUrm.getName();

		textView.setText(name);

		//Close button		
		Button closeButton = (Button) v.findViewById (R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onCancel(mUrmList.get(pos));
			}
		});		

		ToggleButton highlightSwitch = (ToggleButton) v.findViewById(R.id.highlight_switch);
		// The checked state is set before the listener is attached, so restoring it does not fire
		// onHighLight.
		if (this.mHighlightedList != null && this.mHighlightedList.contains(myUrm.getName()))
			highlightSwitch.setChecked(true);
		else
			highlightSwitch.setChecked(false);


		highlightSwitch.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) 
							mListener.onHighLight(mUrmList.get(pos), true);
						else
							mListener.onHighLight(mUrmList.get(pos), false);
					}
				}
				);

		//Active switch
		ToggleButton activeSwitch = (ToggleButton) v.findViewById(R.id.active_switch);
		// Same order as the highlight toggle: the initial state from isActive() is applied before
		// the listener exists, so it calls neither onResume nor onPause.
		activeSwitch.setChecked(myUrm.isActive());
		activeSwitch.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) 
							mListener.onResume(mUrmList.get(pos));
						else
							mListener.onPause(mUrmList.get(pos));
					}
				}
				);

		//Edit button		
		Button edit = (Button) v.findViewById (R.id.edit_button);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onEdit(mUrmList.get(pos));
			}
		});

		return v;
	}

}
