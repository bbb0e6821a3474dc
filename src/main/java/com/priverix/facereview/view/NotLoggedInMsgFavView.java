/*
 * A panel shown inside a MessagesListFragment when the user is not logged in, inflated from
 * not_logged_in_msg_fav_view. Its button switches MainActivity to another page. The constructor
 * stores the fragment before calling initializeGUI, because that method reads it.
 */
package com.priverix.facereview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priverix.facereview.MainActivity;
import com.priverix.facereview.R;
import com.priverix.facereview.fragments.tabs.MessagesListFragment;

public class NotLoggedInMsgFavView extends LinearLayout {
	
    private MessagesListFragment parentFragment;

	public NotLoggedInMsgFavView(MessagesListFragment parent) {
        super(parent.getActivity());
        parentFragment = parent;
        initializeGUI();
    }
	
	/**
     * Initialize GUI components, look up references to view components.
     */
    public void initializeGUI() {
    	LayoutInflater inflater = (LayoutInflater)parentFragment.getActivity().getApplicationContext().
    			getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root adds the layout's children to this LinearLayout, which
        // lets the findViewById calls below find them; each further call inflates the layout
        // again.
        inflater.inflate(R.layout.not_logged_in_msg_fav_view, this);
        ImageView appImage = (ImageView)findViewById(R.id.appImage);
        Button navigateToSettings = (Button)findViewById(R.id.navigateToSettings);
        navigateToSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast requires the fragment to be hosted by a MainActivity.
				MainActivity ma = (MainActivity)NotLoggedInMsgFavView.this.parentFragment.getActivity();
				ma.jumpToPage(5, "personal");
			}
		});
    }

}
