/*
 * Drives a tab that shows a list of image metadata either one image at a time in a LikeView or as
 * a thumbnail grid, and a ViewSwitcher toggles between the two. Lists arrive asynchronously:
 * loadNewImages or loadUserImages hands a DAO request to the login aspect's around advice through
 * a closure. The request's callback stores the list with setImageList and then, on the UI thread,
 * calls processData, which shows the selected image and prefetches the next ones. currentList,
 * selectedImageIndex and the gallery flags are shared by the lifecycle methods, the swipe handlers
 * and these callbacks. Opening another user's gallery first saves the current list and index, so
 * that closeUserImagesGallery can restore them.
 */
package com.priverix.facereview.fragments.tabs;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.MainActivity;
import com.priverix.facereview.R;
import com.priverix.facereview.data.DataAccessObject;
import com.priverix.facereview.data.FaceReviewCallback;
import com.priverix.facereview.data.ImageDownloader;
import com.priverix.facereview.data.ImageType;
import com.priverix.facereview.data.LoginRequest;
import com.priverix.facereview.fragments.LikeViewDataSource;
import com.priverix.facereview.fragments.ThumbGridDataSource;
import com.priverix.facereview.view.LikeView;
import com.priverix.facereview.view.SmartImageView;
import com.mashape.client.http.MashapeCallback;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.data.image.ImageDetailsList;
import hu.obteren.facereview.data.image.ImageMetaDataDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.aspectj.runtime.internal.Conversions;

/**
 * likeView and myGridView are null before onCreateView and after onDestroyView, so code reached
 * from callbacks must allow for that.
 */
public class FlirtFragment extends SherlockFragment implements LikeViewDataSource, ThumbGridDataSource {

    /**
     * These are bundle keys. onCreate reads back the list and the selected index, while
     * onCreateView reads back the displayed child.
     */
    private static final String SAVED_INSTANCE_LABEL_SELECTED_VIEW = "SELECTED_VIEW";
    private static final String SAVED_INSTANCE_LABEL_CURRENT_LIST = "CURRENT_LIST";
    private static final String SAVED_INSTANCE_LABEL_SELECTED_IMAGE_INDEX = "SELECTED_IMAGE_INDEX";
    /**
     * These child positions in the switcher hold only because onCreateView adds likeView first and
     * the grid second.
     */
    private static final int RATEVIEW_INDEX = 0;
    private static final int GRIDVIEW_INDEX = 1;
    private LikeView likeView;
    private GridView myGrid;
    private View myGridView;
    private MyGridAdapter gridAdapter;
    private ProgressDialog progressDialog;
    private ViewSwitcher switcher;
    private Menu menu;
    private boolean userImagesGalleryOpened = false;
    private ImageDetailsList currentList = null;
    /**
     * Holds one flag per index of currentList. A flag is set once that image has been requested
     * for caching, so processData never requests it twice. setCurrentList replaces the array with
     * a fresh all-false one sized to the new list.
     */
    private boolean[] currentListImageCache = new boolean[0];
    /**
     * Holds the list shown before a user's gallery opened and is paired with savedImageIndex.
     * closeUserImagesGallery restores both, or loads a new list if this is still null.
     */
    private ImageDetailsList savedGridList = null;
    public int menuCount;
    /**
     * Gates backward swipes in prevImage. It is set true after each list load and on each
     * nextImage, and prevImage clears it when a normal-mode swipe lands on index 0.
     */
    private boolean canSwipeBack;
    private static final int RIGHT_SWIPE_PREFETCH_LENGTH_INITIAL = 1;
    private static final int RIGHT_SWIPE_PREFETCH_LENGTH_MAX = 5;
    private static final int RIGHT_SWIPE_PREFETCH_LENGTH_INCREMENT = 1;
    /**
     * The field is static, so its value is shared by every instance. Each processData call that
     * shows an image raises it by 1, up to 5, and loadNewImages resets it to 1. For example, after
     * three such calls since a reload the value is 4.
     */
    private static int RIGHT_SWIPE_PREFETCH_LENGTH = RIGHT_SWIPE_PREFETCH_LENGTH_INITIAL;
    /**
     * True from the start of loadNewImages until its callback stores the list. Meanwhile
     * currentList is null, and changeView skips processData.
     */
    boolean loadingList = false;
    private int savedImageIndex;
    /**
     * -1 means no image has been chosen yet; processData then shows index 0.
     */
    private int selectedImageIndex = -1;
    private BroadcastReceiver broadcastReceiver;
    /**
     * The tab to jump back to when a gallery is closed through back or the Grid item. -1 means
     * none, and onStop resets it.
     */
    private int openerTab = -1;
    /**
     * Set when a load finishes empty while likeView is null, so that onStart can show the empty
     * view once the view exists again.
     */
    private boolean showEmptyView = false;
    /**
     * While this is true, no menu items are built and nextImage and prevImage ignore swipes.
     */
    private boolean isEmptyGridVisible = false;
    /**
     * Set by refreshRequested, or by onStart when no list exists. onStart consumes it by calling
     * loadNewImages.
     */
    private boolean refreshNeeded = false;
    private static final String LOG_TAG = FlirtFragment.class.getName();

