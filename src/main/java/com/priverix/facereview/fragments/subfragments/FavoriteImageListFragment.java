/*
 * Shows the user's favorite people, each with an optional note, and lets the user read and edit
 * that note. createNewCell builds rows with a ListFavViewHolder as their tag, and updateCellData
 * fills in the note, user id, background and click listeners for each position. An edit goes from
 * the note dialog to a TextInputDialog, then through LoginRequest's around advice with a
 * FavoriteSetNoteClosure, which calls callFavoriteSetNote and so the DataAccessObject. Refresh
 * broadcasts either reload the list at once when visible or set refreshNeeded for the next
 * onStart.
 */
package com.priverix.facereview.fragments.subfragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.R;
import com.priverix.facereview.data.DataAccessObject;
import com.priverix.facereview.data.LoginRequest;
import com.priverix.facereview.fragments.dialogs.TextInputDialog;
import com.priverix.facereview.fragments.subfragments.helpers.BaseTypedImageListFragment;
import com.priverix.facereview.view.SmartImageView;
import com.mashape.client.http.MashapeCallback;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.data.SimpleSuccessfulResponse;
import hu.obteren.facereview.data.image.ImageMetaDataFav;
import hu.obteren.facereview.data.image.ImageMetaDataPoints;

import org.aspectj.runtime.internal.Conversions;

