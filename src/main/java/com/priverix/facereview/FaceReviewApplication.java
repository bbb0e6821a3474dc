/*
 * Holds the process-wide state of the Android application: the login session, the signed-in user's
 * data, credits, preferences, two image caches and a small SQLite table of offline images.
 * onCreate stores the singleton, builds the data access object and user, sizes an in-memory bitmap
 * cache and starts a background task that builds the disk cache, which getImageDiskCache waits
 * for. login runs on the calling thread, serialised on this object, and fills the session fields
 * from the server's login response. It then notifies registered state listeners and sends local
 * broadcasts so screens refresh. Credit refreshes pass through the LoginRequest aspect's around
 * advice with a closure that ends in currentCredits.
 */
package com.priverix.facereview;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arellomobile.android.push.PushManager;
import com.priverix.facereview.ads.AdType;
import com.priverix.facereview.data.City;
import com.priverix.facereview.data.Country;
import com.priverix.facereview.data.Credits;
import com.priverix.facereview.data.DataAccessObject;
import com.priverix.facereview.data.DiskLruImageCache;
import com.priverix.facereview.data.LoginRequest;
import com.priverix.facereview.data.NotLoggedInException;
import com.priverix.facereview.data.Notifications;
import com.priverix.facereview.data.Preferences;
import com.priverix.facereview.data.ServerErrorResponseException;
import com.priverix.facereview.data.ServerFailureException;
import com.priverix.facereview.data.Settings;
import com.priverix.facereview.data.User;
import com.mashape.client.exception.InvalidJsonResponseException;
import com.mashape.client.http.MashapeCallback;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.common.util.HeightUnit;
import hu.obteren.facereview.common.util.Relationship;
import hu.obteren.facereview.common.util.Sex;
import hu.obteren.facereview.common.util.SexualOrientation;
import hu.obteren.facereview.common.util.WeightUnit;
import hu.obteren.facereview.data.SimpleSuccessfulResponse;
import hu.obteren.facereview.data.user.CreditResponse;
import hu.obteren.facereview.data.user.LoginResponse;
import hu.obteren.facereview.data.user.PreferencesResponse;
import hu.obteren.facereview.data.user.UserDataResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;

public class FaceReviewApplication extends Application {
    public final static boolean DEVELOPER_MODE = false;
    /**
     * Set in onCreate, so getAppContext returns null before the application has been created.
     */
    private static FaceReviewApplication appContext;

