/*
 * A list fragment that shows one image per row from a paged response, and can swap that list for a
 * like view that pages through one user's images. listSwitcher holds two children: the list at
 * index 0 and the like view at index 1. Opening a row fetches the user's images asynchronously
 * through the data access object, routed through the login aspect's around advice and its closure
 * class. The fetched list and the selected index are shared by paging, selection and
 * instance-state saving. Back presses and onStop close one like-view layer at a time before the
 * list shows again.
 */
package com.priverix.facereview.fragments.subfragments.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.R;
import com.priverix.facereview.data.DataAccessObject;
import com.priverix.facereview.data.FaceReviewCallback;
import com.priverix.facereview.data.LoginRequest;
import com.priverix.facereview.fragments.BackPressHandlingFragment;
import com.priverix.facereview.fragments.LikeViewDataSource;
import com.priverix.facereview.fragments.subfragments.BlockedUsersListFragment;
import com.priverix.facereview.fragments.subfragments.FavoriteImageListFragment;
import com.priverix.facereview.fragments.subfragments.FavoritedMeImageListFragment;
import com.priverix.facereview.fragments.subfragments.ILikedImageListFragment;
import com.priverix.facereview.fragments.subfragments.LikedMeImageListFragment;
import com.priverix.facereview.fragments.subfragments.MutualLikesFragment;
import com.priverix.facereview.fragments.subfragments.NewListFragment;
import com.priverix.facereview.fragments.subfragments.PagerSwipeEnabler;
import com.priverix.facereview.fragments.subfragments.VipListFragment;
import com.priverix.facereview.view.LikeView;
import com.priverix.facereview.view.SmartImageView;
import com.mashape.client.http.MashapeCallback;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.data.image.BaseNamedImageMetaData;
import hu.obteren.facereview.data.image.ImageDetailsList;
import hu.obteren.facereview.data.image.ImageListPagedResponse;
import hu.obteren.facereview.data.image.ImageMetaDataDetails;

import org.aspectj.runtime.internal.Conversions;

/**
 * Simple base list fragment that holds an image in each row. The image's details can be opened
 * by clicking a button. T and S should be the same for the fragment and it's adapter.
 */
