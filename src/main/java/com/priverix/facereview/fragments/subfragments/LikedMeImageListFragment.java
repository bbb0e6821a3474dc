/*
 * A list of the user's images that other users liked, shown with a GuestUserVotesView above it as
 * the accessory view. createNewCell inflates rows with a ListFavViewHolder as the tag, and
 * updateCellData binds each ImageMetaDataFav item, including a thumbnail of the image that was
 * liked. queryImageList passes the superclass result through but first posts a UI-thread update
 * that picks the accessory's label from whether any items came back. Refresh intents reload at
 * once when the fragment is visible; otherwise they set refreshNeeded for onStart to handle.
 * Clicking an item clears its new flag, hides its badge and broadcasts a title refresh.
 */
package com.priverix.facereview.fragments.subfragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priverix.facereview.MainActivity;
import com.priverix.facereview.R;
import com.priverix.facereview.fragments.subfragments.helpers.BaseTypedImageListFragment;
import com.priverix.facereview.view.GuestUserVotesView;
import com.priverix.facereview.view.SmartImageView;

import hu.obteren.facereview.data.image.ImageMetaDataFav;
import hu.obteren.facereview.data.image.ImageMetaDataPoints;
import hu.obteren.facereview.data.image.ImagePointList;

public class LikedMeImageListFragment extends EmptySensitiveImageListFragment {

    /**
     * Created in onCreateAccessoryView; queryImageList later writes its registered-user-votes
     * label, so it must exist before the first query.
     */
    protected GuestUserVotesView guestVotesView;

