package es.drarafen.activities.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import es.drarafen.activities.R;

/**
 * A fragment representing a single tutorial page. The fragment shows an image
 * along with a text, both given as resource ids.
 */
public class TutorialSectionFragment extends Fragment {
    /**
     * The fragment arguments holding the image and text resource ids for this
     * fragment.
     */
    private static final String EXTRA_IMG = "img";
    private static final String EXTRA_TEXT= "text";

    private int mPicId;
    private int mTextId;
    
    /**
     * Returns a new instance of this fragment for the given image and text resources.
     */
    public static TutorialSectionFragment newInstance(int imgId, int textId) {
        TutorialSectionFragment f = new TutorialSectionFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_IMG, imgId);
        args.putInt(EXTRA_TEXT, textId);
        f.setArguments(args);
        return f;
    }

    public TutorialSectionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mPicId = getArguments().getInt(EXTRA_IMG);
        mTextId = getArguments().getInt(EXTRA_TEXT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tutorial_section, container, false);
        
        ImageView img = (ImageView) v.findViewById(R.id.pic);
        img.setImageResource(mPicId);
        
        TextView text = (TextView) v.findViewById(R.id.text);
        text.setText(mTextId);
        
        return v;
    }
}
