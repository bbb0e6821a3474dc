/*
 * A list of images the user's photos were favorited on, built on EmptySensitiveImageListFragment.
 * createNewCell inflates each row and stores a ListFavViewHolder as the row tag, and
 * updateCellData fills that holder for each item, cast to ImageMetaDataFav. Rows with no username
 * are greyed out and lose the details link; other rows open the person's gallery. Refresh intents
 * either reload at once or, while the fragment is not visible, set refreshNeeded so that the next
 * onStart reloads. Clicking an item clears its new flag and broadcasts a page-title refresh.
 */
package com.priverix.facereview.fragments.subfragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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
import com.priverix.facereview.view.SmartImageView;

import hu.obteren.facereview.data.image.ImageMetaDataFav;
import hu.obteren.facereview.data.image.ImageMetaDataPoints;

public class FavoritedMeImageListFragment extends EmptySensitiveImageListFragment {


    /**
     * Runs a reload that refreshRequested put off while the fragment was hidden, then clears the
     * flag so later starts don't reload again.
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
     * Builds the placeholder for an empty list, hidden at first. It is inflated against
     * innerLayout with attachToRoot false, so it takes layout params from innerLayout but is not
     * added to it. The button calls MainActivity.jumpToPage with 4 and the upload_photos_page tag,
     * so the host activity must be a MainActivity.
     */
    @Override
    protected ViewGroup createEmptyListView(Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) getLayoutInflater(savedInstanceState).inflate(R.layout.empty_list_logged_in_view, innerLayout, false);
        view.setVisibility(View.GONE);

        TextView notLoggedInTextView = (TextView) view.findViewById(R.id.emptyListLoggedInText);
        notLoggedInTextView.setText(R.string.empty_fav_list_no_favorited_me);
        
        

        Button uploadPhotoBtn = (Button) view.findViewById(R.id.emptyListNavigateBtn);
        uploadPhotoBtn.setText(R.string.empty_fav_list_upload_photos);
        uploadPhotoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // launches the upload_photos page
                ((MainActivity) FavoritedMeImageListFragment.this.getActivity()).jumpToPage(4,
                        "upload_photos_page");
            }


        });
        return view;
    }

    /**
     * Runs after the superclass has bound the shared fields. The row tag must be the
     * ListFavViewHolder from createNewCell and the item must be an ImageMetaDataFav, or the casts
     * throw. Rows are recycled, so each branch sets the background and link visibility again
     * rather than relying on the earlier state.
     */
    @Override
    public void updateCellData(final int position, ImageMetaDataPoints item, View row) {
        super.updateCellData(position, item, row);
        // get/update holder
        ListFavViewHolder holder = (ListFavViewHolder) row.getTag();

        // "".equals is null-tolerant: a null username takes the else branch and gets a clickable
        // details link, while only an empty string greys the row.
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
                    FavoritedMeImageListFragment.this.openPersonGallery(position, true);
                }
                
            });
            holder.background.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.tab_background));
        }
        
        // The badge text is also cleared when hidden, so a recycled row can't carry stale text
        // into a later bind.
        if ( ((ImageMetaDataFav)item).isNew() ) {
            holder.indicatorNew.setText(R.string.new_list_item);
            holder.indicatorNew.setVisibility(View.VISIBLE);
        } else {
            holder.indicatorNew.setText("");
            holder.indicatorNew.setVisibility(View.GONE);
        }
    }
    /**
     * The new flag is cleared on the data object itself, so the badge stays hidden the next time
     * updateCellData binds this item. The local broadcast lets whatever receiver shows the page
     * title refresh it.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        ImageMetaDataFav data = (ImageMetaDataFav) l.getItemAtPosition(position);
        data.setNew(false);
        // refresh title
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(
                new Intent("com.priverix.ACTION_REFRESH_FAVORITED_ME_PAGE_TITLE"));
    }

    /**
     * Looks up every child view once and caches it in the holder, so updateCellData needs no
     * further findViewById calls. This list hides the liked-image thumbnail and the note icon. The
     * badge starts hidden until updateCellData shows it.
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

        
        holder.userLikedImage.setVisibility(View.GONE);
        holder.viewNote.setVisibility(View.GONE);
        holder.indicatorNew.setVisibility(View.GONE);
        row.setTag(holder);

        return row;
    }

    /**
     * Overridable factory, so a subclass can supply its own holder type.
     */
    protected ListFavViewHolder createFavViewHolder() {
        return new ListFavViewHolder();
    }

  
    /**
     * Both branches reach the same end state. When isVisible() is true the list reloads and the
     * flag ends false; otherwise the flag ends true and onStart reloads later. This list's own
     * refresh action and the favorite, favorite-note and blocked-user actions all follow this
     * rule.
     */
    @Override
    protected void refreshRequested(Intent intent) {
        super.refreshRequested(intent);
        if ("com.priverix.ACTION_REFRESH_FAVORITED_ME".equals(intent.getAction())) {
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
