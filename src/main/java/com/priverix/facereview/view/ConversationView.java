/*
 * Shows one chat conversation as a custom RelativeLayout and lets the user send text, stickers and
 * images in it. Callers are expected to set the conversation data, the ConversationHead and the
 * parent MessagesListFragment before calling updateList, which copies the head's messages into
 * MessageArrayAdapter and starts the ConversationUpdater. New messages come through
 * downloadNewMessages and MessageDownloaderMashapeCallback, guarded by the downloadingMessages
 * flag. Older history is paged in from the scroll listener under the atomic
 * HistoryDownloaderState. Outgoing text and image messages go through the application's
 * DataAccessObject only while a write credit is still valid; otherwise a buy-credit dialog is
 * shown.
 */
package com.priverix.facereview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.util.IabException;
import com.android.vending.billing.util.Inventory;
import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.MainActivity;
import com.priverix.facereview.R;
import com.priverix.facereview.data.ConversationHead;
import com.priverix.facereview.data.ConversationUpdater;
import com.priverix.facereview.data.Country;
import com.priverix.facereview.data.DataAccessObject;
import com.priverix.facereview.data.FaceReviewCallback;
import com.priverix.facereview.data.Gift;
import com.priverix.facereview.data.ImageDownloader;
import com.priverix.facereview.data.ImageType;
import com.priverix.facereview.data.MessageType;
import com.priverix.facereview.data.SystemMessageSubType;
import com.priverix.facereview.data.UserfriendlyTimeFormat;
import com.priverix.facereview.fragments.dialogs.SendImageConfirmDialog;
import com.priverix.facereview.fragments.dialogs.SendImageMessageDialog;
import com.priverix.facereview.fragments.tabs.MessagesListFragment;
import com.mashape.client.http.MashapeCallback;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.data.SimpleSuccessfulResponse;
import hu.obteren.facereview.data.image.ImageMetaDataMessage;
import hu.obteren.facereview.data.image.OwnImageHolder;
import hu.obteren.facereview.data.message.MessageListResponse;
import hu.obteren.facereview.data.message.MessageMetaData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Many members reach through parentFragment (scroll listener, dialogs, activity results), so it
 * must be set before the view is scrolled or any send action runs.
 */
public class ConversationView extends RelativeLayout {

    /**
     * Application object, set in init; it supplies the DataAccessObject, the current user's data
     * and the write-credit expiry.
     */
    FaceReviewApplication app;

    public int lastMessageRead;
    TextView emptyConversationTextView;
    EditText messageInput;
    private Button sendButton;
    public MessageArrayAdapter messageAdapter;
    private ListView listView;
    /**
     * Single-flight guard for downloadNewMessages: set when a request starts and cleared by the
     * download callback on success, error or a missing head, or right away when the head has no
     * messages, so at most one new-message request runs at a time.
     */
    public boolean downloadingMessages;

    ConversationHead conversationHead;
    MessagesListFragment parentFragment;
    private ConversationUpdater updater;
    /**
     * Tracks whether the empty-conversation text is showing; updateList and the send callback keep
     * it in step with that view's visibility.
     */
    boolean emptyConversation;
    /**
     * One-shot request: updateList runs downloadNewMessages when this is true and then resets it
     * to false.
     */
    private boolean moreMessagesToDownload;
    /**
     * Index of the last message in the head's list as of the last updateList, or 0 when the list
     * is empty.
     */
    private int prevLastMsg;
    public int receiverUserId;
    public String receiverName;
    public int receiverImageId;
    public String receiverSex;
    public String userSex; //sex of the current user
    public int selfUserId;
    public int selfUserImageId;
    public String selfUserName;
    /**
     * One handler instance serves both the send button and the enter key on the input field.
     */
    private final SendMessageHandler sendHandler;
    private boolean inputFocus;
    private ImageButton sendGift;
    private ImageButton sendImage;
    public ProgressBar progressbar;
    /**
     * Fixed file on external storage. The camera intent writes its photo here, the send path reads
     * it back, and deleteCameraImage removes it after sending or on cancel.
     */
    private final Uri cameraUri;
    /**
     * Filled from the result intent of the gallery chooser (request code 201) and read when the
     * confirm dialog is built and when the image is sent.
     */
    private Uri galleryUri;
	/**
	 * Bitmap of the picked in-app gallery image, set when its download finishes; getSendImage
	 * compresses it and then clears it along with ffGalleryPick.
	 */
	private Bitmap ffPickedBitmap;
	private OwnImageHolder ffGalleryPick;
	private static final String LOG_TAG = ConversationView.class.getName();
	/**
	 * Created on the first FF_GALLERY action and reused for later ones.
	 */
	private GalleryHelper galleryHelper;
	private Activity activity;
	/**
	 * Set to true after each successfully sent text message.
	 */
	public boolean updateLastMessagesNeeded = false;
	public String receiverCountryIso;
	public String receiverCity;
	/**
	 * Screen density from the display metrics, read once in the constructor.
	 */
	final float scale; 
	/**
	 * History paging state. The scroll listener moves it from IDLE to DOWNLOADING by
	 * compare-and-set, so only one history request runs at a time. A result or an error puts it
	 * back to IDLE. An empty page sets COMPLETE_HISTORY_DOWNLOADED, after which the IDLE check
	 * never passes again and no more history is requested.
	 */
	public final AtomicReference<HistoryDownloaderState> state = new AtomicReference<HistoryDownloaderState>(HistoryDownloaderState.IDLE);

