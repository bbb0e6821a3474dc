/*
 * Shows one profile image with its like control, a slide-up action menu and a profile details
 * panel, on top of the swipeable image view it extends. setImage binds an ImageMetaDataDetails
 * record and recomputes which buttons show, the like state and the favourite and block labels. The
 * click listeners wired in init route to menu, details, like, favourite, note, block, spam,
 * message and gift actions. Requests go through the application's DataAccessObject with
 * FaceReviewCallback subclasses whose completion handlers move back to the UI thread and often
 * broadcast a local refresh intent. Menu and details overlays are tracked by isMenuVisible and
 * isDetailsVisible, both turn swiping off while shown, and showOrHideMenu ignores calls while
 * details are open.
 */
package com.priverix.facereview.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.MainActivity;
import com.priverix.facereview.R;
import com.priverix.facereview.data.CityReader;
import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;
import com.priverix.facereview.data.FaceReviewCallback;
import com.priverix.facereview.data.UserfriendlyTimeFormat;
import com.priverix.facereview.data.Utils;
import com.priverix.facereview.fragments.LikeViewDataSource;
import com.priverix.facereview.fragments.dialogs.ConfirmationDialog;
import com.priverix.facereview.fragments.dialogs.InAppItemsDialogFragment;
import com.priverix.facereview.fragments.dialogs.TextInputDialog;
import com.priverix.facereview.fragments.tabs.FlirtFragment;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.common.util.HeightUnit;
import hu.obteren.facereview.common.util.Sex;
import hu.obteren.facereview.common.util.SexualOrientation;
import hu.obteren.facereview.common.util.WeightUnit;
import hu.obteren.facereview.data.SimpleSuccessfulResponse;
import hu.obteren.facereview.data.image.ImageMetaDataDetails;

import java.util.Calendar;
import java.util.List;

/**
 * Most methods assume imageData was bound through setImage and that a data source is present. The
 * inflation constructors set neither a data source nor a parent fragment, so both must be supplied
 * before any action that uses them runs.
 */
public class LikeView extends SwipeableImageView {

	/**
	 * Float alphas are on the 0..1 scale that AlphaAnimation takes; the int alphas below are on
	 * the 0..255 scale that Drawable.setAlpha takes.
	 */
	private static final float TRANSPARENT_FLOAT = 0.0f;
	private static final float VISIBLE_FLOAT = 1.0f;
	private static final int TRANSPARENT_INT = 0;
	private static final int SEMI_TRANSPARENT_INT = 127;
	private static final int VISIBLE_INT = 255;
	/**
	 * Sent as the conversation_opener extra by openConversationForGiftSending.
	 */
	public static final String LIKE_TAB = "like_tab";

	/**
	 * Separator for the details rows: each row bolds its template text up to and including the
	 * first occurrence of this character.
	 */
	private final String COLON = ":";

	/**
	 * Hidden while the menu or details overlay is open and shown again when they close.
	 */
	private ViewGroup bottomBar;
	/**
	 * Moved by the translate animations in showHudLike, animateHudLike and hideHudLike; where the
	 * last one left it is kept in the lastFrom/lastTo fields.
	 */
	private ImageView hudLike;

	/**
	 * Host fragment: its activity is cast to MainActivity for tab and page jumps, and
	 * openPhotoGallery casts the fragment itself to FlirtFragment.
	 */
	protected Fragment parentFragment;

	protected ImageButton buttonLike;
	protected TextView likeText;
	protected TextView nameText;

	/**
	 * Scroll container of the action menu; showMenu makes it visible and scrolls it back to the
	 * top.
	 */
	public ScrollView myMenuScrollView;
	private View myMenu;
	private View detailsLayout;
	private ScrollView detailsScrollView;
	private TextView detailsLastSeen;
	private TextView detailsMessageCredit;
	private TextView detailsGender;
	private TextView detailsCountry;
	private TextView detailsCity;
	private TextView detailsInterestedIn;
	private TextView detailsSignUpForMore;
	private TextView detailsOrientation;
	private TextView detailsAge;
	private TextView detailsHeight;
	private TextView detailsWeight;
	private TextView detailsDescription;

	private View myMenuLayout;
	/**
	 * Dimming backdrop shared by menu and details. Its drawable alpha is 0 while closed and 180 of
	 * 255 while open, and animateMenu fades this view.
	 */
	private View myMenuLayoutBackground;

	/**
	 * Record currently shown, replaced by setImage or setImageData. Most handlers dereference it
	 * directly, so it must be set before any button can be used.
	 */
	protected ImageMetaDataDetails imageData;

	protected ImageButton buttonSendMessage;
	protected ImageView buttonSendMessageBackground;
	protected FrameLayout buttonSendMessageLayout;

	protected ImageButton buttonPhotoGallery;
	protected TextView buttonPhotoGalleryText;
	protected ImageButton buttonSendMessageFromMenu;
	protected ImageButton buttonSendMsgCredit;
	protected ImageButton buttonSendStickers;
	protected ImageButton buttonViewPersonDetails;
	protected TextView buttonViewPersonDetailsText;
	protected ImageButton buttonMenu;
	protected ImageView buttonMenuBackground;
	protected TextView buttonMenuText;
	protected FrameLayout buttonMenuLayout;
	protected ImageButton buttonFilterIndicator;
	protected TextView buttonSendMessageText;
	protected TextView buttonSendMessageFromMenuText;
	protected TextView buttonSendMsgCreditText;
	protected TextView buttonSendStickersText;
	protected ImageButton buttonFavorite;
	protected TextView buttonFavoriteText;
	protected ImageButton buttonChangeFavoriteNote;
	protected TextView buttonChangeFavoriteNoteText;
	protected ImageButton buttonSpam;
	protected TextView buttonSpamText;
	protected ImageButton buttonBlockUser;
	protected TextView buttonBlockUserText;

	/**
	 * Overlay flags flipped by the toggle methods. The public setters change only the flags, so
	 * flags and real visibility stay in step only when callers go through the toggles.
	 */
	private boolean isMenuVisible;
	private boolean isDetailsVisible;

	/**
	 * Half-second label fades used around favourite and note text changes.
	 */
	private Animation animateIn;
	private Animation animateOut;
	/**
	 * Five-millisecond dip to half opacity used as tap feedback; without fill-after the button
	 * returns to full opacity at once.
	 */
	private Animation buttonAnimation;

	/**
	 * Start and end alphas that showOrHideDetails picks for the backdrop fade.
	 */
	private float oldDetailsAlpha;

	/**
	 * Rotation endpoints for the menu arrow. showMenu sets 0 to 180 and hideMenu sets -180 to 0,
	 * so rotateMenuButton must run after those calls to turn the correct way.
	 */
	private float newAngle;

	private float oldAngle;

	private float newDetailsAlpha;

	private TextView emptyGridText;

	private LinearLayout emptyGridView;

	/**
	 * True while the host fragment shows this user's own gallery; while set, closing an overlay
	 * leaves the message and gallery buttons and the filter indicator hidden.
	 */
	private boolean userImageGalleryOpened;

	/**
	 * The data source's activity becomes the view's context. parentFragment stays null with this
	 * constructor, so sendMessage, gift sending, openPhotoGallery and the filter indicator need
	 * setParentFragment first.
	 */
	public LikeView(LikeViewDataSource dataSource) {
		super(dataSource.getActivity());
		setDataSource(dataSource);
	}

	/**
	 * As above, and also records the host fragment used for navigation.
	 */
	public LikeView(LikeViewDataSource dataSource, Fragment parentFragment) {
		super(dataSource.getActivity());
		setDataSource(dataSource);
		this.parentFragment = parentFragment;
	}

	/**
	 * Inflation constructor; no data source or parent fragment is set here.
	 */
	public LikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LikeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * End point in pixels of the last hudLike translation, so the next animation can start where
	 * the previous one stopped; showHudLike resets all three to 0.
	 */
	private float lastFromXDelta;
	private float lastFromYDealta;
	private float lastToXDealta;
	protected FaceReviewApplication app;

	/**
	 * Whether the HUD was left showing by the previous bind; setImage uses it to choose between
	 * animateHudLike, which slides from rest, and hideHudLike, which starts from the recorded
	 * offset.
	 */
	private boolean wasLikeVisible = false;

	/**
	 * Created in ReportSpam just before the request, then dismissed by either of its callbacks.
	 */
	private ProgressDialog progressDialog;

	/**
	 * When true, setImage leaves the empty placeholder in place and closePhotoGallery does not
	 * bring the message and gallery buttons back.
	 */
	private boolean isGridEmpty = false;