    @Override
    protected View onCreateAccessoryView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        guestVotesView = new GuestUserVotesView(this.getActivity()); 
        return guestVotesView;
    }
    
    /**
     * Runs a reload deferred while the fragment was not visible, then clears the flag.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (refreshNeeded) {
            refreshList();
            refreshNeeded = false;
        }
    }
    
    /**
     * Besides clearing the item's new flag and broadcasting the title refresh, this hides the
     * badge on the clicked row view directly, so the change shows without rebinding the list. The
     * tag on v must be the holder from createNewCell.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        ImageMetaDataFav data = (ImageMetaDataFav) l.getItemAtPosition(position);
        data.setNew(false);
        // refresh title
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(
                new Intent("com.priverix.ACTION_REFRESH_LIKED_ME_PAGE_TITLE"));
        
        // directly do UI modification
        ListFavViewHolder holder = (ListFavViewHolder) v.getTag();
        holder.indicatorNew.setVisibility( View.GONE );
    }

    /**
     * Placeholder for an empty list, inflated against innerLayout without attaching and hidden at
     * first. The button calls MainActivity.jumpToPage with 4 and the upload_photos_page tag.
     */
    @Override
    protected ViewGroup createEmptyListView(Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) getLayoutInflater(savedInstanceState).inflate(R.layout.empty_list_logged_in_view, innerLayout, false);
        view.setVisibility(View.GONE);

        TextView notLoggedInTextView = (TextView) view.findViewById(R.id.emptyListLoggedInText);
        notLoggedInTextView.setText(R.string.empty_fav_list_no_likes);
        
        

        Button uploadPhotoBtn = (Button) view.findViewById(R.id.emptyListNavigateBtn);
        uploadPhotoBtn.setText(R.string.empty_fav_list_upload_photos);
        uploadPhotoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // launches the upload_photos page
                ((MainActivity) LikedMeImageListFragment.this.getActivity()).jumpToPage(4,
                        "upload_photos_page");
            }


        });
        return view;
    }
    
    /**
     * Requires the row tag to be a ListFavViewHolder and the item to be an ImageMetaDataFav. The
     * background and details-link visibility are set again on every bind because rows are
     * recycled. An empty username gives a grey row with a hidden link; a null one takes the else
     * branch.
     */
    @Override
    public void updateCellData(final int position, ImageMetaDataPoints item, View row) {
        super.updateCellData(position, item, row);
        // get/update holder
        ListFavViewHolder holder = (ListFavViewHolder) row.getTag();
        
        if ( "".equals(((ImageMetaDataFav)item).getUsername()) ) {
            // do not make this view clickable
            holder.background.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.list_item_grey_background));
            holder.viewPersonDetails.setVisibility(View.GONE);
        } else {
            holder.viewPersonDetails.setVisibility(View.VISIBLE);
            holder.viewPersonDetails.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LikedMeImageListFragment.this.openPersonGallery(position, true);
                }
                
            });
            holder.background.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.tab_background));
        }
        
        // setImageIdImmediately loads the liked image's thumbnail by id. A View keeps only one
        // click listener, so the listener set just after this replaces the one from the else
        // branch, and the details link opens the gallery on every row whose link is visible.
        holder.userLikedImage.setImageIdImmediately( ((ImageMetaDataFav)item).getLikedImageId() );
        holder.viewPersonDetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LikedMeImageListFragment.this.openPersonGallery(position, true);
            }
        });
        
        // Only the visibility changes here; the badge text comes from the row layout.
        if ( ((ImageMetaDataFav)item).isNew() ) {
            holder.indicatorNew.setVisibility( View.VISIBLE );
        } else {
            holder.indicatorNew.setVisibility( View.GONE );
        }
    }
    
    /**
     * The label can only be set on the UI thread, so the change is posted with runOnUiThread and
     * the count is captured in a final local. For example, 0 images gives the
     * no-registered-user-likes text and 3 images give the registered-user-likes text.
     * retVal.images must be non-null.
     */
    @Override
    protected ImagePointList queryImageList(int page) {
        ImagePointList retVal = super.queryImageList(page);
        final int count = retVal.images.length;
        this.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if( count == 0 ) { // no registered user likes
                    LikedMeImageListFragment.this.guestVotesView.getRegisteredUserVotes().setText( R.string.no_registered_user_likes );
                } else {
                    LikedMeImageListFragment.this.guestVotesView.getRegisteredUserVotes().setText( R.string.registered_user_likes );
                }
            }
            
        });
        
        return retVal;
    }

    /**
     * Same holder setup as in the favorited list, except that the liked-image thumbnail is visible
     * here. The note icon and the badge start hidden.
     */
    @Override
    public View createNewCell(ViewGroup parent) {

        View row = getActivity().getLayoutInflater().inflate(R.layout.list_item, parent, false);
        ListFavViewHolder holder = createFavViewHolder();
        holder.thumbView = (SmartImageView) row.findViewById(R.id.thumbImageView);
        holder.nameText = (TextView) row.findViewById(R.id.nameText);
        holder.countryText = (TextView) row.findViewById(R.id.countryText);
        holder.countryImage = (ImageView) row.findViewById(R.id.countryFlag);
        holder.viewPersonDetails = (TextView) row.findViewById(R.id.viewPersonDetails);
        holder.userLikedImage = (SmartImageView) row.findViewById(R.id.userThumbImageView);
        holder.background = (RelativeLayout) row.findViewById(R.id.list_item_layout);
        holder.viewNote = (ImageView) row.findViewById(R.id.viewNote);
        holder.indicatorNew = (TextView) row.findViewById(R.id.indicatorNew);

        
        holder.viewNote.setVisibility(View.GONE);
        holder.userLikedImage.setVisibility(View.VISIBLE);
        holder.indicatorNew.setVisibility(View.GONE);
        row.setTag(holder);

        return row;
    }

    protected ListFavViewHolder createFavViewHolder() {
        return new ListFavViewHolder();
    }

    /**
     * Both branches end the same way: when isVisible() is true the list reloads and the flag ends
     * false; otherwise the flag ends true and onStart reloads later.
     */
    @Override
    protected void refreshRequested(Intent intent) {
        super.refreshRequested(intent);
        if ("com.priverix.ACTION_REFRESH_LIKED_ME".equals(intent.getAction())) {
            refreshNeeded = true;
            if (isVisible()) {
                refreshList();
                refreshNeeded = false;
            }
        } else if ("com.priverix.ACTION_REFRESH_FAVORITES".equals(intent.getAction())
                || "com.priverix.ACTION_REFRESH_FAVORITE_NOTE".equals(intent.getAction())
                || "com.priverix.ACTION_REFRESH_BLOCKED_USERS".equals(intent.getAction())) {
            if (isVisible()) {
                refreshList();
                refreshNeeded = false;
            } else {
                refreshNeeded = true;
            }
        }
    }

    /**
     * Row holder for this list; it adds an int userId to the base holder.
     */
    protected static class ListFavViewHolder extends BaseTypedImageListFragment.ListViewHolder {
        int userId;
    }

}