    @Override
    public boolean isLargerDataSetUsed() {
        // Compares the shorter side of the display in pixels with 320dp converted to pixels. At
        // density 2.0 the target is 640 px, so a 720x1280 display gives 720 > 640 and returns
        // true.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int max = Math.min(display.getWidth(), display.getHeight());
        float targetPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
        return max > targetPixels;
    }

    /**
     * Every list change goes through here, so the prefetch flags are reset and their length always
     * matches the list. A null list gives an empty flag array.
     */
    private void setCurrentList(ImageDetailsList newCurrentList) {
        currentList = newCurrentList;
        if (newCurrentList == null) {
            currentListImageCache = new boolean[0];
        } else {
            currentListImageCache = new boolean[currentList.images.length];
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is restored here, before onCreateView runs, because onCreateView uses
        // currentList to decide whether to restore the displayed view.
        if (savedInstanceState != null) {
            setCurrentList((ImageDetailsList) savedInstanceState.getParcelable(SAVED_INSTANCE_LABEL_CURRENT_LIST));
            selectedImageIndex = savedInstanceState.getInt(SAVED_INSTANCE_LABEL_SELECTED_IMAGE_INDEX);
        }
        // One receiver handles all five actions registered below. refreshRequested sets
        // refreshNeeded for the first four only, and the flag takes effect at the next onStart.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshRequested(intent);
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("com.priverix.facereview.ACTION_REFRESH_PREFERENCES"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("com.priverix.facereview.ACTION_REFRESH_ONLINE_IMAGES"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("com.priverix.ACTION_REFRESH_FAVORITES"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("com.priverix.ACTION_REFRESH_FAVORITE_NOTE"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("com.priverix.ACTION_REFRESH_BLOCKED_USERS"));
        menuCount = 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering the single receiver removes all five filters that onCreate registered.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.switcher_view, container, false);
        switcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
        likeView = new LikeView(this);
        likeView.setParentFragment(this);
        // likeView goes in at position 0 so that RATEVIEW_INDEX refers to it.
        switcher.addView(likeView, RATEVIEW_INDEX);
        myGridView = inflater.inflate(R.layout.grid_view, container, false);
        myGrid = (GridView) myGridView.findViewById(R.id.thumbGridView);
        gridAdapter = new MyGridAdapter(getActivity());
        myGrid.setAdapter(gridAdapter);
        switcher.addView(myGridView, GRIDVIEW_INDEX);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            // On recreation, the saved child is restored only when a non-empty list survived;
            // otherwise the switcher keeps its default child.
            if (currentList == null || currentList.images.length <= 0)
                return view;
            switcher.setDisplayedChild(savedInstanceState.getInt(SAVED_INSTANCE_LABEL_SELECTED_VIEW));
            if (likeView != null) {
                if (likeView.isGridEmpty()) {
                    likeView.dismissEmptyGridview();
                    likeView.setGridEmpty(false);
                }
            }
            // In the single-image view the restored index is shown again. selectImage goes through
            // changeView, which also rebuilds the menu.
            if (switcher.getDisplayedChild() == RATEVIEW_INDEX) {
                selectImage(selectedImageIndex);
            }
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Everything except the final details check is skipped while a user's gallery is open, so
        // the normal list is neither reprocessed nor reloaded then.
        if (!isUserImagesGalleryOpened()) {
            setHasOptionsMenu(true);
            if (currentList != null) {
                processData();
            } else {
                refreshNeeded = true;
            }
            // A menu left open when the tab stopped is closed on return.
            if (likeView.isMenuVisible()) {
                likeView.showOrHideMenu();
            }
            // Shows the empty view that a load callback could not show because likeView was null
            // at the time. The menu is then rebuilt, so its items disappear.
            if (showEmptyView) {
                likeView.showEmptyGridView();
                likeView.setGridEmpty(true);
                showEmptyView = false;
                isEmptyGridVisible = true;
                getActivity().supportInvalidateOptionsMenu();
            }
            // Set by a refresh broadcast or by a missing list; the flag is cleared before loading
            // so a second onStart does not reload again. A gallery that the tab-change intent is
            // about to open counts as open: the reload waits for a later onStart.
            Intent tabChange = ((MainActivity) getActivity()).getTabChangeIntent();
            // This test is separate from the null-list check above, so a list restored by
            // processData can still be replaced by a reload that a broadcast requested.
            if (refreshNeeded && (tabChange == null || !tabChange.getAction().startsWith("com.findflirt.open_user_photo_gallery"))) {
                refreshNeeded = false;
                loadNewImages();
            }
        }
        // While person details are open, the menu, message and gallery buttons stay hidden,
        // including when a gallery is open.
        if (likeView.isDetailsVisible()) {
            likeView.hideMenuButton();
            likeView.hideMessageAndPhotoGalleryButtons();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a gallery request waiting in the activity's tab-change intent
        // is handled whenever this tab comes to the front until that intent is cleared.
        handleTabChangeIntent();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the tab forgets the opener and closes an open gallery, which restores the saved
        // list.
        openerTab = -1;
        if (userImagesGalleryOpened) {
            closeUserImagesGallery();
            MainActivity main = (MainActivity) getActivity();
            // The tab-change intent is cleared unless its action is open_conversation; an intent
            // with that action is kept.
            if (main.getTabChangeIntent() != null && !main.getTabChangeIntent().getAction().equals("com.findflirt.open_conversation"))
                main.clearTabChangeIntent();
        }
    }

    /**
     * Both gallery actions are handled the same way: flag the LikeView, start loading the user's
     * images and remember the opener tab. The photo_gallery_details extra is read later, in the
     * loadUserImages callback.
     */
    public void handleTabChangeIntent() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity.getTabChangeIntent() != null) {
            if ("com.findflirt.open_user_photo_gallery".equals(mainActivity.getTabChangeIntent().getAction())) {
                likeView.setUserImagesGalleryOpened(true);
                loadUserImages(mainActivity.getTabChangeIntent().getExtras().getInt("photo_gallery_userid"), mainActivity.getTabChangeIntent().getExtras().getString("photo_gallery_username"));
                openerTab = mainActivity.getTabChangeIntent().getExtras().getInt("opener");
            } else if ("com.findflirt.open_user_photo_gallery_with_details".equals(mainActivity.getTabChangeIntent().getAction())) {
                likeView.setUserImagesGalleryOpened(true);
                loadUserImages(mainActivity.getTabChangeIntent().getExtras().getInt("photo_gallery_userid"), mainActivity.getTabChangeIntent().getExtras().getString("photo_gallery_username"));
                openerTab = mainActivity.getTabChangeIntent().getExtras().getInt("opener");
            }
        }
    }

    @Override
    public void onDestroyView() {
        // likeView and myGridView are set to null, so callbacks that arrive later can see that the
        // view is gone. The empty-view branch in loadNewImages relies on this.
        switcher.removeAllViews();
        likeView = null;
        myGridView = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SAVED_INSTANCE_LABEL_CURRENT_LIST, currentList);
        outState.putInt(SAVED_INSTANCE_LABEL_SELECTED_VIEW, switcher.getDisplayedChild());
        outState.putInt(SAVED_INSTANCE_LABEL_SELECTED_IMAGE_INDEX, selectedImageIndex);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
        // The menu is rebuilt from scratch on each invalidation. The single-image view gets the
        // Grid item and the grid gets Refresh; nothing is added while a gallery is open or the
        // empty view is showing.
        menu.clear();
        String label;
        int icon;
        if (!userImagesGalleryOpened && !likeView.isUserImagesGalleryOpened() && !isEmptyGridVisible) {
            if (switcher.getCurrentView() == likeView) {
                label = "Grid";
                icon = R.drawable.button_grid;
                menu.add(label).setIcon(icon)
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem arg0) {
                                // The listener reads the fields when it is clicked, and by then
                                // they may differ from when the menu was built.
                                if (likeView.isDetailsVisible()) {
                                    likeView.closeDetails();
                                }
                                if (userImagesGalleryOpened) {
                                    closeUserImagesGallery();
                                    likeView.closePhotoGallery();
                                    if (openerTab != -1) {
                                        MainActivity mainActivity = (MainActivity) getActivity();
                                        mainActivity.jumpToTab(openerTab, null);
                                        openerTab = -1;
                                    }
                                } else {
                                    changeView(GRIDVIEW_INDEX);
                                }
                                return true;
                            }
                        })
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            } else if (switcher.getCurrentView() == myGridView) {
                menu.add("Refresh").setIcon(android.R.drawable.ic_menu_rotate)
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem arg0) {
                                // Refresh always refetches from the server and replaces the list,
                                // resetting the selection to 0 when the new list arrives.
                                loadNewImages();
                                return true;
                            }
                        })
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
        }
    }

    /**
     * Only sets a flag; the loading happens in onStart. Several broadcasts before the next onStart
     * therefore lead to a single reload.
     */
    protected void refreshRequested(Intent intent) {
        if ("com.priverix.facereview.ACTION_REFRESH_PREFERENCES".equals(intent.getAction())
                || "com.priverix.facereview.ACTION_REFRESH_ONLINE_IMAGES".equals(intent.getAction())
                || "com.priverix.ACTION_REFRESH_FAVORITES".equals(intent.getAction())
                || "com.priverix.ACTION_REFRESH_FAVORITE_NOTE".equals(intent.getAction())) {
            refreshNeeded = true;
        }
    }

    /**
     * Derives orientation from the display's pixel size, not from the configuration. Equal sides
     * give ORIENTATION_SQUARE, width < height gives portrait, and anything else gives landscape.
     */
    public int getScreenOrientation() {
        Display getOrient = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int orientation;
        if (getOrient.getWidth() == getOrient.getHeight()) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else {
            if (getOrient.getWidth() < getOrient.getHeight()) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }

    /**
     * Requires a non-null currentList unless the target child is already shown. An empty list
     * shows the empty view instead of switching. In every case processData runs unless a load is
     * in progress, and the menu is invalidated so that its item matches the new child.
     */
    private void changeView(int targetViewIndex) {
        switch (targetViewIndex) {
            case RATEVIEW_INDEX:
                if (switcher.getCurrentView() == likeView) {
                    break;
                }
                if (currentList.images.length > 0) {
                    likeView.dismissEmptyGridview();
                    likeView.setGridEmpty(false);
                    switcher.setDisplayedChild(targetViewIndex);
                } else {
                    likeView.showEmptyGridView();
                    likeView.setGridEmpty(true);
                }
                break;
            case GRIDVIEW_INDEX:
                if (switcher.getCurrentView() == myGridView) {
                    break;
                }
                if (currentList.images.length > 0) {
                    likeView.dismissEmptyGridview();
                    likeView.setGridEmpty(false);
                    switcher.setDisplayedChild(targetViewIndex);
                } else {
                    likeView.showEmptyGridView();
                    likeView.setGridEmpty(true);
                }
                break;
            default:
                throw new IllegalArgumentException("No such view!");
        }
        if (!loadingList) {
            processData();
        }
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Calls imageUserImages web service to fetch another users´s images.
     */
    public void loadUserImages(int userId, String userName) {
        // Set before the request is made, so onStop, onCreateOptionsMenu and the callback already
        // treat the gallery as open.
        userImagesGalleryOpened = true;
        // The current index and a copy of the current list are kept so that closeUserImagesGallery
        // can return to them. When there is no current list, savedGridList keeps whatever value it
        // already had.
        savedImageIndex = selectedImageIndex;
        if (currentList != null) {
            savedGridList = new ImageDetailsList(currentList.images);
        }
        final DataAccessObject dao = ((FaceReviewApplication) getActivity().getApplication()).getDao();
        final FaceReviewCallback callback = new FaceReviewCallback<ImageDetailsList>(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }) {
            @Override
            public void requestCompleted(MashapeResponse<ImageDetailsList> response) {
                // The two branches split on whether the first image's ID is 0, and both store the
                // list and select index 0 on the UI thread. The first branch needs a non-empty
                // body and always clears the tab-change intent once the gallery shows. The second
                // clears that intent only when details open, and it shows the empty view for an
                // empty list.
                if (response.getBody().images.length > 0 && response.getBody().images[0].getImageId() == 0) {
                    setImageList(response.getBody());
                    canSwipeBack = true;
                    loadingList = false;
                    // The fragment may have been detached while the request ran. In that case the
                    // list is stored, but nothing is shown.
                    if (getActivity() != null) {
                        if (currentList != null && currentList.images.length > 0) {
                            isEmptyGridVisible = false;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    likeView.dismissEmptyGridview();
                                    likeView.setGridEmpty(false);
                                    selectedImageIndex = 0;
                                    processData();
                                    dismissLoading();
                                    if (userImagesGalleryOpened) {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.like_gallery_opened, userName), Toast.LENGTH_SHORT).show();
                                        Toast.makeText(getActivity(), getResources().getString(R.string.selectedImage, (selectedImageIndex + 1), currentList.images.length), Toast.LENGTH_SHORT).show();
                                        MainActivity main = (MainActivity) getActivity();
                                        if (main.getTabChangeIntent() != null) {
                                            // This extra decides whether the person details open
                                            // as soon as the gallery has loaded.
                                            if (main.getTabChangeIntent().getExtras().getBoolean("photo_gallery_details")) {
                                                likeView.openPersonDetails();
                                            }
                                        }
                                        main.clearTabChangeIntent();

                                    }
                                }
                            });
                        }
                    }
                } else {
                    setImageList(response.getBody());
                    canSwipeBack = true;
                    loadingList = false;
                    if (getActivity() != null) {
                        if (currentList != null && currentList.images.length > 0) {
                            isEmptyGridVisible = false;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    likeView.dismissEmptyGridview();
                                    likeView.setGridEmpty(false);
                                    selectedImageIndex = 0;
                                    processData();
                                    dismissLoading();
                                    if (userImagesGalleryOpened) {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.like_gallery_opened, userName), Toast.LENGTH_SHORT).show();
                                        Toast.makeText(getActivity(), getResources().getString(R.string.selectedImage, (selectedImageIndex + 1), currentList.images.length), Toast.LENGTH_SHORT).show();
                                        MainActivity main = (MainActivity) getActivity();
                                        if (main.getTabChangeIntent() != null) {
                                            if (main.getTabChangeIntent().getExtras().getBoolean("photo_gallery_details")) {
                                                likeView.openPersonDetails();
                                                main.clearTabChangeIntent();
                                            }
                                        }
                                    }

                                }
                            });
                        } else {
                            // The dialog is dismissed before the empty view is posted; both steps
                            // run on the UI thread.
                            dismissLoading();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    likeView.showEmptyGridView();
                                    likeView.setGridEmpty(true);
                                    isEmptyGridVisible = true;
                                }
                            });
                        }
                    }
                }
            }
        };
        // The login aspect's around advice receives the DAO, the callback and the closure. The
        // state array must keep this order, because FetchUserImagesClosure reads the fragment from
        // slot 0 and the user ID from slot 2.
        LoginRequest.aspectOf().ajc$around$com_priverix_facereview_data_LoginRequest$1$cb0d53d6(dao, callback,
                new FetchUserImagesClosure(new Object[]{this, dao, Conversions.intObject(userId), callback}));
        // Rebuilds the menu immediately, so the Grid and Refresh items disappear while the gallery
        // is open.
        getActivity().supportInvalidateOptionsMenu();
    }

    // Invoked through the login aspect's around advice.
    static final Thread fetchUserImages(FlirtFragment fragment, DataAccessObject dao, int userId, MashapeCallback callback) {
        // Returns the thread that the DAO runs the user-images request on.
        return dao.imageUserimages(userId, callback);
    }

    /**
     * Calls the bestgrid, newgrid or grid web service, depending on the last seen users
     * and on whether this is the first download of the session.
     */
    private void loadNewImages() {
        // Resets the prefetch window and clears the list first. While loading, changeView then
        // skips processData, and the adapter reports 0 items whenever it is next queried.
        RIGHT_SWIPE_PREFETCH_LENGTH = RIGHT_SWIPE_PREFETCH_LENGTH_INITIAL;
        loadingList = true;
        setCurrentList(null);
        showLoading();
        // The application is captured now because the callback may run after getActivity() has
        // started returning null.
        final FaceReviewApplication callbackApp = (FaceReviewApplication) getActivity().getApplication();
        final MashapeCallback<ImageDetailsList> callback = new FaceReviewCallback<ImageDetailsList>(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }) {
            @SuppressLint("UseSparseArrays")
            @Override
            public void requestCompleted(MashapeResponse<ImageDetailsList> response) {

//   Reordering of fetched images is done here:

                // fetch a copy of the last seen user IDs (the priority list):
                final ArrayList<Integer> lastSeenUserIDsReadCopy = new ArrayList<Integer>(callbackApp.getLocalUser().getLastSeenUserIDs());
                // fetched JSON list of ALL images:
                final ImageMetaDataDetails[] images = response.getBody().images;

                // do the sorting into buckets:  bucketId = index in PriorityList + 1.
                // Id 0 is the DUMMY bucket containing those users who aren't in PriorityList.
                // Each bucket gets ALL the images of that user:
                final Map<Integer, List<ImageMetaDataDetails>> pointMap = new HashMap<Integer, List<ImageMetaDataDetails>>();
                // poll the lowest index each time from TreeSet<Integer> to acquire buckets in order
                final TreeSet<Integer> points = new TreeSet<Integer>();
                // Example: a last-seen list of [7, 3] and images by users 5, 3, 7, 3 give points
                // 0, 2, 1, 2. The buckets are 0:[5], 1:[7] and 2:[3, 3], so the result order is 5,
                // 7, 3, 3. Users missing from the last-seen list come first, and each bucket keeps
                // the fetched order.
                for (final ImageMetaDataDetails image : images) {
                    int point;
                    if (lastSeenUserIDsReadCopy.contains(image.getUserId())) {
                        // indexOf returns the first occurrence, so a user ID listed twice uses its
                        // earliest position.
                        point = lastSeenUserIDsReadCopy.indexOf(image.getUserId()) + 1;
                    } else {
                        point = 0;
                    }
                    List<ImageMetaDataDetails> bucket = pointMap.get(point);
                    if(bucket == null) {
                        bucket = new ArrayList<ImageMetaDataDetails>();
                        pointMap.put(point, bucket);
                        points.add(point);
                    }
                    bucket.add(image);
                }
                // copy the images back into a "flat" array ready to be shown:
                final List<ImageMetaDataDetails> orderedList = new ArrayList<ImageMetaDataDetails>();
                // pollFirst empties the set in ascending point order and returns null once nothing
                // remains, which ends the loop.
                for (Integer pointGroup = points.pollFirst(); pointGroup != null; pointGroup = points.pollFirst()) {
                    List<ImageMetaDataDetails> list = pointMap.get(pointGroup);
                    orderedList.addAll(list);
                }
                final ImageMetaDataDetails[] orderedArray = new ImageMetaDataDetails[orderedList.size()];
                final ImageDetailsList orderedImageDetailsList = new ImageDetailsList(orderedList.toArray(orderedArray));
// Reordering end.

                setImageList(orderedImageDetailsList);
                canSwipeBack = true;
                loadingList = false;
                // With a non-empty list the first image is shown and the dialog is dismissed. An
                // empty list shows the empty view instead, or defers it through showEmptyView when
                // the view no longer exists.
                if (getActivity() != null) {
                    if (currentList != null && currentList.images.length > 0) {
                        isEmptyGridVisible = false;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                selectedImageIndex = 0;
                                processData();
                                dismissLoading();
                                // Clears any refresh that was requested while this load was in
                                // flight, so the next onStart does not reload again.
                                refreshNeeded = false;
                            }
                        });
                    } else {
                        dismissLoading();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (likeView != null) {
                                    likeView.showEmptyGridView();
                                    likeView.setGridEmpty(true);
                                    isEmptyGridVisible = true;
                                    getActivity().supportInvalidateOptionsMenu();
                                } else {
                                    showEmptyView = true;
                                }
                            }
                        });
                    }
                }
            }
        };

        final DataAccessObject dao = ((FaceReviewApplication) getActivity().getApplication()).getDao();
        FaceReviewApplication app = (FaceReviewApplication) ((MainActivity) getActivity()).getApplication();
        // Chooses the endpoint. An empty last-seen list calls bestGrid, even on the session's
        // first download. Otherwise the first download calls newGrid and later downloads call
        // grid.
        final boolean fresh = app.getLocalUser().isFirstDownloadOfThisSession();
        final List<Integer> lastSeenIds = app.getLocalUser().getLastSeenUserIDs();
        if(lastSeenIds.isEmpty()) {
            LoginRequest.aspectOf().ajc$around$com_priverix_facereview_data_LoginRequest$1$cb0d53d6(dao, callback,
                    new FetchBestGridClosure(new Object[]{this, dao, callback}));
        } else if (fresh) {
            Log.d(LOG_TAG, "Calling newgrid instead of grid. (First download of this session)");
            LoginRequest.aspectOf().ajc$around$com_priverix_facereview_data_LoginRequest$1$cb0d53d6(dao, callback,
                    new FetchNewGridClosure(new Object[]{this, dao, callback}));
        } else {
            LoginRequest.aspectOf().ajc$around$com_priverix_facereview_data_LoginRequest$1$cb0d53d6(dao, callback,
                    new FetchGridClosure(new Object[]{this, dao, callback}));
        }
    }

    // Invoked through the login aspect's around advice.
    static final Thread fetchBestGrid(FlirtFragment fragment, DataAccessObject dao, MashapeCallback callback) {
        return dao.bestGrid(callback);
    }

    // Invoked through the login aspect's around advice.
    static final Thread fetchNewGrid(FlirtFragment fragment, DataAccessObject dao, MashapeCallback callback) {
        return dao.newGrid(callback);
    }

    // Invoked through the login aspect's around advice.
    static final Thread fetchGrid(FlirtFragment fragment, DataAccessObject dao, MashapeCallback callback) {
        return dao.grid(callback);
    }

    /**
     * A non-null progressDialog means one is showing, so repeated calls show at most one spinner.
     * Both this method and dismissLoading touch the field only on the UI thread. The dialog cannot
     * be cancelled by the user.
     */
    private void showLoading() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getResources().getString(R.string.loadingImages));
                    progressDialog.show();
                }
            }
        });
    }

    private void dismissLoading() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nulling the field allows the next showLoading to create a new dialog.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Does nothing unless a list exists and the fragment is visible. In the single-image view it
     * shows the selected image and requests caching for up to RIGHT_SWIPE_PREFETCH_LENGTH of the
     * following images. It then widens that window by one, up to five.
     */
    private void processData() {
        if (currentList != null) {
            if (isVisible()) {
                if (currentList.images.length > 0) {
                    if (switcher.getCurrentView() == likeView) {
                        likeView.dismissEmptyGridview();
                        likeView.setGridEmpty(false);
                        int imageIndex = 0;
                        if (selectedImageIndex != -1) {
                            imageIndex = selectedImageIndex;
                        }
                        likeView.setImage(currentList.images[imageIndex]);
                        // Prefetch RIGHT_SWIPE_PREFETCH_LENGTH next images
                        for (int i = 1; i <= RIGHT_SWIPE_PREFETCH_LENGTH; i++) {
                            // Example: at index 3 in a list of 6 with a window of 5, indices 4 and
                            // 5 are requested. At i = 3 the index would be 6, which is past the
                            // end, so the loop stops.
                            if (currentList.images.length > imageIndex + i) {
                                // Flagged indices are skipped, so showing images again after
                                // swiping back does not request any image a second time.
                                if (!currentListImageCache[imageIndex + i]) {
                                    ImageDownloader.loadImage(getActivity(), true, ImageType.Normal, currentList.images[imageIndex + i].getImageId(), ImageDownloader.JUST_CACHE);
                                    currentListImageCache[imageIndex + i] = true;
                                }
                            } else {
                                // No more images in current list to cache.
                                break;
                            }
                        }
                        RIGHT_SWIPE_PREFETCH_LENGTH = Math.min(RIGHT_SWIPE_PREFETCH_LENGTH_MAX, RIGHT_SWIPE_PREFETCH_LENGTH + RIGHT_SWIPE_PREFETCH_LENGTH_INCREMENT);
                        getActivity().invalidateOptionsMenu();
                    }
                } else {
                    // An empty list shows the empty view, whichever child is displayed.
                    likeView.showEmptyGridView();
                    likeView.setGridEmpty(true);
                    isEmptyGridVisible = true;
                }
            }
        }
    }

    /**
     * May be called from a request thread. The list is stored at once, but the adapter is notified
     * on the UI thread and only while the fragment is attached.
     */
    public void setImageList(ImageDetailsList imageList) {
        setCurrentList(imageList);
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gridAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape gets 6 columns and portrait gets 4; a square display keeps its current count.
        if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            myGrid.setNumColumns(6);
        } else if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            myGrid.setNumColumns(4);
        }
    }

    @Override
    public void selectImage(int position) {
        // The index is stored before changeView is called, so that processData, called by
        // changeView, shows this position.
        selectedImageIndex = position;
        changeView(RATEVIEW_INDEX);
        if (userImagesGalleryOpened && currentList.images.length > 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.selectedImage, (selectedImageIndex + 1), currentList.images.length), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void nextImage() {
        // Past the last image, the normal list starts a fresh load. A gallery with more than one
        // image wraps to index 0, and a one-image gallery stays where it is.
        if (!isEmptyGridVisible) {
            if (currentList != null) {
                if (selectedImageIndex + 1 < currentList.images.length) {
                    selectImage(selectedImageIndex + 1);
                } else {
                    if (!userImagesGalleryOpened) {
                        loadNewImages();
                    } else {
                        if (userImagesGalleryOpened && currentList.images.length > 1) {
                            selectedImageIndex++;
                            if (selectedImageIndex >= currentList.images.length) {
                                selectedImageIndex = 0;
                                selectImage(selectedImageIndex);
                            }
                        }
                    }
                }
                canSwipeBack = true;
            }
        }
    }

    @Override
    public void prevImage() {
        if (!isEmptyGridVisible) {
            if (currentList != null) {
                if (selectedImageIndex > 0) {
                    // This becomes false when a normal-mode step lands on index 0, for example
                    // from index 1. Back swipes are then ignored, even after jumping to another
                    // index from the grid, until nextImage or a new list sets it true again.
                    if (canSwipeBack) {
                        canSwipeBack = selectedImageIndex > 1 || userImagesGalleryOpened;
                        selectImage(selectedImageIndex - 1);
                    }
                } else if (userImagesGalleryOpened && currentList.images.length > 1) {
                    selectedImageIndex--;
                    if (selectedImageIndex < 0) {
                        selectedImageIndex = currentList.images.length - 1;
                        selectImage(selectedImageIndex);
                    }
                }
            }
        }
    }

    @Override
    public void showMenu() {
        // The menu opens only when the view exists, the menu is closed and no empty view is
        // showing.
        if (likeView != null) {
            if (!likeView.isMenuVisible()) {
                if (!likeView.isGridEmpty()) {
                    likeView.showOrHideMenu();
                }
            }
        }
    }

    public boolean isUserImagesGalleryOpened() {
        return userImagesGalleryOpened;
    }

    public void setUserImagesGalleryOpened(boolean userImages) {
        userImagesGalleryOpened = userImages;
    }

    private void closeUserImagesGallery() {
        userImagesGalleryOpened = false;
        // The toast names the user of the image LikeView is currently showing, so it must run
        // before the saved list is put back.
        Toast.makeText(getActivity(), getResources().getString(R.string.like_gallery_closed, likeView.getImageData().getUsername()), Toast.LENGTH_SHORT).show();
        if (!isEmptyGridVisible) {
            changeView(RATEVIEW_INDEX);
        }
        // The saved list and index are restored. If no list was saved, a new list is loaded
        // instead.
        if (savedGridList != null) {
            setCurrentList(savedGridList);
            selectedImageIndex = savedImageIndex;
            if (currentList != null && currentList.images.length != 0) {
                // A saved index of -1 shows image 0.
                likeView.setImage(currentList.images[selectedImageIndex != -1 ? selectedImageIndex : 0]);
            }
        } else {
            loadNewImages();
        }
    }

    /**
     * Handles one level of back per call, in this order: leave the grid, close the details, close
     * the menu, close the gallery. Returns false when none of these applied.
     */
    public boolean onBackPressed() {
        boolean result = false;
        // closing images grid
        if (switcher.getCurrentView() == myGridView) {
            changeView(RATEVIEW_INDEX);
            result = true;
        } else {
            // closing details
            if (likeView.isDetailsVisible()) {
                likeView.showOrHideDetails();
                result = true;
            } else {
                // closing menu
                if (likeView.isMenuVisible()) {
                    likeView.showOrHideMenu();
                    result = true;
                } else {
                    // closing user photos
                    if (userImagesGalleryOpened) {
                        closeUserImagesGallery();
                        likeView.closePhotoGallery();
                        // Hides the menu background that the gallery view leaves visible, then
                        // returns to the tab that opened the gallery, if there was one.
                        likeView.getMenuLayoutBackground().setVisibility(View.GONE);
                        if (openerTab != -1) {
                            MainActivity mainActivity = (MainActivity) getActivity();
                            mainActivity.jumpToTab(openerTab, null);
                            openerTab = -1;
                        }
                        getActivity().supportInvalidateOptionsMenu();
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /*
     * Adapter feeding the thumbnail grid from the current image list.
     */
    private class MyGridAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public MyGridAdapter(Context context) {
            super();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads currentList at call time, so a null list counts as empty and setImageList only
            // has to notify the adapter.
            int length = 0;
            if (currentList != null)
                length = currentList.images.length;
            return length;
        }

        @Override
        public Object getItem(int i) {
            // Indexes currentList directly, so positions must be below getCount.
            return currentList.images[i];
        }

        @Override
        public long getItemId(int i) {
            return currentList.images[i].getImageId();
        }

        @Override
        public View getView(final int i, View reusableView, ViewGroup viewGroup) {
            View view = reusableView;
            // A new cell stores its image view as a tag under that view's own ID, so recycled
            // cells skip findViewById.
            if (view == null) {
                int layout = R.layout.my_grid_item;
                view = inflater.inflate(layout, viewGroup, false);
                int id = R.id.myGridItem;
                view.setTag(id, view.findViewById(id));
            }
            SmartImageView image;
            image = (SmartImageView) view.getTag(R.id.myGridItem);
            ImageMetaDataDetails selectedImage = (ImageMetaDataDetails) getItem(i);
            image.setImageIdImmediately(selectedImage.getImageId());
            // Each bind sets a fresh listener that captures this position, so a tap on a recycled
            // cell selects the image it currently shows.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectImage(i);
                }
            });
            return view;
        }
    }

}
