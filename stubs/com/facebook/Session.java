/* Stand-in for the Facebook Android SDK (a sign-in service that is not rebuilt here): the session never opens. */
package com.facebook;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static Session activeSession;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public boolean isOpened() {
        return false;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>();
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        refuse(request.callback);
    }

    public void openForPublish(OpenRequest request) {
        refuse(request.callback);
    }

    /** The login activity's result; with no sign-in service behind it, nothing opens. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, android.content.Intent data) {
        return false;
    }

    private void refuse(StatusCallback callback) {
        if (callback != null) callback.call(this, SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Facebook sign-in is not available"));
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Session build() {
            return new Session();
        }
    }

    public static class NewPermissionsRequest {
        StatusCallback callback;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
        }

        public NewPermissionsRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class OpenRequest {
        StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
