/*
 * Shows the requests held by Agent_Alfred as a list, so the user can cancel, pause, resume,
 * highlight or edit each one. newInstance packs the highlighted names into the arguments and
 * onCreate reads them back. onCreateView inflates the layout and calls fillRequest, which builds a
 * UrmAdapter over the current list. The adapter reports each user action through the
 * UrmAdapterListener methods, which forward it to the host activity and, for cancel, pause and
 * resume, to Agent_Alfred. onAttach must run before any button or adapter callback, since they all
 * use mListener.
 */
package es.drarafen.activities.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import es.drarafen.activities.R;
import es.drarafen.gui.UrmAdapter;
import es.drarafen.sherlock.agents.Agent_Alfred;
import es.drarafen.sherlock.agents.Agent_URM;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CurrentRequestFragment extends DialogFragment
								implements	UrmAdapter.UrmAdapterListener{

	/* Logging constants */
	private static final String TAG = "CurrentRequestFragment";
	
	private static final String LISTENER_IS_FRAGMENT = "listenerIsFragment";
	private boolean mListenerIsFragment = false;
	
	private static final String HIGHLIGHTED_LIST = "hl_list";
	private List<String> mHighlightedList;
	
	/* Other stuff */
    private static final int REQUEST_CODE = 99;    

    private List<Agent_URM> mUrmList;
    private TextView emptyView;
    private ListView listView;
    
    /**
     * Only keys whose value is true go into the list; for example, {a=true, b=false} gives ["a"].
     * A null map, or one with no true value, sets no arguments, so mHighlightedList stays null.
     */
    public static CurrentRequestFragment newInstance(Map<String, Boolean> highlightMap){
    	CurrentRequestFragment f = new CurrentRequestFragment();
    	
    	if (highlightMap != null){
    		
    		ArrayList<String> hlList = new ArrayList<String>();
        	Set<String> keys = highlightMap.keySet();
        	Iterator<String> iter = keys.iterator();
        	while (iter.hasNext()){
        		String next = iter.next();
        		if (highlightMap.get(next))
        			hlList.add(next);
        	}
        	
        	if (hlList.size() > 0){
    	    	Bundle bundle = new Bundle();
    	    	bundle.putStringArrayList(HIGHLIGHTED_LIST, hlList);
    	    	f.setArguments(bundle);	
        	}
        	
    	}
    	return f;
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when newInstance found at least one highlighted key; otherwise both
        // fields keep their defaults of false and null.
        if (getArguments() != null){
        	mListenerIsFragment = getArguments().getBoolean(LISTENER_IS_FRAGMENT);
        	mHighlightedList = getArguments().getStringArrayList(HIGHLIGHTED_LIST);
        }
    }

 // Container Activity must implement this interface
    public interface CurrentRequestListener {
        public void onRequestCanceled(Agent_URM urm);
        public void onRequestPaused(Agent_URM urm, boolean pause);
        public void onRequestHighLighted(Agent_URM urm, boolean highlight);
        public void onEditRequest(Agent_URM urm);
        public void onCloseRequestFragment(CurrentRequestFragment fragment);
    }
    /**
     * Set in onAttach; the close button and every adapter callback call it without a null check.
     */
    private CurrentRequestListener mListener;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // CurrentRequestListener.
        mListener = (CurrentRequestListener)activity;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getDialog returns null when the fragment is embedded rather than shown as a dialog, so
		// the title bar is removed only in dialog mode, before the content is inflated.
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		
		View v = inflater.inflate(R.layout.fragment_current_request, container, false);
		listView = ((ListView) v.findViewById(R.id.list)); 
		emptyView = ((TextView)v.findViewById(R.id.empty));
	
		Button close = (Button)v.findViewById(R.id.close_button);
		// The layout may have no close button, so the listener is attached only when the button is
		// found.
		if (close != null){
			close.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					mListener.onCloseRequestFragment(CurrentRequestFragment.this);
				}
			
			});
		}		
		// Runs after listView and emptyView are looked up, because fillRequest uses both.
		fillRequest();
		
		return v;
	}
	
	private void fillRequest(){			
		// Reads the list from the agent again on each call, so after a cancel the view shows the
		// agent's current state; a null or empty list shows only the empty view.
		mUrmList = Agent_Alfred.getInstance().getUrms();
		if (mUrmList != null && mUrmList.size() > 0){
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);

			UrmAdapter adapter = 
					new UrmAdapter(getActivity(), mUrmList, this, mHighlightedList);
			listView.setAdapter(adapter);		
		}else{
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}		
	}



	@Override
	public void onCancel(Agent_URM urm) {
		Log.d(TAG, "onCancel()");
		// The agent closes the request before the host is told, and fillRequest then rebuilds the
		// list from the agent.
		Agent_Alfred.getInstance().closeURM(urm);
		mListener.onRequestCanceled(urm);
		fillRequest();
	}


	@Override
	public void onPause(Agent_URM urm) {
		mListener.onRequestPaused(urm, true);
		Agent_Alfred.getInstance().pauseURM(urm);
	}

	@Override
	public void onResume(Agent_URM urm) {
		// The same host callback serves both pause and resume, with the flag false here.
		mListener.onRequestPaused(urm, false);
		Agent_Alfred.getInstance().restartURM(urm);
	}

	@Override
	public void onHighLight(Agent_URM urm, boolean highlight) {
		mListener.onRequestHighLighted(urm, highlight);
	}

	@Override
	public void onEdit(Agent_URM urm) {
		mListener.onEditRequest(urm);
		// After the request is handed to the host for editing, the dialog is cancelled if one is
		// showing.
		if (getDialog() != null)
			getDialog().cancel();
	}
	
}
