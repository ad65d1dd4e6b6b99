/*
 * Builds one list row per ServiceDescriptor: the service name, coloured and given an icon by the
 * kind ServiceGraphicUtils finds for its IRI, above its result count.
 */
package es.drarafen.gui.services;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row per running request: the name of its service, in the colour and with the icon of its
 * kind, and its number of results.
 */
public class ServicesAdapter extends ArrayAdapter<ServiceDescriptor> {

	private static final String TAG = ServicesAdapter.class.getName();

	private Context mContext;
	private LayoutInflater mInflater;

	public ServicesAdapter(Context context, List<ServiceDescriptor> services) {
		super(context, android.R.layout.simple_list_item_2, services);
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ServiceDescriptor sd = getItem(pos);
		// A recycled row is reused as it is, which works only because every text, colour and icon
		// is set again below, so nothing of an earlier row stays.
		View v = (convertView != null) ? convertView
				: mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);

		TextView name = (TextView) v.findViewById(android.R.id.text1);
		name.setText(sd.getServiceName());
		// A null service IRI, as for an agent that has no service yet, gets the last colour and
		// icon, those of other.
		name.setTextColor(ServiceGraphicUtils.obtainColorFromType(mContext, sd.getServiceType()));
		name.setCompoundDrawablesWithIntrinsicBounds(
				ServiceGraphicUtils.obtainDrawableFromType(mContext, sd.getServiceType()), null, null, null);

		TextView results = (TextView) v.findViewById(android.R.id.text2);
		results.setText(sd.getNumResults() + " results");

		return v;
	}
}