    /**
     * The context is cast to Activity, so this view can only be built with an Activity. activity
     * is assigned before init because init passes it to the ConversationUpdater constructor.
     */
    public ConversationView(Context context) {
        super(context);
        this.scale = getContext().getResources().getDisplayMetrics().density; 
        this.galleryUri = null;
        this.ffPickedBitmap = null;
        this.ffGalleryPick = null;
        this.cameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()
                + "/imageMessage.png"));
        this.sendHandler = new SendMessageHandler();
		this.activity = (Activity) context;
        init(null, 0);
    }

    /**
     * Uses receiverName, so it is only meaningful after setConversationData; init fills the same
     * text while the name is still null.
     */
    public void setEmptyConversationText() {
        emptyConversationTextView.setText(getResources().getString(R.string.empty_conversation_text, receiverName));
    }

    public void dismissEmptyConversationText() {
        if (emptyConversationTextView != null) {
            emptyConversationTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Also installs the scroll listener that drives history paging; the three-argument overload
     * alone does not.
     */
    protected void init(AttributeSet attrs, int defStyle) {
        init(attrs, defStyle, R.layout.conversation_view);
        listView.setOnScrollListener(new ChatViewScrollListener());
    }

    /**
     * Inflates with attachToRoot set to true, so the layout's views become children of this view
     * and every later findViewById resolves against it.
     */
    protected void init(AttributeSet attrs, int defStyle, int resource) {
        LayoutInflater.from(getContext()).inflate(resource, this, true);
        lastMessageRead = 0;
        this.app = (FaceReviewApplication) getContext().getApplicationContext();
        updater = new ConversationUpdater(activity,this);

        emptyConversationTextView = (TextView) findViewById(R.id.emptyConversationTextView);
        emptyConversationTextView.setText(getResources().getString(R.string.empty_conversation_text, receiverName));
        emptyConversationTextView.setVisibility(GONE);
        emptyConversation = false;

        inputFocus = false;

        sendButton = (Button) findViewById(R.id.sendButton);
        sendButton.setOnClickListener(sendHandler);
        messageInput = (EditText) findViewById(R.id.messageInput);
        // Sends only for hardware enter key events. Editor actions that arrive with a null
        // KeyEvent return false and are left to the default handling.
        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;

                //send a message when enter was pressed
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    sendHandler.onClick(sendButton);
                    handled = true;
                }

                return handled;
            }
        });


        sendGift = (ImageButton) findViewById(R.id.buttonSendGiftMsg);
        sendGift.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showGiftChooserDialog();
            }
        });

        sendImage = (ImageButton) findViewById(R.id.buttonSendImageMsg);
        sendImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showImageMessageDialog();
            }
        });

        listView = (ListView) findViewById(R.id.messagesList);

        progressbar = (ProgressBar) findViewById(R.id.myProgressBar);
        progressbar.setVisibility(GONE);

        // userSex stays null unless user data with a sex value exists; it is later passed to
        // setImageBySex for the own avatar.
        if (app.getUserData() != null && app.getUserData().sex != null) {
            userSex = app.getUserData().sex;
        }
        
        this.downloadingMessages = false;
    }

    /**
     * Checks isUpdating first so that repeated calls do not start the updater a second time.
     */
    public void startUpdater() {
        if (!updater.isUpdating()) {
            updater.start();
        }
    }

    public void stopUpdater() {
        updater.stop();
    }

    public EditText getMessageInput() {
        return messageInput;
    }

    public void setMessageInput(EditText messageInput) {
        this.messageInput = messageInput;
    }

    /**
     * A null text clears the field instead of being passed to setText.
     */
    public void setMessageInputText(String text) {
        if (text != null) {
            this.messageInput.setText(text);
        } else this.messageInput.setText("");
    }

    public ConversationHead getConversationHead() {
        return conversationHead;
    }

    public void setConversationHead(ConversationHead conversationHead) {
        this.conversationHead = conversationHead;
    }

    public ConversationUpdater getUpdater() {
        return updater;
    }

    public void setUpdater(ConversationUpdater convUpdater) {
        this.updater = convUpdater;
    }


    /**
     * Rebuilds the whole list from conversationHead each time it is called: it refills the
     * adapter, toggles the empty text and the send controls, marks an unread last message as read,
     * runs a pending one-shot download, hides the progress bar and starts the updater.
     */
    public void updateList() {
        
        // The input text size and the receiver-based hint are applied again on every refresh.
        messageInput.setTextSize(15);
        setMsgInputHint(receiverName);

        if (conversationHead != null && conversationHead.getConversationMessages() != null) {
            // The adapter is created and attached once; later calls clear it and reuse the same
            // instance.
            if (messageAdapter == null) {
	            messageAdapter = new MessageArrayAdapter(getContext());
	            listView.setAdapter(messageAdapter);
            }
            messageAdapter.clear();
            if (conversationHead.getConversationMessages().size() > 0) {

                messageAdapter.addAll(conversationHead.getConversationMessages());
                
                // no replies can be sent to the app's own account
                boolean sendingMsg = receiverUserId != 11506571;
                if (sendingMsg) {
                    showMsgSending();
                } else {
                    dismissMsSending();
                }

                // For a head holding 12 messages this stores 11, the index of the newest message.
                prevLastMsg = conversationHead.getConversationMessages().size() - 1;
                emptyConversationTextView.setVisibility(GONE);
                emptyConversation = false;
                // Only a last message from the partner that is still unread is handled. If the
                // list's final item is also unread, the activity's unread fetcher runs at once.
                // Both copies are then marked read locally. This path casts the parent fragment's
                // activity to MainActivity.
                if (conversationHead.getLastMessage() != null) {
                    // Ha nem √ân k√ºldtem az √ºzenetet
                    if (conversationHead.getLastMessage().senderId != selfUserId) {
                    	// did the user read it?
                    	if (!conversationHead.getLastMessage().getRead()) {
		                    // if the last message was not read, then reload the unread messages
		                    if (!conversationHead.getConversationMessages().get(prevLastMsg).getRead()) {
		                    	MainActivity ma = (MainActivity)parentFragment.getActivity();
		                    	ma.getUnreadFetcher().fetchNow();
		                    }
		                    
		                    // the last message has been read now
		                    conversationHead.getConversationMessages().get(prevLastMsg).setRead(true);
		                    conversationHead.getLastMessage().setRead(true);
                    	}
                    }
                }
            } else {
                // A head with an empty message list shows the same empty state as a missing head
                // below.
                if (messageAdapter != null) {
                	messageAdapter.clear();
                    messageAdapter.notifyDataSetChanged();
                }
                prevLastMsg = 0;
                emptyConversationTextView.setText(getResources().getString(R.string.empty_conversation_text, receiverName));
                emptyConversationTextView.setVisibility(VISIBLE);
                emptyConversation = true;
            }
        } else {
            if (messageAdapter != null) {
            	messageAdapter.clear();
                messageAdapter.notifyDataSetChanged();
            }
            prevLastMsg = 0;
            emptyConversationTextView.setText(getResources().getString(R.string.empty_conversation_text, receiverName));
            emptyConversationTextView.setVisibility(VISIBLE);
            emptyConversation = true;
        }

        // Runs the pending one-shot download after the list is rebuilt, then resets the flag.
        if (moreMessagesToDownload) {
            downloadNewMessages();
            moreMessagesToDownload = false;
        }
        progressbar.setVisibility(GONE);

        // The updater is started at the end of every refresh, including for empty conversations.
        startUpdater();
    }

    public void setMsgInputHint(String recName) {
        messageInput.setHint(getResources().getString(R.string.conversation_input_hint, recName));
    }

    /**
     * Picks the anchor for the next fetch. It uses the last message id when that id is nonzero;
     * otherwise it uses the newest nonzero id in the list, or null. A null anchor sends one
     * request with the receiver id, and a non-null anchor is requested only when the list has
     * messages. The updater is also started in that case.
     */
    public void downloadNewMessages() {
    	if (!this.downloadingMessages) {
    		this.downloadingMessages = true;
	        DataAccessObject dao = app.getDao();
	        Integer lastMessageId = null;
	        boolean downloadMessages = true;
	        Integer lastMessageUserId = null;
	        // Case 1: the last message has a server id, so both the id and its user id come from
	        // it.
	        if (conversationHead != null && conversationHead.getLastMessage() != null && conversationHead.getLastMessage().messageId != 0) {
	            lastMessageId = conversationHead.getLastMessage().messageId;
		        lastMessageUserId = conversationHead.getLastMessage().getUserId();
	        } else if (conversationHead != null && (conversationHead.getLastMessage() == null || conversationHead.getLastMessage().messageId == 0)) {
	            lastMessageId = null;
	            lastMessageUserId = receiverUserId;
	        }
	        
	        // Scans from the newest message backwards, skipping locally added id 0 entries. For
	        // ids [5, 9, 0] it picks 9.
	        if (lastMessageId == null && conversationHead != null && conversationHead.getConversationMessages() != null && !conversationHead.getConversationMessages().isEmpty()) {
	        	for (int i=conversationHead.getConversationMessages().size() -1; i>=0; i--) {
	        		if (conversationHead.getConversationMessages().get(i).messageId != 0) {
	        			lastMessageId = conversationHead.getConversationMessages().get(i).messageId;
	        			break;
	        		}
	        	}
	        }
	        
	        // With no anchor at all the request is sent with a null id, and downloadMessages is
	        // set false so the second request below is not sent as well.
	        if (lastMessageId == null) {
	        	downloadMessages = false;
		        MessageDownloaderMashapeCallback callback = new MessageDownloaderMashapeCallback();
		        dao.getNewConversationMessages(lastMessageUserId, lastMessageId, callback);
	        }
	        
	        // The flag is cleared straight away when the head is missing or has no messages, so a
	        // later call can issue another request.
	        if (!(conversationHead == null || conversationHead.getConversationMessages().isEmpty())) {
	
		        if (downloadMessages) {
			        MessageDownloaderMashapeCallback callback = new MessageDownloaderMashapeCallback();
			        dao.getNewConversationMessages(lastMessageUserId, lastMessageId, callback);
		        }
	            if (!updater.isUpdating()) {
	                updater.start();
	            }
	        
	        } else {
	        	this.downloadingMessages = false;
	        }
    	}

    }

    public MessagesListFragment getParentFragment() {
        return parentFragment;
    }

    public void setParentFragment(MessagesListFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Shows a dialog with a grid of every Gift. It is sized to its content on displays larger than
     * 2000 by 1100 pixels and made full-screen otherwise.
     */
    public void showGiftChooserDialog() {
        final Dialog giftChooserDialog = new Dialog(getContext());
        giftChooserDialog.setContentView(R.layout.choose_gift_view);
        giftChooserDialog.setTitle(getContext().getResources().getString(R.string.choose_sticker));
        
        
		Window window = giftChooserDialog.getWindow();

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(window.getAttributes());
		
		WindowManager wm=(WindowManager) ((Context) getContext()).getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		android.graphics.Point size = new android.graphics.Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		// Example: a 2560x1600 display gets a wrap-content dialog, while 1920x1080 fails the width
		// test and gets a match-parent dialog.
		if(width>2000 && height>1100) {
			layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}


        // The copied layout parameters are applied to the window only after show.
        giftChooserDialog.show();
		window.setAttributes(layoutParams);
        GridView gridView = (GridView) giftChooserDialog.findViewById(R.id.gridView1);  

        GiftChooserAdapter giftChooserAdapter = new GiftChooserAdapter(giftChooserDialog);
        gridView.setAdapter(giftChooserAdapter);
    }

    /**
     * Grid adapter with one cell per Gift value, in enum order; each item id is that gift's
     * drawable resource id.
     */
    public class GiftChooserAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        final Dialog giftChooserDialog;
        final ConversationView conversationView = ConversationView.this;

        public GiftChooserAdapter(Dialog giftChooserDialog) {
            this.giftChooserDialog = giftChooserDialog;
            inflater = LayoutInflater.from(giftChooserDialog.getContext());
        }

        public int getCount() {
            return Gift.values().length;
        }

        public Object getItem(int position) {
            return Gift.values()[position];
        }

        public long getItemId(int position) {
            return Gift.values()[position].getDrawbleId();
        }

        /**
         * The ImageView is stored as a tag keyed by R.id.giftImage on first inflate, so recycled
         * cells skip the lookup.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi=convertView;
            if(convertView==null){
                vi = inflater.inflate(R.layout.gridview_item, parent, false);
                vi.setTag(R.id.giftImage, vi.findViewById(R.id.giftImage)); 
            }
            final ImageView imageView=(ImageView)vi.getTag(R.id.giftImage);

            final Gift selectedGift = (Gift) getItem(position);
            imageView.setImageResource(selectedGift.getDrawbleId());

            // A new click listener is built on every bind, so a recycled cell always carries the
            // gift of its current position.
            imageView.setOnClickListener(new ConversationView$GiftChooserAdapter$1(this, selectedGift));
            return vi;
        }
    }

    /**
     * Stores both parties' ids, image ids and details; avatars, labels, the hint and the send
     * target all read these fields, so call this before updateList.
     */
    public void setConversationData(int userId, int imageId, String name, String sex, String countryIso, String city, int selfUserId, int selfUserImageId) {
        this.selfUserId = selfUserId;
        this.selfUserImageId = selfUserImageId;
        this.receiverSex = sex;
        this.receiverImageId = imageId;
        this.receiverName = name;
        this.receiverUserId = userId;
        this.receiverCountryIso = countryIso;
        this.receiverCity = city;
    }

    /**
     * True when the list has no children or its first child's top edge is exactly at 0.
     */
    private boolean listIsAtTop() {
        return listView.getChildCount() == 0 || listView.getChildAt(0).getTop() == 0;
    }

    public boolean isMoreMessagesToDownload() {
        return moreMessagesToDownload;
    }

    public void setMoreMessagesToDownload(boolean moreMessagesToDownload) {
        this.moreMessagesToDownload = moreMessagesToDownload;
    }

    public boolean isEmptyConversation() {
        return emptyConversation;
    }

    public void setEmptyConversation(boolean emptyConversation) {
        this.emptyConversation = emptyConversation;
    }

    /**
     * Hides the keyboard on scroll and starts a history download when the user nears the top of a
     * list that does not fit on screen.
     */
    class ChatViewScrollListener implements AbsListView.OnScrollListener {
        final ConversationView conversationView = ConversationView.this;

    	@Override
    	public void onScrollStateChanged(AbsListView view, int scrollState) {
    		// Any scroll state change hides the soft keyboard when the activity
    		// currently has a focused view.
    		InputMethodManager imm = (InputMethodManager) ConversationView.this.parentFragment.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
    		View focused = ConversationView.this.parentFragment.getActivity().getCurrentFocus();
    		if (focused != null) {
    			imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
    		}
    	}
    	
    	/**
    	 * Each scroll callback may try to start a download, but the compare-and-set on state lets
    	 * only one through until the state returns to IDLE.
    	 */
    	@Override
    	public void onScroll(AbsListView view, int firstVisibleItem,
    			int visibleItemCount, int totalItemCount) {
    		
    		// Example: with 40 items, 12 visible and the first visible at 5, both tests pass. With
    		// 8 items that all fit, visibleItemCount equals totalItemCount and nothing happens.
    		if ((firstVisibleItem<10) && (visibleItemCount<totalItemCount)) {
    	    	if (ConversationView.this.state.compareAndSet(HistoryDownloaderState.IDLE, HistoryDownloaderState.DOWNLOADING)) {
    	    		Log.d(LOG_TAG, "History download initiated");
    	    		if ((ConversationView.this.messageAdapter != null) && (ConversationView.this.messageAdapter.getCount() != 0)) {
    		    		final MessageMetaData messageMetaData = ConversationView.this.messageAdapter.getItem(0);
    		    		int userId = ConversationView.this.app.getUserData().userId;
    		    		// The partner is whichever side of the oldest loaded message is not the
    		    		// current user, read from the application's user data.
    		    		final int otherUserId = messageMetaData.senderid == userId ? messageMetaData.receiverid : messageMetaData.senderid;
    					// The oldest loaded message and the partner id go to a background thread,
    					// keeping the request off the UI thread.
    					new Thread(new ConversationView$ChatViewScrollListener$1(this, otherUserId, messageMetaData)).start();
    	    		} else {
    	    			Log.d(LOG_TAG, "Message adapter null or empty. History download is not necessary.");
    	    			// Nothing to page from, so the state goes back to IDLE and a later scroll
    	    			// can try again.
    	    			ConversationView.this.state.compareAndSet(HistoryDownloaderState.DOWNLOADING, HistoryDownloaderState.IDLE);
    	    		}
    	    	}
    		}
    	}
    }
    
    /**
     * Handles a page of older messages: it prepends them to the head and adapter, keeps the
     * on-screen position and releases the paging state.
     */
    class HistoryDownloadCompleted implements MashapeCallback<MessageListResponse> {

		@Override
		public void requestCompleted(final MashapeResponse<MessageListResponse> response) {
			
			// An empty page means no older messages exist, so paging stops for good.
			if (response.getBody().messages.length == 0) {
				ConversationView.this.state.compareAndSet(HistoryDownloaderState.DOWNLOADING, HistoryDownloaderState.COMPLETE_HISTORY_DOWNLOADED);
				Log.d(LOG_TAG, "History download completed, no more old message exist.");
			} else {
				Log.d(LOG_TAG, "History download completed, " + response.getBody().messages.length + " new messages found.");
				// The list and adapter changes are posted so they run on this view's UI thread.
				ConversationView.this.post(new Runnable() {
					
					@Override
					public void run() {
						// Captures the first visible position and its pixel offset before the list
						// changes, so the same row can be scrolled back into place.
						int lastItemId = ConversationView.this.listView.getFirstVisiblePosition();
						View v = ConversationView.this.listView.getChildAt(0);
						int top = (v == null) ? 0 : v.getTop();
						
						LinkedList<MessageMetaData> newList = new LinkedList<MessageMetaData>(ConversationView.this.conversationHead.getConversationMessages());
						// Walking the page backwards with addFirst keeps its order: page [a, b, c]
						// before existing [d, e] gives [a, b, c, d, e].
						for (int i=response.getBody().messages.length - 1; i>=0; i--) {
							newList.addFirst(response.getBody().messages[i]);
						}
						// The head gets a new ArrayList, so any old reference to its message list
						// no longer matches the list in use.
						ConversationView.this.conversationHead.setConversationMessages(new ArrayList<MessageMetaData>(newList));
						
						
						ConversationView.this.messageAdapter.clear();
						ConversationView.this.messageAdapter.addAll(ConversationView.this.conversationHead.getConversationMessages());
						ConversationView.this.messageAdapter.notifyDataSetChanged();
						// Shifts the selection by the number of inserted rows. With 20 new rows
						// and the first visible row at 3 with offset -12, row 23 is shown at -12,
						// the same message as before.
						ConversationView.this.listView.setSelectionFromTop(response.getBody().messages.length + lastItemId, top);
						

						// Only after the list is updated does the state return to IDLE, so no new
						// scroll can start a request in between.
						ConversationView.this.state.compareAndSet(HistoryDownloaderState.DOWNLOADING, HistoryDownloaderState.IDLE);
					}
				});
			}
		}

		@Override
		public void errorOccurred(Exception error) {
			Log.e(LOG_TAG, "Error occured: " + error.getMessage());
			// An error returns the state to IDLE, so the next qualifying scroll retries.
			ConversationView.this.state.compareAndSet(HistoryDownloaderState.DOWNLOADING, HistoryDownloaderState.IDLE);
		}
    	
    }

    /**
     * isMine only ever returns MY_ROW or PARTNER_ROW; getView starts from INVALID_ROW, which stays
     * only when the head has no message list.
     */
    public enum RowOwnership {
        MY_ROW, PARTNER_ROW, INVALID_ROW, SYSTEM_ROW
    }

    /**
     * Renders each message as either an own-row or a partner-row layout, builds the label text by
     * message type and subtype, and loads image messages asynchronously.
     */
    public class MessageArrayAdapter extends ArrayAdapter<MessageMetaData>{

        private final int MYROW = 0;
        private final int RECEIVERROW = 1;
        private final Context context;
        public MessageArrayAdapter(Context context) {
            super(context, R.layout.message_list_item_user);
            this.context = context;
        }

        /**
         * Two layouts, own and partner, so recycled views always come from rows of the same
         * ownership.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Maps ownership to a layout type: own rows give 0 and partner rows give 1. INVALID_ROW
         * and SYSTEM_ROW also give 0, the own-row layout.
         */
        @Override
        public int getItemViewType(int position) {
            int retVal = 0;
            if (conversationHead.getConversationMessages() != null) {
                MessageMetaData currentListData = getItem(position);
                RowOwnership resRow = isMine(currentListData);
                switch(resRow){
	                case INVALID_ROW:
	                    retVal = 0;
	                    break;
	                case MY_ROW:
	                    retVal = MYROW;
	                    break;
	                case PARTNER_ROW:
	                    retVal = RECEIVERROW;
	                    break;
	                case SYSTEM_ROW:
	                    break;
	                default:
                }
            }
            return retVal;
        }

        private LayoutInflater inflater;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each bind decides ownership, inflates or reuses a row, fills the avatar and click
            // action, then sets the text, the gift or image view and the time from the message
            // type.
            MessageMetaData currentListData = getItem(position);
            RowOwnership row = RowOwnership.INVALID_ROW;
            if (conversationHead.getConversationMessages() != null) {
            	
            	row = isMine(currentListData);
            }
            ViewHolder holder;
            // A recycled row keeps its holder but hides the gift view first, so a sticker or image
            // from its previous message is not shown.
            if (convertView == null) {
                holder = new ViewHolder();
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.messageGift.setVisibility(GONE);
            }

            switch (row) {
                case MY_ROW:
                    // Inflation happens only for new rows; recycled rows already have this layout
                    // because getItemViewType separates own and partner rows.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.message_list_item_user, null);
                    }
                    holder.messageText = (TextView) convertView.findViewById(R.id.messageText);
                    holder.messageGift = (ImageView) convertView.findViewById(R.id.messageGift);
                    holder.thumbImageView = (SmartImageView) convertView.findViewById(R.id.thumbImageView);
                    holder.timeText = (TextView) convertView.findViewById(R.id.messageTimeSent);
                    holder.name = getResources().getString(R.string.conversation_me);
                    holder.imageId = selfUserImageId;
                    // An own image id of 0 means no photo, so a sex-based placeholder is shown;
                    // tapping the avatar opens page 5 in personal mode.
                    if(selfUserImageId == 0){
                        holder.thumbImageView.setImageBySex(userSex);
                    } else {
                        holder.thumbImageView.setImageIdImmediately(selfUserImageId, false);
                    }
                    holder.thumbImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((MainActivity)activity).jumpToPage(5, "personal");
                        }
                    });
                    break;
                case PARTNER_ROW:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.message_list_item_receiver, null);
                    }
                    holder.messageText = (TextView) convertView.findViewById(R.id.messageText);
                    holder.messageGift = (ImageView) convertView.findViewById(R.id.messageGift);
                    holder.thumbImageView = (SmartImageView) convertView.findViewById(R.id.thumbImageView);
                    holder.timeText = (TextView) convertView.findViewById(R.id.messageTimeSent);
                    holder.name = receiverName;
                    holder.imageId = receiverImageId;

					// A receiver id of 11506571 gets a fixed icon and its avatar tap does nothing;
					// other partners show a sex placeholder when they have no image id, and a tap
					// opens their photo gallery.
					if (11506571 == ConversationView.this.receiverUserId) {
						holder.thumbImageView.setFindFlirtIconAsImage();
					} else if (receiverImageId == 0) {
                        holder.thumbImageView.setImageBySex(receiverSex);
                    } else {
                        holder.thumbImageView.setImageIdImmediately(receiverImageId, false);
                    }
                    holder.thumbImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                    		if (11506571 != ConversationView.this.receiverUserId) {
                    			parentFragment.openPersonPhotoGallery(receiverUserId, receiverName, false);
                    		}
                        }
                    });
                    break;
                case SYSTEM_ROW:
                    break;
                default:
                
            }

            // The holder is stored on the row so the next reuse can pick it up through getTag.
            convertView.setTag(holder);
            // Tags the gift view with this row's message; the image callback compares against this
            // tag to see whether the row was recycled meanwhile.
            holder.messageGift.setTag(currentListData);
            // Chat text is shown as "name: message", with the name "me" string on own rows.
            if (MessageType.CHAT.name().equals(currentListData.messageType)) {
                holder.messageText.setText(holder.name + ": " + currentListData.message);
                holder.messageGift.setVisibility(GONE);
            }else if (MessageType.IMAGE.name().equals(currentListData.messageType)) {
            	
            	// An IMAGE message with subtype IMAGE_DELETED shows only the deleted-image text
            	// and no picture.
            	if ("IMAGE_DELETED".equals(currentListData.messageSubType)) {
            		holder.messageText.setText(getResources().getString(R.string.image_deleted));
            		holder.messageGift.setVisibility(GONE);
            	} else {
	                if (row == RowOwnership.MY_ROW) {
	                    holder.messageText.setText(getResources().getString(R.string.conversation_sent_image_msg));
	                }else {
	                    holder.messageText.setText(getResources().getString(R.string.conversation_receive_image_msg, receiverName));
	                }
	

	                // A bitmap cached on the message by an earlier download is shown right away
	                // without a new request.
	                if (currentListData.imageMessage != null) {
		                holder.messageGift.setImageBitmap(currentListData.imageMessage);
		                holder.messageGift.setVisibility(VISIBLE);
	                } else {
		                try {
		                	final ViewHolder holder1 = holder;
			                ImageDownloader.FinishTask finishTask = new ImageDownloader.FinishTask() {
	
			                    final MessageMetaData metadata = currentListData;
	
			                    @Override
			                    public void imageLoaded(Bitmap image) {
			                    	// already downloaded
			                    	metadata.imageMessage = image;
			                        
			                    	// The bitmap is always cached on the message, but it is drawn
			                    	// only if the row still shows that message, since a recycled
			                    	// row has a different tag.
			                    	if (holder1.messageGift.getTag() == metadata) {
			                    		holder1.messageGift.setImageBitmap(image);
			                    		holder1.messageGift.setVisibility(VISIBLE);
			                    	}
			                    }
			                };
	
			                // messageSubType carries the image reference. A NumberFormatException
			                // from the loader is logged, and the row keeps only its text.
			                holder.asyncDownloader = ImageDownloader.loadImageMessage(context, currentListData.messageSubType, finishTask);
		                } catch (NumberFormatException e) {
		                    Log.e(LOG_TAG, "Received invalid image message id: " + currentListData.messageSubType, e);
		                }
	                }
            	}
            } else if (MessageType.GIFT.name().equals(currentListData.messageType)) {
                /* human readable information string: begin */
				String stickerName = currentListData.messageSubType;
                // The label resource is named after the gift's string code plus "Sticker"; for a
                // code of "x" the string resource looked up is "xSticker".
                Gift stickerMsg = Gift.getGiftByName(stickerName);
                stickerName = stickerMsg.getStringCode() + "Sticker";
				int msgLabelKey = getResources().getIdentifier(stickerName, "string", "com.priverix.facereview");
				// A missing resource gives an identifier of 0, and the exception thrown here
				// propagates out of getView.
				if (msgLabelKey == 0) {
					throw new IllegalArgumentException("Sticker name not found: " + stickerName);
				}
				String stickerLocalizedName = getResources().getString(msgLabelKey);
				if (row == RowOwnership.MY_ROW) {
					holder.messageText.setText(getResources().getString(R.string.conversation_sent_sticker_msg, stickerLocalizedName));
				} else if (row == RowOwnership.PARTNER_ROW) {
					holder.messageText.setText(getResources().getString(R.string.conversation_receive_sticker_msg, receiverName, stickerLocalizedName));
				}
                /* human readable information string: end */
				
                holder.messageGift.setVisibility(VISIBLE);
                // The subtype name selects the drawable; Necklace takes its drawable id from the
                // Gift constant instead of a fixed resource.
                if (currentListData.messageSubType.equals(Gift.Flower.name())) {
                    holder.messageGift.setImageDrawable(getResources().getDrawable(R.drawable.gift_flower));
                } else if(currentListData.messageSubType.equals(Gift.Chocolate.name())) {
                    holder.messageGift.setImageDrawable(getResources().getDrawable(R.drawable.gift_chocolate));
                } else if(currentListData.messageSubType.equals(Gift.Champagne.name())) {
                    holder.messageGift.setImageDrawable(getResources().getDrawable(R.drawable.gift_champagne));
                } else if(currentListData.messageSubType.equals(Gift.Martini.name())) {
                    holder.messageGift.setImageDrawable(getResources().getDrawable(R.drawable.gift_martini));
                } else if(currentListData.messageSubType.equals(Gift.Perfume.name())) {
                    holder.messageGift.setImageDrawable(getResources().getDrawable(R.drawable.gift_perfume));
                } else if(currentListData.messageSubType.equals(Gift.Chippendale.name())) {
                    holder.messageGift.setImageDrawable(getResources().getDrawable(R.drawable.gift_chippendale));
                } else if(currentListData.messageSubType.equals(Gift.Shoe.name())) {
                    holder.messageGift.setImageDrawable(getResources().getDrawable(R.drawable.gift_shoe));
                } else if(currentListData.messageSubType.equals(Gift.Necklace.name())) {
                    holder.messageGift.setImageDrawable(getResources().getDrawable(Gift.Necklace.getDrawbleId()));
                } else if(currentListData.messageSubType.equals(Gift.Kiss.name())) {
                    holder.messageGift.setImageDrawable(getResources().getDrawable(R.drawable.gift_kiss));
                } else if(currentListData.messageSubType.equals(Gift.Heart.name())) {
                    holder.messageGift.setImageDrawable(getResources().getDrawable(R.drawable.gift_heart));
                } else if(currentListData.messageSubType.equals(Gift.Puppy.name())) {
                    holder.messageGift.setImageDrawable(getResources().getDrawable(R.drawable.gift_puppy));
                } else if(currentListData.messageSubType.equals(Gift.Lamb.name())) {
                    holder.messageGift.setImageDrawable(getResources().getDrawable(R.drawable.gift_lamb));
                } else if(currentListData.messageSubType.equals(Gift.Kitty.name())) {
                    holder.messageGift.setImageDrawable(getResources().getDrawable(R.drawable.gift_kitty));
                } else if(currentListData.messageSubType.equals(Gift.TextHi.name())) {
                    holder.messageGift.setImageDrawable(getResources().getDrawable(R.drawable.gift_text_hi));
                } else if(currentListData.messageSubType.equals(Gift.TextLike.name())) {
                    holder.messageGift.setImageDrawable(getResources().getDrawable(R.drawable.gift_text_like));
                } else if(currentListData.messageSubType.equals(Gift.TextLove.name())) {
                    holder.messageGift.setImageDrawable(getResources().getDrawable(R.drawable.gift_text_love));
                } else if(currentListData.messageSubType.equals(Gift.TextMiss.name())) {
                    holder.messageGift.setImageDrawable(getResources().getDrawable(R.drawable.gift_text_miss));
                } else if(currentListData.messageSubType.equals(Gift.TextCongratulations.name())) {
                    holder.messageGift.setImageDrawable(getResources().getDrawable(R.drawable.gift_text_congratulations));
                } else if(currentListData.messageSubType.equals(Gift.TextBeautiful.name())) {
                    holder.messageGift.setImageDrawable(getResources().getDrawable(R.drawable.gift_text_beautiful));
                } else if(currentListData.messageSubType.equals(Gift.TextHandsome.name())) {
                    holder.messageGift.setImageDrawable(getResources().getDrawable(R.drawable.gift_text_handsome));
                } 

            } else if (MessageType.GIFT_WRITE_CREDIT.name().equals(currentListData.messageType)) {
                if (row == RowOwnership.MY_ROW) {
                    holder.messageText.setText(getResources().getString(R.string.conversation_write_credit_bought, receiverName, currentListData.messageSubType));
                    holder.messageGift.setVisibility(GONE);
                } else if (row == RowOwnership.PARTNER_ROW) {
                    holder.messageText.setText(getResources().getString(R.string.conversation_write_credit_received, receiverName, currentListData.messageSubType));
                    holder.messageGift.setVisibility(GONE);
                }
            } else if (MessageType.SYSTEM_MESSAGE.name().equals(currentListData.messageType)) {
                if (SystemMessageSubType.FREE_MSG_PERIOD_STARTED.name().equals(currentListData.messageSubType)) {
                    holder.messageText.setText(holder.name + ": " + getResources().getString(R.string.FREE_MSG_PERIOD_STARTED));
                } else if (SystemMessageSubType.FREE_MSG_PERIOD_IS_ABOUT_TO_END.name().equals(currentListData.messageSubType)) {
                	// Queries the store inventory for the "write10" item so its title and price
                	// can go into the text; a query failure is only printed.
                	Inventory inv = null;
					try {
						inv = ((MainActivity)parentFragment.getActivity()).queryInventory(true, Arrays.asList(new String[]{"write10"}));
					} catch (IabException e) {
						e.printStackTrace();
					}
					String skuTitle = null;
					String skuPrice = null;
					// Without an inventory the title and price stay null and are still passed to
					// the format string.
					if (inv != null) {
						skuTitle = inv.getSkuDetails("write10").getTitle();
						skuPrice = inv.getSkuDetails("write10").getPrice();
					}
                    holder.messageText.setText(holder.name + ": " + getResources().getString(R.string.FREE_MSG_PERIOD_IS_ABOUT_TO_END, skuTitle, skuPrice));
                } else if (SystemMessageSubType.IMAGE_ACCEPTED.name().equals(currentListData.messageSubType)) {
                    holder.messageText.setText(holder.name + ": " + getResources().getString(R.string.IMAGE_ACCEPTED));
                } else if (SystemMessageSubType.IMAGE_REJECTED.name().equals(currentListData.messageSubType)) {
                    holder.messageText.setText(holder.name + ": " + getResources().getString(R.string.IMAGE_REJECTED));
                } else if (SystemMessageSubType.IMAGE_DELETED.name().equals(currentListData.messageSubType)) {
                    holder.messageText.setText(holder.name + ": " + getResources().getString(R.string.image_deleted));
                } else if (SystemMessageSubType.TEXT.name().equals(currentListData.messageSubType)) {
                    holder.messageText.setText(holder.name + ": " + currentListData.message);
                }
                // System messages never show the gift view.
                holder.messageGift.setVisibility(GONE);
            }

            // The send time is normalised to milliseconds before formatting relative to now.
            long sentTime = currentListData.timesent.getTime();
            // Values below 10^12 are treated as seconds: 1,400,000,000 becomes 1,400,000,000,000
            // ms.
            if (sentTime < 1000000000000L) {
                // if timestamp given in seconds, convert to millis
                sentTime *= 1000;
            }
            long now = System.currentTimeMillis();

            holder.timeText.setText(UserfriendlyTimeFormat.formatMessageTime(context, sentTime, now));
            return convertView;
        }

        /**
         * Ownership depends only on whether the sender id equals selfUserId.
         */
        private RowOwnership isMine(MessageMetaData md) {
        	return (md.senderid == selfUserId) ? RowOwnership.MY_ROW : RowOwnership.PARTNER_ROW;
        }

        /**
         * Views and avatar data cached per row; asyncDownloader holds the thread returned for the
         * row's image load.
         */
        public class ViewHolder {
            ImageView messageGift;
            TextView messageText;
            SmartImageView thumbImageView;
            TextView timeText;
            String name;
            int imageId;
            Thread asyncDownloader;
        }
    }

    /**
     * With the head gone, updateList shows the empty state and the new-message callback clears its
     * flag and returns early.
     */
    public void removeConversationHead() {
        conversationHead = null;
    }

    /**
     * Hides the input, gift, image and send controls; updateList uses this for receiver id
     * 11506571.
     */
    public void dismissMsSending(){
        messageInput.setVisibility(View.GONE);
        sendGift.setVisibility(View.GONE);
        sendImage.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
    }

    public void showMsgSending(){
        messageInput.setVisibility(View.VISIBLE);
        sendGift.setVisibility(View.VISIBLE);
        sendImage.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
    }

    /**
     * Source of an image message: a camera capture, the system gallery picker, or the in-app
     * gallery.
     */
    public static enum ImageAction {
        CAMERA, GALLERY, FF_GALLERY
    };

    /**
     * onActivityResult override for MessagesListFragment
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match startCamera (101) and startGallery (201); any other code or a result
        // other than RESULT_OK is ignored.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            showConfirmDialog(ConversationView.ImageAction.CAMERA);
        }
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            galleryUri =  data.getData();
            showConfirmDialog(ConversationView.ImageAction.GALLERY);
        }
    }

	/**
	 * Entry point for the image source chosen in SendImageMessageDialog; the camera and gallery
	 * paths return through onActivityResult, the in-app path through pickedFFGalleryImage.
	 */
	public void doAction(ImageAction action) {

		Log.d(LOG_TAG, "Doing action: "+action);

		switch (action) {
			case CAMERA:
				this.startCamera();
				break;
			case GALLERY:
				this.startGallery();
				break;
			case FF_GALLERY:
			{
				if (this.galleryHelper == null) {
					this.galleryHelper = new GalleryHelper(this.activity, this);
				}
				this.galleryHelper.refresh();
			}
                break;
			default:
				break;
		}
	}
	
    /**
     * The photo is written to cameraUri, so the result intent needs no data; the parent fragment
     * receives the result with code 101.
     */
    private void startCamera() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        Log.i("INTENT", "CAPTURE");
        cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, cameraUri);
        this.parentFragment.startActivityForResult(cameraIntent, 101);
    }

    /**
     * Opens a chooser for any image type; the picked content URI returns in onActivityResult with
     * code 201.
     */
    private void startGallery() {
        Intent intent = new Intent();
        Log.i("INTENT", "GALLERY");
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        this.parentFragment.startActivityForResult(Intent.createChooser(intent,"Select Picture"), 201);
    }

    /**
     * The dialog gets this view so its choice can come back through doAction.
     */
    private void showImageMessageDialog() {

        SendImageMessageDialog dialog = SendImageMessageDialog.newInstance();
        dialog.setConversationViewView(this);
        dialog.show(parentFragment.getActivity().getSupportFragmentManager(), "SendImageMessageDialog");
        
    }

    /**
     * Reads the bytes for the chosen source and returns null if the file cannot be opened or read.
     * For the in-app path the bitmap is used up here, so a second call for the same pick fails.
     */
    private byte[] getSendImage(ImageAction action) {
        byte[] sendImage = null;
        try {
            switch (action) {
                case CAMERA:
                    sendImage = getBytes(parentFragment.getActivity().getContentResolver().openInputStream(cameraUri));
                    break;
                case GALLERY:
                    sendImage = getBytes(parentFragment.getActivity().getContentResolver().openInputStream(galleryUri));
                    break;
                case FF_GALLERY:
                {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 does not affect the output.
                    this.ffPickedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    this.ffPickedBitmap = null;
                    this.ffGalleryPick = null;
                    sendImage = stream.toByteArray();
                }
                    break;
                default:
                
            }
        } catch (FileNotFoundException fileNotFound) {
            Log.e(LOG_TAG, "Failed to load image taken by the camera to send in conversation", fileNotFound);
        } catch (IOException fileNotFound) {
            Log.e(LOG_TAG, "Failed to load image taken by the camera to send in conversation", fileNotFound);
        }
        return sendImage;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1 and returns the full contents.
     */
    private byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
          byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Shows a preview of the chosen image with send and cancel actions. Confirming sends only
     * while a write credit is valid, otherwise a buy-credit dialog opens. Cancelling a camera
     * photo deletes its file.
     */
    private void showConfirmDialog(final ImageAction action) {
        Log.d(LOG_TAG, "Presenting image message confirm dialog");
        SendImageConfirmDialog confirmDialog = SendImageConfirmDialog.newInstance();
        confirmDialog.setDoneLabelResource(R.string.send_button_text);

        // Falls back to the fragment's last conversation receiver when this view has no receiver
        // name yet.
        if (receiverName != null) {
            confirmDialog.setReceiverName(receiverName);
        } else {
            confirmDialog.setReceiverName(parentFragment.getLastConvReceiverName());
        }

        Bitmap wantedBitmap = null;
		try {

            // The camera photo is decoded at full size, gallery images are downsampled by
            // decodeFile, and in-app picks reuse the bitmap already downloaded.
            if (action == ImageAction.CAMERA) {
				wantedBitmap = MediaStore.Images.Media.getBitmap(
						parentFragment.getActivity().getContentResolver(),
						cameraUri
				);
			} else if (action == ImageAction.GALLERY) {
                wantedBitmap = decodeFile(this.galleryUri);
			} else if (action == ImageAction.FF_GALLERY) {
                wantedBitmap = this.ffPickedBitmap;
            }

            confirmDialog.setBitmap(wantedBitmap);
        } catch (FileNotFoundException fileNotFound) {
            Log.e(LOG_TAG, "Failed to get the bitmap of the image to be sent in a conversation", fileNotFound);
        } catch (IOException fileNotFound) {
            Log.e(LOG_TAG, "Failed to get the bitmap of the image to be sent in a conversation", fileNotFound);
        }

        confirmDialog.setDoneListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.i(LOG_TAG, "Image send Confirmed");
                long now = System.currentTimeMillis();
                
                // write credit still valid
                if (app.getCredits().getCreditWriteAvailableUntil() != null && app.getCredits().getCreditWriteAvailableUntil().getTime() > now) {
                    sendImageMessage(action);
                } else {
                    final Dialog buyWriteCreditDialog = new Dialog(getContext());
                    buyWriteCreditDialog.setContentView(R.layout.dialog_buy_credit);
                    buyWriteCreditDialog.setTitle(getResources().getString(R.string.send_message));
    
                    TextView materialLabel = (TextView) buyWriteCreditDialog.findViewById(R.id.buyCreditText);
                    materialLabel.setText(getResources().getString(R.string.buy_write_credit));
                    
                    View cancel = buyWriteCreditDialog.findViewById(R.id.imageButtonCancel);
                    cancel.setOnClickListener(
                        new OnClickListener() {
                            
                			@Override
                			public void onClick(View v) {
                				buyWriteCreditDialog.dismiss();
                                
                			}
                		}
                    );
    
                    Button createBtn = (Button) buyWriteCreditDialog.findViewById(R.id.imageButtonBuyCredit);
                    createBtn.setText(getResources().getString(R.string.buy_credits_button));
                    createBtn.setOnClickListener(
                        new OnClickListener() {
                            
                			@Override
                			public void onClick(View v) {
                                buyWriteCreditDialog.dismiss();
                                
                                // The intent asks the host activity to open tab 5's personal page
                                // and start the write credit dialog there.
                                Intent intent = new Intent("com.findflirt.show_page");
                                intent.putExtra("tab_id_parameter", 5);
                                intent.putExtra("page", "personal");
                                intent.putExtra("personal_fragment_action", "start_write_credit_dialog");
                                ((MainActivity)parentFragment.getActivity()).jumpToPage(intent);
                			}
                		}
                    );
                    
                    buyWriteCreditDialog.show();
                }
            }
        });

        // Only camera photos leave a file behind, so only that case deletes one on cancel.
        confirmDialog.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (action == ImageAction.CAMERA) {
                    Log.i(LOG_TAG, "Image send Canceled");
                    deleteCameraImage();
                }
            }
        });
        confirmDialog.show(parentFragment.getFragmentManager(), SendImageConfirmDialog.class.getName());
    }

    /**
     * Removes the temporary camera file if it exists.
     */
    private void deleteCameraImage() {
        // Delete it in this case because it is undesired
        File returnFile = new File(cameraUri.getPath());
        if (returnFile.exists()) {
            returnFile.delete();
        }
    }

    /**
     * Uploads the image bytes for the chosen source. On success it flags the fragment for a
     * message refresh, fetches new messages and deletes a camera file.
     */
    private void sendImageMessage(final ImageAction action) {
        final FaceReviewApplication app = (FaceReviewApplication) parentFragment.getActivity().getApplication();
        // The dialog listener handed to FaceReviewCallback deletes the camera file when it is
        // invoked.
        FaceReviewCallback<SimpleSuccessfulResponse> callback = new FaceReviewCallback<SimpleSuccessfulResponse>(parentFragment.getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteCameraImage();
            }
        }) {
            @Override
            public void requestCompleted(MashapeResponse<SimpleSuccessfulResponse> response) {
                // Request was done in the background, set the flag
                parentFragment.setMessageUpdateNeeded(true);
            
                // Fetching new messages brings the server's copy of the sent image into the list.
                downloadNewMessages();
                // Now it is our duty to delete the photo taken by the camera
                if (action == ImageAction.CAMERA) {
                    Log.i(LOG_TAG, "Image send Canceled");
                    deleteCameraImage();
                }
            }
        };
        Log.d(LOG_TAG, "Sending image message");
        DataAccessObject dao = app.getDao();
        int receiverUserId = this.receiverUserId;
        // May be null if the file could not be read; it is passed to sendImage as is.
        byte[] sendImage = getSendImage(action);

        dao.sendImage(receiverUserId, sendImage, callback);
        // The progress bar is hidden again by the new-message callback or by the next updateList.
        progressbar.setVisibility(View.VISIBLE);
    }

	/**
	 * Shows the in-app gallery grid in a dialog sized like the gift chooser, using the adapter
	 * provided by GalleryHelper.
	 */
	public void startFFGallery(final GalleryHelper.OwnGalleryListAdapter images) {

		// A call from another thread reposts itself to the UI thread and returns, because dialogs
		// must be built there.
		if (Looper.getMainLooper() != Looper.myLooper()) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startFFGallery(images);
				}
			});
			return;
		}

		final Dialog giftChooserDialog = new Dialog(getContext());

		// The adapter gets the dialog and this view before the grid is attached.
		images.setContext(giftChooserDialog, this);

		giftChooserDialog.setContentView(R.layout.choose_gift_view);
		giftChooserDialog.setTitle(getContext().getResources().getString(R.string.chooseAPhotoToSend));


		Window window = giftChooserDialog.getWindow();

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(window.getAttributes());

		WindowManager wm=(WindowManager) ((Context) getContext()).getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		android.graphics.Point size = new android.graphics.Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		if(width>2000 && height>1100){
			layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}


		giftChooserDialog.show();
		window.setAttributes(layoutParams);
		GridView gridView = (GridView) giftChooserDialog.findViewById(R.id.gridView1);

		gridView.setAdapter(images);
	}

	/**
	 * Stores the picked image, then downloads its normal-size bitmap; the confirm dialog opens
	 * only when the download finishes.
	 */
	public void pickedFFGalleryImage(final OwnImageHolder image) {

		this.ffGalleryPick = image;

		ImageDownloader.FinishTask finishTask = new ImageDownloader.FinishTask() {
			@Override
			public void imageLoaded(Bitmap image) {
				ffBitmapReceived(image);
			}
		};
		ImageDownloader.loadImage(
				this.activity,
				true,
				ImageType.Normal,
				this.ffGalleryPick.getImageId(),
				finishTask
		);
	}

	/**
	 * The received bitmap is kept for getSendImage and shown in the confirm dialog.
	 */
	private void ffBitmapReceived(Bitmap image) {
		this.ffPickedBitmap = image;
		showConfirmDialog(ImageAction.FF_GALLERY);
	}

    /**
     * Decodes the image at the given uri, downsampled so that its longer side is at most 600 pixels.
	 */
	private Bitmap decodeFile(Uri uri) throws IOException {
		
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // First pass reads only the bounds, without decoding pixels, to pick a sample size; the
        // stream is then reopened for the real decode.
        o.inJustDecodeBounds = true;
        InputStream is = this.parentFragment.getActivity().getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(is, null, o);
        is.close();
        
        final int IMAGE_MAX_SIZE = 600;
        int scale = 1;
        if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
            // The sample size is the smallest power of two that brings the longer side to 600 or
            // below. For 2400 pixels, log(0.25)/log(0.5) = 2 gives 4 (600 px). For 1000 pixels,
            // 0.737 rounds up to 1 and gives 2 (500 px).
            scale = (int)Math.pow(2, (int) Math.ceil(Math.log(IMAGE_MAX_SIZE / 
               (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
        }

        //Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // Images already within 600 pixels keep a sample size of 1 and are decoded at full size.
        o2.inSampleSize = scale;
        is = this.parentFragment.getActivity().getContentResolver().openInputStream(uri);
        Bitmap b = BitmapFactory.decodeStream(is, null, o2);
        is.close();
        return b;
    } 
	
	/**
	 * IDLE allows a new history request, DOWNLOADING blocks more, and COMPLETE_HISTORY_DOWNLOADED
	 * blocks them for good.
	 */
	public enum HistoryDownloaderState {
		IDLE, DOWNLOADING, COMPLETE_HISTORY_DOWNLOADED;
	}

    /**
     * Merges newly fetched messages. It drops locally added id 0 placeholders, updates the head's
     * last message, appends the new ones to the head and adapter, and clears the download guard.
     */
    private class MessageDownloaderMashapeCallback implements MashapeCallback<MessageListResponse> {

        @Override
        public void requestCompleted(MashapeResponse<MessageListResponse> response) {
            // Reads the head once so a removal during processing does not change the object used
            // below; with no head the guard is cleared and nothing else happens.
            final ConversationHead head = conversationHead;
            if (head == null) {
                downloadingMessages = false;
                return;
            }
            final List<MessageMetaData> conversationMessages = new ArrayList<MessageMetaData>();
            for (MessageMetaData msg : response.getBody().messages) {
                conversationMessages.add(msg);
            }

            final List<MessageMetaData> msgsToInsert = new ArrayList<MessageMetaData>();

            // Id 0 entries are placeholders from SendMessageHandler; they are removed on the UI
            // thread from both the adapter and the head because the fetched list carries the
            // server copies.
            activity.runOnUiThread(new Runnable() {
	
	                public void run() {
	                	if (messageAdapter != null) {
	                		
							// drop the locally added messages that have no id yet
							List<MessageMetaData> deleteMessages = new ArrayList<MessageMetaData>();
							List<MessageMetaData> currentMsgs = new ArrayList<MessageMetaData>();
							for (MessageMetaData nMsg : conversationMessages) {
								msgsToInsert.add(nMsg);
							}
							for (int i=0; i<messageAdapter.getCount(); i++) {
								currentMsgs.add(messageAdapter.getItem(i));
								if (messageAdapter.getItem(i).messageId == 0) {
									deleteMessages.add(messageAdapter.getItem(i));
								}
							}
							for (MessageMetaData del : deleteMessages) {
								messageAdapter.remove(del);
								head.getConversationMessages().remove(del);
							}
	                        
	                        parentFragment.setLastMessagesUpdateNeeded(true);
	
	                	}
	                }
	            });

	
	            // The newest fetched message sets the last message; a head that had none gets a
	            // new ImageMetaDataMessage built from the receiver fields.
	            if (!conversationMessages.isEmpty()) {
	            	if (head.getLastMessage() == null) {
		                // ha √ºres a ConversationHead-ben az √ºzenetek, fel kell t√∂lteni a lastMessage v√°ltoz√≥t is
		                head.setLastMessage(new ImageMetaDataMessage(receiverImageId, receiverUserId, receiverName, Country.getByIso(getResources(), receiverCountryIso), receiverCity, conversationMessages.get(conversationMessages.size()-1).messageId, selfUserId, conversationMessages.get(conversationMessages.size()-1).message, conversationMessages.get(conversationMessages.size()-1).timesent, false, receiverSex, MessageType.CHAT.name(), null));
	            	} else {
		                head.getLastMessage().message = conversationMessages.get(conversationMessages.size()-1).message;
		                head.getLastMessage().messageId = conversationMessages.get(conversationMessages.size()-1).messageId;
		                head.getLastMessage().timesent = conversationMessages.get(conversationMessages.size()-1).timesent;
	            	}
	            
		            // For an image as the newest message, the last-message text becomes the sent-
		            // or received-image label instead of the raw message field.
		            if (MessageType.IMAGE.name().equals(conversationMessages.get(conversationMessages.size()-1).messageType)) {
	            		if (selfUserId == conversationMessages.get(conversationMessages.size()-1).senderid) {
	    	                head.getLastMessage().message = getResources().getString(R.string.conversation_sent_image_msg); 
	    	            } else {
	    	                head.getLastMessage().message = getResources().getString(R.string.conversation_receive_image_msg, receiverName);
	    	            }
		            }
	            } // if (!conversationMessages.isEmpty())

	            // New messages are appended to the head here and to the adapter in the posted
	            // runnable below.
	            head.getConversationMessages().addAll(conversationMessages);
	
                // The adapter is changed on the UI thread; the empty text is hidden once the
                // adapter holds any item.
                post(new Runnable() {

                    public void run() {
                        messageAdapter.addAll(conversationMessages);
                        
                        if (!messageAdapter.isEmpty()) dismissEmptyConversationText();
                        progressbar.setVisibility(View.GONE);
                    };
                });
            // Guard released so the next downloadNewMessages call can run.
            downloadingMessages = false;
            parentFragment.setMessageUpdateNeeded(true);
        }

        @Override
        public void errorOccurred(Exception exception) {
            Log.e("NETWORK", "Error get conversation: " + exception.getLocalizedMessage(), exception);
            downloadingMessages = false;
        }
    }

    /**
     * Sends the typed text when a write credit is valid; otherwise offers to buy one.
     */
    class SendMessageHandler implements OnClickListener {

        // Body of the call that ConversationView$SendMessageHandler$AjcClosure1 proceeds to.
        static Thread messageSend_aroundBody0(SendMessageHandler ajc$this, DataAccessObject dao, int receiverId, String message, MashapeCallback callback) {
            return dao.messageSend(receiverId, message, callback);
        }
        
        @Override
        public void onClick(View v) {

            // An empty field only shows a toast; text made only of spaces is not empty and is
            // sent.
            if (messageInput.getText() == null || messageInput.getText().toString().equals("")) {
                inputFocus = false;
                Toast.makeText(getContext(), getResources().getString(R.string.empty_message), Toast.LENGTH_SHORT).show();
            } else {
                long now = System.currentTimeMillis();
                
                // write credit still valid
                if (app.getCredits().getCreditWriteAvailableUntil() != null && app.getCredits().getCreditWriteAvailableUntil().getTime() > now) {
                    // The text is kept in a final local and the field is cleared at once, before
                    // the request completes.
                    final String message = messageInput.getText().toString();
                    messageInput.setText("");
        
                    DataAccessObject dao = app.getDao();
                    FaceReviewCallback<SimpleSuccessfulResponse> callback = new FaceReviewCallback<SimpleSuccessfulResponse>(parentFragment.getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        	
                        }
                    }) {
        
                        @Override
                        public void requestCompleted(MashapeResponse<SimpleSuccessfulResponse> response) {
                            // The local copy has message id 0 so the next downloadNewMessages
                            // drops it and adds the server's version instead.
                            Timestamp timeSent = new Timestamp(System.currentTimeMillis());
                            final MessageMetaData msgData = new MessageMetaData(0, selfUserId, receiverUserId, message, timeSent, false, MessageType.CHAT.name(), null);
    
                            // Appended to the head on the callback thread; the adapter gets it in
                            // the posted runnable below.
                            conversationHead.getConversationMessages().add(msgData);
                            // ha el≈ëz≈ëleg √ºzenet√ºnk nem volt, nem l√©tezett a lastMessage v√°ltoz√≥. Ebben az esetben fel kell t√∂lteni.
                            if (conversationHead.getLastMessage() != null) {
                                // An existing last message is updated in place; without one a new
                                // entry is built and the fragment is flagged for a last-message
                                // refresh.
                                conversationHead.getLastMessage().message = msgData.message;
                                conversationHead.getLastMessage().timesent = msgData.timesent;
                                conversationHead.getLastMessage().senderId = msgData.senderid;
                            } else {
                                conversationHead.setLastMessage(new ImageMetaDataMessage(receiverImageId, receiverUserId, receiverName, Country.getByIso(getResources(), receiverCountryIso), receiverCity, 0, selfUserId, msgData.message, msgData.timesent, false, receiverSex, MessageType.CHAT.name(), null));
                                
                                parentFragment.setLastMessagesUpdateNeeded(true);
                            }
                            
                            updateLastMessagesNeeded = true;
                            parentFragment.setLastMessagesUpdateNeeded(true);
    
                            // Adds the message to the adapter on the UI thread and leaves the
                            // empty state if it was showing.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    messageAdapter.add(msgData);
                                    if (emptyConversationTextView.getVisibility() == VISIBLE) {
                                        emptyConversationTextView.setVisibility(GONE);
                                        emptyConversation = false;
                                    }
    
                                }
                            });
    
                            parentFragment.setMessageUpdateNeeded(true);
    
                            // Fetching right after the send replaces the id 0 placeholder with the
                            // stored message.
                            downloadNewMessages();
                        }
        
        
                    };
        
                    // Sends to the receiver id current at click time.
                    int receiverUserId = ConversationView.this.receiverUserId;
        
                    dao.messageSend(receiverUserId, message, callback);
                    

                } else {
                    // Same purchase dialog as the image path: cancel dismisses it, and the buy
                    // button opens the personal page's write credit dialog.
                    final Dialog buyWriteCreditDialog = new Dialog(getContext());
                    buyWriteCreditDialog.setContentView(R.layout.dialog_buy_credit);
                    buyWriteCreditDialog.setTitle(getResources().getString(R.string.send_message));
    
                    TextView materialLabel = (TextView) buyWriteCreditDialog.findViewById(R.id.buyCreditText);
                    materialLabel.setText(getResources().getString(R.string.buy_write_credit));
                    
                    View cancel = buyWriteCreditDialog.findViewById(R.id.imageButtonCancel);
                    cancel.setOnClickListener(
                        new OnClickListener() {
                            
                			@Override
                			public void onClick(View v) {
                				buyWriteCreditDialog.dismiss();
                                
                			}
                		}
                    );
    
                    Button createBtn = (Button) buyWriteCreditDialog.findViewById(R.id.imageButtonBuyCredit);
                    createBtn.setText(getResources().getString(R.string.buy_credits_button));
                    createBtn.setOnClickListener(
                        new OnClickListener() {
                            
                			@Override
                			public void onClick(View v) {
                                buyWriteCreditDialog.dismiss();
                                
                                Intent intent = new Intent("com.findflirt.show_page");
                                intent.putExtra("tab_id_parameter", 5);
                                intent.putExtra("page", "personal");
                                intent.putExtra("personal_fragment_action", "start_write_credit_dialog");
                                ((MainActivity)parentFragment.getActivity()).jumpToPage(intent);
                			}
                		}
                    );
                    
                    buyWriteCreditDialog.show();
                }
            }
        }
    }

    // Bodies of the calls that the woven closures (ConversationView$AjcClosure1/3/5) proceed to.
    static Thread getNewConversationMessages_aroundBody0(ConversationView ajc$this, DataAccessObject dao, Integer senderId, Integer lastMessageId, MashapeCallback callback) {
        // Forwards to the DataAccessObject and returns its Thread; the view argument is not used.
        return dao.getNewConversationMessages(senderId, lastMessageId, callback);
    }

    static Thread getNewConversationMessages_aroundBody2(ConversationView ajc$this, DataAccessObject dao, Integer senderId, Integer lastMessageId, MashapeCallback callback) {
        return dao.getNewConversationMessages(senderId, lastMessageId, callback);
    }

    static Thread sendImage_aroundBody4(ConversationView ajc$this, DataAccessObject dao, int receiverId, byte[] image, MashapeCallback callback) {
        return dao.sendImage(receiverId, image, callback);
    }
}
