/*
 * Shows the user's conversation list and a single conversation inside one ViewSwitcher, with the
 * list at child 0 and the ConversationView at child 1. loadMessages fetches the last message per
 * partner through LoginRequest's aspect with GetLastMessagesClosure and merges the result into the
 * adapter by user id. Tapping a row, an open_conversation intent or a restored state then fills
 * the ConversationView and fetches its messages with the other closures. The two update-needed
 * flags, selectedPage and showConversationIntent are shared by the lifecycle methods,
 * refreshRequested and the network callbacks, whose results are applied on the UI thread.
 * listUpdater is built in onActivityCreated and must exist before onStart, onResume or onPause use
 * it.
 */
package com.priverix.facereview.fragments.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.vending.billing.util.IabException;
import com.android.vending.billing.util.Inventory;
import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.MainActivity;
import com.priverix.facereview.R;
import com.priverix.facereview.data.ConversationHead;
import com.priverix.facereview.data.DataAccessObject;
import com.priverix.facereview.data.FaceReviewCallback;
import com.priverix.facereview.data.Gift;
import com.priverix.facereview.data.LoginRequest;
import com.priverix.facereview.data.MessageListUpdater;
import com.priverix.facereview.data.MessageType;
import com.priverix.facereview.data.SystemMessageSubType;
import com.priverix.facereview.data.UserfriendlyTimeFormat;
import com.priverix.facereview.data.Utils;
import com.priverix.facereview.fragments.dialogs.ConfirmationDialog;
import com.priverix.facereview.fragments.dialogs.ListMenuDialog;
import com.priverix.facereview.fragments.subfragments.helpers.BaseImageListFragment;
import com.priverix.facereview.view.ConversationView;
import com.priverix.facereview.view.SmartImageView;
import com.mashape.client.http.MashapeCallback;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.data.SimpleSuccessfulResponse;
import hu.obteren.facereview.data.image.ImageMetaDataMessage;
import hu.obteren.facereview.data.image.ImageMetaDataMessageList;
import hu.obteren.facereview.data.image.LocalImageMetaData;
import hu.obteren.facereview.data.image.MessageImageHolder;
import hu.obteren.facereview.data.message.MessageListResponse;
import hu.obteren.facereview.data.message.MessageMetaData;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagesListFragment extends BaseImageListFragment {

	private static final String LOG_TAG = MessagesListFragment.class.getName();
	/**
	 * Bundle key under which a pending open-conversation intent is kept across recreation;
	 * onCreateView and onActivityCreated both read it back.
	 */
	private static final String CONVERSATION_INTENT_KEY = "conversation_intent_from_stop";
	/**
	 * Bundle keys written by onSaveInstanceState only while the conversation page is shown; when
	 * they are absent getInt yields 0, so selectedPage restores as LIST_PAGE.
	 */
	private static final String SAVED_SELECTED_CONVERSATION_POSITION = "com.priverix.facereview.SAVED_SELECTED_CONVERSATION_POSITION";
	private static final String SAVED_SELECED_PAGE = "com.priverix.facereview.SAVED_SELECED_PAGE";
	private static final String SAVED_OPENED_CONVERSATION_USER_ID = "com.priverix.facereview.SAVED_OPENED_CONVERSATION_USER_ID";
	private static final String SAVED_OPENED_CONVERSATION_RECEIVER_NAME = "com.priverix.facereview.SAVED_OPENED_CONVERSATION_RECEIVER_NAME";
	@SuppressWarnings("unused")
	private static final String ACTIVE_FRAGMENT_ID = "ACTIVE_FRAGMENT_ID";
	/**
	 * Holds the list at child 0 and the ConversationView, added at index 1 in onCreateView, so
	 * child indexes equal LIST_PAGE and CONVERSATION_PAGE.
	 */
	private ViewSwitcher switcher;
	/**
	 * True from the start of a last-messages request until its response is merged; handleLoading
	 * turns it into the loading indicator.
	 */
	private boolean onlineLoading = false;
	/**
	 * Set once a last-messages response has arrived; switchView uses it to tell an empty result
	 * apart from a list that was never loaded.
	 */
	private boolean successfulLoad = false;
	private ConversationView conversation;
	private ViewGroup emptyViewLoggedIn;
	private ViewGroup emptyViewNotLoggedIn;
	private ViewGroup emptyListLoadingView;
	/**
	 * When either this flag or messageUpdateNeeded is set, loadMessages clears the adapter and
	 * refetches, clearing both; removeEmptyConversationHeads clears them and sorts instead.
	 */
	boolean lastMessageUpdateNeeded = true;
	private boolean messageUpdateNeeded = true;
	private MessageListUpdater listUpdater;
	private static final int LIST_PAGE = 0;
	private static final int CONVERSATION_PAGE = 1;
	/**
	 * LIST_PAGE or CONVERSATION_PAGE; saved and restored so onStart can reopen the page shown
	 * before recreation.
	 */
	private int selectedPage;
	/**
	 * Adapter position of the open conversation; after a reload it may point at another user,
	 * which the restore code in loadMessages checks against lastConvUserId.
	 */
	private int selectedConversation;
	private int lastConvUserId;
	private String lastConvReceiverName;
	private boolean downloadingNewMessages;
	/**
	 * Pending request to open one conversation, taken from a tab change or from saved state; it
	 * stays set while that conversation is open, is saved in onSaveInstanceState and is cleared by
	 * onBackPressed.
	 */
	private Intent showConversationIntent;
	/**
	 * Set on any restore from saved state and consumed once, by the first successful last-messages
	 * response, to reopen the previous conversation.
	 */
	private boolean openLastConversationIfNeeded = false;
	private BroadcastReceiver broadcastReceiver;
	FaceReviewApplication app;
	
	ImageMetaDataMessage selectedMessage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container,
				savedInstanceState);
		switcher = (ViewSwitcher) view.findViewById(R.id.listSwitcher);

		// The conversation view is built in code and added as child 1, making it the page that
		// CONVERSATION_PAGE selects.
		this.conversation = new ConversationView(this.getActivity());
		this.conversation.setParentFragment(this);
		switcher.addView(this.conversation, 1);
		
		
		app = ((FaceReviewApplication) this.getActivity().getApplicationContext());
		
		// Forwards local broadcasts to refreshRequested; registered below and unregistered in
		// onDestroyView, so the pair matches the view's lifetime.
		this.broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshRequested(intent);
			}
		};
		
		// Restores what onSaveInstanceState wrote; selectedConversation and lastConvUserId let the
		// first reload reopen the same conversation, and keys that were not written read back as 0
		// or null.
		if (savedInstanceState != null) {
			this.showConversationIntent = savedInstanceState
					.getParcelable(CONVERSATION_INTENT_KEY);
			this.selectedConversation = savedInstanceState
					.getInt(SAVED_SELECTED_CONVERSATION_POSITION);
			this.selectedPage = savedInstanceState
					.getInt(SAVED_SELECED_PAGE);
			this.openLastConversationIfNeeded = true;
			this.lastConvUserId = savedInstanceState
					.getInt(SAVED_OPENED_CONVERSATION_USER_ID);
			this.lastConvReceiverName = savedInstanceState.getString(SAVED_OPENED_CONVERSATION_RECEIVER_NAME);
		}

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				this.broadcastReceiver,
				new IntentFilter("com.priverix.ACTION_SET_MESSAGE_UPDATE_NEEDED"));

		switchView(LIST_PAGE);
		
		this.downloadingNewMessages = false;

		return switcher;
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				this.broadcastReceiver);
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// Both updaters stop while paused; onResume restarts the list updater and, only on the
		// conversation page, the conversation updater.
		super.onPause();
		if (this.conversation != null) {
			this.conversation.stopUpdater();
		}
		this.listUpdater.stop();
	}
	
	@Override
	public void onStop(){
		super.onStop();
		// Hides the keyboard attached to the message input before the fragment stops.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(conversation.getMessageInput().getWindowToken(), 0);
		
		// A conversation that was opened but still has no messages is dropped from the list and
		// the view returns to the list page.
		if(selectedPage == 1 && conversation.messageAdapter != null && conversation.messageAdapter.getCount() == 0 && this.conversation.isEmptyConversation()){
			closeEmptyConvAndRefreshList();
		}
		
		// Also removes any head that never received a last message, and sorts when an update was
		// pending.
		removeEmptyConversationHeads();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The isUpdating check keeps a second start from being issued when onStart has already
		// started the updater.
		if (!this.listUpdater.isUpdating()) {
			this.listUpdater.start();
		}
		if (this.conversation != null && selectedPage == CONVERSATION_PAGE) {
			this.conversation.startUpdater();
		}
	}

	/**
	 * Shows the list or the conversation page and updates selectedPage; it returns at once when
	 * that page is already displayed, so callers that must record the page set selectedPage
	 * themselves. Showing the list refreshes it by one of four cases: a pending last-messages
	 * update on the conversation view sorts, a never-loaded empty list loads, a loaded empty list
	 * is left alone, and a nonempty list is redrawn. Showing a conversation moves periodic updates
	 * from the list to the conversation.
	 */
	private void switchView(int index) {
		if (index == this.switcher.getDisplayedChild()) {
			return;
		}

		if (index == LIST_PAGE) {
			// sorting messages list:
			if (this.conversation.updateLastMessagesNeeded) {
				sortMessageList();
			} else if (!this.successfulLoad
					&& this.getListAdapter().getCount() == 0) {
				loadMessages();
			} else if (successfulLoad && getListAdapter().getCount() == 0) {
			} else if (getListAdapter().getCount() > 0) {
				getListAdapter().notifyDataSetChanged();
			}
			
			// Hides the keyboard left open by the message input when returning to the list.
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(conversation.getMessageInput().getWindowToken(), 0);
			
			this.selectedPage = LIST_PAGE;
		}

		if (index == CONVERSATION_PAGE) {
			// stop updates for list:
			this.listUpdater.stop();
			// start Updates for conversation:
			this.conversation.startUpdater();
			this.selectedPage = CONVERSATION_PAGE;
		}

		this.switcher.setDisplayedChild(index);
		// Asks the activity to rebuild its options menu for the page now shown.
		this.getSherlockActivity().supportInvalidateOptionsMenu();
	}

	/**
	 * Opens the conversation at an adapter position. If its head already holds a nonempty message
	 * list, that list is shown directly; otherwise the messages are fetched through LoginRequest's
	 * aspect with GetConversationClosure, and the callback stores them on the head, asks for an
	 * unread-count refresh when the last entry is unread, and redraws on the UI thread.
	 */
	public void selectConversation(int position) {
		// stop updates for list:
		this.listUpdater.stop();
		
		this.conversation.progressbar.setVisibility(View.VISIBLE);

		switchView(CONVERSATION_PAGE);
		// Set again because switchView returns early, without touching selectedPage, when the
		// conversation page is already displayed.
		this.selectedPage = CONVERSATION_PAGE;
		selectedConversation = position;

		final ConversationHead item = this.getListAdapter().getItem(position);

		showOrDismissMsgSending(item);

		if (item != null) {
			final MainActivity activity = (MainActivity) getActivity();
			
			// The conversation view is reset to the tapped partner, taken from the head's last
			// message, before any message list is attached.
			this.conversation.selfUserId = app.getUserData().userId;
			this.conversation.selfUserImageId = app.primaryImageId;
			this.conversation.receiverImageId = item.getLastMessage()
					.getImageId();
			this.conversation.receiverName = item.getLastMessage()
					.getUserName();
			this.conversation.receiverUserId = item.getLastMessage()
					.getUserId();
			this.conversation.receiverSex = item.getLastMessage()
					.getSex();
			// set the conversation state to IDLE
			this.conversation.state
					.set(ConversationView.HistoryDownloaderState.IDLE);

			// The direct path needs a non-null and nonempty list: a head with three cached
			// messages is shown at once, while a null or empty list falls through to the fetch.
			if (item != null && item.getConversationMessages() != null
					&& !(item.getConversationMessages() != null && item
							.getConversationMessages().isEmpty())) {
				this.conversation.setConversationHead(item);

				Runnable r = new Runnable() {
					@Override
					public void run() {
						MessagesListFragment.this.conversation.updateList();
					}
				};
				getActivity().runOnUiThread(r);
			} else {
				DialogInterface.OnClickListener emptyListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
				final DataAccessObject dao = app.getDao();
				final Integer integer = item.getLastMessage().getUserId();
				final FaceReviewCallback callback = new FaceReviewCallback<MessageListResponse>(
						this.getActivity(), emptyListener) {

					@Override
					public void requestCompleted(
							MashapeResponse<MessageListResponse> response) {
						// Copies the response body's messages into a new list owned by the head.
						List<MessageMetaData> conversationMessages = new ArrayList<MessageMetaData>();
						for (MessageMetaData msgData : response.getBody().messages) {
							conversationMessages.add(msgData);
						}
						item.setConversationMessages(conversationMessages);
						MessagesListFragment.this.conversation
								.setConversationHead(item);
						
						// The last entry of the list is checked; when it is unread, the activity's
						// unread fetcher is asked to refresh now.
						if(!item.getConversationMessages().get(item.getConversationMessages().size()-1).getRead()){
							MainActivity main = ((MainActivity)MessagesListFragment.this.getActivity());
							main.getUnreadFetcher().fetchNow();
						}
						
						// The redraw is posted to the UI thread, where view updates must run.
						MessagesListFragment.this.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MessagesListFragment.this.conversation
										.updateList();
							}
						});
					}

				};

				// The request goes through LoginRequest's aspect with the dao and callback; the
				// closure carries the fragment and receiver id and, when run, calls
				// fetchConversation.
				LoginRequest.aspectOf().ajc$around$com_priverix_facereview_data_LoginRequest$1$cb0d53d6(dao,
						callback, new GetConversationClosure(new Object[]{this, dao, integer, callback}));
			}
		}
	}

	/**
	 * Target of GetConversationClosure: starts the dao's conversation request for receiverId and
	 * returns the Thread that call returns.
	 */
	static final Thread fetchConversation(MessagesListFragment fragment, DataAccessObject dao,
			Integer receiverId, MashapeCallback callback) {
		return dao.getConversation(receiverId, callback);
	}

	/**
	 * Hides the message-sending controls when the last message's senderId is 11506571; otherwise
	 * shows them with text size 15 and the partner's username as the input hint.
	 */
	public void showOrDismissMsgSending(ConversationHead item) {
		if (11506571 == item.getLastMessage().senderId) {
			this.conversation.dismissMsSending();
		} else {
			this.conversation.showMsgSending();
			this.conversation.getMessageInput().setTextSize(15);
			this.conversation.setMsgInputHint(item.getLastMessage()
					.getUsername());
		}
	}

	/**
	 * Rebuilds the visible state each time the fragment starts: resets the empty view, reopens the
	 * page saved in selectedPage, installs the long-click menu, and then either starts normal
	 * loading or, when a tab-change or saved intent is pending, stops the list updater and opens
	 * the requested conversation through loadMessages.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		setNormalEmptyView();

		// An empty list asks for an update by local broadcast; LocalBroadcastManager delivers it
		// later, and refreshRequested loads only if the fragment is visible by then.
		if (getListAdapter().getCount() <= 0) {
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
					new Intent("com.priverix.ACTION_SET_MESSAGE_UPDATE_NEEDED"));
		}
		

		// Sorting needs at least two heads, since a single head is already in order.
		if (this.lastMessageUpdateNeeded && this.getListAdapter().getCount() > 1) {
			// sorting messages list:
			sortMessageList();
		}

		// On the conversation page the saved position is reopened from the adapter; if the adapter
		// is empty there is nothing to reopen, so the list page is shown instead.
		if (this.selectedPage == CONVERSATION_PAGE) {
			switchView(CONVERSATION_PAGE);

			if (this.conversation == null) {
				this.conversation = new ConversationView(getActivity());
			}
			if (this.conversation.isEmptyConversation()) {
				this.conversation.setEmptyConversationText();
			} else {
				if (this.getListAdapter() != null && getListAdapter().getCount() > 0) {
					// selectedConversation is used as it stands, so it must still be a valid
					// position in the nonempty adapter.
					ConversationHead lastConv = getListAdapter().getItem(
							selectedConversation);
					this.conversation.setConversationHead(lastConv);
					this.conversation.setConversationData(lastConv
							.getLastMessage().getUserId(), lastConv
							.getLastMessage().getImageId(), lastConv
							.getLastMessage().getUserName(), lastConv
							.getLastMessage().getSex(), lastConv
							.getLastMessage().getCountry().getIso(), lastConv
							.getLastMessage().getCityCode(), app.getUserData().userId, app.primaryImageId);
					this.conversation.updateList();
				} else {
					switchView(LIST_PAGE);
				}
			}
		} else if (this.selectedPage == LIST_PAGE) {
			switchView(LIST_PAGE);

			// The list updater runs only for registered, logged-in users.
			if (app.isRegisteredLoggedin()) {
				if (!this.listUpdater.isUpdating()) {
					this.listUpdater.start();
				}
			}
		}
		
		// Long-pressing a row opens a menu for that partner whose entries are compared with
		// localized strings: the details and gallery entries open the gallery, and any entry
		// containing the delete text asks for confirmation first.
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				final ConversationHead item = getListAdapter().getItem(position);
				final int receiverId = item.getLastMessage().getUserId();
				
				final ListMenuDialog dialog = new ListMenuDialog();
				
				dialog.setReceiverName(item.getLastMessage().getUserName());

				dialog.show(getActivity().getSupportFragmentManager(), "ConversationsMenuDialog");
				
				dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {					
						try{
							
							
							String selectedMenuItem = (String) parent.getAdapter().getItem(position);
							if(dialog != null){
								dialog.dismiss();
							}
							
							if(getString(R.string.view_person_details).equals(selectedMenuItem)){	
								openPersonPhotoGallery(item.getLastMessage().getUserId(), item.getLastMessage().getUserName(), true);
								
							}else if(getString(R.string.photo_gallery).equals(selectedMenuItem)){	
								openPersonPhotoGallery(item.getLastMessage().getUserId(), item.getLastMessage().getUserName(), false);
								
							}else if(selectedMenuItem.contains((getString(R.string.delete_conversation)))){	
								final ConfirmationDialog confirmDialog = new ConfirmationDialog();
								// A confirmed deletion shows a toast on success, asks for an
								// unread refresh when the head's last message was unread, and
								// reloads the list with lastMessageUpdateNeeded set so the adapter
								// is cleared first.
								confirmDialog.setOkListener(new DialogInterface.OnClickListener() {
							    	
									@Override
									public void onClick(DialogInterface dialog, int which) {

										final DataAccessObject dao = app.getDao();
								        Integer integer = receiverId;
								        FaceReviewCallback callback = new FaceReviewCallback<SimpleSuccessfulResponse>(getActivity(), new DialogInterface.OnClickListener() {
								            @Override
								            public void onClick(DialogInterface dialog, int which) {
								                dialog.dismiss();
								            }
								        }) {

								            @Override
											public void requestCompleted(MashapeResponse<SimpleSuccessfulResponse> result) {
								                Utils.showToastFromBackground(MessagesListFragment.this.getActivity(), R.string.conversation_deleted);
								                
								                MessagesListFragment.this.getActivity().runOnUiThread(new Runnable(){

													@Override
													public void run() {
														// If there is any new message...
														if(!item.getLastMessage().isRead()){
															MainActivity main = ((MainActivity)MessagesListFragment.this.getActivity());
															main.getUnreadFetcher().fetchNow();
														}
														
														lastMessageUpdateNeeded = true;
														loadMessages();
													}
								                	
								                });
								                
								            }
								        };
								        // The request goes through LoginRequest's aspect; the
								        // closure keeps receiverId in state[2] and, when run,
								        // calls deleteConversation.
								        LoginRequest.aspectOf().ajc$around$com_priverix_facereview_data_LoginRequest$1$cb0d53d6(dao,
								                callback, new DeleteConversationClosure(new Object[]{this, dao, integer, callback}));
									}
							    });
								
								confirmDialog.setMessage(getResources().getString(R.string.confirm_delete_conversation, item.getLastMessage().getUserName()));
								confirmDialog.show(getActivity().getSupportFragmentManager(),
										"ConfirmationDialog");
							}
							
						}catch(Exception e){
							// Any exception while handling the menu choice is printed to standard
							// error and otherwise dropped.
							System.err.println("Caught Exception: " + e.getMessage());
						}
					}
				});

				return true;
			}
		});

		// Without a tab-change intent or a pending conversation intent the list loads normally;
		// otherwise the list updater stops and the intent decides what to open.
		final MainActivity main = (MainActivity) getActivity();
		if (main.getTabChangeIntent() == null && showConversationIntent == null) {
			if (this.app.isRegisteredLoggedin()) {
				if (!this.listUpdater.isUpdating()) {
					this.listUpdater.start();
				}
			}
			if ((this.lastMessageUpdateNeeded || this.messageUpdateNeeded)
					&& this.selectedPage == LIST_PAGE) {
				loadMessages();
			}
		} else {
			// STOP UPDATER.
			this.listUpdater.stop();

			// The tab-change intent takes precedence over the one restored from saved state; at
			// least one of them is non-null in this branch, so intent is non-null here.
			Intent intent = null;
			if (main.getTabChangeIntent() == null) {
				intent = showConversationIntent;
			} else {
				intent = main.getTabChangeIntent();
			}

			// For an open_conversation action the intent is kept in showConversationIntent and
			// cleared from the activity, and loadMessages opens it, from the current heads when no
			// reload is pending, otherwise after the fetch.
			if ("com.findflirt.open_conversation".equals(intent
					.getAction())) {
				this.conversation.dismissEmptyConversationText();
				this.showConversationIntent = intent;
				main.clearTabChangeIntent();
				loadMessages();
			} else {
				if ((this.lastMessageUpdateNeeded || this.messageUpdateNeeded)
						&& this.selectedPage == LIST_PAGE) {
					loadMessages();
				}
			}
		}

	}

	/**
	 * Target of DeleteConversationClosure: starts the dao's delete request for receiverId and
	 * returns its Thread; listener is typed Object because the closure is built with a click
	 * listener, not the fragment, as its first state element.
	 */
	static final Thread deleteConversation(Object listener, DataAccessObject dao,
			Integer receiverId, MashapeCallback callback) {
		return dao.deleteConversation(receiverId, callback);
	}

	/**
	 * Removes any of the three empty views from innerLayout, then installs the logged-in or the
	 * not-logged-in one at index 0 as the list's empty view; removing first keeps a view that
	 * still has a parent from being added again, which addView rejects.
	 */
	private void setNormalEmptyView() {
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

		if (app.isRegisteredLoggedin() && listView != null) {
			listView.setEmptyView(emptyViewLoggedIn);
			innerLayout.addView(emptyViewLoggedIn, 0);
		} else {
			listView.setEmptyView(emptyViewNotLoggedIn);
			innerLayout.addView(emptyViewNotLoggedIn, 0);
		}
	}

	/**
	 * Same removal as setNormalEmptyView, then shows the loading view as the list's empty view
	 * while a request runs; nothing is installed when that view has not been created yet.
	 */
	private void setLoadingEmptyView() {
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

	/**
	 * Creates the three empty views, the pull-to-refresh handler and listUpdater; listUpdater is
	 * built here because onStart, onResume and onPause call it, and they run after this method in
	 * the fragment lifecycle.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			this.showConversationIntent = savedInstanceState
					.getParcelable(CONVERSATION_INTENT_KEY);
		}
		
		createLoggedInEmptyView(savedInstanceState);
		createNotLoggedInEmptyView(savedInstanceState);
		createEmptyListLoadingView(savedInstanceState);

		setHasOptionsMenu(true);

		// Pulling to refresh forces a cleared adapter and a full reload of the last messages.
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						lastMessageUpdateNeeded = true;
						loadMessages();
					}
				});

		this.listUpdater = new MessageListUpdater(getActivity(), this);
	}

	/**
	 * Inflated with attachToRoot false and kept hidden; setNormalEmptyView attaches it when the
	 * user is not logged in.
	 */
	private void createNotLoggedInEmptyView(Bundle savedInstanceState) {
		emptyViewNotLoggedIn = (ViewGroup) getLayoutInflater(savedInstanceState).inflate(
				R.layout.empty_list_not_logged_in_view, innerLayout, false);
		emptyViewNotLoggedIn.setVisibility(View.GONE);

		TextView settingsBtn = (TextView) emptyViewNotLoggedIn
				.findViewById(R.id.emptyListNotLoggedInNavigateToSettings);
		settingsBtn.setText(R.string.go_to_settings_to_login);
		settingsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final MainActivity activity = (MainActivity) getActivity();
				activity.jumpToPage(5, "personal");
			}

		});
	}

	/**
	 * Inflated detached like the other empty views; setNormalEmptyView attaches it for logged-in
	 * users, and its button leads to the same MainActivity page as the not-logged-in view.
	 */
	private void createLoggedInEmptyView(Bundle savedInstanceState) {
		emptyViewLoggedIn = (ViewGroup) getLayoutInflater(savedInstanceState).inflate(
				R.layout.empty_list_logged_in_view, innerLayout, false);
		emptyViewLoggedIn.setVisibility(View.GONE);

		TextView text = (TextView) emptyViewLoggedIn
				.findViewById(R.id.emptyListLoggedInText);
		text.setText(R.string.empty_message_list_logged_in_text);

		Button jumpToSettingsButton = (Button) emptyViewLoggedIn
				.findViewById(R.id.emptyListNavigateBtn);
		jumpToSettingsButton
				.setText(R.string.empty_message_list_logged_in_settings_btn);
		jumpToSettingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final MainActivity activity = (MainActivity) getActivity();
				activity.jumpToPage(5, "personal");
			}

		});
	}

	private void createEmptyListLoadingView(Bundle savedInstanceState) {
		emptyListLoadingView = (ViewGroup) getLayoutInflater(savedInstanceState).inflate(
				R.layout.empty_list_loading, innerLayout, false);
		emptyListLoadingView.setVisibility(View.GONE);
	}

	/**
	 * Tapping a row records its position and opens that conversation.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		this.selectedConversation = position;
		this.selectConversation(position);
	}

	/**
	 * Fills a recycled row from a conversation's last message. The thumbnail, its click target and
	 * the message text depend on the message type: system messages show the app icon and open the
	 * conversation, others show the partner's image, or a placeholder by sex when imageId is 0,
	 * and open the partner's gallery. Image, sticker and write-credit texts differ for sent and
	 * received messages, judged by comparing senderId with the own userId.
	 */
	public void updateCellData(final int pos, final MessageImageHolder item, View row) {
		ListViewHolder holder = (ListViewHolder) row.getTag();

		String name = item.getUserName();

		boolean read = item.isRead();

		final int position = pos;

		if (MessageType.SYSTEM_MESSAGE.name().equals(item.getMessageType())) {

			holder.thumbView.setFindFlirtIconAsImage();
			holder.thumbView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectConversation(position);
				}
			});
		} else {
			if (item.getImageId() == 0) {
				holder.thumbView.setImageBySex(item.getSex());
			} else {
				holder.thumbView.setImageIdImmediately(item.getImageId(), false);
			}

			holder.thumbView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openPersonPhotoGallery(item.getUserId(), item.getUserName(), false);					
				}

			});
		}

		holder.senderId = item.getSenderId();
		holder.nameText.setText(item.getUserName());
		if (MessageType.CHAT.name().equals(item.getMessageType())) {
			holder.messageText.setText(item.getMessage().toString());
		} else if (MessageType.IMAGE.name().equals(item.getMessageType())) {
			if (item.getSenderId() == app.getUserData().userId) {
				holder.messageText.setText(getResources().getString(
						R.string.conversation_sent_image_msg));
			} else {
				holder.messageText.setText(getResources().getString(
						R.string.conversation_receive_image_msg,
						item.getUserName()));
			}
		} else if (MessageType.GIFT.name().equals(item.getMessageType())) {
			// The sticker's text resource is looked up by name, the gift's string code plus
			// Sticker; getIdentifier returns 0 when no such string exists, which becomes an
			// IllegalArgumentException.
			Gift stickerMsg = Gift.getGiftByName(item.getMessageSubType());

			String stickerName = stickerMsg.getStringCode() + "Sticker";
			int stickerKey = this
					.getResources()
					.getIdentifier(stickerName, "string",
							"com.priverix.facereview");
			if (stickerKey == 0) {
				throw new IllegalArgumentException(
						"Sticker name not found: " + stickerName);
			}

			String stickerLocalizedName = getResources().getString(stickerKey);

			if (item.getSenderId() == app.getUserData().userId) {
				holder.messageText.setText(getResources().getString(
						R.string.conversation_sent_sticker_msg,
						stickerLocalizedName));
			} else {
				holder.messageText.setText(getResources().getString(
						R.string.conversation_receive_sticker_msg,
						item.getUserName(), stickerLocalizedName));
			}
		} else if (MessageType.GIFT_WRITE_CREDIT.name().equals(
				item.getMessageType())) {

			if (item.getSenderId() == app.getUserData().userId) {
				holder.messageText.setText(getResources().getString(
						R.string.conversation_write_credit_bought, name,
						item.getMessageSubType()));
			} else {
				holder.messageText.setText(getResources().getString(
						R.string.conversation_write_credit_received, name,
						item.getMessageSubType()));
			}
		} else if (MessageType.SYSTEM_MESSAGE.name().equals(
				item.getMessageType())) {
			if (SystemMessageSubType.FREE_MSG_PERIOD_STARTED.name().equals(
					item.getMessageSubType())) {
				holder.messageText.setText(getResources().getString(
						R.string.FREE_MSG_PERIOD_STARTED));
			} else if (SystemMessageSubType.FREE_MSG_PERIOD_IS_ABOUT_TO_END
					.name().equals(item.getMessageSubType())) {

				// The write10 product's title and price fill the text; if the inventory query
				// throws IabException, both stay null and are passed to getString as null.
				Inventory inventory = null;
				try {
					inventory = ((MainActivity) getActivity())
							.queryInventory(true,
									Arrays.asList("write10"));
				} catch (IabException e) {
					e.printStackTrace();
				}

				String skuTitle = null;
				String skuPrice = null;
				if (inventory != null) {
					skuTitle = inventory.getSkuDetails("write10")
							.getTitle();
					skuPrice = inventory.getSkuDetails("write10")
							.getPrice();
				}

				holder.messageText.setText(getResources().getString(
						R.string.FREE_MSG_PERIOD_IS_ABOUT_TO_END, skuTitle,
						skuPrice));
			} else if (SystemMessageSubType.IMAGE_ACCEPTED.name().equals(
					item.getMessageSubType())) {
				holder.messageText.setText(getResources().getString(
						R.string.IMAGE_ACCEPTED));
			} else if (SystemMessageSubType.IMAGE_REJECTED.name().equals(
					item.getMessageSubType())) {
				holder.messageText.setText(getResources().getString(
						R.string.IMAGE_REJECTED));
			} else if (SystemMessageSubType.IMAGE_DELETED.name().equals(
					item.getMessageSubType())) {
				holder.messageText.setText(getResources().getString(
						R.string.image_deleted));
			} else if (SystemMessageSubType.TEXT.name().equals(
					item.getMessageSubType())) {
				holder.messageText.setText(item.getMessage());
			}

		}

		// The new-message marker shows only for unread messages that the other user sent.
		if (!item.isRead() && item.getSenderId() != app.getUserData().userId) {
			holder.newMessageIndicator.setVisibility(View.VISIBLE);
			holder.newMessageIndicatorText.setVisibility(View.VISIBLE);
		} else {
			holder.newMessageIndicator.setVisibility(View.GONE);
			holder.newMessageIndicatorText.setVisibility(View.GONE);
		}

		long timestampInMillisecs = item.getTimeSent().getTime();
		// Times below 10^12 are taken as seconds and scaled to milliseconds: 1,500,000,000 becomes
		// 1,500,000,000,000, while a value already in milliseconds is left unchanged.
		if (timestampInMillisecs < 1000000000000L) {
			timestampInMillisecs = timestampInMillisecs * 1000;
		}
		long currTimeInMillisecs = System.currentTimeMillis();

		holder.timeText.setText(UserfriendlyTimeFormat.formatMessageTime(
				getActivity().getApplicationContext(), timestampInMillisecs,
				currTimeInMillisecs));
		
		// sets the view chat text:
		holder.viewChat.setText(R.string.viewChat);
	}

	/**
	 * Inflates a row and caches its child views in a ListViewHolder tag so updateCellData needs no
	 * lookups; both new-message markers start hidden.
	 */
	public View createNewCell(ViewGroup parent) {
		final View row = getActivity().getLayoutInflater().inflate(
				R.layout.list_item_messages, parent, false);
		ListViewHolder holder = createViewHolder();
		holder.thumbView = (SmartImageView) row.findViewById(R.id.thumbImageView);
		holder.nameText = (TextView) row.findViewById(R.id.nameText);
		holder.messageText = (TextView) row.findViewById(R.id.messageText);
		holder.timeText = (TextView) row.findViewById(R.id.timeText);
		holder.viewChat = (TextView) row.findViewById(R.id.viewChat);
		holder.newMessageIndicator = (ImageView) row
				.findViewById(R.id.newMessageIndicator);
		holder.newMessageIndicator.setVisibility(View.GONE);
		holder.newMessageIndicatorText = (TextView) row
				.findViewById(R.id.newMessageIndicatorText);
		holder.newMessageIndicatorText.setText(R.string.new_list_item);
		holder.newMessageIndicatorText.setVisibility(View.GONE);
		row.setTag(holder);
		return row;
	}

	/**
	 * Overridable factory for the holder stored in each row's tag.
	 */
	protected ListViewHolder createViewHolder() {
		return new ListViewHolder();
	}

	public void updateCellData(int position, LocalImageMetaData item, View row) {
		ListViewHolder holder = (ListViewHolder) row.getTag();
	}

	/**
	 * getListAdapter casts the list adapter to MessagesImagesAdapter, so this must return that
	 * type.
	 */
	@Override
	protected SaveableListAdapter createAdapter() {
		return new MessagesImagesAdapter(getActivity());
	}

	/**
	 * Pushes onlineLoading to setLoading and returns it, so the loading indicator follows the
	 * flag.
	 */
	private boolean handleLoading() {
		boolean loading = this.onlineLoading;

		setLoading(loading);
		return loading;
	}

	@Override
	public MessagesImagesAdapter getListAdapter() {
		return (MessagesImagesAdapter) super.getListAdapter();
	}

	/**
	 * Loads the last message per conversation partner for logged-in users, clearing the adapter
	 * first when an update is pending. With existing heads and a pending intent it opens that
	 * conversation without a request; otherwise it shows the loading view and requests the last
	 * messages, whose callback merges them into the adapter and then opens a pending intent or the
	 * conversation saved before recreation.
	 */
	final void loadMessages() {

		// downloadingNewMessages blocks re-entrant calls only while this method runs; it is reset
		// at the end, before the asynchronous response arrives.
		if (!this.downloadingNewMessages) {

			this.downloadingNewMessages = true;

			// Because the adapter is cleared here, the existing-heads branch below is taken only
			// when no update was pending.
			if (this.lastMessageUpdateNeeded || this.messageUpdateNeeded) {
				getListAdapter().clear();
				getListAdapter().notifyDataSetInvalidated();
				this.lastMessageUpdateNeeded = false;
				this.messageUpdateNeeded = false;
			}

			// Logged-out users get no request; the list stays as it is, already cleared if an
			// update was pending.
			if (app.isRegisteredLoggedin()) {
				this.onlineLoading = true;
				this.handleLoading();

				if (this.getListAdapter().getCount() > 0
						&& this.showConversationIntent != null) {

					// Heads are keyed by partner user id, skipping heads without a last message,
					// so openConversationByIntent can look the partner up.
					Map<Integer, ConversationHead> tempHeads = new HashMap<Integer, ConversationHead>(
							this.getListAdapter().getCount());

					for (int i = 0; i < this.getListAdapter().getCount(); i++) {
						ConversationHead currentItem = this.getListAdapter()
								.getItem(i);
						if (currentItem.getLastMessage() != null) {
							tempHeads.put(currentItem.getLastMessage()
									.getUserId(), currentItem);
						}
					}

					openConversationByIntent(tempHeads);
				} else {
					if (emptyViewLoggedIn != null
							&& emptyViewLoggedIn.getParent() != null) {
						emptyViewLoggedIn.setVisibility(View.GONE);
					}
					if (emptyViewNotLoggedIn != null
							&& emptyViewNotLoggedIn.getParent() != null) {
						emptyViewNotLoggedIn.setVisibility(View.GONE);
					}
					// The logged-in and not-logged-in empty views are hidden and the loading view
					// takes their place until the response arrives.
					setLoadingEmptyView();

					DataAccessObject dao = ((FaceReviewApplication) (this
							.getActivity().getApplication())).getDao();
					FaceReviewCallback<ImageMetaDataMessageList> callback = new FaceReviewCallback<ImageMetaDataMessageList>(
							getActivity(), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}) {

						@Override
						public void requestCompleted(
								final MashapeResponse<ImageMetaDataMessageList> response) {
							// When the fragment no longer has an activity, the response is
							// dropped.
							if (MessagesListFragment.this.getActivity() == null) {
								return;
							}

							MessagesListFragment.this.messageUpdateNeeded = false;
							MessagesListFragment.this.lastMessageUpdateNeeded = false;
							MessagesListFragment.this.successfulLoad = true;
							MessagesListFragment.this.getActivity()
									.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// Runs on the UI thread because it changes the adapter
											// and views.
											setNormalEmptyView();

											// Current heads are keyed by user id; each response
											// message updates the head of its user in place or
											// becomes a new head appended at the end. With heads
											// for users 5 and 9 and messages for 9 and 12, head 9
											// gets the new message, a head for 12 is added and
											// head 5 stays.
											Map<Integer, ConversationHead> heads = new HashMap<Integer, ConversationHead>(
													MessagesListFragment.this
															.getListAdapter()
															.getCount());

											int i;
											for (i = 0; i < MessagesListFragment.this
													.getListAdapter()
													.getCount(); i++) {
												ConversationHead currentItem = MessagesListFragment.this
														.getListAdapter()
														.getItem(i);
												if (currentItem
														.getLastMessage() != null) {
													heads.put(
															currentItem
																	.getLastMessage()
																	.getUserId(),
															currentItem);
												}
											}

											for (ImageMetaDataMessage message : response
													.getBody().images) {
												ConversationHead head = heads
														.get(message
																.getUserId());

												boolean isNew = head == null;

												if (isNew) {
													head = new ConversationHead();
												}
												head.setLastMessage(message);

												if (isNew) {
													MessagesListFragment.this
															.getListAdapter()
															.add(head);
												}
											}

											MessagesListFragment.this.successfulLoad = true;
											MessagesListFragment.this.onlineLoading = false;

											// onlineLoading is now false, so this hides the
											// loading indicator.
											MessagesListFragment.this
													.handleLoading();

											// A pending intent opens its conversation using the
											// freshly merged heads.
											if (MessagesListFragment.this.showConversationIntent != null) {
												MessagesListFragment.this
														.openConversationByIntent(heads);
											}

											if (MessagesListFragment.this.openLastConversationIfNeeded) {
												MessagesListFragment.this.openLastConversationIfNeeded = false;
												// The saved position may now point at a different
												// user, or past the end of the list. In that case
												// lastConvUserId is searched for, and the fallback is
												// the conversation intent.
												if (MessagesListFragment.this.selectedConversation >= MessagesListFragment.this
														.getListAdapter().getCount()
														|| MessagesListFragment.this
														.getListAdapter()
														.getItem(
																MessagesListFragment.this.selectedConversation)
														.getLastMessage()
														.getUserId() != MessagesListFragment.this.lastConvUserId) {
													// For example, saved position 2 with lastConvUserId
													// 7: if position 2 now holds user 3, the scan finds
													// user 7 at, say, position 0 and selects it; if no
													// head belongs to user 7, the intent path is tried
													// instead.
													boolean lastMsgFound = false;
													for (i = 0; i < MessagesListFragment.this
															.getListAdapter()
															.getCount(); i++) {
														if (MessagesListFragment.this
																.getListAdapter()
																.getItem(i)
																.getLastMessage() != null
																&& MessagesListFragment.this
																		.getListAdapter()
																		.getItem(
																				i)
																		.getLastMessage()
																		.getUserId() == MessagesListFragment.this.lastConvUserId) {
															selectedConversation = i;
															lastMsgFound = true;
															break;
														} else {
															lastMsgFound = false;
														}
													}
													if (!lastMsgFound) {
														MessagesListFragment.this
																.openConversationByIntent(heads);
													} else {
														MessagesListFragment.this
																.selectConversation(selectedConversation);
													}
												} else {
													MessagesListFragment.this
															.selectConversation(selectedConversation);
												}
											}
										}
									});
						}
					};

					// The closure carries the fragment, dao and callback; when run it calls
					// fetchLastMessages.
					LoginRequest
							.aspectOf()
							.ajc$around$com_priverix_facereview_data_LoginRequest$1$cb0d53d6(
									dao,
									callback,
									new GetLastMessagesClosure(
											new Object[] { this, dao, callback }));
				}
			}
			this.downloadingNewMessages = false;
		}
	}

	/**
	 * Target of GetLastMessagesClosure: starts the dao's last-messages request and returns its
	 * Thread.
	 */
	static final Thread fetchLastMessages(MessagesListFragment fragment, DataAccessObject dao,
			MashapeCallback callback) {
		return dao.getLastMessages(callback);
	}

	@Override
	protected void refreshRequested(Intent intent) {
		if ("com.priverix.facereview.ACTION_REFRESH_MESSAGES"
				.equals(intent.getAction())) {
			// A refresh reloads the list, or on the conversation page pulls new messages. When the
			// fragment is hidden, the list is only cleared and marked for reload.
			if (this.isVisible()) {
				this.lastMessageUpdateNeeded = true;
				if (this.selectedPage != CONVERSATION_PAGE) {
					loadMessages();
				} else {
					this.messageUpdateNeeded = true;
					if (this.conversation != null) {
						// The periodic conversation updater is stopped and new messages are pulled
						// at once.
						this.conversation.stopUpdater();
						this.conversation.downloadNewMessages();
					}
				}
			} else {
				getListAdapter().clear();
				this.messageUpdateNeeded = true;
			}
		}

		// After this broadcast lastMessageUpdateNeeded is true in both branches; a load starts at
		// once only when the fragment is visible, the flag was already set and no conversation
		// intent is pending, otherwise the flag waits for the next loadMessages.
		if ("com.priverix.ACTION_SET_MESSAGE_UPDATE_NEEDED".equals(intent
				.getAction())) {
			if (this.isVisible() && this.lastMessageUpdateNeeded) {
				this.lastMessageUpdateNeeded = true;
				if (this.showConversationIntent == null) {
					loadMessages();
				}
			} else {
				this.lastMessageUpdateNeeded = true;
			}
		}

		// A login or logout reloads the list only when the user is now registered and logged in.
		if ("com.priverix.ACTION_LOGIN_LOGOUT".equals(intent.getAction())) {
			if (app.isRegisteredLoggedin()) {
				loadMessages();
			}
		}
	}

	public boolean isLastMessagesUpdateNeeded() {
		return this.lastMessageUpdateNeeded;
	}

	public void setLastMessagesUpdateNeeded(boolean lastMessagesUpdateNeeded) {
		this.lastMessageUpdateNeeded = lastMessagesUpdateNeeded;
	}

	
	/**
	 * Asks MainActivity to switch to tab 0 with an intent naming the user; details picks the
	 * action that also shows person details and adds its flag extra.
	 */
	public void openPersonPhotoGallery(int userId, String userName, boolean details){
		MainActivity mainActivity = (MainActivity) getActivity();
        Intent openUserPhotoGalleryIntent;
        if(details){
        	openUserPhotoGalleryIntent = new Intent("com.findflirt.open_user_photo_gallery_with_details");
            openUserPhotoGalleryIntent.putExtra("photo_gallery_details", details);
        }else{
        	openUserPhotoGalleryIntent = new Intent("com.findflirt.open_user_photo_gallery");
        }
        openUserPhotoGalleryIntent.putExtra("photo_gallery_userid", userId);
        openUserPhotoGalleryIntent.putExtra("photo_gallery_username", userName);
        openUserPhotoGalleryIntent.putExtra("opener", 3);
        mainActivity.jumpToTab(0, openUserPhotoGalleryIntent);
	}
	
	/**
	 * Sorts heads by the time of their last message, newest first, since rhs is compared with lhs:
	 * for times 10 and 20 the head at 20 comes first. A pair where either head lacks a last
	 * message compares as equal.
	 */
	public void sortMessageList() {
		this.getListAdapter().sort(new Comparator<ConversationHead>() {
			@Override
			public int compare(ConversationHead lhs, ConversationHead rhs) {
				final int result;
				if (lhs.getLastMessage() == null
						|| rhs.getLastMessage() == null) {
					if (lhs.getLastMessage() == null
							&& rhs.getLastMessage() != null) {
						rhs.getLastMessage().getTimeSent()
								.compareTo(new Timestamp(0));
					} else if (rhs.getLastMessage() == null
							&& lhs.getLastMessage() != null) {
						lhs.getLastMessage().getTimeSent()
								.compareTo(new Timestamp(0));
					}
					result = 0;
				} else {
					result = rhs.getLastMessage().getTimeSent()
							.compareTo(lhs.getLastMessage().getTimesent());
				}
				return result;
			}
		});
	}

	/**
	 * Response handler for an intent-opened conversation: sets own and partner details on the
	 * conversation view, copies the fetched messages onto head and attaches it, then on the UI
	 * thread adds a new head to the list, clears the input and redraws. It leaves onlineLoading
	 * false and selectedPage on the conversation page.
	 */
	public void openConversationWithReceiver(
			final boolean conversationIsNew,
			final ConversationHead head,
			final String recName,
			final int recUserId,
			final int recImageId,
			final String recSex,
			final String recCountry,
			final String recCity,
			MashapeResponse<MessageListResponse> response) {
		
		this.conversation.selfUserName = app.getUserData().username;
		this.conversation.selfUserId = app.getUserData().userId;
		this.conversation.selfUserImageId = app.primaryImageId;

		this.conversation.receiverName = recName;
		this.conversation.receiverUserId = recUserId;
		this.conversation.receiverImageId = recImageId;
		this.conversation.receiverSex = recSex;
		this.conversation.receiverCountryIso = recCountry;
		this.conversation.receiverCity = recCity;

		List<MessageMetaData> responseMessages = new ArrayList<MessageMetaData>();
		for (MessageMetaData msgData : response.getBody().messages) {
			responseMessages.add(msgData);
		}
		head.setConversationMessages(responseMessages);
		this.conversation.setConversationHead(head);

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (conversationIsNew) {
					getListAdapter().add(head);
				}
				MessagesListFragment.this.conversation
						.setMessageInputText("");
				MessagesListFragment.this.conversation.updateList();

				// The gift chooser opens once per intent: the extra is then set to false on the
				// kept intent, so reopening it, including after a restore from saved state, does
				// not show the chooser again.
				if (showConversationIntent != null
						&& showConversationIntent.getExtras().getBoolean(
								"conversation_gift")) {
					MessagesListFragment.this.conversation
							.showGiftChooserDialog();
					MessagesListFragment.this.showConversationIntent
							.putExtra("conversation_gift", false);
				}
			}
		});
		this.onlineLoading = false;
		this.selectedPage = CONVERSATION_PAGE;
	}

	/**
	 * Opens the conversation named by the intent's conversation_rec_user_id extra, and does
	 * nothing when no intent is pending. The adapter's heads are added to heads by user id, the
	 * map is searched for that id, and a new ConversationHead is created when none matches. A
	 * found head, or one without messages, has its messages fetched through
	 * GetConversationForIntentClosure and opened by openConversationWithReceiver; otherwise the
	 * intent's extras fill the conversation view directly.
	 */
	public void openConversationByIntent(Map<Integer, ConversationHead> heads) {
		/*
		 * we have a conversation to open coming from other activity's intent
		 */
		if (this.showConversationIntent != null) {
			// The page is switched before the lookup, so the conversation view is already shown
			// while its messages load.
			switchView(CONVERSATION_PAGE);
			this.selectedPage = CONVERSATION_PAGE;
			// here we check if the conversation has been loaded:
			boolean convFound = false;
			ConversationHead foundHead = null;

			// check if we can find this conversation:
			for (int i = 0; i < this.getListAdapter().getCount(); i++) {
				ConversationHead currentItem = this.getListAdapter().getItem(i);
				if (currentItem.getLastMessage() != null) {
					heads.put(currentItem.getLastMessage().getUserId(),
							currentItem);
				}
			}

			// Heads with the same user id keep only the last one put; each remaining head's
			// last-message user id is compared with the intent's id.
			for (Integer receiverKey : heads.keySet()) {
				foundHead = heads.get(receiverKey);
				if (foundHead.getLastMessage().getUserId() == this.showConversationIntent
						.getExtras().getInt("conversation_rec_user_id")) {
					convFound = true;
					break;
				}
			}

			if (!convFound) {
				foundHead = new ConversationHead();
			}

			final boolean conversationIsNew = !convFound;
			final ConversationHead head = foundHead;
			final String recName = this.showConversationIntent.getExtras()
					.getString("conversation_rec_username");
			final int recUserId = this.showConversationIntent.getExtras()
					.getInt("conversation_rec_user_id");
			final int recImageId = this.showConversationIntent.getExtras()
					.getInt("conversation_rec_user_image_id");
			final String recSex = this.showConversationIntent.getExtras()
					.getString("conversation_rec_user_sex");
			final String recCountry = this.showConversationIntent.getExtras()
					.getString("conversation_rec_user_country");
			final String recCity = this.showConversationIntent.getExtras()
					.getString("conversation_rec_user_city");

			// open necessary conversation - either new or already
			// loaded
			if (head.getConversationMessages() == null || convFound) {
				DataAccessObject dao = app.getDao();
				Integer integer = this.showConversationIntent.getExtras()
						.getInt("conversation_rec_user_id");
				final boolean isNewConversation = conversationIsNew;

				FaceReviewCallback<MessageListResponse> callback = new FaceReviewCallback<MessageListResponse>(
						getActivity(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}) {
					@Override
					public void requestCompleted(
							MashapeResponse<MessageListResponse> result) {
						MessagesListFragment.this.openConversationWithReceiver(
								isNewConversation, head, recName, recUserId,
								recImageId, recSex, recCountry, recCity, result);
					}
				};

				LoginRequest
						.aspectOf()
						.ajc$around$com_priverix_facereview_data_LoginRequest$1$cb0d53d6(
								dao,
								callback,
								new GetConversationForIntentClosure(
										new Object[] { this, dao, integer,
												callback }));
			} else {
				this.conversation.selfUserId = app.getUserData().userId;
				this.conversation.selfUserImageId = app.primaryImageId;

				this.conversation.receiverSex = this.showConversationIntent
						.getExtras().getString("conversation_rec_user_sex");
				this.conversation.receiverImageId = this.showConversationIntent
						.getExtras().getInt("conversation_rec_user_image_id");
				this.conversation.receiverName = this.showConversationIntent
						.getExtras().getString("conversation_rec_username");
				this.conversation.receiverUserId = this.showConversationIntent
						.getExtras().getInt("conversation_rec_user_id");
				this.conversation.receiverCountryIso = this.showConversationIntent
						.getExtras().getString("conversation_rec_user_country");
				this.conversation.receiverCity = this.showConversationIntent
						.getExtras().getString("conversation_rec_user_city");

				this.conversation.setConversationHead(head);
				if (head != null) {
					this.getListAdapter().add(head);
				}

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MessagesListFragment.this.conversation.updateList();
						if (showConversationIntent.getExtras().getBoolean(
								"conversation_gift")) {
							MessagesListFragment.this.conversation
									.showGiftChooserDialog();
							MessagesListFragment.this.showConversationIntent
									.putExtra("conversation_gift", false);
						}
					}
				});
			}
		}
	}

	/**
	 * Target of GetConversationForIntentClosure: starts the same dao conversation request for
	 * receiverId as fetchConversation and returns its Thread.
	 */
	static final Thread fetchConversationForIntent(MessagesListFragment fragment, DataAccessObject dao,
			Integer receiverId, MashapeCallback callback) {
		return dao.getConversation(receiverId, callback);
	}
	
	public int getSelectedPage() {
		return this.selectedPage;
	}

	/**
	 * Returns true when it consumed the back press by leaving the conversation page, child 1; on
	 * the list page it returns false so the caller handles it. Leaving clears the input, stops the
	 * conversation updater, drops an empty conversation, forgets the pending intent and restarts
	 * the list updater.
	 */
	public boolean onBackPressed() {
		boolean handled = true;

		if (this.switcher.getDisplayedChild() == 1) {
			this.conversation.setMessageInputText("");
			this.conversation.stopUpdater();
			closeEmptyConvAndRefreshList();
			this.showConversationIntent = null;

			Log.d(LOG_TAG, "Switching back to list view");
			if (!this.listUpdater.isUpdating()) {
				this.listUpdater.start();
			}
		} else {
			Log.d(LOG_TAG, "Already on list view");
			handled = false;
		}

		return handled;
	}

	/**
	 * Leaves the conversation page; when the conversation has no messages its head is removed from
	 * the list and messageUpdateNeeded is set so the list is refetched on the next load.
	 */
	private void closeEmptyConvAndRefreshList() {
		// The count is checked before the message adapter is cleared below; after clearing, every
		// conversation would count as empty.
		if (this.conversation.messageAdapter != null && this.conversation.messageAdapter.getCount() <= 0) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getListAdapter().remove(MessagesListFragment.this.conversation.getConversationHead());
					MessagesListFragment.this.conversation.setMessageInputText("");
					messageUpdateNeeded = true;
					getListAdapter().notifyDataSetChanged();
				}
			});
		}
		
		if (this.conversation.messageAdapter != null) {
			this.conversation.messageAdapter.clear();
		}

		removeEmptyConversationHeads();
				
		refreshLayout.setRefreshing(false);
		switchView(LIST_PAGE);
	}

	/**
	 * Removes heads without a last message, collecting them first because removing while indexing
	 * shifts positions: with empty heads at positions 1 and 2, removing 1 moves the second to 1
	 * and a loop already at 2 would skip it. A pending update flag is then cleared and the list
	 * sorted.
	 */
	public void removeEmptyConversationHeads() {
		List<ConversationHead> removeList = new ArrayList<ConversationHead>();
		
		for (int i = 0; i < getListAdapter().getCount(); i++) {
			if (this.getListAdapter().getItem(i).getLastMessage() == null) {
				removeList.add(getListAdapter().getItem(i));
			}
		}
		
		for (ConversationHead remove : removeList) {
			this.getListAdapter().remove(remove);
		}
		getListAdapter().notifyDataSetChanged();
		
		if(this.lastMessageUpdateNeeded || this.messageUpdateNeeded){
			this.getListAdapter().notifyDataSetChanged();
			this.lastMessageUpdateNeeded = false;
			this.messageUpdateNeeded = false;
			sortMessageList();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with request codes 101 and 201 are passed on to the conversation view;
		// others are ignored.
		if (requestCode == 101
				|| requestCode == 201) {
			this.conversation.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Saves the pending intent whenever one exists, and position, page, partner id and name only
	 * on the conversation page; onCreateView reads them back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (this.showConversationIntent != null) {
			outState.putParcelable(CONVERSATION_INTENT_KEY,
					this.showConversationIntent);
		}
		if (this.selectedPage == CONVERSATION_PAGE) {
			outState.putInt(SAVED_SELECTED_CONVERSATION_POSITION,
					this.selectedConversation);
			outState.putInt(SAVED_SELECED_PAGE, this.selectedPage);
			outState.putInt(SAVED_OPENED_CONVERSATION_USER_ID,
					this.conversation.receiverUserId);
			outState.putString(SAVED_OPENED_CONVERSATION_RECEIVER_NAME,
					this.conversation.receiverName);
		}
	}

	public String getLastConvReceiverName() {
		return this.lastConvReceiverName;
	}
	
	public void setMessageUpdateNeeded(boolean messageUpdateNeeded) {
		this.messageUpdateNeeded = messageUpdateNeeded;

	}

	/**
	 * Cache of a row's child views, set as the row's tag by createNewCell and read by
	 * updateCellData; senderId holds the sender of the row's last message.
	 */
	protected static class ListViewHolder {
		SmartImageView thumbView;
		TextView nameText;
		TextView messageText;
		TextView timeText;
		TextView viewChat;
		ImageView newMessageIndicator;
		TextView newMessageIndicatorText;
		int senderId;
	}

	/**
	 * Adapter of conversation heads whose rows are built by the fragment's createNewCell and
	 * filled by updateCellData.
	 */
	class MessagesImagesAdapter extends ArrayAdapter<ConversationHead>
			implements SaveableListAdapter {
		public MessagesImagesAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A given convertView is reused; a head with no last message leaves the row unfilled.
			if (convertView == null) {
				convertView = createNewCell(parent);
			}
			if (this.getItem(position).getLastMessage() != null) {
				updateCellData(position, this.getItem(position)
						.getLastMessage(), convertView);

			}
			return convertView;
		}

		@Override
		public Parcelable getSaveableData() {
			return null;
		}

		@Override
		public void restoreData(Parcelable savedState) {

		}
	}

}