public abstract class BaseTypedImageListFragment<T extends ImageListPagedResponse<S>,
       S extends BaseNamedImageMetaData>
        extends BaseEndlessImageListFragment<T, S>
        implements LikeViewDataSource, PagerSwipeEnabler, BackPressHandlingFragment {
    /**
     * Images of the user shown in the like view. It is null until a load completes, and after an
     * anonymous user is opened, so paging then does nothing.
     */
    protected ImageDetailsList loadedList = null;
    /**
     * Index into loadedList.images; nextImage and prevImage keep it in range by wrapping around.
     */
    private int selectedImage;
    /**
     * Non-null only while a load is pending; stopProgress dismisses and clears it, and
     * openPersonGallery reuses it instead of stacking a second dialog.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Read from the arguments in onCreate, so it is null before that call.
     */
    private ListType type;

    protected ListType getType() {
        return type;
    }

    /**
     * Descriptive name of the list and the fragment class that should be used to open it.
     */
    public static enum ListType {
        New("New", R.string.list_new, NewListFragment.class),
        Vip("VIP", R.string.list_vip, VipListFragment.class),
        Favorites("Favorites", R.string.list_favorites, FavoriteImageListFragment.class),
        FavoritedMe("Favorited me", R.string.list_favorited_me, FavoritedMeImageListFragment.class),
        BlockedUsers("Blocked users", R.string.list_blocked_users, BlockedUsersListFragment.class),
        LikedMe("Liked me", R.string.list_liked_me, LikedMeImageListFragment.class),
        ILiked("I liked", R.string.iLikedThemTitle, ILikedImageListFragment.class),
        MutualLikes("Mutual likes", R.string.mutualLikesTitle, MutualLikesFragment.class);

        private final String title;
        /**
         * A string resource id, resolved per locale by getLocalizedTitle, unlike the fixed English
         * title.
         */
        private final int titleKey;

        /**
         * The concrete fragment subclass that displays this kind of list.
         */
        public final Class<? extends BaseTypedImageListFragment<?, ?>> listFragmentClass;

        private ListType(String title, int titleKey,
                         Class<? extends BaseTypedImageListFragment<?, ?>> listFragmentClass) {
            this.title = title;
            this.titleKey = titleKey;
            this.listFragmentClass = listFragmentClass;
        }

        /**
         * @return The list's localized title in the current locale.
         */
        public String getLocalizedTitle(Context context) {
            return context.getString(this.titleKey);
        }
    }

    /**
     * Caches a row's child views. createNewCell stores it as the row's tag and updateCellData
     * reads it back, so recycled rows skip repeated findViewById lookups.
     */
    public static class ListViewHolder {
        public SmartImageView thumbView;
        public TextView nameText;
        public TextView countryText;
        public ImageView countryImage;
        public TextView viewPersonDetails;

        public SmartImageView userLikedImage;
        public RelativeLayout background;
        public ImageView viewNote;
        public TextView indicatorNew;

        /**
         * Instances are made through createViewHolder, which subclasses can override to return a
         * subclass.
         */
        protected ListViewHolder() {
        }
    }

    // constant keys for arguments and instance state saving
    private static final String LIST_TYPE_KEY = "LIST_TYPE_KEY";
    /**
     * Both keys are written only while the like view is showing, and they are read back together
     * in onCreateView.
     */
    private static final String STATE_USER_IMAGE_LIST = "STATE_USER_IMAGE_LIST";
    private static final String STATE_USER_IMAGE_LIST_SELECTED_INDEX =
            "STATE_USER_IMAGE_LIST_SELECTED_INDEX";

    private LikeView likeView = null;

    private static final String LOG_TAG = BaseTypedImageListFragment.class.getName();

    /**
     * Sets the list type that we want to use.
     */
    public void setListType(ListType type) {
        // Replaces the whole argument bundle with just the type's enum name. It must run before
        // onCreate, which converts the name back with valueOf and fails if the key is absent.
        Bundle args = new Bundle();
        args.putString(LIST_TYPE_KEY, type.name());
        this.setArguments(args);
    }

    @Override
    protected void refreshRequested(Intent intent) {
        // A refresh also closes the like-view menu, so it is not left open over changed data.
        super.refreshRequested(intent);
        // hide menu if it was showing
        if (likeView != null && likeView.isMenuVisible())
            likeView.showOrHideMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.type = ListType.valueOf(this.getArguments().getString(LIST_TYPE_KEY));
        this.setHasOptionsMenu(true);
        this.setMenuVisibility(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View listContents = super.onCreateView(inflater, container, savedInstanceState);

        // The like view goes in at index 1, after the list at index 0; every getDisplayedChild()
        // check in this class relies on that order.
        likeView = new LikeView(this, this);
        listSwitcher.addView(likeView, 1);

        // The like view is restored only if a list was saved; in that case the index defaults to
        // 0, and selectImage shows that image again without a new request.
        if (savedInstanceState != null) {
            Parcelable parcelable = savedInstanceState.getParcelable(STATE_USER_IMAGE_LIST);
            int selected = savedInstanceState.getInt(STATE_USER_IMAGE_LIST_SELECTED_INDEX, 0);
            if (parcelable != null) {
                loadedList = (ImageDetailsList) parcelable;
                selectedImage = selected;
                switchToLikeView();
                selectImage();
            }
        }

        return listContents;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves when the view was never created or the like view is showing, so a restored
        // fragment reopens the like view only if it was open.
        if (listSwitcher == null || listSwitcher.getDisplayedChild() == 1) { // if visible
            if (loadedList != null) {
                outState.putParcelable(STATE_USER_IMAGE_LIST, loadedList);
                outState.putInt(STATE_USER_IMAGE_LIST_SELECTED_INDEX, selectedImage);
            }
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // The dialog is dismissed so it does not outlive the activity's visible state; if the like
        // view is showing, one layer is closed as if back were pressed.
        stopProgress();

        if (listSwitcher != null && listSwitcher.getDisplayedChild() == 1) {
            navigateBack();
        }
        super.onStop();
    }

    private void stopProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Rows with an empty username are not opened on a row click. The details button in
        // updateCellData has no such check.
        if (!((BaseNamedImageMetaData)getListObject(position)).getUsername().equals("")) // does not work on hidden users
            openPersonGallery(position, false);
    }

    /**
     * Shows the like view at once, then either builds a placeholder for user id 0 or starts the
     * image request. When details is true, person details open after the images load.
     */
    public void openPersonGallery(final int position, final boolean details) {
        // pre-initialize view
        switchToLikeView();

        // refresh the options menu
        getSherlockActivity().supportInvalidateOptionsMenu();

        // anonymous user: show a placeholder image
        if (((BaseNamedImageMetaData)getListObject(position)).getUserId() == 0) {
            // No request is made for user id 0. The placeholder carries only the row's sex, and
            // loadedList is cleared so paging ignores it.
            loadedList = null;
            likeView.setImage(new ImageMetaDataDetails(
                    0,
                    0 ,
                    "",
                    null,
                    "",
                    0,
                    "",
                    0,
                    null,
                    0,
                    null,
                    false,
                    false,
                    false,
                    false,
                    null,
                    false,
                    false,
                    0,
                    0,
                    0,
                    "",
                    false ,
                    null ,
                    null ,
                    ((BaseNamedImageMetaData)getListObject(position)).getSex() ,
                    0));
        }
        else {
            // open progress dialog
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                // It cannot be cancelled, so it stays until requestCompleted, cleanup or
                // stopProgress from onStop removes it.
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getResources().getString(R.string.loadingImages));
                progressDialog.show();
            }

            DataAccessObject dao = ((FaceReviewApplication)getActivity().getApplication()).getDao();
            int userId = ((BaseNamedImageMetaData)getListObject(position)).getUserId();
            // requestCompleted hops to the UI thread before touching views, and it does nothing if
            // the fragment no longer has an activity.
            FaceReviewCallback callback = new FaceReviewCallback<ImageDetailsList>(this.getActivity()) {
                        @Override
                        public void requestCompleted(MashapeResponse<ImageDetailsList> response) {
                            FragmentActivity activity = BaseTypedImageListFragment.this.getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // keep the loaded list for instance state saving
                                        loadedList = response.getBody();

                                        stopProgress();

                                        // Every new load starts at the first image, whatever was
                                        // selected before.
                                        selectedImage = 0;
                                        selectImage();

                                        if (details)
                                            likeView.openPersonDetails();
                                    }
                                });
                            }
                        }

                        // On cleanup the dialog goes and the list is shown again, without changing
                        // the like view's gallery-opened flag.
                        @Override public void cleanup() {
                            stopProgress();

                            // revert view to list mode
                            listSwitcher.setDisplayedChild(0);
                        }
                    };
            // the request runs through the login aspect's around advice
            LoginRequest request = LoginRequest.aspectOf();
            // Layout read by the closure: 0 the fragment, 1 the data access object, 2 the boxed
            // user id, 3 the callback.
            Object[] closureState = {this, dao, Conversions.intObject(userId), callback};
            // The advice receives the data access object and callback along with the closure, and
            // the closure's run makes the actual request.
            request.ajc$around$com_priverix_facereview_data_LoginRequest$1$cb0d53d6(dao, callback,
                    new BaseTypedImageListFragment$AjcClosure1(closureState));
        }
    }

    private void switchToLikeView() {
        // The flag tells navigateBack that closing the gallery is the layer to undo once details
        // and menu are closed.
        likeView.setUserImagesGalleryOpened(true);

        // switch to custom view
        listSwitcher.setDisplayedChild(1);
    }

    @Override
    public void nextImage() {
        if (loadedList == null)
            return;
        // Example with 3 images: index 2 becomes 3, wraps to 0, and the first image shows. With a
        // single image, the index stays 0 and nothing is redrawn.
        ++selectedImage;

        if (selectedImage >= loadedList.images.length)
            selectedImage = 0;
        if (loadedList.images.length > 1)
            selectImage();
    }

    @Override
    public void prevImage() {
        if (loadedList == null)
            return;
        // Example with 3 images: index 0 becomes -1 and wraps to 2, the last image.
        --selectedImage;

        if (selectedImage < 0)
            selectedImage = loadedList.images.length - 1;
        if (loadedList.images.length > 1)
            selectImage();
    }

    @Override
    public void showMenu() {
        if (!likeView.isMenuVisible())
            likeView.showMenuAndHideOthers();
    }

    /**
     * Requires a non-null loadedList and an in-range index. The toast counts from 1, so index 0 of
     * 3 images reads as 1 and 3, and it is skipped for images whose id is 0.
     */
    private void selectImage() {
        listSwitcher.setDisplayedChild(1);

        likeView.setImage(loadedList.images[selectedImage]);

        // if the image is not a fake for a NOT owned user
        if (0 != loadedList.images[selectedImage].getImageId())
            Toast.makeText(getActivity(), getResources().getString(R.string.selectedImage,
                selectedImage+1, loadedList.images.length), Toast.LENGTH_SHORT).show();
    }

    /**
     * Whether the pager swipe gestures are enabled.
     */
    @Override
    public boolean pagerSwipeEnabled() {
        // Pager swipes are off whenever the like view is displayed.
        return listSwitcher.getDisplayedChild() == 0;
    }

    @Override
    public void updateCellData(final int position, S item, View row) {
        // The holder was attached by createNewCell.
        ListViewHolder holder = (ListViewHolder) row.getTag();

        // if no image available because this is an non-selectable user
        if (item.getImageId() == 0)
            holder.thumbView.setImageBySex(item.getSex());
        else
            holder.thumbView.setImageIdImmediately(item.getImageId(), false);

        // Users with an empty username show the localized anonymous label.
        if (!"".equals(item.getUsername()))
            holder.nameText.setText(item.getUsername());
        else
            holder.nameText.setText(getResources().getString(R.string.anonymous_user_name));

        holder.countryText.setText(item.getCountry().getName(this.getResources()));
        holder.countryImage.setImageDrawable(this.getResources().getDrawable(
                item.getCountry().getFlagId(this.getResources())));

        // The listener is set again on every bind, so a recycled row opens its current position,
        // with details.
        holder.viewPersonDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPersonGallery(position, true);
            }
        });
    }

    @Override
    public View createNewCell(ViewGroup parent) {
        // Not attached to the parent here; the list attaches the returned row itself.
        View row = getActivity().getLayoutInflater().inflate(R.layout.list_item, parent, false);
        ListViewHolder holder = createViewHolder();
        holder.thumbView = (SmartImageView) row.findViewById(R.id.thumbImageView);
        holder.nameText = (TextView) row.findViewById(R.id.nameText);
        holder.countryText = (TextView) row.findViewById(R.id.countryText);
        holder.countryImage = (ImageView) row.findViewById(R.id.countryFlag);
        holder.viewPersonDetails = (TextView) row.findViewById(R.id.viewPersonDetails);

        holder.userLikedImage = (SmartImageView) row.findViewById(R.id.userThumbImageView);
        holder.background = (RelativeLayout) row.findViewById(R.id.list_item_layout);
        holder.viewNote = (ImageView) row.findViewById(R.id.viewNote);
        holder.indicatorNew = (TextView) row.findViewById(R.id.indicatorNew);

        // hide user liked image by default
        holder.userLikedImage.setVisibility(View.GONE);
        // hide note by default
        holder.viewNote.setVisibility(View.GONE);
        // hide new by default
        holder.indicatorNew.setVisibility(View.GONE);

        row.setTag(holder);

        return row;
    }

    /**
     * Returns a view holder instance that can be used to display a list item.
     */
    protected ListViewHolder createViewHolder() {
        return new ListViewHolder();
    }

    /**
     * Closes exactly one layer per call, in this order: details, then menu, then the gallery. It
     * returns false when none is open.
     */
    private boolean navigateBack() {
        boolean backPressHandled = true;

        if (likeView.isDetailsVisible()) {
            likeView.showOrHideDetails();
        } else if (likeView.isMenuVisible()) {
            likeView.showOrHideMenu();
        } else if (likeView.isUserImagesGalleryOpened()) {
            likeView.setUserImagesGalleryOpened(false);
            // Returns to the list, as the reverse of switchToLikeView.
            listSwitcher.setDisplayedChild(0);

            // close details if they were still open in case they were in the like view
            if (likeView.isDetailsVisible()) {
                likeView.closeDetails();
            }

            // A refresh that was deferred while the like view showed runs once here, and the flag
            // is then cleared.
            if (refreshNeeded) {
                refreshList();
                refreshNeeded = false;
            }
        } else {
            backPressHandled = false; // further processing is needed
        }

        return backPressHandled;
    }

    @Override
    public boolean onBackPressed() {
        // Only acts while the like view is displayed; false lets the activity handle back itself.
        if (listSwitcher == null || listSwitcher.getDisplayedChild() != 1)
            return false;
        else
            return navigateBack();
    }

    public LikeView getLikeView() {
        return likeView;
    }

    /**
     * Called by the aspect closure; do not call directly.
     */
    static final Thread imageUserimages_aroundBody0(
            BaseTypedImageListFragment fragment, DataAccessObject dao, int userId,
            MashapeCallback callback) {
        // The actual request, run by the closure; the Thread returned by the data access object is
        // passed back through the advice.
        return dao.imageUserimages(userId, callback);
    }
}
