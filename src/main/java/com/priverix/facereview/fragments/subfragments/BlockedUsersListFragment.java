/*
 * Shows the list of blocked users inside the settings tab, reusing the login-aware empty views and
 * the row layout of its base class. Broadcasts arrive through refreshRequested, which reloads the
 * list at once when the fragment is visible or sets refreshNeeded so that onStart reloads it
 * later. createNewCell builds each row and caches its child views in a holder stored as the row
 * tag, and updateCellData rebinds that holder for each position. The not-logged-in link calls back
 * into the SettingsTab given through setParent, so setParent has to be called before that link is
 * tapped.
 */
package com.priverix.facereview.fragments.subfragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priverix.facereview.R;
import com.priverix.facereview.fragments.subfragments.helpers.BaseTypedImageListFragment;
import com.priverix.facereview.fragments.tabs.SettingsTab;
import com.priverix.facereview.view.SmartImageView;

import hu.obteren.facereview.data.image.ImageMetaDataFav;
import hu.obteren.facereview.data.image.ImageMetaDataPoints;

public class BlockedUsersListFragment extends EmptySensitiveImageListFragment {
    
    /**
     * Set only through setParent and read only when the not-logged-in link is tapped.
     */
    private SettingsTab parent;
    
    @Override
    public void onStart() {
        super.onStart();
        // Performs a reload that refreshRequested deferred while the fragment was hidden; clearing
        // the flag keeps the next start from reloading again.
        if (refreshNeeded) {
            refreshList();
            refreshNeeded = false;
        }
        
    }

    @Override
    protected ViewGroup createEmptyListView(Bundle savedInstanceState) {
        // Inflated detached (false) because prepareEmptyViews decides when to add it to
        // innerLayout; it starts GONE so it stays hidden until the list view shows it as its empty
        // view.
        ViewGroup view = (ViewGroup)getLayoutInflater(savedInstanceState).inflate(R.layout.empty_list_logged_in_view, innerLayout, false);
        view.setVisibility(View.GONE);
        Button uploadPhotoButton = (Button) view.findViewById(R.id.emptyListNavigateBtn);
        // The shared empty layout has a navigation button that this list does not use, so only the
        // blocked-user hint text remains visible.
        uploadPhotoButton.setVisibility(View.GONE);
        TextView emptyListLoggedInText = (TextView) view.findViewById(R.id.emptyListLoggedInText);
        emptyListLoggedInText.setText(R.string.block_user_info);
        return view;
    }
    
    @Override
    protected void createNotLoggedInEmptyView(Bundle savedInstanceState) {
        emptyViewNotLoggedIn = (ViewGroup) getLayoutInflater(savedInstanceState).inflate(
                R.layout.empty_list_not_logged_in_view, innerLayout, false);
        emptyViewNotLoggedIn.setVisibility(View.GONE);
        TextView navigateToSettings = (TextView) emptyViewNotLoggedIn
                .findViewById(R.id.emptyListNotLoggedInNavigateToSettings);
        navigateToSettings.setText(R.string.go_to_settings_to_login);
        navigateToSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the parent settings tab to its personal page; a NullPointerException
                // follows if setParent was never called.
                parent.jumpToPage("personal");
            }
        });
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void updateCellData(final int position, final ImageMetaDataPoints item, View row) {
        ListBlockedViewHolder holder = (ListBlockedViewHolder) row.getTag();
        // Items here are cast to ImageMetaDataFav; an empty username gives the row the grey
        // background.
        if ("".equals(((ImageMetaDataFav)item).getUsername())) {
            holder.background.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_item_grey_background));
        }
        
        // Listeners are attached on every bind because a recycled row can show a different
        // position; the thumbnail opens the gallery with false and the details link with true.
        holder.thumbView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openPersonGallery(position, false);
            }
        });
        holder.viewPersonDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPersonGallery(position, true);
            }
        });
        // The base binding runs after the background and listeners above, so it sees a row already
        // prepared by this method.
        super.updateCellData(position, item, row);
    }

    @Override
    public View createNewCell(ViewGroup parent) {
        // Each child view is looked up once here so updateCellData can reach it through the
        // holder; the liked-user image, note icon and new-item badge are hidden for blocked rows.
        View row = getActivity().getLayoutInflater().inflate(R.layout.list_item, parent, false);
        ListBlockedViewHolder holder = createBlockedViewHolder();
        holder.thumbView = (SmartImageView) row.findViewById(R.id.thumbImageView);
        holder.nameText = (TextView) row.findViewById(R.id.nameText);
        holder.countryText = (TextView) row.findViewById(R.id.countryText);
        holder.countryImage = (ImageView) row.findViewById(R.id.countryFlag);
        holder.viewPersonDetails = (TextView) row.findViewById(R.id.viewPersonDetails);
        holder.userLikedImage = (SmartImageView) row.findViewById(R.id.userThumbImageView);
        holder.background = (RelativeLayout)row.findViewById(R.id.list_item_layout);
        holder.viewNote = (ImageView)row.findViewById(R.id.viewNote);
        holder.indicatorNew = (TextView)row.findViewById(R.id.indicatorNew);
        holder.userLikedImage.setVisibility(View.GONE);
        holder.viewNote.setVisibility(View.GONE);
        holder.indicatorNew.setVisibility(View.GONE);
        row.setTag(holder);
        return row;
    }
    
    /**
     * Factory hook that subclasses can override to supply their own holder type; createNewCell
     * uses it for every new row.
     */
    protected ListBlockedViewHolder createBlockedViewHolder() {
        return new ListBlockedViewHolder();
    }

    /**
     * Adds no fields; its own type is what updateCellData expects when it casts the row tag.
     */
    protected static class ListBlockedViewHolder extends BaseTypedImageListFragment.ListViewHolder {
    }

    public void setParent(SettingsTab parent) {
        this.parent = parent;
    }
    
    @Override
    protected void refreshRequested(Intent intent) {
        // The base class first rebuilds its empty views on login or logout. Example: a
        // blocked-users broadcast while hidden sets refreshNeeded, and the next onStart reloads
        // the list and clears the flag.
        super.refreshRequested(intent);
        if ("com.priverix.ACTION_REFRESH_BLOCKED_USERS".equals(intent.getAction())) {
            refreshNeeded = true;
            if (isVisible()) {
                refreshList();
                refreshNeeded = false;
            }            
        }
        else if ("com.priverix.ACTION_LOGIN_LOGOUT".equals(intent.getAction())) {
            // After login or logout the empty views are rebuilt again before reloading, so the
            // list shows the hint matching the new login state; when hidden, the reload waits for
            // onStart.
            if (isVisible()) {
                prepareEmptyViews();
                refreshList();
            } else {
                refreshNeeded = true;
            }
        }
        else if ("com.priverix.ACTION_REFRESH_FAVORITES".equals(intent.getAction()) 
                || "com.priverix.ACTION_REFRESH_FAVORITE_NOTE".equals(intent.getAction())
                || "com.priverix.ACTION_REFRESH_BLOCKED_USERS".equals(intent.getAction())) {
            // Favorite and note changes reload now when visible, or on the next onStart otherwise.
            if (isVisible()) {
                refreshList();
                refreshNeeded = false;
            } else {
                refreshNeeded = true;
            }
        }
    }
    
}
