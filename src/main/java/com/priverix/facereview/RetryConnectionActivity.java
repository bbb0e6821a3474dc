/*
 * Shows a connection error screen whose retry button attempts a login and closes the screen once
 * it succeeds. The result is reported to the rest of the app by local broadcasts:
 * ACTION_CLOSE_RETRY when the retry succeeds or is not needed, and ACTION_EXIT when the user
 * presses back. The login runs on a worker thread behind a progress dialog that cannot be
 * cancelled.
 */
package com.priverix.facereview;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.priverix.facereview.data.NotLoggedInException;
import com.priverix.facereview.view.FormItem;

public class RetryConnectionActivity extends SherlockFragmentActivity {

    private FormItem retryBtn;
    private TextView errorMessage;
    /**
     * Read from the starting intent's extras. Here they are only tested for null, to decide
     * whether a retry has to log in again.
     */
    private String userName;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            userName = extras.getString("RETRY_USER_NAME");
            password = extras.getString("RETRY_USER_PASSWORD");
        }
        setContentView(R.layout.retry_connection);
        errorMessage = (TextView) findViewById(R.id.error_message);
        errorMessage.setText(R.string.retry_conn_error_msg);
        retryBtn = (FormItem) findViewById(R.id.retry_btn);
        retryBtn.changeToButtonMode();
        retryBtn.setTitle(getResources().getString(R.string.try_again));
        retryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final FaceReviewApplication app = (FaceReviewApplication) getApplicationContext();
                if (app != null) {

                    // Already logged in with no credentials passed in means there is nothing to
                    // retry, so the screen closes at once.
                    if (app.isLoggedIn() && userName == null && password == null) {
                        close();
                        return;
                    }

                    final ProgressDialog progress = new ProgressDialog(RetryConnectionActivity.this);
                    progress.setIndeterminate(true);
                    progress.setCancelable(false);
                    progress.setMessage(getResources().getString(R.string.main_logging_in));
                    progress.setOwnerActivity(RetryConnectionActivity.this);
                    progress.show();

                    // Login blocks, so it runs off the main thread. The progress dialog is
                    // dismissed whatever the outcome.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A false result from loginSafe leaves the screen open for another
                            // try, and the exceptions are only printed. Either way, the finally
                            // block dismisses the progress dialog on the UI thread.
                            try {
                                if (app.loginSafe())
                                    close();
                            } catch (NotLoggedInException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } finally {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.dismiss();
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    System.out.println("retry app null");
                }
            }
        });

    }

    /**
     * Broadcasts the close action before finishing so listeners learn the retry is done. It is
     * called from the login worker thread as well as the UI thread.
     */
    private void close() {
        LocalBroadcastManager manager =
                LocalBroadcastManager.getInstance(getApplicationContext());
        manager.sendBroadcast(new Intent("com.priverix.ACTION_CLOSE_RETRY"));
        finish();
    }

    /**
     * Back sends the exit action to listeners as well as closing this screen normally.
     */
    @Override
    public void onBackPressed() {
        LocalBroadcastManager manager =
                LocalBroadcastManager.getInstance(getApplicationContext());
        manager.sendBroadcast(new Intent("com.priverix.ACTION_EXIT"));
        super.onBackPressed();
    }
}