public class FavoriteImageListFragment extends EmptySensitiveImageListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A reload requested while the fragment was hidden is done on the next start.
        if (refreshNeeded) {
            refreshList();
            refreshNeeded = false;
        }
    }

    @Override
    protected ViewGroup createEmptyListView(Bundle savedInstanceState) {
        //// Logged in empty list view
        ViewGroup view = (ViewGroup)getLayoutInflater(savedInstanceState).inflate(R.layout.empty_list_logged_in_view, innerLayout, false);
        // Hidden until the list view shows it as its empty view; the shared layout's upload button
        // is not used here.
        view.setVisibility(View.GONE);
        Button uploadPhotoButton = (Button) view.findViewById(R.id.emptyListNavigateBtn);
        uploadPhotoButton.setVisibility(View.GONE);
        TextView emptyListLoggedInText = (TextView) view.findViewById(R.id.emptyListLoggedInText);
        emptyListLoggedInText.setText(R.string.empty_fav_list_no_favorites);
        return view;
    }

    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    @Override
    public void updateCellData(final int position, final ImageMetaDataPoints item, View row) {
        // The base binding runs first, so anything set below replaces what it set on the same
        // views.
        super.updateCellData(position, item, row);
        
        final ListFavViewHolder holder = (ListFavViewHolder) row.getTag();
        // An empty username gets the grey background and no detail link; any other username
        // restores tab_background and the link, which matters because rows are reused across
        // entries.
        if ("".equals(((ImageMetaDataFav)item).getUsername())) {
            holder.background.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_item_grey_background));
            holder.viewPersonDetails.setVisibility(View.GONE);
        }
        else {
            holder.viewPersonDetails.setVisibility(View.VISIBLE);
            holder.viewPersonDetails.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openPersonGallery(position, true);
                }
            });
            holder.background.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_background));
        }
        
        // Note and user id are stored in the holder so the dialog listeners read the entry
        // currently shown in this row; a null or empty note hides the note icon.
        holder.favoriteNote = ((ImageMetaDataFav)item).getFavoriteNoteUpToDate(app);
        holder.userId = ((ImageMetaDataFav)item).getUserId();
        if (holder.favoriteNote == null || holder.favoriteNote.equals("")) {
            holder.viewNote.setVisibility(View.GONE);
        } else {
            holder.viewNote.setVisibility(View.VISIBLE);
        }
        // The thumbnail opens the person's gallery with false, the details link with true.
        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPersonGallery(position, false);
            }
        });
        holder.viewNote.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onClick(View v) {
                // The dialog message reads the note again at tap time instead of using the copy in
                // the holder.
                AlertDialog.Builder  alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle(getResources().getString(R.string.your_favorite_note));
                alertDialogBuilder
                .setMessage(((ImageMetaDataFav)item).getFavoriteNoteUpToDate(app))
                .setNegativeButton(getString(R.string.edit),new DialogInterface.OnClickListener(){
                    public void onClick(final DialogInterface dialog,int id) {
                        final TextInputDialog textDialog = new TextInputDialog();
                        // Copied into a final local because the nested listener and the closure
                        // outlive this call, while holder.userId changes if the row is rebound to
                        // another entry.
                        final int userId = holder.userId;
                        textDialog.setInputMode(TextInputDialog.TextInputType.INPUT_NAME);
                        textDialog.setSingleLine(false);
                        textDialog.setTitle(getResources().getString(R.string.your_favorite_note));
                        // Prefills the editor with the note captured when the row was bound.
                        textDialog.setDefaultValue(holder.favoriteNote);
                        textDialog.show(getActivity().getSupportFragmentManager(), "SetNoteDialog");
                        textDialog.setOkListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The application context supplies both the DAO and the store that
                                // setFavoriteNote writes to.
                                final FaceReviewApplication app = (FaceReviewApplication) getActivity().getApplicationContext();
                                final String newNote = textDialog.getValue();
                                MashapeCallback<SimpleSuccessfulResponse> callback = new MashapeCallback<SimpleSuccessfulResponse>() {
                                    
                                    // On success the new note is stored on the item itself; no
                                    // list reload is triggered here.
                                    @Override
                                    public void requestCompleted(MashapeResponse<SimpleSuccessfulResponse> response) {
                                        ((ImageMetaDataFav)item).setFavoriteNote(app, newNote);
                                    }
                                    
                                    @Override
                                    public void errorOccurred(Exception error) {
                                        // A failure is only logged under the tag NET, and the item
                                        // keeps its old note.
                                        Log.e("NET", error.getMessage(), error);
                                    }
                                };
                                // The closure state holds this OK listener, the DAO, the boxed
                                // user id, the note text and the callback; the advice receives dao
                                // and callback separately, and when it proceeds
                                // FavoriteSetNoteClosure.run takes those two from its arguments
                                // and the id and note from this state.
                                DataAccessObject dao = app.getDao();
                                // the note request runs through the login aspect's around advice
                                LoginRequest.aspectOf().ajc$around$com_priverix_facereview_data_LoginRequest$1$cb0d53d6(dao, callback, new FavoriteSetNoteClosure(new Object[]{this, dao, Conversions.intObject(userId), newNote, callback}));
                            }
                            
                        });
                    }                   
                })
                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    // Ok only closes the dialog.
                    public void onClick(DialogInterface dialog,int id) {
                        
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
        holder.viewPersonDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPersonGallery(position, true);
            }
        });
    }

    /**
     * Entry point used by FavoriteSetNoteClosure.run; it starts the note update through the DAO
     * and returns the Thread that dao.favoriteSetNote returns.
     */
    static Thread callFavoriteSetNote(DialogInterface.OnClickListener listener, final DataAccessObject dao, final int userId, final String newNote, final MashapeCallback<SimpleSuccessfulResponse> callback) {
        return dao.favoriteSetNote(userId, newNote, callback);
    }

    @SuppressLint("InflateParams")
    @Override
    public View createNewCell(ViewGroup parent) {
        // Only the liked-user image and the new-item badge are hidden here; the note icon's
        // visibility is decided per row in updateCellData, and note and description start empty.
        View row = getActivity().getLayoutInflater().inflate(R.layout.list_item, parent, false);
        ListFavViewHolder holder = createFavViewHolder();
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
        holder.indicatorNew.setVisibility(View.GONE);
        holder.favoriteNote = "";
        holder.description = "";
        row.setTag(holder);
        return row;
    }
    
    /**
     * Subclasses can override this to supply their own holder type.
     */
    protected ListFavViewHolder createFavViewHolder() {
        return new ListFavViewHolder();
    }

    /**
     * Extends the shared holder with the row's note and user id, which the note dialog reads.
     */
    protected static class ListFavViewHolder extends BaseTypedImageListFragment.ListViewHolder {
        String favoriteNote;
        int userId;
        String description;
    }
    
    @Override
    protected void refreshRequested(Intent intent) {
        super.refreshRequested(intent);
        // An online-image refresh only marks the list stale, so it reloads on the next onStart
        // even if it is visible now.
        if ("com.priverix.facereview.ACTION_REFRESH_ONLINE_IMAGES".equals(intent.getAction())) {
            refreshNeeded = true;
        }
        else if ("com.priverix.ACTION_REFRESH_FAVORITES".equals(intent.getAction()) 
                || "com.priverix.ACTION_REFRESH_FAVORITE_NOTE".equals(intent.getAction())
                || "com.priverix.ACTION_REFRESH_BLOCKED_USERS".equals(intent.getAction())) {
            // When visible, reload now and clear the flag; when hidden, leave the reload to
            // onStart.
            if (isVisible()) {
                refreshList();
                refreshNeeded = false;
            } else {
                refreshNeeded = true;
            }
        }
    }
    
    
}
