/*
 * Shows a placeholder for an empty messages or favourites list inside a MessagesListFragment, with
 * a button that makes the main activity select tab 1. initializeGUI runs in the constructor before
 * any text is given, so the label starts blank and callers fill it through setText afterwards.
 */
package com.priverix.facereview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priverix.facereview.MainActivity;
import com.priverix.facereview.R;
import com.priverix.facereview.fragments.tabs.MessagesListFragment;

public class EmptyMsgFavView extends LinearLayout {
	
	private TextView emptyListText;
	private Button navigateToLike;
	private MessagesListFragment parentFragment;
	
	private String textViewText;
	
	public EmptyMsgFavView(MessagesListFragment fragment) {
		super(fragment.getActivity());
		this.parentFragment = fragment;
		
		initializeGUI();
	}

	/**
	 * The text is kept in a field as well as shown, so that a later call to initializeGUI applies
	 * it again to the freshly inflated label.
	 */
	public void setText(String s) {
		this.textViewText = s;
		
		this.emptyListText.setText(this.textViewText);
	}
	
	public void initializeGUI() {
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) parentFragment.getActivity().getApplicationContext()
				.getSystemService(infService);
		li.inflate(R.layout.empty_msg_fav_list_view, this, true);
		
		this.emptyListText = (TextView) findViewById(R.id.emptyListText);
		this.emptyListText.setText(this.textViewText);
		
		this.navigateToLike = (Button) findViewById(R.id.navigateToLike);
		this.navigateToLike.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity mainActivity = (MainActivity) EmptyMsgFavView.this.parentFragment.getActivity();
				mainActivity.setSelectedTab(1);
			}
		});
    }	
}