    private static final String LOG_TAG = FaceReviewApplication.class.getName();
    /**
     * Started once in onCreate; its result is what getImageDiskCache waits for.
     */
    private AsyncTask<Object, Object, DiskLruImageCache> cacheCreatorTask;
    private Credits credits;
    private DiskLruImageCache imageDiskCache;
    private LruCache<String, Bitmap> imageMemoryCache;
    /**
     * Sentinel kept in loggedUserId while there is no session; isLoggedIn and loginSafe compare
     * against it.
     */
    public final static int USERID_NOT_LOGGED_IN = -1;
    /**
     * True only while login(name, password) runs. It makes login() sign in again even when a
     * session exists, and it stops the startLoggingIn and stopLoggingIn listener events for that
     * attempt.
     */
    private boolean registeredLoginMode;
    /**
     * Thread currently inside the login critical section; other callers of login() join it instead
     * of starting a second login. Reset to null in login's finally block.
     */
    private Thread loginThread = null;
    private DataAccessObject dao;
    private final UserCommonStuffCache userStuffCache = new UserCommonStuffCache();
    private UserDataResponse userData;
    private boolean loggingIn = false;
    private Preferences preferences;
    private int loggedUserId = USERID_NOT_LOGGED_IN;
    /**
     * Set from the login response and kept after logout.
     */
    private String cdnPrefix = null;
    private String shareLinkPrefix = null;
    /**
     * Reset to false on every login attempt and set true only when a successful response flags a
     * discount.
     */
    private boolean discountActive = false;
    private int usedImageSlots;
    private boolean filterEnabled;
    private User user;
    private Notifications notifications;
    /**
     * Synchronized set, so states can be added and removed from any thread.
     */
    private Set<ApplicationStateListener> listeners = Collections.synchronizedSet(new HashSet<ApplicationStateListener>());
    /**
     * Helper for the database "facedata" at version 1. onCreate builds the offlineimage table and
     * onUpgrade does nothing, so raising the version leaves existing tables as they are.
     */
    private final SQLiteOpenHelper databaseHelper = new SQLiteOpenHelper(this, "facedata", null, 1) {

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
            // imageId is an autoincrement key; image holds encoded bytes that queryLocalImage
            // later decodes with BitmapFactory.
            db.execSQL("CREATE TABLE offlineimage (imageId INTEGER PRIMARY KEY AUTOINCREMENT, image BLOB)");
		}
	};

    /**
     * Opened lazily by db() and reopened there whenever it has been closed.
     */
    private SQLiteDatabase db;

    public static FaceReviewApplication getAppContext() {
        return appContext;
    }

    public UserCommonStuffCache getUserStuffCache() {
        return userStuffCache;
    }

    public int getLoggedUserId() {
        return loggedUserId;
    }

    public SQLiteOpenHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public User getLocalUser() {
        return user;
    }

    public String getCdnPrefix() {
        return cdnPrefix;
    }

    public String getShareLinkPrefix() {
        return shareLinkPrefix;
    }

    public boolean isDiscountActive() {
        return discountActive;
    }

    public LruCache<String, Bitmap> getImageMemoryCache() {
        return imageMemoryCache;
    }

    public DiskLruImageCache getImageDiskCache() {
        // Blocks the caller until the background task has built the disk cache; on the main thread
        // this waits out the whole creation. The field is also taken from the result of get(),
        // because onPostExecute runs on the main thread and cannot run while the caller waits there.
        while (imageDiskCache==null) {
            // If get() throws, the exception is logged and the loop tries again while the field is
            // still null.
            Thread.yield();
            try {
                imageDiskCache = cacheCreatorTask.get();
            } catch (ExecutionException e) {
                Log.d(LOG_TAG, e.getMessage(), e);
            } catch (InterruptedException e) {
                Log.d(LOG_TAG, e.getMessage(), e);
            }
        }
        return imageDiskCache;
    }

    public DataAccessObject getDao() {
        return dao;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = (FaceReviewApplication) getApplicationContext();
        // Builds the data access object that login, register and refreshCredits send their server
        // requests through.
        dao = new DataAccessObject(this, "MASHAPE_API_KEY_PLACEHOLDER");
        user = new User(getApplicationContext());
        // Heap limit in kilobytes. Example: a 64 MB heap gives 65536, so the next line yields
        // min(65536 / 8, 4096) = 4096 KB of bitmap cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024); //a proportionate amount to used for image cache
        final int cacheSize = Math.min(maxMemory/8, 4096); //max 4mb used for cache
        // Capacity is in kilobytes, because sizeOf below returns each bitmap's size in KB.
        imageMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Before API 12 the size comes from getRowBytes times height. Example: a 100x100
                // ARGB_8888 bitmap has 400 row bytes, so 400 * 100 / 1024 = 39 KB. Integer
                // division makes bitmaps under 1 KB count as zero.
                return Build.VERSION.SDK_INT < 12 ? bitmap.getRowBytes()*bitmap.getHeight()/1024 : getRealImageSize(bitmap);
            }

            // getByteCount exists only from API 12, hence the annotation and the SDK check in
            // sizeOf.
            @TargetApi(12)
            private int getRealImageSize(Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
        // Builds the disk cache off the main thread because creating it touches storage.
        cacheCreatorTask = new AsyncTask<Object, Object, DiskLruImageCache>() {
            @Override
            protected DiskLruImageCache doInBackground(Object... params) {
                // The cache holds up to 20 MB in PNG form; PNG is lossless, so Bitmap.compress
                // ignores the quality argument of 0.
                return new DiskLruImageCache(FaceReviewApplication.this, "IMAGECACHE", 20 * 1024 *1024, Bitmap.CompressFormat.PNG, 0);
            }

            @Override
            protected void onPostExecute(DiskLruImageCache result) {
                imageDiskCache = result;
            }
        };
        // An AsyncTask runs only once, so the disk cache is built once per process.
        cacheCreatorTask.execute();
    }

    /**
     * Signs in with the stored name and password if both are set, otherwise with the device's app
     * id. NotLoggedInException is thrown when the request fails or when a concurrent login leaves
     * no usable session. A ServerErrorResponseException from a credential login is passed on
     * unchanged.
     */
    public void login() throws InterruptedException, NotLoggedInException, ServerFailureException {

        // 1. start login if we are to do so (or waiting if another thread started)

        Thread t = loginThread;
        // Another thread is logging in: wait for it, then report from the state it left instead of
        // logging in again. In registered mode this path always throws, even if that login
        // succeeded.
        if (t != null) {
            try {
                t.join();
            } catch (InterruptedException e) {
                // An interrupt while joining is only printed; the state check below still runs.
                e.printStackTrace();
            }

            if (!isLoggedIn() || registeredLoginMode) {
                throw new NotLoggedInException();
            } else {
                return;
            }
        }

        // The outer check skips locking when a session already exists. The inner one repeats it
        // after taking the monitor, since another thread may have finished a login meanwhile.
        // registeredLoginMode forces a fresh login even over an existing session.
        if (! isLoggedIn() || registeredLoginMode) {
            synchronized (this) {
                if (! isLoggedIn() || registeredLoginMode) {
                    // Published so that later callers join this thread instead of entering.
                    loginThread = Thread.currentThread();
                    // Only background logins tell listeners that a login has started; explicit
                    // credential logins stay quiet.
                    if (! registeredLoginMode) setLoggingIn(true);

                    // 2. the actual login
                    MashapeResponse<LoginResponse> response = null;
                    try {
                        if (getLocalUser().getName() != null && getLocalUser().getPassword() != null) {
                            // user may be registered or a stored guest user
                            // try to login with credentials
                        	try {
                                response = dao.login(getLocalUser().getName(), getLocalUser().getPassword());
                            } catch (ServerErrorResponseException e) {
                            	throw e;
                            } catch (Exception e) {
                                e.printStackTrace();
                                throw new NotLoggedInException();
                            }
                            // Set only after dao.login returned without throwing; login(name,
                            // password) reads this flag to decide whether to keep the credentials.
                            getLocalUser().setRegisteredLoggedIn(true);
                            // Toasts are posted to the main looper because login can run on a
                            // background thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.status_logged_in_registered, getLocalUser().getName()), Toast.LENGTH_LONG);
                                    LinearLayout layout = (LinearLayout) toast.getView();
                                    // Centres the message text when the toast's layout has a child
                                    // view.
                                    if (layout.getChildCount() > 0) {
                                       TextView tv = (TextView) layout.getChildAt(0);
                                       tv.setGravity(Gravity.CENTER);
                                    }
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });

                        } else {
                            //user is not registered, identified by UUID
                            try {
                                // Guest login identified by the app id from Settings; any failure
                                // here, server errors included, becomes NotLoggedInException.
                                response = dao.loginWithUUID(Settings.appId(getApplicationContext()));
                            } catch (Exception e) {
                                throw new NotLoggedInException();
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast toast = Toast.makeText(getApplicationContext(), R.string.status_logged_in_guest, Toast.LENGTH_LONG);
                                    LinearLayout layout = (LinearLayout) toast.getView();
                                    if (layout.getChildCount() > 0) {
                                       TextView tv = (TextView) layout.getChildAt(0);
                                       tv.setGravity(Gravity.CENTER);
                                    }
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });
                        }
                        // common login stuff
                        userData = response.getBody().userData;
                        setUserData(userData);
                        // The server's username replaces the locally stored name.
                        user.setName(response.getBody().userData.username);
                        // From here isLoggedIn() is true; if anything above threw, loggedUserId
                        // keeps its previous value.
                        loggedUserId = userData.userId;
                        // The stored email is replaced only by a non-empty value from the server.
                        if (userData.email != null && ! userData.email.equals("")) user.setEmail(userData.email);
                        primaryImageId = response.getBody().primaryImageId;
                        cdnPrefix = response.getBody().imagePrefix;
                        shareLinkPrefix = response.getBody().shareLinkPrefix;

                        final PreferencesResponse preferencesResponse = response.getBody().preferences;
                        // Earlier preferences are kept when the response carries none.
                        if (preferencesResponse != null) {
                        	Preferences tempPreferences = new Preferences(preferencesResponse, this);
                        	setPreferences(tempPreferences);
                        }

						// Credits and used image slots are updated together, and only when the
						// response includes credits.
						if (response.getBody().credits != null) {
							credits = new Credits(response.getBody().credits);
							usedImageSlots = response.getBody().usedImageSlots;
						}

						if (response.getBody().notificationSettings != null)
							notifications = new Notifications(response.getBody().notificationSettings);

                        // Registered users are tagged with their user id; guest sessions get the
                        // tag 0 through sendPushUserIdTag(null).
                        if (isRegisteredLoggedin()) {
                            sendPushUserIdTag(userData.userId);
                        } else {
                            sendPushUserIdTag(null);
                        }

                    } finally {

                        // 3. and finally, release and broadcast login status
                        if (! registeredLoginMode) setLoggingIn(false);

                        // Runs even when the login threw; without any session the push tag is
                        // reset to 0.
                        if (!isLoggedIn()) {
                            sendPushUserIdTag(null);
                        }

                        // The discount flag is cleared on every attempt, failed ones included.
                        discountActive = false;
                        // Listeners hear about discounts and notifications only for a successful
                        // response body.
                        if (response != null && response.getBody() != null && response.getBody().success) {
                            if (response.getBody().discount) {
                                discountActive = true;
                                fireListeners(new ListenerWork() {
                                    @Override
                                    public void processListener(ApplicationStateListener listener) {
                                        listener.actOnDiscount();
                                    }
                                });
                            }
                            // The local array shadows the notifications field; it must be final to
                            // be captured by the anonymous listener work.
                            final String[] notifications = response.getBody().notifications;
                            if (notifications != null && notifications.length != 0) {
                                fireListeners(new ListenerWork() {
                                    @Override
                                    public void processListener(ApplicationStateListener listener) {
                                        listener.handleLoginNotifications(notifications);
                                    }
                                });
                            }
                        }

                        // Cleared even when the login threw, so later calls read the session state
                        // instead of joining this thread.
                        loginThread = null;
                    }

                    // Reached only when the login above completed without an exception, since the
                    // finally block rethrows.
                    doClientUpdateWithBroadcasts();

                    if (isRegisteredLoggedin()) {
                        // Unread polling starts only for registered sessions; logout sends the
                        // matching stop broadcast.
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.priverix.ACTION_START_UNREAD_FETCH")); //logged in and updatepolling
                    }
                }
            }
        }
    }

    /**
     * Tags this device with the user id on the push service; null is sent as 0.
     */
    public void sendPushUserIdTag(Integer userId) {
        final HashMap<String, Object> tags = new HashMap<String, Object>();
        tags.put("USERID", userId==null ? 0 : userId);
        PushManager.sendTags(FaceReviewApplication.this, tags, null);
    }

    /**
     * Runs login() but turns a ServerFailureException into a presentError call on every listener
     * and swallows runtime exceptions. NotLoggedInException and InterruptedException still reach
     * the caller. Ad timeouts are initialised after each attempt that does not throw. Returns
     * whether a session now exists.
     */
    public boolean loginSafe() throws InterruptedException, NotLoggedInException {
        try {
            login();
        } catch (final ServerFailureException e) {
        	//fail silently, alert listeners
            fireListeners(new ListenerWork() {
    			@Override
    			public void processListener(ApplicationStateListener listener) {
    				listener.presentError(e.getMessage());
    			}
    		});
        } catch (RuntimeException e) {
            //fail silently
        }
        AdType.initTimeouts(this);
        return loggedUserId != USERID_NOT_LOGGED_IN;
    }

    /**
     * Credential login: the credentials are stored first so login() uses them. The finally block
     * clears them if the user is not marked as registered-logged-in, and always leaves registered
     * mode.
     */
    public void login(String name, String password) throws InterruptedException, NotLoggedInException, ServerFailureException {
        registeredLoginMode = true;
        user.setName(name);
        user.setPassword(password);
        try {
            login();
        } finally {
            if (!getLocalUser().isRegisteredLoggedIn()) {
                user.setName(null);
                user.setPassword(null);
            }
            // Cleared last, so later login() calls go back to reusing an existing session.
            registeredLoginMode = false;
        }
    }

    /**
     * Ends the session locally: clears the user id, stored credentials, email, registered flag and
     * last-seen ids. Credits, preferences, notifications and the URL prefixes keep their last
     * values.
     */
    public void logout() {
        loggedUserId = USERID_NOT_LOGGED_IN;
        user.setName(null);
        user.setPassword(null);
        user.setEmail(null);
        user.setRegisteredLoggedIn(false);
        user.setLastSeenUserIDs(null);
        userData = null;
        doClientUpdateWithBroadcasts();
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.priverix.ACTION_STOP_UNREAD_FETCH"));
        sendPushUserIdTag(null);
    }

    /**
     * Set from each login response; public and read directly.
     */
    public int primaryImageId;

    // logs in first if needed, and reports unparsable server responses as ServerFailureException
    private static MashapeResponse registerGuarded(FaceReviewApplication application, DataAccessObject dao, String userName, String email, Sex gender, Country country, City city, Integer birthYear, Integer height, HeightUnit heightUnit, Integer weight, WeightUnit weightUnit, String description, String encryptedPassword,
            SexualOrientation sexualOrientation, boolean relationshipFriends, boolean relationshipFlirting, boolean relationshipDating, boolean relationshipSerious, LoginRequest loginRequest) throws ServerFailureException {
        // Ensures a session exists before registering, because registration goes through the
        // logged-in data access object; a failed loginSafe becomes NotLoggedInException.
        try {
            if (! dao.getApplication().isLoggedIn()) {
                try {
                    if (! dao.getApplication().loginSafe()) throw new NotLoggedInException();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    throw new NotLoggedInException();
                }
            }
            return dao.register(userName, email, gender, country, city, birthYear, height, heightUnit, weight, weightUnit, description, encryptedPassword, sexualOrientation, relationshipFriends, relationshipFlirting, relationshipDating, relationshipSerious);
        } catch (InvalidJsonResponseException e) {
            throw new ServerFailureException("Error processing server response!", e);
        } catch (RuntimeException e) {
            if (e.getCause() instanceof InvalidJsonResponseException) {
                throw new ServerFailureException("Error processing server response!", e.getCause());
            }
            throw e;
        }
    }

    /**
     * Registers a new account. On success it stores the credentials, marks the user registered and
     * logs in with them. NotLoggedInException and InterruptedException from that login are only
     * printed, while ServerFailureException reaches the caller.
     */
    public void register (final String userName, final String email, Sex gender, Country country, City city, Integer birthYear, Integer height, HeightUnit heightUnit, Integer weight, WeightUnit weightUnit, Relationship relationship, String description, final String encryptedPassword,
            SexualOrientation sexualOrientation, boolean relationshipFriends, boolean relationshipFlirting, boolean relationshipDating, boolean relationshipSerious) throws ServerFailureException {

        MashapeResponse result = registerGuarded(this, dao, userName, email, gender, country, city, birthYear, height, heightUnit, weight, weightUnit, description, encryptedPassword, sexualOrientation, relationshipFriends, relationshipFlirting, relationshipDating, relationshipSerious, LoginRequest.aspectOf());

        // Only the success flag of the response body is read.
        if (((SimpleSuccessfulResponse) result.getBody()).success) {
        	user.setName(userName);
            user.setPassword(encryptedPassword);
            user.setRegisteredLoggedIn(true);
            try {
                login(userName, encryptedPassword);
            } catch (NotLoggedInException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
            	e.printStackTrace();
			}
			// Sent after the login attempt whether or not it succeeded, unless a
			// ServerFailureException propagated.
			doClientUpdateWithBroadcasts();
		}
	}

	/**
	 * Marks the freshly registered user as signed in and runs the credential login on a new
	 * thread, so the caller does not wait for the network.
	 */
	public void loginAfterRegistration(final String userName, final String encryptedPassword) {
		user.setName(userName);
		user.setPassword(encryptedPassword);
		user.setRegisteredLoggedIn(true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					login(userName, encryptedPassword);
				} catch (NotLoggedInException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
		// Sent at once, before the background login finishes; a successful login sends the same
		// broadcasts again.
		doClientUpdateWithBroadcasts();
	}

	/**
	 * Asynchronous credit refresh for registered sessions only. On a reply with a body, the
	 * credits are replaced and a settings refresh is broadcast. Errors are only printed.
	 */
	public void refreshCredits() {
        if (isRegisteredLoggedin()) {
            DataAccessObject dao = getDao();
            MashapeCallback callback = new MashapeCallback<CreditResponse> () {

                @Override
                public void requestCompleted(MashapeResponse<CreditResponse> response) {
                    // A reply without a body leaves the current credits in place.
                    if (response.getBody() != null) {
                        setCredits(new Credits(response.getBody().credits));
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.priverix.facereview.ACTION_REFRESH_SETTINGS"));
                    }
                }

                @Override
                public void errorOccurred(Exception e) {
                    e.printStackTrace();
                    //fail silently
                }
            };
			// The request goes through the LoginRequest aspect's around advice with the dao and
			// callback. The closure carries this application, so running it ends in
			// currentCredits.
			LoginRequest.aspectOf().ajc$around$com_priverix_facereview_data_LoginRequest$1$cb0d53d6(dao, callback, new CurrentCreditsClosure(new Object[]{this, dao, callback}));
		}
	}

    /**
     * Static target of CurrentCreditsClosure.run; returns the thread that dao.currentCredits hands
     * back for the request.
     */
    static final Thread currentCredits (FaceReviewApplication application, DataAccessObject dao, MashapeCallback callback) {
        return dao.currentCredits(callback);
    }

    /**
     * Local broadcasts that make receivers in this process reload messages, image lists and
     * settings, and react to the login or logout.
     */
    private void doClientUpdateWithBroadcasts() {
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.priverix.facereview.ACTION_REFRESH_MESSAGES"));
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.priverix.facereview.ACTION_REFRESH_FILTERED_IMAGES"));
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.priverix.facereview.ACTION_REFRESH_ONLINE_IMAGES"));
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.priverix.facereview.ACTION_REFRESH_SETTINGS"));
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.priverix.ACTION_LOGIN_LOGOUT"));
    }

	public boolean isLoggingIn() {
		return loggingIn;
	}

	/**
	 * Fires startLoggingIn or stopLoggingIn on every listener; stopLoggingIn gets the session
	 * state at the time it fires.
	 */
	public void setLoggingIn(boolean loggingIn) {
		this.loggingIn = loggingIn;
		if (loggingIn) {
        	fireListeners(new ListenerWork() {
    			@Override
    			public void processListener(ApplicationStateListener listener) {
    				listener.startLoggingIn();
    			}
    		});
		} else {
        	fireListeners(new ListenerWork() {
    			@Override
    			public void processListener(ApplicationStateListener listener) {
    				listener.stopLoggingIn(isLoggedIn());
    			}
    		});
		}
	}

	public boolean isLoggedIn() {
		return (loggedUserId != USERID_NOT_LOGGED_IN);
	}

	/**
	 * Resets only the user id; unlike logout it keeps the credentials and sends no broadcasts.
	 */
	public void setLoggedOut () {
		loggedUserId = USERID_NOT_LOGGED_IN;
	}

	/**
	 * Reads the User flag, which credential logins and register set and logout clears.
	 */
	public boolean isRegisteredLoggedin() {
		return getLocalUser().isRegisteredLoggedIn();
	}

	public void addStateListener(ApplicationStateListener listener) {
		listeners.add(listener);
	}

	public void removeStateListener(ApplicationStateListener listener) {
		listeners.remove(listener);
	}

	private interface ListenerWork {
		public void processListener(ApplicationStateListener listener);
	}
	
	/**
	 * Calls every listener synchronously on the caller's thread, which can be a background login
	 * thread.
	 */
	private void fireListeners(ListenerWork work) {
		for (ApplicationStateListener l : listeners) work.processListener(l);
	}

	/**
	 * Callbacks fired by login, loginSafe and setLoggingIn about errors, login notifications,
	 * discounts and the start and end of a login.
	 */
	public static interface ApplicationStateListener {
		public void presentError(String message);

		public void handleLoginNotifications(String[] notifications);

		public void actOnDiscount();

		public void startLoggingIn();

		public void stopLoggingIn(boolean loggedIn);
	}

	/**
	 * Null when no row exists; BitmapFactory also returns null for bytes it cannot decode.
	 */
	public Bitmap queryLocalImage(int imageId) {
		byte[] offlineImage = queryLocalImageBytes(imageId);
		return offlineImage==null ? null : BitmapFactory.decodeByteArray(offlineImage, 0, offlineImage.length);
	}

    /**
     * Synchronized so concurrent callers open the database only once; it is opened again if it was
     * closed, and write-ahead logging is enabled on every open.
     */
    private synchronized SQLiteDatabase db() {
        if (db==null || !db.isOpen()) {
            db = getDatabaseHelper().getReadableDatabase();
            db.enableWriteAheadLogging();
        }
        return db;
    }

	public byte[] queryLocalImageBytes(int imageId) {
		Cursor cursor = null;
        try {
            cursor = db().query("offlineimage", new String[]{"image"}, "imageId = ?", new String[] {Integer.toString(imageId)}, null, null, null);
            // imageId is the primary key, so there is at most one row; no row gives null.
            if (!cursor.moveToFirst()) return null;
            return cursor.getBlob(0);
        } finally {
		    // Only the cursor is closed; the shared database stays open for reuse.
		    if (cursor != null && !cursor.isClosed()) cursor.close();
        }
	}

    /**
     * Opens through the helper instead of db() and closes afterwards. The helper hands out one
     * cached database object, so this also closes the one db() holds, and db() reopens it on next
     * use. Returns true only when exactly one row was deleted, so an unknown id gives false.
     */
    public boolean deleteLocalImage(int imageId) {
        boolean result = false;
        SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();
        int recordsDeleted = 0;
        try {
            recordsDeleted = db.delete("offlineimage", "imageId = ?", new String[]{Integer.toString(imageId)});
        } finally {
            db.close();
        }
        if (recordsDeleted == 1) result = true;
        return result;
    }
    
	public Preferences getPreferences() {
		return preferences;
	}

	public void setPreferences(Preferences preferences) {
		this.preferences = preferences;
	}

	/**
	 * Null until a login response carries credits or refreshCredits succeeds.
	 */
	public Credits getCredits() {
		return credits;
	}

	public void setCredits(Credits credits) {
		this.credits = credits;
	}

	public Notifications getNotifications() {
		return notifications;
	}

	public void setNotifications(Notifications notifications) {
		this.notifications = notifications;
	}

	public int getUsedImageSlots() {
		return usedImageSlots;
	}

	public void setUsedImageSlots(int usedImageSlots) {
		this.usedImageSlots = usedImageSlots;
	}

	public boolean isFilterEnabled() {
		return filterEnabled;
	}

	public void setFilterEnabled(boolean filterEnabled) {
		this.filterEnabled = filterEnabled;
	}

	public UserDataResponse getUserData() {
		return userData;
	}

	public void setUserData(UserDataResponse userData) {
		this.userData = userData;
	}

	/**
	 * Uses the unit the server stored for the user when present. Without one, a US default locale
	 * gives inches and any other gives centimetres. Example: blank heightUnit and locale en_US
	 * gives IN. An unrecognised unit string gives CM whatever the locale.
	 */
	public HeightUnit getUserHeightUnit() {
		HeightUnit resultUnit;
        if (getUserData() == null || StringUtils.isBlank(getUserData().heightUnit)) {
            if ("US".equals(Locale.getDefault().getCountry())) {
                resultUnit = HeightUnit.IN;
            } else {
                resultUnit = HeightUnit.CM;
            }
        } else {
            resultUnit = HeightUnit.getHeightUnitByString(getUserData().heightUnit);
            if (resultUnit == null) {
                resultUnit = HeightUnit.CM;
            }
        }
        return resultUnit;
	}

	/**
	 * Same rule as the height unit, except that both US and GB locales default to pounds; others
	 * and unrecognised strings give KG.
	 */
	public WeightUnit getUserWeightUnit() {
		WeightUnit resultUnit;
		if (getUserData() == null || StringUtils.isBlank(getUserData().weightUnit)) {
			if ("US".equals(Locale.getDefault().getCountry()) || "GB".equals(Locale.getDefault().getCountry())) {
				resultUnit = WeightUnit.LB;
			} else {
				resultUnit = WeightUnit.KG;
			}
		} else {
			resultUnit = WeightUnit.getWeightUnitByString(getUserData().weightUnit);
			if (resultUnit == null) {
			    resultUnit = WeightUnit.KG;
            }
		}
		return resultUnit;
	}
}