	@SuppressLint("NewApi")
	@Override
	protected void init(AttributeSet attrs, int defStyle) {
		// Inflates like_view through the superclass, so every findViewById below depends on ids in
		// that layout; any view whose text is set here fails at once if its id is absent.
		super.init(attrs, defStyle, R.layout.like_view);

		// Application object that supplies the DAO, the login state, the user data and the unit
		// preferences.
		app = (FaceReviewApplication) getContext().getApplicationContext();

		bottomBar = (ViewGroup) findViewById(R.id.bottomBar);
		hudLike = (ImageView) findViewById(R.id.bottomGrayLine);
		buttonLike = (ImageButton) findViewById(R.id.buttonLike);
		// The starting arrow turn matches the one showMenu sets, since the first press opens the
		// menu.
		oldAngle = 0;
		newAngle = 180;

		nameText = (TextView) findViewById(R.id.nameText);
		likeText = (TextView) findViewById(R.id.likeText);

		myMenuLayoutBackground = findViewById(R.id.menuLayoutForBackground);
		myMenuLayout = findViewById(R.id.menuLayout);

		// Backdrop starts fully transparent; showMenu and showDetails raise it to 180.
		myMenuLayoutBackground.getBackground().setAlpha(TRANSPARENT_INT);

		myMenuScrollView = (ScrollView) findViewById(R.id.myMenuScrollView);
		myMenu = findViewById(R.id.myMenu);
		detailsScrollView = (ScrollView) findViewById(R.id.descriptionScrollView);
		detailsLayout = findViewById(R.id.description_layout);

		detailsLastSeen = (TextView) findViewById(R.id.detailsLastSeen);
		detailsMessageCredit = (TextView) findViewById(R.id.detailsMessageCredit);

		detailsGender = (TextView) findViewById(R.id.detailsGender);
		detailsCountry = (TextView) findViewById(R.id.detailsCountry);
		detailsCity = (TextView) findViewById(R.id.detailsCity);
		detailsInterestedIn = (TextView) findViewById(R.id.detailsInterestedIn);
		detailsSignUpForMore = (TextView) findViewById(R.id.detailsSignUpForMore);
		detailsSignUpForMore.setText(getResources().getString(R.string.not_logged_in_sign_up_for_more));
		detailsOrientation = (TextView) findViewById(R.id.detailsOrientation);
		detailsAge = (TextView) findViewById(R.id.detailsAge);
		detailsHeight = (TextView) findViewById(R.id.detailsHeight);
		detailsWeight = (TextView) findViewById(R.id.detailsWeight);
		detailsDescription = (TextView) findViewById(R.id.detailsDescription);

		buttonPhotoGallery = (ImageButton) findViewById(R.id.buttonPhotoGallery);
		buttonViewPersonDetails = (ImageButton) findViewById(R.id.buttonPersonDetails);
		buttonFavorite = (ImageButton) findViewById(R.id.buttonFavorite);
		buttonChangeFavoriteNote = (ImageButton) findViewById(R.id.buttonChangeFavoriteNote);
		buttonSendMessageFromMenu = (ImageButton) findViewById(R.id.buttonSendMessage);
		buttonSendMsgCredit = (ImageButton) findViewById(R.id.buttonSendMsgCredit);
		buttonSendStickers = (ImageButton) findViewById(R.id.buttonSendSticker);
		buttonSpam = (ImageButton) findViewById(R.id.buttonSpam);
		buttonBlockUser = (ImageButton) findViewById(R.id.buttonBlockUser);

		buttonPhotoGalleryText = (TextView) findViewById(R.id.buttonPhotoGalleryText);
		buttonViewPersonDetailsText = (TextView) findViewById(R.id.buttonPersonDetailsText);
		buttonFavoriteText = (TextView) findViewById(R.id.buttonFavoriteText);
		buttonChangeFavoriteNoteText = (TextView) findViewById(R.id.buttonChangeFavoriteNoteText);
		buttonSendMessageFromMenuText = (TextView) findViewById(R.id.buttonSendMessageText);
		buttonSendMsgCreditText = (TextView) findViewById(R.id.buttonSendMsgCreditText);
		buttonSendStickersText = (TextView) findViewById(R.id.buttonSendStickersText);
		buttonSpamText = (TextView) findViewById(R.id.buttonSpamText);
		buttonBlockUserText = (TextView) findViewById(R.id.buttonBlockUserText);

		buttonPhotoGalleryText.setText(R.string.photo_gallery);
		buttonViewPersonDetailsText.setText(R.string.view_person_details);
		buttonSendMsgCreditText.setText(R.string.button_send_msg_credit);
		buttonSendStickersText.setText(R.string.button_send_stickers);
		buttonSendMessageFromMenuText.setText(R.string.send_message);
		buttonFavoriteText.setText(R.string.button_add_favorite);
		buttonChangeFavoriteNoteText.setText(R.string.button_change_favorite_note);
		buttonSpamText.setText(R.string.button_spam);
		buttonBlockUserText.setText(R.string.button_block_user);

		isMenuVisible = false;
		isDetailsVisible = false;

		// The note entry shows only for favourites; setImage and showMenu reveal it again when
		// that applies.
		buttonChangeFavoriteNote.setVisibility(View.GONE);
		buttonChangeFavoriteNoteText.setVisibility(View.GONE);

		buttonFilterIndicator = (ImageButton) findViewById(R.id.filterIndicatorButton);

		buttonMenuLayout = (FrameLayout) findViewById(R.id.buttonMenuLayout);
		buttonMenuBackground = (ImageView) findViewById(R.id.buttonMenuBackground);
		buttonMenu = (ImageButton) findViewById(R.id.buttonMenu);
		buttonMenu.setImageResource(R.drawable.button_menu_arrow_up);
		buttonMenuText = (TextView) findViewById(R.id.buttonMenuText);
		buttonMenuText.setText(getResources().getString(R.string.like_menu_more));

		// Menu starts enabled; showOrHideDetails turns it off while details are open and back on
		// when they close.
		buttonMenu.setEnabled(true);
		setMenuEnabled(true);
		showMenuButton();

		buttonSendMessageLayout = (FrameLayout) findViewById(R.id.buttonMessageLayout);
		buttonSendMessageBackground = (ImageView) findViewById(R.id.buttonMessageBackground);
		buttonSendMessage = (ImageButton) findViewById(R.id.buttonMessage);
		buttonSendMessageText = (TextView) findViewById(R.id.buttonMessageText);
		buttonSendMessageText.setText(getResources().getString(R.string.tab_messages));
		// Message and gallery buttons start visible; setImage adjusts them once a record is bound.
		showMessageAndPhotoGalleryButtons();

		emptyGridView = (LinearLayout) findViewById(R.id.emptyGridView);
		emptyGridText = (TextView) findViewById(R.id.emptyGridText);
		emptyGridText.setText(R.string.empty_grid_text);
		// The placeholder starts hidden; showEmptyGridView swaps it in place of the image.
		emptyGridView.setVisibility(View.GONE);

		animateIn = new AlphaAnimation(0f, 1f);
		animateIn.setDuration(500);

		animateOut = new AlphaAnimation(1f, 0f);
		animateOut.setDuration(500);

		buttonAnimation = new AlphaAnimation(1f, 0.5f);
		// The short duration with no fill-after makes this a brief flash, not a lasting dim.
		buttonAnimation.setDuration(5);

		// Both overlays start hidden, so the first toggle of each opens it.
		myMenuScrollView.setVisibility(View.GONE);
		detailsLayout.setVisibility(View.GONE);
		// Whichever view runs animateOut, its end starts animateIn on the favourite label, so that
		// label always fades back in.
		animateOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(final Animation animation) {
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {
			}

			@Override
			public void onAnimationEnd(@SuppressWarnings("unused") final Animation animation) {
				buttonFavoriteText.startAnimation(animateIn);
			}
		});

		// Recorded alphas are the start points for the next like and favourite button fades; both
		// buttons begin opaque.
		buttonLikeLastSetAlpha = 1.0f;
		buttonFavoriteLastSetAlpha = 1.0f;

