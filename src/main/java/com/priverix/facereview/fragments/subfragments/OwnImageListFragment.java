/*
 * Shows the user's own images as one list built from two adapters, uploaded (online) images first
 * and locally stored (offline) images after, and opens a chosen one in a swipeable full view. A
 * ViewSwitcher swaps between the list page and the image page, and the action bar offers upload,
 * share and delete for the image on show. Online images come from the DAO through LoginRequest's
 * around advice, and offline ones come from the offlineimage SQLite table on a background task.
 * Two loading flags drive the shared loading indicator and empty view, and broadcasts or
 * pull-to-refresh clear an adapter so loadListsIfNeeded fetches it again.
 */
package com.priverix.facereview.fragments.subfragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.commonsware.cwac.merge.MergeAdapter;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.MainActivity;
import com.priverix.facereview.R;
import com.priverix.facereview.data.DataAccessObject;
import com.priverix.facereview.data.FaceReviewCallback;
import com.priverix.facereview.data.LoginRequest;
import com.priverix.facereview.fragments.BackPressHandlingFragment;
import com.priverix.facereview.fragments.LikeViewDataSource;
import com.priverix.facereview.fragments.subfragments.helpers.BaseImageListFragment;
import com.priverix.facereview.fragments.subfragments.helpers.ImageListCellProvider;
import com.priverix.facereview.fragments.subfragments.helpers.SimpleImageListAdapter;
import com.priverix.facereview.fragments.tabs.PhotosFragment;
import com.priverix.facereview.view.SmartImageView;
import com.priverix.facereview.view.SwipeableImageView;
import com.mashape.client.http.MashapeCallback;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.data.image.LocalImageList;
import hu.obteren.facereview.data.image.LocalImageMetaData;
import hu.obteren.facereview.data.image.OwnImageHolder;
import hu.obteren.facereview.data.image.OwnImageMetaData;
import hu.obteren.facereview.data.image.OwnImagesList;
import hu.obteren.facereview.data.image.OwnImagesResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnImageListFragment extends BaseImageListFragment implements ImageListCellProvider<OwnImageHolder>, LikeViewDataSource, PagerSwipeEnabler, BackPressHandlingFragment {
	/**
	 * Bundle keys for the selected position and the displayed switcher page, written in
	 * onSaveInstanceState and read back in onCreateView.
	 */
	private static final String SELECTED_IMAGE_ID = "OWNIMAGELIST_SELECTED_IMAGE_ID";
	private static final String ACTIVE_FRAGMENT_ID = "OWNIMAGELIST_ACTIVE_FRAGMENT_ID";
	/**
	 * Menu item ids; onCreateOptionsMenu looks each one up with findItem so an item is only added
	 * when it is not already in the menu.
	 */
	private static final int MENU_UPLOAD_ID = Menu.FIRST;
	private static final int MENU_DELETE_ID = Menu.FIRST + 1;
	private static final int MENU_SHARE_ID = Menu.FIRST + 2;
	private static final int MENU_BACK_ID = Menu.FIRST + 3;
	/**
	 * Child indexes in the switcher: the list from the base layout is 0, and the
	 * SwipeableImageView added in onCreateView is 1.
	 */
	private static final int LIST_PAGE = 0;
	private static final int IMAGEVIEW_PAGE = 1;
	private ViewSwitcher switcher;
	private ViewGroup emptyViewLoggedIn;
	private ViewGroup emptyViewNotLoggedIn;
	private ViewGroup emptyListLoadingView;
	/**
	 * Each flag is true while a fetch of that list runs; it blocks a second overlapping fetch, and
	 * the OR of both flags decides setLoading.
	 */
	private boolean onlineLoading = false;
	private boolean offlineLoading = false;
	/**
	 * Package-visible because the delete classes in this package read it and its two sub-adapters
	 * directly.
	 */
	OwnImagesAdapter mergeAdapter;
	/**
	 * Index into mergeAdapter of the image on the image page, online items first; it is kept after
	 * returning to the list and saved across recreation.
	 */
	int selectedImagePosition;
	private SwipeableImageView swipeableImageView;
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Items are added only while the image page is displayed, since every action applies to
		// the image shown there.
		if(switcher != null && switcher.getDisplayedChild() != LIST_PAGE && switcher.getDisplayedChild() == IMAGEVIEW_PAGE) {
			final OwnImageHolder currentItem = mergeAdapter.getItem(selectedImagePosition);
			MenuItem item = menu.findItem(MENU_UPLOAD_ID);
			if(item == null) {
				item = menu.add(Menu.NONE, MENU_UPLOAD_ID, Menu.NONE, R.string.actionUpload);
				item.setIcon(android.R.drawable.ic_menu_upload).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem arg0) {
						// An online image is already uploaded, so the click is left unhandled; an
						// offline one goes to the parent PhotosFragment, which asks before
						// uploading.
						if(currentItem.isOnline()) {
							return false;
						} else {
							((PhotosFragment)getParentFragment()).uploadWithQuestion(currentItem.getImageId(), R.string.uploadConfirmation);
							return true;
						}
					}
				}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
			item = menu.findItem(MENU_SHARE_ID);
			if(item == null) {
				item = menu.add(Menu.NONE, MENU_SHARE_ID, Menu.NONE, R.string.actionShare);
				item.setIcon(android.R.drawable.ic_menu_share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem arg0) {
						// The id is taken when share is pressed, so both dialog buttons act on
						// that image.
						final int imageId = currentItem.getImageId();
						final Dialog dialog = new Dialog(getActivity());
						dialog.setTitle("Choose sharing method...");
						dialog.setContentView(R.layout.share_dialog);
						Button shareFacebookButton = (Button) dialog.findViewById(R.id.shareFacebookButton);
						shareFacebookButton.setOnClickListener(new View.OnClickListener() {
					        @Override
					        public void onClick(View v) {
					        	dialog.dismiss();
					        	shareUsingFacebook(imageId);
					        }

						});
						Button shareOtherButton = (Button) dialog.findViewById(R.id.shareOtherButton);
						shareOtherButton.setOnClickListener(new View.OnClickListener() {
					        @Override
					        public void onClick(View arg0) {
					        	dialog.dismiss();
					        	shareUsingIntent(imageId);
					        }

						});
						// Touching outside the dialog or pressing Back closes it without sharing.
						dialog.setCanceledOnTouchOutside(true);
						dialog.setCancelable(true);
						dialog.show();
						return true;
					}
					
					// Shares a plain-text message whose link is the app's share prefix with the
					// image id appended as a path segment; for id 42 the last segment is 42.
					private void shareUsingIntent(int imageId) {
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("text/plain");
						Uri sharePath = Uri.parse(((FaceReviewApplication)getActivity().getApplication()).getShareLinkPrefix());
						sharePath = Uri.withAppendedPath(sharePath, Integer.toString(imageId));
						share.putExtra(Intent.EXTRA_TEXT, "Vote for me on Beauty Contest: "+sharePath.toString());
						try {
							startActivity(share);
						} catch(ActivityNotFoundException e) {
							Toast.makeText(getActivity(), R.string.cannotShareImage, Toast.LENGTH_LONG).show();
						}
					}

					// Posts the image link to the user's Facebook feed, first making sure an open
					// session has publish_stream permission. shareJob builds and sends the post,
					// and the status callback runs it once a session opens.
					private void shareUsingFacebook(final int imageId) {
						Toast.makeText(getActivity().getApplicationContext(), R.string.sharing, Toast.LENGTH_LONG).show();
						
						final Runnable shareJob = new Runnable() {
							@Override
							public void run() {
								// appendPath and appendQueryParameter encode the parts, giving
								// prefix/imageId?userId=loggedUserId.
								Uri sharePath = Uri.parse(((FaceReviewApplication)getActivity().getApplication()).getShareLinkPrefix()).buildUpon().appendPath(Integer.toString(imageId)).appendQueryParameter("userId", Integer.toString(((FaceReviewApplication)getActivity().getApplication()).getLoggedUserId())).build();
								Uri picturePath = Uri.parse(((FaceReviewApplication)getActivity().getApplication()).getCdnPrefix()).buildUpon().appendPath("image").appendPath(Integer.toString(imageId) + ".png").build();
						        Bundle params = new Bundle();
						        params.putString("link", sharePath.toString());
						        params.putString("actions", "{\"name\":\"Get "+getResources().getString(R.string.app_name)+"\",\"link\":\"http://url\"}");
						        params.putString("name", getResources().getString(R.string.likeMyPicture));
						        params.putString("message", getResources().getString(R.string.likeMyPicture));
						        
						        Request.Callback callback= new Request.Callback() {
						            public void onCompleted(Response response) {
						                // a failed request carries no graph object, only an error
						                if (response.getGraphObject() != null) {
						                    JSONObject graphResponse = response
						                                               .getGraphObject()
						                                               .getInnerJSONObject();
						                    try {
						                        // Reading "id" only checks that the post response
						                        // contains one; a missing id is logged, not reported
						                        // to the user.
						                        graphResponse.getString("id");
						                        Log.i("FACEBOOK", "JSON: " + response.toString());
						                    } catch (JSONException e) {
						                        Log.i("FACEBOOK", "JSON error "+ e.getMessage());
						                    }
						                }
						                // The toast depends only on the error field: the error
						                // message when there is one, otherwise the success text.
						                FacebookRequestError error = response.getError();
						                if (error != null) {
						                    Toast.makeText(getActivity()
						                         .getApplicationContext(),
						                         error.getErrorMessage(),
						                         Toast.LENGTH_SHORT).show();
						                    } else {
						                        Toast.makeText(getActivity()
						                             .getApplicationContext(), 
						                             R.string.successfullyShared,
						                             Toast.LENGTH_LONG).show();
						                }
						            }
						        };

						        // Sends params as a POST to me/feed using the active session;
						        // RequestAsyncTask runs the request as an AsyncTask and then calls
						        // callback.
						        Request request = new Request(Session.getActiveSession(), "me/feed", params, 
						                              HttpMethod.POST, callback);

						        RequestAsyncTask task = new RequestAsyncTask(request);
						        task.execute();
							}
						};
						
						Session.StatusCallback callback = new Session.StatusCallback() {
						    // done makes the share run at most once even if the status callback is
						    // called again while the session stays open.
						    private boolean done = false;
							@Override
						    public void call(Session session, SessionState state, Exception exception) {
						    	Log.i("FACEBOOK", "Callback state: " + state);
						    	if(state.isOpened() && !done) {
						    		done = true;
						    		shareJob.run();
								}
						    }
						};
						Session session = Session.getActiveSession();
						// A missing or closed session is replaced by a new, unopened one that is
						// made active and then opened by the request at the end.
						if(session == null || !session.isOpened()) {
							session = new Session.Builder(getActivity()).setApplicationId("YOUR_FACEBOOK_APP_ID").build();
							Session.setActiveSession(session);
							Log.i("FACEBOOK", "Created new session");
						} 
						if(session != null && session.isOpened()) {
							// An already open session shares at once when it holds publish_stream;
							// otherwise only that permission is requested, and callback shares
							// once it is granted.
							if(session.getPermissions().contains("publish_stream")) {
								Log.i("FACEBOOK", "Already have a session, using it...");
								shareJob.run();
								return;
							} else {
								Log.i("FACEBOOK", "Got a session, but without publish permission. asking for it...");
								Session.NewPermissionsRequest req = new Session.NewPermissionsRequest(getActivity(), Arrays.asList("publish_stream"));
								req.setCallback(callback);
								session.requestNewPublishPermissions(req);
								return;
							}
						} 
						// Reached only when the session is not open yet.
						Log.i("FACEBOOK", "Opening new session...");
						// Opens the session for publishing, trying single sign-on first with a
						// fallback login, and asks for publish_stream in the same step.
						Session.OpenRequest request = new Session.OpenRequest(getActivity());
						request.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK).setPermissions(Arrays.asList("publish_stream")).setCallback(callback);
						session.openForPublish(request);
					}
				}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
			// At this point item is the share item: it is shown only for online images, and the
			// upload item below gets the opposite visibility.
			item.setVisible(currentItem.isOnline());
			
			item = menu.findItem(MENU_UPLOAD_ID);
			item.setVisible(!currentItem.isOnline());
				
			item = menu.findItem(MENU_DELETE_ID);
			if(item == null) {
				item = menu.add(Menu.NONE, MENU_DELETE_ID, Menu.NONE, R.string.actionDelete);
				item.setIcon(android.R.drawable.ic_menu_delete).setOnMenuItemClickListener(new DeleteMenuItemClickListener(this)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
			// Delete is shown for both online and offline images; DeleteConfirmListener chooses
			// the online or local path.
			item.setVisible(true);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base layout's listSwitcher becomes this fragment's root view, with the image view
		// inserted as child 1.
		switcher = (ViewSwitcher) super.onCreateView(inflater, container,
				savedInstanceState).findViewById(R.id.listSwitcher);
		swipeableImageView = new SwipeableImageView(getActivity());
		swipeableImageView.setDataSource(this);
		switcher.addView(swipeableImageView, IMAGEVIEW_PAGE);
		
		
		if(savedInstanceState != null) {
			if(savedInstanceState.getInt(ACTIVE_FRAGMENT_ID) == IMAGEVIEW_PAGE) {
				// The adapter may not hold the saved position yet; selectImage then falls back to
				// position 0 or to the list page.
				selectImage(savedInstanceState.getInt(SELECTED_IMAGE_ID));
			}
			
		}
		return switcher;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		setNormalEmptyView();
		// Pull-to-refresh empties both adapters so loadListsIfNeeded fetches both lists again.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			public void onRefresh() {
				mergeAdapter.onlineAdapter.clear();
				mergeAdapter.offlineAdapter.clear();
				loadListsIfNeeded();
			}
		}); 
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Before onCreateView the switcher is null and nothing is saved; a missing key then reads
		// as 0, which is the list page.
		if(switcher != null) {
			outState.putInt(ACTIVE_FRAGMENT_ID, switcher.getDisplayedChild());
			outState.putInt(SELECTED_IMAGE_ID, selectedImagePosition);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The three empty views are inflated detached from innerLayout and kept GONE;
		// setNormalEmptyView and setLoadingEmptyView attach whichever one applies.
		createLoggedInEmptyView(savedInstanceState);
		createNotLoggedInEmptyView(savedInstanceState);
		createEmptyListLoadingView(savedInstanceState);
		// Without setHasOptionsMenu(true), onCreateOptionsMenu would not be called for this
		// fragment.
		setHasOptionsMenu(true);
		setMenuVisibility(true);
	}
	
    @Override
	public void onListItemClick(ListView l,View v,int position,long id) {
    	selectImage(position);
    }
	
	private void createNotLoggedInEmptyView(Bundle savedInstanceState) {
		emptyViewNotLoggedIn = (ViewGroup)getLayoutInflater(savedInstanceState).inflate(R.layout.empty_list_not_logged_in_view,
				innerLayout, false);
		emptyViewNotLoggedIn.setVisibility(View.GONE);
		TextView navigateToSettings = (TextView)emptyViewNotLoggedIn.findViewById(R.id.emptyListNotLoggedInNavigateToSettings);
		navigateToSettings.setText(R.string.go_to_settings_to_login);
		navigateToSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).jumpToPage(5, "personal");
			}
		});
	}
	
	private void createLoggedInEmptyView(Bundle savedInstanceState) {
		emptyViewLoggedIn = (ViewGroup)getLayoutInflater(savedInstanceState).inflate(R.layout.empty_list_logged_in_view,
				innerLayout, false);

		emptyViewLoggedIn.setVisibility(View.GONE);
		Button uploadPhotoButton = (Button)emptyViewLoggedIn.findViewById(R.id.emptyListNavigateBtn);
		// The logged-in empty view hides its button and shows only the empty-photos text.
		uploadPhotoButton.setVisibility(View.GONE);
		TextView text = (TextView)emptyViewLoggedIn.findViewById(R.id.emptyListLoggedInText);
		text.setText(R.string.empty_my_photos);
	}
	
	private void createEmptyListLoadingView(Bundle savedInstanceState) {
		emptyListLoadingView = (ViewGroup)getLayoutInflater(savedInstanceState).inflate(R.layout.empty_list_loading,
				innerLayout, false);
		emptyListLoadingView.setVisibility(View.GONE);
	}
	
	@Override
	protected SaveableListAdapter createAdapter() {
		// Both sub-adapters delegate to this fragment's createNewCell and updateCellData, so
		// online and offline rows share one layout and binder; the online adapter is passed first
		// and so comes first in positions.
		mergeAdapter = new OwnImagesAdapter(new SimpleImageListAdapter<OwnImagesList, OwnImageMetaData>(
				new ImageListCellProvider<OwnImageMetaData>() {
					@Override
					public void updateCellData(int position, OwnImageMetaData item, View row) {
						OwnImageListFragment.this.updateCellData(position, item, row);
					}
					@Override
					public View createNewCell(ViewGroup parent) {
						return OwnImageListFragment.this.createNewCell(parent);
					}
				}) ,
				new SimpleImageListAdapter<LocalImageList, LocalImageMetaData>(
						new ImageListCellProvider<LocalImageMetaData>() {
							@Override
							public void updateCellData(int position, LocalImageMetaData item, View row) {
								OwnImageListFragment.this.updateCellData(position, item, row);
							}
							@Override
							public View createNewCell(ViewGroup parent) {
								return OwnImageListFragment.this.createNewCell(parent);
							}
						}) );
		return mergeAdapter;
	}
	
	@Override
	protected void refreshRequested(Intent intent) {
		// Each broadcast clears only the list it names. The list is reloaded at once only while
		// the fragment is resumed (otherwise onResume reloads it), and the view goes back to the
		// list page while the fragment is visible.
		if("com.priverix.facereview.ACTION_REFRESH_LOCAL_IMAGES".equals(intent.getAction())) {
			mergeAdapter.offlineAdapter.clear();
			if(isResumed()) {
				loadOfflineImages();
			}
			if(isVisible()) {
				switchView(LIST_PAGE);
			}
		} else if("com.priverix.facereview.ACTION_REFRESH_ONLINE_IMAGES".equals(intent.getAction())) {
			mergeAdapter.onlineAdapter.clear();
			if(isResumed()) {
				loadOnlineImages();
			}
			if(isVisible()) {
				switchView(LIST_PAGE);
			}
		}
	}
	
	@Override
	public void updateCellData(int position, OwnImageHolder item,
			View row) {
        // The row must come from createNewCell, which stores the ListViewHolder read here as its
        // tag.
        ListViewHolder holder = (ListViewHolder) row.getTag();
        
        holder.thumbView.setImageIdImmediately(item.getImageId(), !item.isOnline());
        // An online, non-pending image shows its like count with the online indicator, and an
        // offline image shows the offline text with its indicator. Pending is checked last, so its
        // text wins and the status icon is hidden; an online pending image skips the first branch
        // and ends with the pending text.
        if(item.isOnline() && !item.isPending()) {
        	holder.pointText.setText(getResources().getString(R.string.ARGLikes, item.getPoints()));
        	holder.pointText.setVisibility(View.VISIBLE);
        	holder.statusImage.setImageResource(R.drawable.indicator_online);
        }
        if(!item.isOnline()) {
        	holder.pointText.setVisibility(View.VISIBLE);
        	holder.pointText.setText(getString(R.string.offline_image_info));
        	holder.statusImage.setImageResource(R.drawable.indicator_offline);
        }
        if(item.isPending()) {
        	holder.pointText.setText(R.string.image_pending);
        	holder.statusImage.setVisibility(View.GONE);
        }
        holder.manage.setText(R.string.manage);
	}
	
	@Override
	public View createNewCell(ViewGroup parent) {
        // Inflates one row and caches its four child views in a ListViewHolder tag, so
        // updateCellData does no view lookups.
        View row = getActivity().getLayoutInflater().inflate(R.layout.list_item_own_image, parent, false);
        ListViewHolder holder = createViewHolder();
        holder.thumbView = (SmartImageView) row.findViewById(R.id.thumbImageView);
        holder.statusImage = (ImageView) row.findViewById(R.id.statusImage);
        holder.pointText = (TextView) row.findViewById(R.id.pointText);
        holder.manage = (TextView) row.findViewById(R.id.detailsText);
        row.setTag(holder);
        return row;
	}
	
	protected ListViewHolder createViewHolder() {
		return new ListViewHolder();
	}
	
	protected static class ListViewHolder {
		TextView manage;
		SmartImageView thumbView;
		ImageView statusImage;
		TextView pointText;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads any list whose adapter is still empty.
		loadListsIfNeeded();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Does nothing unless the fragment is resumed. When the user is logged in, it fetches each
	 * list whose adapter is empty, so offline images also need a login here. When the user is not
	 * logged in, it fetches nothing and shows the not-logged-in empty view. handleLoading then
	 * matches the indicator to the flags.
	 */
	final void loadListsIfNeeded() {
		if (isResumed()) {
			if (app.isRegisteredLoggedin()
					&& mergeAdapter.onlineAdapter.isEmpty()) {
				loadOnlineImages();
			}
			if (app.isRegisteredLoggedin()
					&& mergeAdapter.offlineAdapter.isEmpty()) {
				loadOfflineImages();
			}
			if (!app.isRegisteredLoggedin()) {
				setNormalEmptyView();
			}
			handleLoading();
		}
	}
	
	private void loadOnlineImages() {
		// The flag keeps a second call from starting another fetch while one runs; only
		// requestCompleted clears it.
		if (!onlineLoading) {
			onlineLoading = true;
			handleLoading();
			setLoadingEmptyView();
			// FaceReviewCallback is given the activity and a listener that just dismisses the
			// dialog; only requestCompleted is overridden here.
			final FaceReviewCallback<OwnImagesResponse> callback = new FaceReviewCallback<OwnImagesResponse>(
					getActivity(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}) {
				@Override
				public void requestCompleted(final MashapeResponse<OwnImagesResponse> response) {
					// The adapter and views are updated inside runOnUiThread so the change happens
					// on the UI thread.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							final OwnImagesResponse responseData = (OwnImagesResponse) response.getBody();
							setNormalEmptyView();
							// Wraps the response in an OwnImagesList for the online adapter before
							// clearing the flag and updating the indicator.
							mergeAdapter.onlineAdapter.setImageList(new OwnImagesList(responseData));
							onlineLoading = false;
							handleLoading();
						}
					});
				}
			};
			DataAccessObject dao = ((FaceReviewApplication) getActivity()
					.getApplication()).getDao();
			// Same around-advice path as the delete: the advice gets dao and callback, and an
			// OwnImagesClosure whose run ends in ownImages_aroundBody0.
			LoginRequest.aspectOf().ajc$around$com_priverix_facereview_data_LoginRequest$1$cb0d53d6(
					dao, callback, new OwnImagesClosure(new Object[] {this, dao, callback }));
		}
	}

	/**
	 * Plain body of the fetch, run by OwnImagesClosure; returns the Thread that dao.ownImages
	 * returns.
	 */
	static final Thread ownImages_aroundBody0(OwnImageListFragment fragment, DataAccessObject dao, MashapeCallback callback) {
		return dao.ownImages(callback);
	}

	/**
	 * Reads every imageId from offlineimage in ascending order on the AsyncTask's worker thread,
	 * then sets the result on the offline adapter in onPostExecute on the UI thread; an empty
	 * table gives an empty list.
	 */
	public void loadOfflineImages() {
		if (!offlineLoading) {
			offlineLoading = true;
			handleLoading();
			setLoadingEmptyView();
			AsyncTask<Object, Object, LocalImageList> task = new AsyncTask<Object, Object, LocalImageList>() {
				@Override
				protected LocalImageList doInBackground(Object... params) {
					SQLiteDatabase db = ((FaceReviewApplication) getActivity()
							.getApplication()).getDatabaseHelper()
							.getReadableDatabase();
					Cursor cursor = db.query("offlineimage",
							new String[] { "imageId" },
							null, null, null, null,
							"imageId");
					// The list is sized from the cursor's row count, and each row becomes one
					// LocalImageMetaData from column 0.
					List<LocalImageMetaData> imageList = new ArrayList<LocalImageMetaData>(
							cursor.getCount());
					while (cursor.moveToNext()) {
						imageList.add(new LocalImageMetaData(cursor.getInt(0)));
					}
					return new LocalImageList(imageList
							.toArray(new LocalImageMetaData[0]));
				}
				@Override
				protected void onPostExecute(LocalImageList result) {
					mergeAdapter.offlineAdapter.setImageList(result);
					offlineLoading = false;
					handleLoading();
				}
			};
			task.execute();
		}
	}
	
	private boolean handleLoading() {
		// Loading stays on while either fetch runs; when the offline load finishes but the online
		// one is still running, the indicator stays on.
		boolean loading = (offlineLoading || onlineLoading);
		setLoading(loading);
		return loading;
	}

	final void switchView(int which) {
		// Asking for the page already shown does nothing. Going to the list first reloads empty
		// lists, and the menu is rebuilt because onCreateOptionsMenu depends on the page.
		if(which != switcher.getDisplayedChild()) {
			if (which == LIST_PAGE) {
				loadListsIfNeeded();
			}
			switcher.setDisplayedChild(which);
			getSherlockActivity().supportInvalidateOptionsMenu();
		}
	}
	
	public void selectImage(int position) {
		// The position is stored and the image page shown before the item is looked up. When
		// getItem returns null, any nonzero position retries at 0; position 0 with no item returns
		// to the list. So position 5 with no item there tries 0 and, if 0 is also empty, shows the
		// list.
		selectedImagePosition = position;
		switchView(IMAGEVIEW_PAGE);
		OwnImageHolder item = mergeAdapter.getItem(position);
		if(item == null) {
			if(position == 0) {
				switchView(LIST_PAGE);
			} else {
				selectImage(0);
			}
		} else {
			swipeableImageView.setImageId(item.getImageId(), !item.isOnline(), false, null);
			getSherlockActivity().supportInvalidateOptionsMenu();
		}
	}

	@Override
	public void nextImage() {
		// Wraps forward: with 4 items, position 3 gives 4, which is not below the count, so the
		// target becomes 0.
		int targetPosition = selectedImagePosition + 1;
		if(targetPosition >= mergeAdapter.getCount()) {
			targetPosition = 0;
		}
		selectImage(targetPosition);
	}
	
	@Override
	public void prevImage() {
		// Wraps backward: with 4 items, position 0 gives -1, so the target becomes 3.
		int targetPosition = selectedImagePosition - 1;
		if(targetPosition < 0) {
			targetPosition = mergeAdapter.getCount() - 1;
		}
		selectImage(targetPosition);
	}

	@Override
	public boolean pagerSwipeEnabled() {
		// The outer pager may swipe only while the list page is shown.
		return switcher.getDisplayedChild() == LIST_PAGE;
	}
	
	@Override
	public void showMenu() {
		getSherlockActivity().openOptionsMenu();
	}
	
	private void setNormalEmptyView() {
		// All three empty views are detached first, because addView needs a view with no parent;
		// then the logged-in or not-logged-in view is attached at index 0 as the list's empty
		// view. Nothing is attached while listView is null.
		if (emptyViewLoggedIn != null && emptyViewLoggedIn.getParent() != null) {
			innerLayout.removeView(emptyViewLoggedIn);
		}
		if (emptyViewNotLoggedIn != null
				&& emptyViewNotLoggedIn.getParent() != null) {
			innerLayout.removeView(emptyViewNotLoggedIn);
		}
		if (emptyListLoadingView != null
				&& emptyListLoadingView.getParent() != null) {
			innerLayout.removeView(emptyListLoadingView);
		}
		if (listView != null) {
			if (app.isRegisteredLoggedin()) {
				listView.setEmptyView(emptyViewLoggedIn);
				innerLayout.addView(emptyViewLoggedIn, 0);
			} else {
				listView.setEmptyView(emptyViewNotLoggedIn);
				innerLayout.addView(emptyViewNotLoggedIn, 0);
			}
		}
	}
	
	private void setLoadingEmptyView() {
		// Uses the same detach step as setNormalEmptyView, then attaches the loading view as the
		// list's empty view while data loads.
		if (emptyViewLoggedIn != null && emptyViewLoggedIn.getParent() != null) {
			innerLayout.removeView(emptyViewLoggedIn);
		}
		if (emptyViewNotLoggedIn != null
				&& emptyViewNotLoggedIn.getParent() != null) {
			innerLayout.removeView(emptyViewNotLoggedIn);
		}
		if (emptyListLoadingView != null
				&& emptyListLoadingView.getParent() != null) {
			innerLayout.removeView(emptyListLoadingView);
		}
		if (emptyListLoadingView != null && getListView() != null) {
			getListView().setEmptyView(emptyListLoadingView);
			innerLayout.addView(emptyListLoadingView, 0);
		}
	}

	@Override
	public boolean onBackPressed() {
		boolean result = true;
		// Back on the image page returns to the list and consumes the press; on the list page it
		// returns false so the caller handles Back.
		if(switcher.getDisplayedChild() == 1) {
			switchView(0);
		} else {
			result = false;
		}
		return result;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// A fragment stopped on the image page is switched back to the list page.
		if(switcher.getDisplayedChild() == 1) {
			switchView(0);
		}
	}
	
	/**
	 * Parcelable pair holding both sub-adapters' saved data; writeToParcel and createFromParcel
	 * use the same order (online, then offline), and reading uses this class's class loader.
	 */
	public static class OwnImagesListHolder implements Parcelable {
		final Parcelable onlineAdapterData;
		final Parcelable offlineAdapterData;
		
		public OwnImagesListHolder(Parcelable onlineAdapterData, Parcelable offlineAdapterData) {
			this.onlineAdapterData = onlineAdapterData;
			this.offlineAdapterData = offlineAdapterData;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(onlineAdapterData, 0);
			dest.writeParcelable(offlineAdapterData, 0);
		}
		
		public static final Parcelable.Creator<OwnImagesListHolder> CREATOR = new Parcelable.Creator<OwnImagesListHolder>() {
			@Override
			public OwnImagesListHolder[] newArray(int size) {
				return new OwnImagesListHolder[size];
			}
			@Override
			public OwnImagesListHolder createFromParcel(Parcel source) {
				Parcelable onlineAdapterData = source.readParcelable(OwnImagesListHolder.class.getClassLoader());
				Parcelable offlineAdapterData = source.readParcelable(OwnImagesListHolder.class.getClassLoader());
				return new OwnImagesListHolder(onlineAdapterData, offlineAdapterData);
			}
		};
		
	}
	/**
	 * MergeAdapter over the online adapter and then the offline adapter, so online items take the
	 * first positions; with 2 online and 3 offline images, position 2 is the first offline one.
	 */
	static class OwnImagesAdapter extends MergeAdapter implements SaveableListAdapter {
		
		final SimpleImageListAdapter<OwnImagesList, OwnImageMetaData> onlineAdapter;
		final SimpleImageListAdapter<LocalImageList, LocalImageMetaData> offlineAdapter;
		
		public OwnImagesAdapter(SimpleImageListAdapter<OwnImagesList, OwnImageMetaData> onlineAdapter,
				SimpleImageListAdapter<LocalImageList, LocalImageMetaData> offlineAdapter) {
			this.onlineAdapter = onlineAdapter;
			this.offlineAdapter = offlineAdapter;
			addAdapter(onlineAdapter);
			addAdapter(offlineAdapter);
		}
		
		@Override
		public OwnImageHolder getItem(int position) {
			// The cast relies on every item of both sub-adapters being an OwnImageHolder.
			return (OwnImageHolder) super.getItem(position);
		}
		
		@Override
		public Parcelable getSaveableData() {
			return new OwnImagesListHolder(onlineAdapter.getSaveableData(), offlineAdapter.getSaveableData());
		}
		
		@Override
		public void restoreData(Parcelable data) {
			// Expects the holder produced by getSaveableData and restores each sub-adapter from
			// its own half.
			OwnImagesListHolder holder = (OwnImagesListHolder) data;
			onlineAdapter.restoreData(holder.onlineAdapterData);
			offlineAdapter.restoreData(holder.offlineAdapterData);
		}
	}
}
