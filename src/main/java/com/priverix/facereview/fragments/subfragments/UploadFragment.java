/*
 * Offers camera and gallery photo sources to a logged-in registered user, and a prompt leading to
 * the settings page otherwise. onCreateView creates all child views once and registers a local
 * receiver for the login/logout action. prepareLayout then refills uploadLayout from the current
 * login state, both on each onStart and on each login/logout broadcast. The camera and gallery
 * actions go through the parent fragment: it must be a PhotosFragment for the camera, and it
 * receives the gallery result with request code 200.
 */
package com.priverix.facereview.fragments.subfragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.MainActivity;
import com.priverix.facereview.R;
import com.priverix.facereview.fragments.dialogs.PhotoUploadInfoDialog;
import com.priverix.facereview.fragments.tabs.PhotosFragment;
import com.priverix.facereview.view.FormItem;

public class UploadFragment extends SherlockFragment {

    /**
     * Child views kept across prepareLayout calls; they are detached from and reattached to
     * uploadLayout, so onCreateView must set them first.
     */
    private TextView takePhoto;
    private FormItem cameraButton;
    private TextView importPhoto;
    private FormItem galleryButton;
    private TextView photoUploadInfo;

    /**
     * The one live login/logout receiver; it is replaced on each onCreateView and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver broadcastReceiver;
    private LinearLayout uploadLayout;
    private View emptyViewNotLoggedIn;

    private FaceReviewApplication app;

    /**
     * onStart follows onCreateView, so every view field prepareLayout uses is already set.
     */
    @Override
    public void onStart() {
        super.onStart();
        // rebuild the layout according to the current login state
        prepareLayout();
    }

    /**
     * removeAllViews first detaches every child, so the same views can be added again without the
     * already-has-a-parent error. The addView order sets their on-screen order. The logged-out
     * branch hides and disables the upload controls even though they are detached, so they come
     * back in a known state.
     */
    public void prepareLayout() {

        uploadLayout.removeAllViews();
        if (app.isRegisteredLoggedin()) {
            uploadLayout.removeView(emptyViewNotLoggedIn);

            uploadLayout.addView(takePhoto);
            uploadLayout.addView(cameraButton);
            uploadLayout.addView(importPhoto);
            uploadLayout.addView(galleryButton);
            uploadLayout.addView(photoUploadInfo);

            showUploadView();
        } else {
            dismissUploadView();
            uploadLayout.addView(emptyViewNotLoggedIn);
            emptyViewNotLoggedIn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context must be a FaceReviewApplication or this cast throws.
        app = (FaceReviewApplication) getActivity().getApplicationContext();

        app.isRegisteredLoggedin();

        View mainView = inflater.inflate(R.layout.upload, container, false);

        takePhoto = (TextView) mainView.findViewById(R.id.takePhoto);
        importPhoto = (TextView) mainView.findViewById(R.id.importPhoto);
        
        photoUploadInfo = (TextView) mainView.findViewById(R.id.photoUploadInfo);

        uploadLayout = (LinearLayout) mainView.findViewById(R.id.uploadLayout);

        cameraButton = (FormItem) mainView.findViewById(R.id.formButtonCamera);
        // Puts the FormItem into button mode before its title is set.
        cameraButton.changeToButtonMode();
        cameraButton.setTitle(getResources().getString(R.string.open_camera));
        
        galleryButton = (FormItem) mainView.findViewById(R.id.formButtonGallery);
        galleryButton.changeToButtonMode();
        galleryButton.setTitle(getResources().getString(R.string.browse_gallery));

        photoUploadInfo.setText(R.string.setting_information);
        takePhoto.setText(R.string.take_new_photo);
        // getParentFragment() must be a PhotosFragment, or the cast throws when the button is
        // tapped.
        cameraButton.setOnClickListener(new View.OnClickListener() {// start
                    // the camera
                    // intent

                    @Override
                    public void onClick(View v) {
                        ((PhotosFragment) getParentFragment()).startCameraCapture();

                    }
                });


        importPhoto.setText(R.string.import_photo);
        galleryButton.setOnClickListener(new View.OnClickListener() {// start
                    // the
                    // photo
                    // browse
                    // gallery
                    // intent

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        Log.i("INTENT", "SELECT");
                        getParentFragment().startActivityForResult(
                                Intent.createChooser(intent, "Select Picture"),
                                200);

                    }
                });

        photoUploadInfo.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showPhotoUploadInfo();
            }
        });
        
        // Must run here, because prepareLayout adds emptyViewNotLoggedIn and would fail on a null
        // view.
        createNotLoggedInEmptyView(savedInstanceState, container);

        // Registered per view creation; a receiver from an earlier view is unregistered first.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        }
        // Forwards only the action string; refreshRequested decides what to do with it.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                refreshRequested(intent.getAction());
            }
        };
        // listen for login status changes
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
                new IntentFilter("com.priverix.ACTION_LOGIN_LOGOUT"));

        return mainView;
    }

    /**
     * Rebuilds the layout only for the login/logout action; any other action is ignored.
     */
    private void refreshRequested(String intentAction) {
        if ("com.priverix.ACTION_LOGIN_LOGOUT".equals(intentAction)) {// login
                                                                           // status
                                                                           // changed,
            // refresh
            // views
            prepareLayout();
        }
    }

    /**
     * The receiver stays registered until onDestroy rather than onDestroyView, so a broadcast can
     * still arrive while the view is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Shows the dialog through the activity's support fragment manager under the PhotoUploadInfo
     * tag.
     */
    protected void showPhotoUploadInfo() {
        PhotoUploadInfoDialog photoUploadInfo = new PhotoUploadInfoDialog();
        photoUploadInfo.show(getActivity().getSupportFragmentManager(), "PhotoUploadInfo");
    }

    /**
     * Inflated against the container without attaching and hidden at first; prepareLayout adds it
     * and makes it visible when nobody is logged in. Its link calls MainActivity.jumpToPage with 5
     * and the personal tag.
     */
    private void createNotLoggedInEmptyView(Bundle savedInstanceState, ViewGroup container) {
        emptyViewNotLoggedIn = getLayoutInflater(savedInstanceState).inflate(
                R.layout.empty_list_not_logged_in_view, container, false);
        emptyViewNotLoggedIn.setVisibility(View.GONE);

        TextView navigateToSettings = (TextView) emptyViewNotLoggedIn
                .findViewById(R.id.emptyListNotLoggedInNavigateToSettings);
        navigateToSettings.setText(R.string.go_to_settings_to_login);
        navigateToSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // go to settings page

                ((MainActivity) UploadFragment.this.getActivity()).jumpToPage(5, "personal");
            }
        });

    }

    /**
     * Hides and disables each upload control so that none can take clicks; showUploadView reverses
     * each step.
     */
    public void dismissUploadView() {
        takePhoto.setVisibility(View.GONE);
        cameraButton.setVisibility(View.GONE);
        cameraButton.setEnabled(false);

        importPhoto.setVisibility(View.GONE);
        galleryButton.setVisibility(View.GONE);
        galleryButton.setEnabled(false);

        photoUploadInfo.setVisibility(View.GONE);
        photoUploadInfo.setClickable(false);
    }

    public void showUploadView() {
        takePhoto.setVisibility(View.VISIBLE);
        cameraButton.setVisibility(View.VISIBLE);
        cameraButton.setEnabled(true);

        importPhoto.setVisibility(View.VISIBLE);
        galleryButton.setVisibility(View.VISIBLE);
        galleryButton.setEnabled(true);

        photoUploadInfo.setVisibility(View.VISIBLE);
        photoUploadInfo.setClickable(true);
    }
}