		// Tapping the button or its label both turn off clicks on the button and register a like;
		// registerLike turns clicks back on after sending.
		buttonLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final View v) {
				buttonLike.setClickable(false);
				registerLike();
			}
		});

		likeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final View v) {
				buttonLike.setClickable(false);
				registerLike();
			}
		});

		// The arrow and its background share the same menu toggle.
		buttonMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final View v) {
				showOrHideMenu();
			}
		});

		buttonMenuBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final View v) {
				showOrHideMenu();
			}
		});

		// The message button and its background both open a conversation.
		buttonSendMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final View v) {
				sendMessage();
			}
		});

		buttonSendMessageBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final View v) {
				sendMessage();
			}
		});

		// The gallery icon and label both open this user's gallery through the host fragment.
		buttonPhotoGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final View v) {
				openPhotoGallery();
			}
		});

		buttonPhotoGalleryText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final View v) {
				openPhotoGallery();
			}
		});

		// Both spam views lead to a confirmation dialog before anything is sent.
		buttonSpam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReportSpam();
			}

		});

		buttonSpamText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReportSpam();
			}
		});

		// Icon taps flash buttonAnimation before acting; taps on the matching labels act without
		// the flash.
		buttonSendMsgCredit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final View v) {
				buttonSendMsgCredit.startAnimation(buttonAnimation);
				sendMsgCredit();
			}
		});

		buttonSendMsgCreditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final View v) {
				sendMsgCredit();
			}
		});

		buttonSendStickers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final View v) {
				buttonSendStickers.startAnimation(buttonAnimation);
				sendGift();
			}
		});

		buttonSendStickersText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final View v) {
				sendGift();
			}
		});

		buttonSendMessageFromMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final View v) {
				buttonSendMessageFromMenu.startAnimation(buttonAnimation);
				sendMessage();
			}
		});

		buttonSendMessageFromMenuText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final View v) {
				sendMessage();
			}
		});

		buttonFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final View v) {
				buttonFavorite.startAnimation(buttonAnimation);
				menuFavorite();
			}
		});

		buttonFavoriteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final View v) {
				menuFavorite();
			}
		});

		buttonChangeFavoriteNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final View v) {
				buttonChangeFavoriteNote.setAnimation(buttonAnimation);
				setFavoriteNote();
			}
		});

		buttonChangeFavoriteNoteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final View v) {
				setFavoriteNote();
			}
		});

		// The menu is toggled closed first because showOrHideMenu does nothing once details are
		// open; reversing the two calls would leave the menu showing under the details.
		buttonViewPersonDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final View v) {
				buttonViewPersonDetails.startAnimation(buttonAnimation);
				showOrHideMenu();
				openPersonDetails();
			}
		});

		buttonViewPersonDetailsText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final View v) {
				showOrHideMenu();
				openPersonDetails();
			}
		});

		// Both block views open a confirmation dialog; the request is sent only on confirmation.
		buttonBlockUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final View v) {
				showBlockUserDialog();
			}
		});

		buttonBlockUserText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final View v) {
				showBlockUserDialog();
			}
		});

		// Jumps the host activity to its preferences page; needs parentFragment to be set.
		buttonFilterIndicator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final View v) {
				((MainActivity)parentFragment.getActivity()).jumpToPage(5, "prefs");
			}
		});
	}

	/**
	 * Opens the in-app items dialog listing the four item ids, with the shown user's id as a
	 * string. The view's context must be a MainActivity for the cast to succeed, and no login
	 * check is made here, unlike sendGift and sendMessage.
	 */
	public void sendMsgCredit() {
		InAppItemsDialogFragment.initiateDialogShow((MainActivity)getContext(), getResources().getString(R.string.chooseASubscriptionLevel), new String[] {
				"giftwrite10",
				"giftwrite30",
				"giftwrite90",
				"giftwrite365" }, Integer.toString(imageData.getUserId()));
	}

	/**
	 * Logged-in users go straight to a gift conversation; guests get the login or register prompt
	 * with the sticker text.
	 */
	public void sendGift() {
		if (app.isRegisteredLoggedin()) {
			openConversationForGiftSending();
		} else {
			alertDialogForMenuItemsIfNotLoggedIn(getResources().getString(R.string.not_logged_in_sticker_information));
		}
	}

	/**
	 * Sends the block or unblock request for the shown user. The dialog listener passed to the
	 * callback is empty, and the label, local flag and broadcast change only in requestCompleted.
	 */
	public void blockUser(final boolean blockValue) {
		final DataAccessObject dao = app.getDao();
		final FaceReviewCallback<SimpleSuccessfulResponse> callback = new FaceReviewCallback<SimpleSuccessfulResponse>(this.getDataSource().getActivity(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int which) {
			}
		}) {
			@Override
			public void requestCompleted(final MashapeResponse<SimpleSuccessfulResponse> response) {
				// The toast helper is called on the callback's thread; the label, local state and
				// broadcast are then posted to the UI thread.
				Utils.showToastFromBackground(getContext(), blockValue ? R.string.user_blocked : R.string.user_unblocked);
				getDataSource().getActivity().runOnUiThread(new Runnable() {
					public void run() {
						if (blockValue) {
							buttonBlockUserText.setText(getResources().getString(R.string.button_unblock_user));
						} else {
							buttonBlockUserText.setText(getResources().getString(R.string.button_block_user));
						}

						// Local block state follows the completed request, not the tap, so
						// showMenu and setImage read the new value afterwards.
						imageData.setBlocked(app, blockValue);

						// Broadcast locally with the user id and the new status, for receivers of
						// this action to refresh from.
						Intent blockIntent = new Intent("com.priverix.ACTION_REFRESH_BLOCKED_USERS");
						blockIntent.putExtra("BLOCK_USER_ID", imageData.getUserId());
						blockIntent.putExtra("BLOCK_STATUS", blockValue);
						LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
								blockIntent);
					}
				});
			}
		};
		dao.setBlocked(imageData.getUserId(), blockValue, callback);
	}

	/**
	 * The message button is always hidden, but the gallery pair is hidden only while the user's
	 * gallery is open and is made visible otherwise.
	 */
	public void hideMessageAndPhotoGalleryButtons() {
		if (userImageGalleryOpened) {
			buttonPhotoGallery.setVisibility(View.GONE);
			buttonPhotoGalleryText.setVisibility(View.GONE);
		} else {
			buttonPhotoGallery.setVisibility(View.VISIBLE);
			buttonPhotoGalleryText.setVisibility(View.VISIBLE);
		}
		buttonSendMessageLayout.setVisibility(View.GONE);
	}

	public void hidePhotoGalleryButton() {
		buttonPhotoGallery.setVisibility(View.GONE);
		buttonPhotoGalleryText.setVisibility(View.GONE);
	}

	public void showPhotoGalleryButton() {
		buttonPhotoGallery.setVisibility(View.VISIBLE);
		buttonPhotoGalleryText.setVisibility(View.VISIBLE);
	}

	public void showMessageAndPhotoGalleryButtons() {
		buttonPhotoGallery.setVisibility(View.VISIBLE);
		buttonPhotoGalleryText.setVisibility(View.VISIBLE);
		buttonSendMessageLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Besides the menu button, also hides the gallery icon and its label.
	 */
	public void hideMenuButton() {
		buttonMenuLayout.setVisibility(View.GONE);
		buttonPhotoGallery.setVisibility(View.GONE);
		buttonPhotoGalleryText.setVisibility(View.GONE);
	}

	public void showMenuButton() {
		buttonMenuLayout.setVisibility(View.VISIBLE);
	}

	public void hideFilterIndicator() {
		buttonFilterIndicator.setVisibility(View.GONE);
	}

	public void showFilterIndicator() {
		buttonFilterIndicator.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills every details row from imageData and marks details visible. Each row formats a string
	 * resource with its value, bolds the template up to and including its first colon and sets the
	 * rest normal. The colon position comes from the unformatted template, so it matches the
	 * formatted text only when no placeholder comes before the colon; with no colon, indexOf gives
	 * -1 and the bold span is empty.
	 */
	public void viewPersonDetails() {
		StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
		StyleSpan normalSpan = new StyleSpan(Typeface.NORMAL);

		String lastSeenTimeFormatted = "";
		if (imageData != null) {
			// Timestamps below 10^12 are taken as seconds and scaled to milliseconds:
			// 1,500,000,000 becomes 1,500,000,000,000, comparable with System.currentTimeMillis.
			long ls = imageData.getLastSeen().getTime();
			if (ls < 1000000000000L)
				ls *= 1000L;
			long now = System.currentTimeMillis();
			if (ls > now || ls <= 0)
				System.out.println("off");
			// Formatted against the same now read above, so one record gives different text as
			// time passes.
			lastSeenTimeFormatted = UserfriendlyTimeFormat.formatMessageTime(getContext(), ls, now);
		} else {
			Log.e("View", "Image data null in LikeView PersonDetailsButton onclick");
		}

		String lastSeenString = getResources().getString(R.string.like_details_last_seen, lastSeenTimeFormatted);
		SpannableStringBuilder lastSeenSSB = new SpannableStringBuilder(lastSeenString);
		int indexOfFirstColon = getResources().getString(R.string.like_details_last_seen).indexOf(COLON) + 1;

		lastSeenSSB.setSpan(boldSpan, 0, indexOfFirstColon, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		lastSeenSSB.setSpan(normalSpan, indexOfFirstColon, lastSeenString.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		detailsLastSeen.setText(lastSeenSSB);
		// showOrHideDetails runs showDetails before this method, so this GONE wins and the
		// last-seen row stays hidden even though it is filled.
		detailsLastSeen.setVisibility(View.GONE);

		String creditTimeFormatted = "";
		if (imageData != null) {
			// A null credit date shows the none string; otherwise the date goes through the same
			// seconds-to-milliseconds scaling as last seen.
			if (imageData.getCreditWriteAvailableUntil() != null) {
				long creditUntil = imageData.getCreditWriteAvailableUntil().getTime();

				if (creditUntil < 1000000000000L)
					creditUntil *= 1000L;
				long now = System.currentTimeMillis();
				if (creditUntil > now || creditUntil <= 0)
					System.out.println("off");
				long diffLong = now - creditUntil;

				creditTimeFormatted = getResources().getString(R.string.personal_write_credit_text,
						UserfriendlyTimeFormat.formatTimeLong(app.getApplicationContext(), creditUntil));
			} else {
				creditTimeFormatted = getResources().getString(R.string.none);
			}
		} else {
			Log.e("View", "Image data null in LikeView PersonDetailsButton onclick");
		}

		String messageCreditString = getResources().getString(R.string.like_details_message_credit, creditTimeFormatted);
		SpannableStringBuilder messageCreditSSB = new SpannableStringBuilder(messageCreditString);
		indexOfFirstColon = getResources().getString(R.string.like_details_message_credit).indexOf(COLON) + 1;

		messageCreditSSB.setSpan(boldSpan, 0, indexOfFirstColon, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		messageCreditSSB.setSpan(normalSpan, indexOfFirstColon, messageCreditString.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		detailsMessageCredit.setText(messageCreditSSB);

		// Only the FEMALE and MALE names set the gender row; any other value leaves whatever text
		// the previous profile put there.
		if (Sex.FEMALE.name().equals(imageData.getSex())) {
			String genderString = getResources().getString(R.string.like_details_gender,
					Sex.FEMALE.getDisplayValue(getDataSource().getActivity()));
			SpannableStringBuilder genderSSB = new SpannableStringBuilder(genderString);
			indexOfFirstColon = getResources().getString(R.string.like_details_gender).indexOf(COLON) + 1;

			genderSSB.setSpan(boldSpan, 0, indexOfFirstColon, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			genderSSB.setSpan(normalSpan, indexOfFirstColon, genderString.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			detailsGender.setText(genderSSB);
		} else if (Sex.MALE.name().equals(imageData.getSex())) {
			String genderString = getResources().getString(R.string.like_details_gender, Sex.MALE.getDisplayValue(getDataSource().getActivity()));
			SpannableStringBuilder genderSSB = new SpannableStringBuilder(genderString);
			indexOfFirstColon = getResources().getString(R.string.like_details_gender).indexOf(COLON) + 1;

			genderSSB.setSpan(boldSpan, 0, indexOfFirstColon, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			genderSSB.setSpan(normalSpan, indexOfFirstColon, genderString.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			detailsGender.setText(genderSSB);
		}

		// A null country shows the not-specified text in the same row format.
		if (imageData.getCountry() != null) {
			String countryString = getResources().getString(R.string.like_details_country, imageData.getCountry().getName(getResources()));
			SpannableStringBuilder countrySSB = new SpannableStringBuilder(countryString);
			indexOfFirstColon = getResources().getString(R.string.like_details_country).indexOf(COLON) + 1;

			countrySSB.setSpan(boldSpan, 0, indexOfFirstColon, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			countrySSB.setSpan(normalSpan, indexOfFirstColon, countryString.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			detailsCountry.setText(countrySSB);
		} else {
			String countryString = getResources().getString(R.string.like_details_country, getResources().getString(R.string.like_not_specified));
			SpannableStringBuilder countrySSB = new SpannableStringBuilder(countryString);
			indexOfFirstColon = getResources().getString(R.string.like_details_country).indexOf(COLON) + 1;

			countrySSB.setSpan(boldSpan, 0, indexOfFirstColon, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			countrySSB.setSpan(normalSpan, indexOfFirstColon, countryString.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			detailsCountry.setText(countrySSB);
		}

		// City needs both a city code and a country, since the lookup is keyed by the country's
		// ISO code; a null name from the lookup falls back to not specified.
		if (imageData.getCity() != null && imageData.getCountry() != null) {
			String city = CityReader.getCityByCode(app.getApplicationContext(), imageData.getCity(), imageData.getCountry().getIso()).getName();
			String cityString = getResources().getString(R.string.like_details_city, city != null ? city : getResources().getString(R.string.like_not_specified));
			SpannableStringBuilder citySSB = new SpannableStringBuilder(cityString);
			indexOfFirstColon = getResources().getString(R.string.like_details_city).indexOf(COLON) + 1;

			citySSB.setSpan(boldSpan, 0, indexOfFirstColon, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			citySSB.setSpan(normalSpan, indexOfFirstColon, cityString.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			detailsCity.setText(citySSB);
		} else {
			String cityString = getResources().getString(R.string.like_details_city, getResources().getString(R.string.like_not_specified));
			SpannableStringBuilder citySSB = new SpannableStringBuilder(cityString);
			indexOfFirstColon = getResources().getString(R.string.like_details_city).indexOf(COLON) + 1;

			citySSB.setSpan(boldSpan, 0, indexOfFirstColon, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			citySSB.setSpan(normalSpan, indexOfFirstColon, cityString.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			detailsCity.setText(citySSB);
		}

		// Counts the chosen relationship types so separators are only added when more than one is
		// set.
		int countRelationshipTypes = 0;
		if (imageData.isRelationshipFriends()) {
			countRelationshipTypes++;
		}
		if (imageData.isRelationshipFlirting()) {
			countRelationshipTypes++;
		}
		if (imageData.isRelationshipDating()) {
			countRelationshipTypes++;
		}
		if (imageData.isRelationshipSerious()) {
			countRelationshipTypes++;
		}

		// With two or more types, each of friends, flirting and dating is followed by ", " and
		// serious never is: friends plus serious gives "friends, serious". All names are
		// lowercased.
		String comma = "";
		if (countRelationshipTypes > 1) {
			comma = ", ";
		}
		String relationshipTypes = "";
		relationshipTypes += imageData.isRelationshipFriends() ? getResources().getString(R.string.ffriends).toLowerCase() + comma : "";
		relationshipTypes += imageData.isRelationshipFlirting() ? getResources().getString(R.string.flirting).toLowerCase() + comma : "";
		relationshipTypes += imageData.isRelationshipDating() ? getResources().getString(R.string.ddating).toLowerCase() + comma : "";
		relationshipTypes += imageData.isRelationshipSerious() ? getResources().getString(R.string.serious).toLowerCase() : "";

		String interestedInString = getResources().getString(R.string.like_interested_in, relationshipTypes);
		// With no type selected the whole row is rebuilt with not specified.
		if (countRelationshipTypes == 0) {
			interestedInString = getResources().getString(R.string.like_interested_in, getResources().getString(R.string.like_not_specified));
		}
		if (interestedInString.charAt(interestedInString.length() - 1) == ',') {
			interestedInString = interestedInString.substring(0, interestedInString.charAt(interestedInString.length() - 1));
		}

		SpannableStringBuilder interestedInSSB = new SpannableStringBuilder(interestedInString);
		indexOfFirstColon = getResources().getString(R.string.like_interested_in).indexOf(COLON) + 1;

		interestedInSSB.setSpan(boldSpan, 0, indexOfFirstColon, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		interestedInSSB.setSpan(normalSpan, indexOfFirstColon, interestedInString.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		detailsInterestedIn.setText(interestedInSSB);

		// Orientation is matched by enum name; null or unknown values read as not specified.
		String sexOrientation = null;
		if (SexualOrientation.HETERO.name().equals(imageData.getSexualOrientation()))
			sexOrientation = SexualOrientation.HETERO.getLocalizedName(getDataSource().getActivity());
		else if (SexualOrientation.HOMO.name().equals(imageData.getSexualOrientation()))
			sexOrientation = SexualOrientation.HOMO.getLocalizedName(getDataSource().getActivity());
		else if (SexualOrientation.BI.name().equals(imageData.getSexualOrientation()))
			sexOrientation = SexualOrientation.BI.getLocalizedName(getDataSource().getActivity());
		else
			sexOrientation = getResources().getString(R.string.like_not_specified);

		String orientationString = getResources().getString(R.string.like_details_orientation, sexOrientation);
		SpannableStringBuilder orientationSSB = new SpannableStringBuilder(orientationString);
		indexOfFirstColon = getResources().getString(R.string.like_details_orientation).indexOf(COLON) + 1;

		orientationSSB.setSpan(boldSpan, 0, indexOfFirstColon, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		orientationSSB.setSpan(normalSpan, indexOfFirstColon, orientationString.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		detailsOrientation.setText(orientationSSB);

		String ageString;

		// Age is the current calendar year minus the birth year, with no regard to the date within
		// the year: a birth year 30 below the current year shows 30. Zero or negative birth years
		// mean not specified.
		if (imageData.getBirthyear() > 0) {
			Calendar cal = Calendar.getInstance();
			int age = cal.get(Calendar.YEAR) - imageData.getBirthyear();
			ageString = getResources().getString(R.string.like_details_age, String.valueOf(age));
		} else {
			ageString = getResources().getString(R.string.like_details_age, getResources().getString(R.string.like_not_specified));
		}

		SpannableStringBuilder ageSSB = new SpannableStringBuilder(ageString);
		indexOfFirstColon = getResources().getString(R.string.like_details_age).indexOf(COLON) + 1;

		ageSSB.setSpan(boldSpan, 0, indexOfFirstColon, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		ageSSB.setSpan(normalSpan, indexOfFirstColon, ageString.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		detailsAge.setText(ageSSB);

		String heightString = "";

		// Height is shown in the viewer's unit, converted from the record's unit; a null unit or a
		// height of zero or less is not specified.
		if (imageData.getHeightUnit() != null && imageData.getHeight() > 0) {

			if (HeightUnit.CM == app.getUserHeightUnit()) {
				if (HeightUnit.CM.name().equals(imageData.getHeightUnit())) {
					heightString = getResources().getString(R.string.like_details_height,
							String.valueOf(new StringBuilder(String.valueOf((int) (imageData.getHeight()))).append(" ").append(HeightUnit.CM.getDisplayValue()).toString()));
				} else if (HeightUnit.IN.name().equals(imageData.getHeightUnit())) {
					// Inches to centimetres, rounded down: 70 in times 2.54 is 177.8, shown as 177
					// cm.
					float heightCm = (float) Math.floor(2.54f * imageData.getHeight());
					heightString = getResources().getString(R.string.like_details_height,
							new StringBuilder(String.valueOf(String.valueOf((int) (heightCm)))).append(" ").append(HeightUnit.CM.getDisplayValue()).toString());
				}
			} else {
				if (HeightUnit.CM.name().equals(imageData.getHeightUnit())) {
					// Centimetres to feet and inches, both rounded down: 180 cm times 0.393701 is
					// about 70.87 in, which gives 5 ft from the division by 12 and 10 in from the
					// remainder of about 10.87.
					float heightIn = 0.393701f * imageData.getHeight();
					heightString = getResources().getString(R.string.like_details_height,
							new StringBuilder(String.valueOf(String.valueOf((int) (Math.floor(heightIn / 12))))).append(" ").append(getResources().getString(R.string.setting_height_unit_ft)).append(" ").append((int) (Math.floor(heightIn % 12))).append(" ").append(getResources().getString(R.string.setting_height_unit_in)).toString());
				} else if (HeightUnit.IN.name().equals(imageData.getHeightUnit())) {
					// Inch values are split the same way: 70 in shows as 5 ft 10 in.
					heightString = getResources().getString(
							R.string.like_details_height,
							String.valueOf(new StringBuilder(String.valueOf((int) Math.floor(imageData.getHeight() / 12))).append(" ").append(getResources().getString(R.string.setting_height_unit_ft)).append(
									" ").append((int) Math.floor(imageData.getHeight() % 12)).append(" ").append(getResources().getString(R.string.setting_height_unit_in)).toString()));
				}
			}
		} else {
			heightString = getResources().getString(R.string.like_details_height, getResources().getString(R.string.like_not_specified));
		}

		SpannableStringBuilder heightSSB = new SpannableStringBuilder(heightString);
		indexOfFirstColon = getResources().getString(R.string.like_details_height).indexOf(COLON) + 1;

		heightSSB.setSpan(boldSpan, 0, indexOfFirstColon, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		heightSSB.setSpan(normalSpan, indexOfFirstColon, heightString.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		detailsHeight.setText(heightSSB);

		String weightString = "";

		// Weight follows the same rule as height: shown in the viewer's unit, not specified when
		// the unit is null or the value is zero or less.
		if (imageData.getWeightUnit() != null && imageData.getWeight() > 0) {
			if (WeightUnit.KG == app.getUserWeightUnit()) {
				if (WeightUnit.KG.name().equals(imageData.getWeightUnit())) {
					// Kilograms shown as kilograms are rounded to the nearest whole number.
					weightString = getResources().getString(
							R.string.like_details_weight,
							String.valueOf(new StringBuilder(String.valueOf(Math.round(imageData.getWeight()))).append(" ").append(WeightUnit.KG.getDisplayValue()).toString()));
				} else if (WeightUnit.LB.name().equals(imageData.getWeightUnit())) {
					// Pounds to kilograms are truncated, not rounded: 150 lb times 0.453592 is
					// about 68.04, shown as 68 kg.
					float weightKg = .453592f * imageData.getWeight();
					weightString = getResources().getString(R.string.like_details_weight,
							String.valueOf(new StringBuilder(String.valueOf((int) weightKg)).append(" ").append(WeightUnit.KG.getDisplayValue()).toString()));
				}
			} else {
				if (WeightUnit.KG.name().equals(imageData.getWeightUnit())) {
					// Kilograms to pounds are rounded: 70 kg times 2.20462 is about 154.3, shown
					// as 154 lb.
					float weightLb = 2.20462f * imageData.getWeight();
					weightString = getResources().getString(R.string.like_details_weight,
							String.valueOf(new StringBuilder(String.valueOf(Math.round(weightLb))).append(" ").append(WeightUnit.LB.getDisplayValue()).toString()));
				} else if (WeightUnit.LB.name().equals(imageData.getWeightUnit())) {
					weightString = getResources().getString(R.string.like_details_weight,
							String.valueOf(new StringBuilder(String.valueOf(Math.round(imageData.getWeight()))).append(" ").append(WeightUnit.LB.getDisplayValue()).toString()));
				}
			}
		} else {
			weightString = getResources().getString(R.string.like_details_weight, getResources().getString(R.string.like_not_specified));
		}

		SpannableStringBuilder weightSSB = new SpannableStringBuilder(weightString);
		indexOfFirstColon = getResources().getString(R.string.like_details_weight).indexOf(COLON) + 1;

		weightSSB.setSpan(boldSpan, 0, indexOfFirstColon, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		weightSSB.setSpan(normalSpan, indexOfFirstColon, weightString.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		detailsWeight.setText(weightSSB);

		String descriptionString = "";
		// A null or empty description reads as not specified.
		if (imageData.getUserDescription() != null && !imageData.getUserDescription().equals("")) {
			descriptionString = getResources().getString(R.string.like_details_description, imageData.getUserDescription());
		} else {
			descriptionString = getResources().getString(R.string.like_details_description, getResources().getString(R.string.like_not_specified));
		}

		SpannableStringBuilder descriptionSSB = new SpannableStringBuilder(descriptionString);
		indexOfFirstColon = getResources().getString(R.string.like_details_description).indexOf(COLON) + 1;

		descriptionSSB.setSpan(boldSpan, 0, indexOfFirstColon, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		descriptionSSB.setSpan(normalSpan, indexOfFirstColon, descriptionString.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		detailsDescription.setText(descriptionSSB);

		// Sets the layout visible and the flag here as well as in showOrHideDetails, so calling
		// this method alone also leaves details marked open.
		detailsLayout.setVisibility(View.VISIBLE);
		isDetailsVisible = true;
	}

	/**
	 * Builds the open-conversation intent with the recipient's name, ids, sex, country code and
	 * city, marks it as a gift, tags the opener and hands it to the host activity's tab switch.
	 * imageData must have a non-null country, since its ISO code is read directly.
	 */
	private void openConversationForGiftSending() {
		final MainActivity mainActivity = (MainActivity) parentFragment.getActivity();
		final Intent openConversationWithUserIntent = new Intent("com.findflirt.open_conversation");
		openConversationWithUserIntent.putExtra("conversation_rec_username", imageData.getUsername());
		openConversationWithUserIntent.putExtra("conversation_rec_user_id", imageData.getUserId());
		openConversationWithUserIntent.putExtra("conversation_rec_user_image_id", imageData.getImageId());
		openConversationWithUserIntent.putExtra("conversation_rec_user_sex", imageData.getSex());
		openConversationWithUserIntent.putExtra("conversation_rec_user_country", imageData.getCountry().getIso());
		openConversationWithUserIntent.putExtra("conversation_rec_user_city", imageData.getCity());
		openConversationWithUserIntent.putExtra("conversation_gift", true);
		openConversationWithUserIntent.putExtra("conversation_opener", LIKE_TAB);
		mainActivity.jumpToTab(3, openConversationWithUserIntent);
	}
	
	/**
	 * Call only while details are open: it toggles through showOrHideDetails, which would open
	 * them if they were closed.
	 */
	public void closeDetails() {
		showOrHideDetails();
		if (!userImageGalleryOpened) {
			showMessageAndPhotoGalleryButtons();
			showFilterIndicator();
		}
		showMenuButton();
	}
	
	/**
	 * Opening hides the bottom bar, filter indicator, message and menu buttons, turns off the menu
	 * and swiping, and fills the rows. Closing reverses this, except that the message and gallery
	 * buttons and filter indicator stay hidden while the user's gallery is open. Either way the
	 * backdrop then fades between the chosen alphas.
	 */
	public void showOrHideDetails() {
		if (!isDetailsVisible) {
			oldDetailsAlpha = TRANSPARENT_FLOAT;
			newDetailsAlpha = VISIBLE_FLOAT;
			bottomBar.setVisibility(View.GONE);
			// Order matters: showDetails sets row visibility first, then viewPersonDetails fills
			// the rows and can override it.
			showDetails();
			hideFilterIndicator();
			hideMessageAndPhotoGalleryButtons();
			hideMenuButton();
			buttonMenu.setEnabled(false);
			setMenuEnabled(false);
			viewPersonDetails();
			isDetailsVisible = true;
		} else {
			oldDetailsAlpha = VISIBLE_FLOAT;
			newDetailsAlpha = TRANSPARENT_FLOAT;
			hideDetails();
			if (!userImageGalleryOpened) {
				showMessageAndPhotoGalleryButtons();
				showFilterIndicator();
			}
			showMenuButton();
			buttonMenu.setEnabled(true);
			setMenuEnabled(true);
			bottomBar.setVisibility(View.VISIBLE);
			isDetailsVisible = false;
		}

		animateMenu(oldDetailsAlpha, newDetailsAlpha);
	}

	/**
	 * Opening shows the menu and fades the backdrop in. Closing restores the bar and buttons and
	 * fades out, and sets the drawable alpha to 0 only when the fade ends, so the backdrop stays
	 * drawn until the fade is done.
	 */
	public void showOrHideMenu() {
		if (!isDetailsVisible) {
			if (!isMenuVisible) {
				bottomBar.setVisibility(View.GONE);
				showMenu();
				hideFilterIndicator();
				hideMessageAndPhotoGalleryButtons();
				animateMenu(TRANSPARENT_FLOAT, VISIBLE_FLOAT);
			} else {
				hideMenu();
				if (!userImageGalleryOpened) {
					showMessageAndPhotoGalleryButtons();
					showFilterIndicator();
				}
				bottomBar.setVisibility(View.VISIBLE);
				animateMenu(VISIBLE_FLOAT, TRANSPARENT_FLOAT, new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(final Animation animation) {
					}

					@Override
					public void onAnimationRepeat(final Animation animation) {
					}

					@Override
					public void onAnimationEnd(@SuppressWarnings("unused") final Animation animation) {
						myMenuLayoutBackground.getBackground().setAlpha(TRANSPARENT_INT);
					}
				});
			}
			// Runs after showMenu or hideMenu so it uses the angles they just set.
			rotateMenuButton();
			isMenuVisible = !isMenuVisible ? true : false;
		}
	}

	/**
	 * Turns the arrow over 300 ms with linear timing, pivoting at 0.5 by 0.5, and keeps the final
	 * angle so the arrow stays turned until the next call.
	 */
	public void rotateMenuButton() {
		RotateAnimation rAnim = new RotateAnimation(oldAngle, newAngle, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
		rAnim.setRepeatCount(0);
		rAnim.setInterpolator(new LinearInterpolator());
		rAnim.setDuration(300);
		rAnim.setFillAfter(true);
		rAnim.setFillEnabled(true);

		buttonMenu.startAnimation(rAnim);
	}

	/**
	 * Opening half of showOrHideMenu without the details check. It flips isMenuVisible rather than
	 * setting it true, so the flag stays correct only if it runs while the menu is closed.
	 */
	public void showMenuAndHideOthers() {
		bottomBar.setVisibility(View.GONE);
		showMenu();
		hideFilterIndicator();
		hideMessageAndPhotoGalleryButtons();
		animateMenu(TRANSPARENT_FLOAT, VISIBLE_FLOAT);
		rotateMenuButton();
		isMenuVisible = !isMenuVisible ? true : false;
	}

	/**
	 * Only hides the scroll view and turns swiping back on; the backdrop fade is left to the
	 * caller.
	 */
	public void hideDetails() {
		detailsScrollView.setVisibility(View.GONE);
		setSwipeEnabled(true);
	}

	/**
	 * Guests see last seen, gender, country, city, interests and the sign-up prompt; logged-in
	 * users see every row and no prompt.
	 */
	public void showDetails() {
		detailsScrollView.setVisibility(View.VISIBLE);
		detailsScrollView.scrollTo(0, 0);

		if (!app.isRegisteredLoggedin()) {
			detailsLastSeen.setVisibility(View.VISIBLE);
			detailsGender.setVisibility(View.VISIBLE);
			detailsCountry.setVisibility(View.VISIBLE);
			detailsCity.setVisibility(View.VISIBLE);
			detailsInterestedIn.setVisibility(View.VISIBLE);
			detailsOrientation.setVisibility(View.GONE);
			detailsAge.setVisibility(View.GONE);
			detailsHeight.setVisibility(View.GONE);
			detailsWeight.setVisibility(View.GONE);
			detailsDescription.setVisibility(View.GONE);
			detailsSignUpForMore.setVisibility(View.VISIBLE);
		} else {
			detailsLastSeen.setVisibility(View.VISIBLE);
			detailsGender.setVisibility(View.VISIBLE);
			detailsCountry.setVisibility(View.VISIBLE);
			detailsCity.setVisibility(View.VISIBLE);
			detailsInterestedIn.setVisibility(View.VISIBLE);
			detailsOrientation.setVisibility(View.VISIBLE);
			detailsAge.setVisibility(View.VISIBLE);
			detailsHeight.setVisibility(View.VISIBLE);
			detailsWeight.setVisibility(View.VISIBLE);
			detailsDescription.setVisibility(View.VISIBLE);
			detailsSignUpForMore.setVisibility(View.GONE);
		}

		// The drawable alpha is raised to 180 of 255 beneath the view-level fade; the menu close
		// path sets it back to 0.
		myMenuLayoutBackground.getBackground().setAlpha(180);
		setSwipeEnabled(false);
	}

	/**
	 * Sets the arrow to turn back from -180 to 0 on the next rotateMenuButton, and turns swiping
	 * back on.
	 */
	public void hideMenu() {
		myMenuScrollView.setVisibility(View.GONE);
		oldAngle = -180;
		newAngle = 0;

		setSwipeEnabled(true);
	}

	public void showMenu() {
		myMenuScrollView.setVisibility(View.VISIBLE);
		myMenuScrollView.scrollTo(0, 0);

		oldAngle = 0;
		newAngle = 180;

		myMenuLayoutBackground.getBackground().setAlpha(180);

		// On the viewer's own profile only the details entry stays in the menu.
		if (imageData != null && app.getUserData().userId == imageData.getUserId()) {
			buttonPhotoGallery.setVisibility(View.GONE);
			buttonViewPersonDetails.setVisibility(View.VISIBLE);
			buttonFavorite.setVisibility(View.GONE);
			buttonChangeFavoriteNote.setVisibility(View.GONE);
			buttonSendMessageFromMenu.setVisibility(View.GONE);
			buttonSendMsgCredit.setVisibility(View.GONE);
			buttonSendStickers.setVisibility(View.GONE);
			buttonSpam.setVisibility(View.GONE);
			buttonBlockUser.setVisibility(View.GONE);

			buttonPhotoGalleryText.setVisibility(View.GONE);
			buttonViewPersonDetailsText.setVisibility(View.VISIBLE);
			buttonFavoriteText.setVisibility(View.GONE);
			buttonChangeFavoriteNoteText.setVisibility(View.GONE);
			buttonSendMessageFromMenuText.setVisibility(View.GONE);
			buttonSendMsgCreditText.setVisibility(View.GONE);
			buttonSendStickersText.setVisibility(View.GONE);
			buttonSpamText.setVisibility(View.GONE);
			buttonBlockUserText.setVisibility(View.GONE);
		} else {
			buttonPhotoGallery.setVisibility(View.VISIBLE);
			buttonViewPersonDetails.setVisibility(View.VISIBLE);
			buttonFavorite.setVisibility(View.VISIBLE);
			buttonChangeFavoriteNote.setVisibility(View.VISIBLE);
			buttonSendMessageFromMenu.setVisibility(View.VISIBLE);
			buttonSendMsgCredit.setVisibility(View.VISIBLE);
			buttonSendStickers.setVisibility(View.VISIBLE);
			// Spam entries stay hidden in the menu for every profile.
			buttonSpam.setVisibility(View.GONE);
			// Blocking is offered only to logged-in users.
			if (app.isRegisteredLoggedin()) {
				buttonBlockUser.setVisibility(View.VISIBLE);
			} else {
				buttonBlockUser.setVisibility(View.GONE);
			}

			buttonPhotoGalleryText.setVisibility(View.VISIBLE);
			buttonViewPersonDetailsText.setVisibility(View.VISIBLE);
			buttonFavoriteText.setVisibility(View.VISIBLE);
			buttonChangeFavoriteNoteText.setVisibility(View.VISIBLE);
			buttonSendMessageFromMenuText.setVisibility(View.VISIBLE);
			buttonSendMsgCreditText.setVisibility(View.VISIBLE);
			buttonSendStickersText.setVisibility(View.VISIBLE);
			buttonSpamText.setVisibility(View.GONE);
			if (app.isRegisteredLoggedin()) {
				buttonBlockUserText.setVisibility(View.VISIBLE);
			} else {
				buttonBlockUserText.setVisibility(View.GONE);
			}
		}

		// Favourite label and note entry follow the stored favourite state. For the viewer's own
		// profile marked as favourite, or with null imageData, neither branch runs and the earlier
		// visibility stands.
		if (imageData != null && imageData.isFavoriteUpToDate(app) && imageData.getUserId() != app.getUserData().userId) {
			buttonFavoriteText.setText(R.string.button_remove_favorite);
			buttonChangeFavoriteNote.setVisibility(View.VISIBLE);
			buttonChangeFavoriteNoteText.setVisibility(View.VISIBLE);
		} else if (imageData != null && !imageData.isFavoriteUpToDate(app)) {
			buttonFavoriteText.setText(R.string.button_add_favorite);
			buttonChangeFavoriteNote.setVisibility(View.GONE);
			buttonChangeFavoriteNoteText.setVisibility(View.GONE);
		}

		if (imageData != null && imageData.isBlockedUpToDate(app)) {
			buttonBlockUserText.setText(getResources().getString(R.string.button_unblock_user));
		} else {
			buttonBlockUserText.setText(getResources().getString(R.string.button_block_user));
		}

		// Swiping stays off until hideMenu turns it back on.
		setSwipeEnabled(false);
	}

	/**
	 * Overload without an end listener.
	 */
	public void animateMenu(final float oldMenuAlpha, final float newMenuAlpha) {
		animateMenu(oldMenuAlpha, newMenuAlpha, null);
	}

	public void animateMenu(final float oldMenuAlpha, final float newMenuAlpha, final Animation.AnimationListener listener) {
		animateMenuBackground(oldMenuAlpha, newMenuAlpha, listener);
	}

	/**
	 * Returns the end alpha so a caller can keep it as the next start.
	 */
	private float animateMenuBackground(final float oldAlpha, final float newAlpha, final Animation.AnimationListener listener) {
		return setAlphaAnimation(myMenuLayoutBackground, oldAlpha, newAlpha, listener);
	}

	private float setAlphaAnimation(final View view, final float oldAlpha, final float newAlpha) {
		return setAlphaAnimation(view, oldAlpha, newAlpha, null);
	}

	/**
	 * Starts a 500 ms fade from oldAlpha to newAlpha that holds its end value, optionally
	 * reporting to listener, and returns newAlpha. Callers store the return value so the next fade
	 * starts where this one ended.
	 */
	private float setAlphaAnimation(final View view, final float oldAlpha, final float newAlpha, final Animation.AnimationListener listener) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(oldAlpha, newAlpha);
		alphaAnimation.setDuration(500);
		alphaAnimation.setFillAfter(true);
		if (listener != null)
			alphaAnimation.setAnimationListener(listener);
		view.startAnimation(alphaAnimation);
		return newAlpha;
	}

	/**
	 * Asks for confirmation, then shows a spinner that cannot be cancelled and sends the spam
	 * report for the shown image id. Both the success path and the error listener dismiss the
	 * spinner on the UI thread; on success the spam entries are also hidden for other users'
	 * profiles.
	 */
	public void ReportSpam() {
		ConfirmationDialog dialog = new ConfirmationDialog();
		dialog.setOkListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int which) {
				final FaceReviewCallback<SimpleSuccessfulResponse> callback = new FaceReviewCallback<SimpleSuccessfulResponse>(getDataSource().getActivity(), new DialogInterface.OnClickListener() {
					public void onClick(@SuppressWarnings("unused") final DialogInterface arg0, @SuppressWarnings("unused") final int arg1) {
						getDataSource().getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
							}
						});
					}
				}) {
					@Override
					public void requestCompleted(final MashapeResponse<SimpleSuccessfulResponse> response) {
						getDataSource().getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(getDataSource().getActivity(), R.string.spam_message, Toast.LENGTH_SHORT).show();

								if (imageData.getUserId() != app.getUserData().userId) {
									buttonSpam.setVisibility(View.GONE);
									buttonSpamText.setVisibility(View.GONE);
								}
							}

						});
					}
				};

				// The spinner is stored in a field before the request starts so either callback
				// can dismiss it.
				progressDialog = new ProgressDialog(getDataSource().getActivity());
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getResources().getString(R.string.sending_spam));
				progressDialog.setCancelable(false);
				progressDialog.show();

				final DataAccessObject dao = app.getDao();
				// The image id is read through getImageData when OK is pressed, so the report goes
				// to whatever image is bound at that moment.
				dao.spamReport(Integer.toString(getImageData().getImageId()), callback);
			}

		});
		dialog.setMessage(getResources().getString(R.string.spam_confirmation));
		dialog.show(getDataSource().getActivity().getSupportFragmentManager(), "ConfirmationDialog");

	}

	/**
	 * Opens a multi-line text dialog, prefilled with the current note when there is one. On OK a
	 * non-empty value is saved and an empty one clears the note by sending null. The request
	 * callbacks do nothing, so local state and labels change at once without waiting for the
	 * server, and the menu is then toggled.
	 */
	public void setFavoriteNote() {
		String initial = imageData.getFavoriteNoteUpToDate(app);
		if (initial == null || "".equals(initial)) {
			final TextInputDialog textDialog = new TextInputDialog();
			// The user id is captured when the dialog opens; comparing it with imageData's id
			// later tells whether another profile was bound in the meantime.
			final int userID = imageData.getUserId();
			textDialog.setInputMode(TextInputDialog.TextInputType.INPUT_NAME);
			textDialog.setSingleLine(false);
			textDialog.setTitle(getResources().getString(R.string.your_favorite_note));
			textDialog.show(getDataSource().getActivity().getSupportFragmentManager(), "AddNoteDialog");
			textDialog.setOkListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(@SuppressWarnings("unused") final DialogInterface arg0, @SuppressWarnings("unused") final int which) {
					final String input = textDialog.getValue();
					if (!"".equals(input)) {
						final FaceReviewCallback<SimpleSuccessfulResponse> callback = new FaceReviewCallback<SimpleSuccessfulResponse>(getDataSource().getActivity(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int which) {
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
									}
								});
							}
						}) {
							@Override
							public void requestCompleted(final MashapeResponse<SimpleSuccessfulResponse> response) {
							}
						};

						final DataAccessObject dao = app.getDao();
						dao.favoriteSetNote(userID, input, callback);
						// Local note and labels are updated only if the same profile is still
						// bound.
						if (userID == imageData.getUserId()) {
							imageData.setFavoriteNote(app, input);
							buttonFavoriteText.startAnimation(animateOut);
							buttonFavoriteText.setText(R.string.button_remove_favorite);
							buttonFavoriteText.startAnimation(animateIn);
							buttonChangeFavoriteNote.setVisibility(View.VISIBLE);
							buttonChangeFavoriteNoteText.setText(R.string.button_add_favorite_note);
							buttonChangeFavoriteNoteText.setVisibility(View.VISIBLE);

							showOrHideMenu();
							Toast.makeText(getDataSource().getActivity(), R.string.your_note_saved, Toast.LENGTH_LONG).show();
						}
					} else {
						final FaceReviewCallback<SimpleSuccessfulResponse> callback = new FaceReviewCallback<SimpleSuccessfulResponse>(getDataSource().getActivity(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int which) {
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
									}
								});
							}
						}) {
							@Override
							public void requestCompleted(final MashapeResponse<SimpleSuccessfulResponse> response) {
							}
						};

						final DataAccessObject dao = app.getDao();
						dao.favoriteSetNote(userID, null, callback);
						imageData.setFavoriteNote(app, null);
						if (userID == imageData.getUserId()) {
							buttonFavoriteText.startAnimation(animateOut);
							buttonFavoriteText.setText(R.string.button_remove_favorite);
							buttonFavoriteText.startAnimation(animateIn);
							buttonChangeFavoriteNote.setVisibility(View.GONE);
							buttonChangeFavoriteNoteText.setVisibility(View.GONE);

							showOrHideMenu();
						}
					}
				}
			});
		} else {
			final TextInputDialog textDialog = new TextInputDialog();
			final int userID = imageData.getUserId();
			textDialog.setInputMode(TextInputDialog.TextInputType.INPUT_NAME);
			textDialog.setSingleLine(false);
			// The existing note is offered as the starting text.
			textDialog.setDefaultValue(initial);
			textDialog.setTitle(getResources().getString(R.string.your_favorite_note));
			textDialog.show(getDataSource().getActivity().getSupportFragmentManager(), "AddNoteDialog");
			textDialog.setOkListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(@SuppressWarnings("unused") final DialogInterface arg0, @SuppressWarnings("unused") final int which) {
					final String input = textDialog.getValue();
					if (!"".equals(input)) {
						final FaceReviewCallback<SimpleSuccessfulResponse> callback = new FaceReviewCallback<SimpleSuccessfulResponse>(getDataSource().getActivity(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int which) {
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
									}
								});
							}
						}) {
							@Override
							public void requestCompleted(final MashapeResponse<SimpleSuccessfulResponse> response) {
							}
						};

						final DataAccessObject dao = app.getDao();
						dao.favoriteSetNote(userID, input, callback);
						imageData.setFavoriteNote(app, input);

						// The label fades out and back in around the text change; animateOut's
						// listener also fades the favourite label back in.
						buttonChangeFavoriteNoteText.startAnimation(animateOut);
						buttonChangeFavoriteNoteText.setText(R.string.button_change_favorite_note);
						buttonChangeFavoriteNoteText.startAnimation(animateIn);

						showOrHideMenu();
					} else {
						final FaceReviewCallback<SimpleSuccessfulResponse> callback = new FaceReviewCallback<SimpleSuccessfulResponse>(getDataSource().getActivity(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int which) {
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
									}
								});
							}
						}) {
							@Override
							public void requestCompleted(final MashapeResponse<SimpleSuccessfulResponse> response) {
							}
						};

						final DataAccessObject dao = app.getDao();
						dao.favoriteSetNote(userID, null, callback);
						imageData.setFavoriteNote(app, null);
						// The note icon gets the fade-out, and animateOut's listener then fades
						// the favourite label in.
						buttonChangeFavoriteNote.startAnimation(animateOut);

						buttonChangeFavoriteNoteText.startAnimation(animateOut);
						buttonChangeFavoriteNoteText.setText(R.string.button_add_favorite_note);
						buttonChangeFavoriteNoteText.startAnimation(animateIn);

						showOrHideMenu();
					}
				}
			});
		}
	}

	/**
	 * Logged-in users get the same open-conversation intent as the gift path, but with the gift
	 * flag false and no opener extra; guests get the login prompt with the messaging text.
	 */
	public void sendMessage() {
		if (app.isRegisteredLoggedin()) {
			final MainActivity mainActivity = (MainActivity) parentFragment.getActivity();
			final Intent openConversationWithUserIntent = new Intent("com.findflirt.open_conversation");
			openConversationWithUserIntent.putExtra("conversation_rec_username", imageData.getUsername());
			openConversationWithUserIntent.putExtra("conversation_rec_user_id", imageData.getUserId());
			openConversationWithUserIntent.putExtra("conversation_rec_user_image_id", imageData.getImageId());
			openConversationWithUserIntent.putExtra("conversation_rec_user_sex", imageData.getSex());
			openConversationWithUserIntent.putExtra("conversation_rec_user_country", imageData.getCountry().getIso());
			openConversationWithUserIntent.putExtra("conversation_rec_user_city", imageData.getCity());
			openConversationWithUserIntent.putExtra("conversation_gift", false);
			mainActivity.jumpToTab(3, openConversationWithUserIntent);
		} else {
			alertDialogForMenuItemsIfNotLoggedIn(getResources().getString(R.string.not_logged_in_message_information));
		}
	}

	/**
	 * Adds the shown user as a favourite with no note. On completion the UI thread marks the
	 * record, switches the label to remove, reveals the add-note entry, broadcasts the change,
	 * toggles the menu and shows a toast. Null imageData makes it do nothing.
	 */
	public void addFavorite() {

		final DataAccessObject dao = app.getDao();
		// The local copy pins the record, so the callback updates the profile that was favourited
		// even if setImage replaces the field meanwhile.
		final ImageMetaDataDetails imageData = this.imageData;
		if (imageData != null) {
			final String initial = null;
			final FaceReviewCallback<SimpleSuccessfulResponse> callback = new FaceReviewCallback<SimpleSuccessfulResponse>(getDataSource().getActivity(), new DialogInterface.OnClickListener() {
				public void onClick(@SuppressWarnings("unused") final DialogInterface arg0, @SuppressWarnings("unused") final int arg1) {
					getDataSource().getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			}) {
				@Override
				public void requestCompleted(final MashapeResponse<SimpleSuccessfulResponse> response) {
					boolean success = response.getBody().success;
					getDataSource().getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							imageData.setFavorite(app, true);
							buttonFavoriteText.startAnimation(animateOut);
							buttonFavoriteText.setText(R.string.button_remove_favorite);
							buttonFavoriteText.startAnimation(animateIn);
							buttonChangeFavoriteNote.setVisibility(View.VISIBLE);
							buttonChangeFavoriteNoteText.setText(R.string.button_add_favorite_note);
							buttonChangeFavoriteNoteText.setVisibility(View.VISIBLE);

							// Broadcast locally with the user id and status true, for receivers of
							// this action to refresh from.
							Intent favIntent = new Intent("com.priverix.ACTION_REFRESH_FAVORITES");
							favIntent.putExtra("FAVORITE_USER_ID", imageData.getUserId());
							favIntent.putExtra("FAVORITE_STATUS", true);
							LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
									favIntent);

							// Toggles the menu, closing it when the favourite entry was tapped
							// from the open menu.
							showOrHideMenu();
							Toast.makeText(getDataSource().getActivity(), R.string.favorite_added, Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
			dao.favoriteAdd(imageData.getUserId(), initial, callback);
		}
	}

	/**
	 * Removes the shown user from favourites. On completion it clears the local note and flag,
	 * broadcasts the change, fades the favourite icon, resets the labels, hides the note entry,
	 * toggles the menu and shows a toast.
	 */
	public void removeFavorite() {

		final DataAccessObject dao = app.getDao();
		final ImageMetaDataDetails imageData = this.imageData;
		final FaceReviewCallback<SimpleSuccessfulResponse> callback = new FaceReviewCallback<SimpleSuccessfulResponse>(getDataSource().getActivity(), new DialogInterface.OnClickListener() {
			public void onClick(@SuppressWarnings("unused") final DialogInterface arg0, @SuppressWarnings("unused") final int arg1) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		}) {
			@Override
			public void requestCompleted(@SuppressWarnings("unused") final MashapeResponse<SimpleSuccessfulResponse> response) {
				getDataSource().getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imageData.setFavoriteNote(app, null);
						imageData.setFavorite(app, false);

						Intent favIntent = new Intent("com.priverix.ACTION_REFRESH_FAVORITES");
						favIntent.putExtra("FAVORITE_USER_ID", imageData.getUserId());
						favIntent.putExtra("FAVORITE_STATUS", false);
						LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
								favIntent);

						// The favourite icon fades to 0.5 if the record still reports a favourite
						// and to 1.0 otherwise, starting from the last recorded alpha.
						float newFavoriteAlpha;
						if (imageData.isFavoriteUpToDate(app)) {
							newFavoriteAlpha = 0.5f;
						} else {
							newFavoriteAlpha = 1.0f;
						}
						buttonFavoriteLastSetAlpha = setAlphaAnimation(buttonFavorite, buttonFavoriteLastSetAlpha, newFavoriteAlpha);

						buttonFavoriteText.startAnimation(animateOut);
						buttonFavoriteText.setText(R.string.button_add_favorite);
						buttonFavoriteText.startAnimation(animateIn);
						buttonChangeFavoriteNote.setVisibility(View.GONE);
						buttonChangeFavoriteNoteText.setVisibility(View.GONE);

						showOrHideMenu();
						Toast.makeText(getDataSource().getActivity(), R.string.favorite_removed, Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		dao.favoriteRemove(imageData.getUserId(), callback);
	}

	/**
	 * Sets the record's own vote to 2, sends the same vote for the image id, broadcasts a refresh
	 * of the liked list and turns clicks back on right after sending. The toast, button fade and
	 * HUD move happen only when the request completes.
	 */
	public void registerLike() {
		final DataAccessObject dao = app.getDao();
		final ImageMetaDataDetails imageData = this.imageData;
		if (imageData != null) {
			// Own vote is set before the request, so a later setImage for this record treats it as
			// already voted.
			imageData.setOwnVote(2);
			final FaceReviewCallback<SimpleSuccessfulResponse> callback = new FaceReviewCallback<SimpleSuccessfulResponse>(getDataSource().getActivity(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int which) {
					// The error listener only closes its dialog.
					dialog.dismiss();
				}
			}) {
				@Override
				public void requestCompleted(@SuppressWarnings("unused") final MashapeResponse<SimpleSuccessfulResponse> response) {

					getDataSource().getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getDataSource().getActivity(), R.string.liked, Toast.LENGTH_SHORT).show();
							hideLikeButton();
							hideHudLike();
						}
					});
				}
			};
			dao.vote(imageData.getImageId(), 2, callback);

			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
					new Intent("com.priverix.ACTION_REFRESH_ILIKE_LIST"));

			buttonLike.setClickable(true);
		}
	}

	/**
	 * Binds a record and refreshes all state that depends on it: empty placeholder, filter icon,
	 * button visibility, block and favourite labels, the recently-seen list, the image, the like
	 * controls and the name. A user id of 0 hides the menu and message controls; an image id of 0
	 * shows the no-image description instead of a picture.
	 */
	public void setImage(final ImageMetaDataDetails imageData) {
		if (!isGridEmpty) {
			dismissEmptyGridview();
		}
		this.imageData = imageData;

		// The filter icon shows whether filtering is currently on.
		if (app.isFilterEnabled()) {
			buttonFilterIndicator.setImageResource(R.drawable.filter_indicator_enabled);
		} else {
			buttonFilterIndicator.setImageResource(R.drawable.filter_indicator_disabled);
		}

		if (imageData.getUserId() == 0) {
			hideMenuButton();
			hideMessageAndPhotoGalleryButtons();
		} else {
			showMenuButton();
			showMessageAndPhotoGalleryButtons();
		}

		// Gallery mode overrides the block above for the gallery button and also hides the filter
		// indicator.
		if (isUserImagesGalleryOpened()) {
			hidePhotoGalleryButton();
			hideFilterIndicator();
		} else {
			showPhotoGalleryButton();
			showFilterIndicator();
		}

		if (app.isRegisteredLoggedin()) {
			buttonBlockUser.setVisibility(View.VISIBLE);
			buttonBlockUserText.setVisibility(View.VISIBLE);
			if (imageData.isBlockedUpToDate(app)) {
				buttonBlockUserText.setText(getResources().getString(R.string.button_unblock_user));
			} else {
				buttonBlockUserText.setText(getResources().getString(R.string.button_block_user));
			}

		} else {
			buttonBlockUser.setVisibility(View.GONE);
			buttonBlockUserText.setVisibility(View.GONE);
		}

		if (imageData.getUserId() != 0) {
			// Move this user to the end of the recently seen list
			List<Integer> l = app.getLocalUser().getLastSeenUserIDs();
			if (l.contains(imageData.getUserId())) {
				// The cast to Integer selects List.remove(Object); passing an int would remove by
				// index instead.
				l.remove((Integer) imageData.getUserId());
			}
			l.add(imageData.getUserId());
			// The changed list is written back through setLastSeenUserIDs.
			app.getLocalUser().setLastSeenUserIDs(l);
		}

		if (imageData.getImageId() != 0) {
			setImageId(imageData.getImageId(), false, imageData.getUserId() != 0 ? false : true, imageData.getSex());
			// Already voted or own profile: the like button fades out and the HUD either slides
			// from rest, if the previous bind left it showing, or moves from its recorded offset
			// to the hidden one.
			if (imageData.getOwnVote() > 0 || app.getUserData() != null && imageData.getUserId() == app.getUserData().userId) {
				hideLikeButton();
				if (wasLikeVisible) {
					animateHudLike();
				} else {
					hideHudLike();
				}
			} else {
				showLikeButton();
				showHudLike();
			}
		} else {
			// No picture: the description names the user, and the HUD slides away with an empty
			// like label.
			setAnonymUserImageDescription(getResources().getString(R.string.user_no_image_text, imageData.getUsername()));
			setImageId(imageData.getImageId(), true, imageData.getUserId() == 0, imageData.getSex());
			hideLikeButton();
			animateHudLike();
			likeText.setText("");
		}

		// An empty username shows the anonymous name instead.
		if (!"".equals(imageData.getUsername())) {
			nameText.setText(imageData.getUsername());
		} else {
			nameText.setText(getResources().getString(R.string.anonymous_user_name));
		}

		// An open menu is toggled closed on every rebind.
		if (isMenuVisible) {
			showOrHideMenu();
		}

		if (imageData.isFavoriteUpToDate(app)) {
			buttonFavoriteText.setText(R.string.button_remove_favorite);
			buttonChangeFavoriteNote.setVisibility(View.VISIBLE);
			buttonChangeFavoriteNoteText.setVisibility(View.VISIBLE);

			// The note entry says add when no note is stored and change when one is.
			String initialNoteText = imageData.getFavoriteNoteUpToDate(app);
			if (initialNoteText == null || "".equals(initialNoteText)) {
				buttonChangeFavoriteNoteText.setText(R.string.button_add_favorite_note);
			} else {
				buttonChangeFavoriteNoteText.setText(R.string.button_change_favorite_note);
			}
		} else {
			buttonFavoriteText.setText(R.string.button_add_favorite);
			buttonChangeFavoriteNote.setVisibility(View.GONE);
			buttonChangeFavoriteNoteText.setVisibility(View.GONE);
		}

		// Runs last, so on the viewer's own profile this label replaces whatever the branches
		// above set.
		if (app.getUserData() != null && imageData.getUserId() == app.getUserData().userId) {
			likeText.setText(R.string.this_is_you);
		}
	}

	/**
	 * A zero-length translation with fill-after puts the HUD back at rest; the tracked offsets are
	 * reset and the label reads like.
	 */
	private void showHudLike() {
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 0);
		anim.setDuration(1000);
		anim.setFillAfter(true);
		hudLike.startAnimation(anim);
		likeText.setText(getResources().getString(R.string.like));
		lastFromXDelta = 0;
		lastFromYDealta = 0;
		lastToXDealta = 0;

		wasLikeVisible = true;
	}

	private void animateHudLike() {
		// Slides the HUD down by 45 dp in pixels plus 0.5: on a density-2 screen that is 90.5 px.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, getContext().getResources().getDisplayMetrics().density * 45 + 0.5f);
		anim.setDuration(1000);
		anim.setFillAfter(true);
		hudLike.startAnimation(anim);
		likeText.setText(getResources().getString(R.string.liked));

		lastFromXDelta = 0;
		lastFromYDealta = getContext().getResources().getDisplayMetrics().density * 45 + 0.5f;
		lastToXDealta = 0;

		wasLikeVisible = false;
	}

	/**
	 * Slides from the last recorded offset to the same 45 dp offset, so when the HUD is already
	 * there it does not visibly move.
	 */
	private void hideHudLike() {
		TranslateAnimation anim = new TranslateAnimation(lastFromXDelta, lastToXDealta, lastFromYDealta, getContext().getResources().getDisplayMetrics().density * 45 + 0.5f);
		anim.setDuration(1000);
		anim.setFillAfter(true);
		hudLike.startAnimation(anim);
		likeText.setText(getResources().getString(R.string.liked));
		lastFromYDealta = getContext().getResources().getDisplayMetrics().density * 45 + 0.5f;

		wasLikeVisible = false;
	}

	/**
	 * Fades from the last recorded alpha to 1 and records the new value; clickability follows
	 * visibility.
	 */
	public void showLikeButton() {
		float newLikeAlpha = 1.0f;
		buttonLike.setClickable(true);
		buttonLikeLastSetAlpha = setAlphaAnimation(buttonLike, buttonLikeLastSetAlpha, newLikeAlpha);
	}

	/**
	 * Fades from the last recorded alpha to 0 and turns clicks off so the invisible button cannot
	 * be used.
	 */
	public void hideLikeButton() {
		float newLikeAlpha = 0.0f;
		buttonLike.setClickable(false);
		buttonLikeLastSetAlpha = setAlphaAnimation(buttonLike, buttonLikeLastSetAlpha, newLikeAlpha);
	}

	/**
	 * Last end alphas of the like and favourite fades; each new fade starts from these.
	 */
	private float buttonLikeLastSetAlpha;
	private float buttonFavoriteLastSetAlpha;

	public boolean isMenuVisible() {
		return isMenuVisible;
	}

	/**
	 * Sets only the flag; no views change.
	 */
	public void setMenuVisible(final boolean menuVisible) {
		this.isMenuVisible = menuVisible;
	}

	public Fragment getParentFragment() {
		return parentFragment;
	}

	public void setParentFragment(final Fragment parentFragment) {
		this.parentFragment = parentFragment;
	}

	public boolean isUserImagesGalleryOpened() {
		return userImageGalleryOpened;
	}

	/**
	 * Only records the flag; setImage and the overlay toggles read it to decide which buttons to
	 * show.
	 */
	public void setUserImagesGalleryOpened(boolean userImages) {
		this.userImageGalleryOpened = userImages;
	}

	/**
	 * Toggles the menu, so a tap inside the open menu closes it, hides the filter indicator and
	 * asks the host FlirtFragment to load this user's images; parentFragment must be a
	 * FlirtFragment.
	 */
	public void openPhotoGallery() {
		showOrHideMenu();
		hideFilterIndicator();
		((FlirtFragment) parentFragment).loadUserImages(imageData.getUserId(), imageData.getUsername());
		userImageGalleryOpened = true;
	}

	/**
	 * Restores the message and gallery buttons unless the grid is empty, and restores the filter
	 * indicator in every case.
	 */
	public void closePhotoGallery() {
		if (!isGridEmpty) {
			showMessageAndPhotoGalleryButtons();
		}
		showFilterIndicator();
		userImageGalleryOpened = false;
	}

	public ImageMetaDataDetails getImageData() {
		return imageData;
	}

	/**
	 * Replaces the record without any of setImage's view updates.
	 */
	public void setImageData(ImageMetaDataDetails imageData) {
		this.imageData = imageData;
	}

	/**
	 * The dialog message is chosen from the current block state, and that state is read again when
	 * OK is pressed to decide between block and unblock.
	 */
	private void showBlockUserDialog() {
		ConfirmationDialog dialog = new ConfirmationDialog();
		dialog.setOkListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int which) {
				if (imageData.isBlockedUpToDate(app)) {
					blockUser(false);
				} else {
					blockUser(true);
				}
			}

		});
		if (imageData.isBlockedUpToDate(app)) {
			dialog.setMessage(getResources().getString(R.string.confirm_unblock));
		} else {
			dialog.setMessage(getResources().getString(R.string.confirm_block));
		}
		dialog.show(getDataSource().getActivity().getSupportFragmentManager(), "ConfirmationDialog");
	}

	public void openPersonDetails() {
		showOrHideDetails();
	}

	/**
	 * Swaps the image for the empty placeholder and hides the like, message, menu, HUD and bottom
	 * bar; setImage undoes this only while isGridEmpty is false.
	 */
	public void showEmptyGridView() {
		getImageView().setVisibility(View.GONE);
		emptyGridView.setVisibility(View.VISIBLE);
		hideLikeButton();
		hideMessageAndPhotoGalleryButtons();
		hideMenuButton();
		hideHudLike();
		bottomBar.setVisibility(View.GONE);
		hideMessageAndPhotoGalleryButtons();
		hideMenuButton();
	}

	/**
	 * Restores the image and bottom bar; the buttons come back through setImage's own visibility
	 * rules.
	 */
	public void dismissEmptyGridview() {
		emptyGridView.setVisibility(View.GONE);
		getImageView().setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
	}

	public boolean isGridEmpty() {
		return isGridEmpty;
	}

	public void setGridEmpty(boolean isGridEmpty) {
		this.isGridEmpty = isGridEmpty;
	}

	/**
	 * Guests get the login prompt; logged-in users add or remove depending on the stored favourite
	 * state.
	 */
	private void menuFavorite() {
		if (app.isRegisteredLoggedin()) {
			if (imageData.isFavoriteUpToDate(app)) {
				removeFavorite();
			} else {
				addFavorite();
			}
		} else {
			alertDialogForMenuItemsIfNotLoggedIn(getResources().getString(R.string.not_logged_in_favorite_information));
		}
	}

	/**
	 * Shows a dialog with the given text, a cancel button that only closes it and a combined login
	 * and register button that jumps the activity to its personal page.
	 */
	private void alertDialogForMenuItemsIfNotLoggedIn(String string) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getDataSource().getActivity());

		alertDialogBuilder.setTitle(getResources().getString(R.string.setting_information));

		alertDialogBuilder.setMessage(string)
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,
									@SuppressWarnings("unused") final int which) {
							}
						})
				.setPositiveButton(getResources().getString(R.string.setting_login) + "/" + getResources().getString(R.string.setting_register),
						new DialogInterface.OnClickListener() {
							public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								((MainActivity) getDataSource().getActivity()).jumpToPage(5, "personal");
							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

		// The message view exists only after show(), so centring has to come after it.
		TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
		textView.setGravity(Gravity.CENTER);
	}

	public boolean isDetailsVisible() {
		return isDetailsVisible;
	}

	/**
	 * Sets only the flag; no views change.
	 */
	public void setDetailsVisible(final boolean isDetailsVisible) {
		this.isDetailsVisible = isDetailsVisible;
	}

	public View getMenuLayoutBackground() {
		return myMenuLayoutBackground;
	}

	// Bodies of the calls that the woven closures (SetBlockedClosure, FavoriteAddClosure,
	// FavoriteRemoveClosure, VoteClosure) proceed to.
	static Thread setBlocked_aroundBody0(LikeView ajc$this, DataAccessObject dao, Integer uid, Boolean blocked, MashapeCallback callback) {
		// Passes the arguments straight to the DAO and returns the Thread it hands back.
		return dao.setBlocked(uid, blocked, callback);
	}

	static Thread favoriteAdd_aroundBody2(LikeView ajc$this, DataAccessObject dao, int uid, String note, MashapeCallback callback) {
		// Same pass-through for adding a favourite, with the note passed as given.
		return dao.favoriteAdd(uid, note, callback);
	}

	static Thread favoriteRemove_aroundBody4(LikeView ajc$this, DataAccessObject dao, int uid, MashapeCallback callback) {
		// Same pass-through for removing a favourite.
		return dao.favoriteRemove(uid, callback);
	}

	static Thread vote_aroundBody6(LikeView ajc$this, DataAccessObject dao, int imageId, int vote, MashapeCallback callback) {
		// Same pass-through for voting on an image.
		return dao.vote(imageId, vote, callback);
	}
}
