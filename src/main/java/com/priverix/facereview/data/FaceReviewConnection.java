/*
 * Wraps the service's server endpoints in Java methods. Each method builds a parameter map and
 * passes it to the Mashape HttpClient.doRequest call. Most endpoints come as a pair: a blocking
 * method that returns a MashapeResponse typed as JSONObject, String or InputStream, and a callback
 * method that passes a MashapeCallback to the client and returns the Thread it gets back. Both
 * methods of a pair build the same map, so any change to keys, filtering, path or HTTP verb must
 * be made in both. Every URL starts from one base address fixed at class load, and every request
 * carries the authentication list set up by the constructor.
 */
package com.priverix.facereview.data;

import com.mashape.client.authentication.Authentication;
import com.mashape.client.authentication.MashapeAuthentication;
import com.mashape.client.http.ContentType;
import com.mashape.client.http.HttpClient;
import com.mashape.client.http.HttpMethod;
import com.mashape.client.http.MashapeCallback;
import com.mashape.client.http.MashapeResponse;
import com.mashape.client.http.ResponseType;
import com.mashape.client.http.utils.HttpUtils;

import hu.obteren.facereview.common.util.HeightUnit;
import hu.obteren.facereview.common.util.SexualOrientation;
import hu.obteren.facereview.common.util.WeightUnit;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Keeps no per-request state. The only instance field is the authentication list, which is filled
 * once in the constructor, so one instance serves every call made after construction.
 */
public class FaceReviewConnection {
    /**
     * Read once, when the class loads, from the system property facereview.server, with a built-in
     * fallback. Setting the property after the class is loaded has no effect. Each endpoint path,
     * such as "/user/check", is appended directly, so a base value ending in a slash would put a
     * double slash in every URL.
     */
    private static final String PUBLIC_DNS = System.getProperty("facereview.server", "https://api.app-backend.example/v3");
    /**
     * Passed unchanged as the authentication argument of every doRequest call in this class. This
     * class adds to it only in the constructor, so all requests from one instance share the same
     * single entry.
     */
    private List<Authentication> authenticationHandlers = new LinkedList<>();

    public FaceReviewConnection(String mashapeKey) {
        // The key is wrapped once here and reused for every request made through this instance.
        // Using a different key means building a new connection object.
        authenticationHandlers.add(new MashapeAuthentication(mashapeKey));
    }

    /**
     * Checks whether the user is logged in at the moment.
     */
    public MashapeResponse<String> check() {
        // Unlike the other endpoints, asks for ResponseType.STRING and a String body instead of
        // JSON. It sends no parameters: the map argument is null rather than an empty map.
        return HttpClient.doRequest(String.class, HttpMethod.GET, PUBLIC_DNS + "/user/check", null, ContentType.FORM, ResponseType.STRING, authenticationHandlers);
    }

    /**
     * Checks whether the user is logged in at the moment.
     */
    public Thread check(MashapeCallback<String> callback) {
        // Builds the same request as the blocking check. The callback goes to the client, and the
        // Thread the client returns is handed back to the caller.
        return HttpClient.doRequest(String.class, HttpMethod.GET, PUBLIC_DNS + "/user/check", null, ContentType.FORM, ResponseType.STRING, authenticationHandlers, callback);
    }

    /**
     * Adds someone to your favorites, requires an encrypted userId and an optional note that can be set when adding.
     */
    public MashapeResponse<JSONObject> favoriteAdd(Integer favoritedUserId, String note) {
        // Each call builds a fresh HashMap, so values from one request never carry over to the
        // next, even when the same connection is used from several threads.
        Map<String, Object> parameters = new HashMap<>();
        // A null id only leaves the key out. The POST is still sent, just without a
        // favoritedUserId field.
        if (favoritedUserId != null) parameters.put("favoritedUserId", favoritedUserId);

        // A null note and an empty note give the same result: no note key. So favoriteAdd(5, null)
        // and favoriteAdd(5, "") both send only favoritedUserId=5.
        if (note != null && !note.equals("")) parameters.put("note", note);
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/favorite/add", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Adds someone to your favorites, requires an encrypted userId and an optional note that can be set when adding.
     */
    public Thread favoriteAdd(Integer favoritedUserId, String note, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (favoritedUserId != null) parameters.put("favoritedUserId", favoritedUserId);

        if (note != null && !note.equals("")) parameters.put("note", note);
        // Builds the same map as the blocking favoriteAdd, with the same empty-note filtering, so
        // both paths send the same form fields.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/favorite/add", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);

    }

    /**
     * Adds someone to your favorites, requires an encrypted userId and an optional note that can be set when adding.
     */
    public Thread favoriteAdd(Integer favoritedUserId, MashapeCallback<JSONObject> callback) {
        // Delegates with "", which the note check in the three-argument overload drops. The
        // request therefore carries only favoritedUserId, the same as a blocking call with a null
        // note.
        return this.favoriteAdd(favoritedUserId, "", callback);
    }

    /**
     * Sets note on a favorite entry for yourself. Favorite entry identified by encrypted userId of the favorited
     * person and your note must be provided.
     */
    public MashapeResponse<JSONObject> favoriteSetNote(Integer favoritedUserId, String note) {
        Map<String, Object> parameters = new HashMap<>();
        // Unlike favoriteAdd, setting a note is a separate POST to /favorite/setNote. The id is
        // filtered only for null, the same as elsewhere in the class.
        if (favoritedUserId != null) parameters.put("favoritedUserId", favoritedUserId);

        // Only null is filtered here, not "". An empty note is therefore sent as the field note
        // with an empty value, whereas favoriteAdd drops an empty note entirely.
        if (note != null) parameters.put("note", note);
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/favorite/setNote", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Sets note on a favorite entry for yourself. Favorite entry identified by encrypted userId of the favorited
     * person and your note must be provided.
     */
    public Thread favoriteSetNote(Integer favoritedUserId, String note, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (favoritedUserId != null) parameters.put("favoritedUserId", favoritedUserId);

        // Uses the same null-only check as the blocking variant. Keep the two in step if the
        // filtering rule changes.
        if (note != null) parameters.put("note", note);
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/favorite/setNote", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Sets note on a favorite entry for yourself. Favorite entry identified by encrypted userId of the favorited
     * person and your note must be provided.
     */
    public Thread favoriteSetNote(Integer favoritedUserId, MashapeCallback<JSONObject> callback) {
        // Passes "". Because of the null-only check, it goes out as an explicit empty note field
        // rather than being omitted, the reverse of favoriteAdd's two-argument overload.
        return this.favoriteSetNote(favoritedUserId, "", callback);
    }

    /**
     * Removes someone from your favorites. Person is identified by the encrypted userId.
     */
    public MashapeResponse<JSONObject> favoriteRemove(Integer favoritedUserId) {
        Map<String, Object> parameters = new HashMap<>();
        // With a null id the map stays empty and the POST to /favorite/remove carries no form
        // fields at all.
        if (favoritedUserId != null) parameters.put("favoritedUserId", favoritedUserId);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/favorite/remove", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Removes someone from your favorites. Person is identified by the encrypted userId.
     */
    public Thread favoriteRemove(Integer favoritedUserId, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (favoritedUserId != null) parameters.put("favoritedUserId", favoritedUserId);

        // Builds the same map as the blocking favoriteRemove. The callback and the returned Thread
        // are the only difference.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/favorite/remove", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Returns your favorites.
     */
    public MashapeResponse<JSONObject> getFavorites(String page) {
        Map<String, Object> parameters = new HashMap<>();
        // The page value is a String, not a number. Null or "" leaves it out, which is how the
        // no-argument overloads ask for the server's default page.
        if (page != null && !page.equals("")) parameters.put("page", page);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/favorite/favorites", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Returns your favorites.
     */
    public MashapeResponse<JSONObject> getFavorites() {
        // Example: getFavorites() calls getFavorites(""). The check drops the empty page, and the
        // GET to /favorite/favorites goes out with an empty parameter map.
        return this.getFavorites("");
    }

    /**
     * Returns your favorites.
     */
    public Thread getFavorites(String page, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (page != null && !page.equals("")) parameters.put("page", page);

        // Same page filtering as the blocking getFavorites. The callback overload without a page,
        // further down, delegates here with "".
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/favorite/favorites", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * You will get the list of those images that you have marked on the main screen and no matter what user it belongs to.
     */
    public MashapeResponse<JSONObject> getOwnLikes(String page) {
        Map<String, Object> parameters = new HashMap<>();
        // Paging works the same way as in getFavorites: an empty or null page sends no page key.
        if (page != null && !page.equals("")) parameters.put("page", page);

        // The server path is /browse/ownVotes, so "likes" in the method name corresponds to the
        // votes lists on the server side.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/browse/ownVotes", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * You will get the list of those images that you have marked on the main screen and no matter what user it belongs to.
     */
    public MashapeResponse<JSONObject> getOwnLikes() {
        // Passes "", so no page key is sent and the GET to /browse/ownVotes carries an empty map.
        return this.getOwnLikes("");
    }

    /**
     * You will get the list of those images that you have marked on the main screen and no matter what user it belongs to.
     */
    public Thread getOwnLikes(String page, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (page != null && !page.equals("")) parameters.put("page", page);

        // Built the same way as the blocking getOwnLikes. This endpoint has no callback overload
        // without a page, so callers pass "" themselves.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/browse/ownVotes", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Returns the mutual likes.
     */
    public MashapeResponse<JSONObject> getMutualLikes(String page) {
        Map<String, Object> parameters = new HashMap<>();
        // Same page rule as the other paged lists: "2" is sent as page=2, while "" or null sends
        // nothing.
        if (page != null && !page.equals("")) parameters.put("page", page);

        // Reads /browse/mutualVotes with GET, parallel to getOwnLikes, which uses
        // /browse/ownVotes.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/browse/mutualVotes", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Returns the mutual likes.
     */
    public MashapeResponse<JSONObject> getMutualLikes() {
        // Delegates with "", so the request goes out without a page key.
        return this.getMutualLikes("");
    }

    /**
     * Returns the mutual likes.
     */
    public Thread getMutualLikes(String page, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (page != null && !page.equals("")) parameters.put("page", page);

        // Same map and path as the blocking getMutualLikes, passed to the callback form of
        // doRequest.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/browse/mutualVotes", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Returns user IDs you blocked in a JSON format.
     */
    public MashapeResponse<JSONObject> getBlockedUsers(String page) {
        Map<String, Object> parameters = new HashMap<>();
        // The blocked list is paged like the favorites list, using the same String page filtering.
        if (page != null && !page.equals("")) parameters.put("page", page);

        // The path /user/getblocked is all lower case, unlike camel-case paths such as
        // /browse/ownVotes. Paths must match the server exactly, so they are copied here as
        // literal strings.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/user/getblocked", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Returns user IDs you blocked in a JSON format.
     */
    public MashapeResponse<JSONObject> getBlockedUsers() {
        // Delegates with "", which leaves the map empty.
        return this.getBlockedUsers("");
    }

    /**
     * Returns user IDs you blocked in a JSON format.
     */
    public Thread getBlockedUsers(String page, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (page != null && !page.equals("")) parameters.put("page", page);

        // Same map and path as the blocking getBlockedUsers.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/user/getblocked", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Returns a list of your "Voted You" images.
     */
    public MashapeResponse<JSONObject> getVotesFromUsers(String page) {
        Map<String, Object> parameters = new HashMap<>();
        // Page handling matches the other list calls: for example "3" sends page=3, while an empty
        // string sends no page.
        if (page != null && !page.equals("")) parameters.put("page", page);

        // Reads /browse/votesFromUsers with GET and returns the JSON body as a JSONObject.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/browse/votesFromUsers", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Returns a list of your "Voted You" images.
     */
    public MashapeResponse<JSONObject> getVotesFromUsers() {
        // Delegates with "", so the GET carries no page key.
        return this.getVotesFromUsers("");
    }

    /**
     * Returns a list of your "Voted You" images.
     */
    public Thread getVotesFromUsers(String page, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (page != null && !page.equals("")) parameters.put("page", page);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/browse/votesFromUsers", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Returns a list of your "Voted You" images.
     */
    public Thread getVotesFromUsers(MashapeCallback<JSONObject> callback) {
        // Callback version of the default-page request: "" is filtered out in the two-argument
        // overload, so no page key is sent.
        return this.getVotesFromUsers("", callback);
    }

    /**
     * Returns the number of "Voted You" images.
     */
    public MashapeResponse<JSONObject> getNumberOfVotesFromGuests() {
        // Sends no parameters: the map argument is null. The endpoint is
        // /browse/numberOfVotesFromGuests, a different path from getVotesFromUsers'
        // /browse/votesFromUsers.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/browse/numberOfVotesFromGuests", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Returns the number of "Voted You" images.
     */
    public Thread getNumberOfVotesFromGuests(MashapeCallback<JSONObject> callback) {
        // Same null-parameter GET as the blocking variant, with the callback passed through.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/browse/numberOfVotesFromGuests", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Returns your favorites.
     */
    public Thread getFavorites(MashapeCallback<JSONObject> callback) {
        // Callback counterpart of getFavorites(). It sits apart from the other favorites overloads
        // but behaves the same way: "" as page, so no page key.
        return this.getFavorites("", callback);
    }

    /**
     * Returns users who has favorited you.
     */
    public MashapeResponse<JSONObject> getFavoritedBy(String page) {
        Map<String, Object> parameters = new HashMap<>();
        // The same page filtering as the favorites list applies to the list of users who favorited
        // the caller.
        if (page != null && !page.equals("")) parameters.put("page", page);

        // Path /favorite/favoritedby is lower case, unlike /favorite/setNote. It is kept as a
        // literal that must match the server.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/favorite/favoritedby", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Returns users who has favorited you.
     */
    public MashapeResponse<JSONObject> getFavoritedBy() {
        // Delegates with "", so no page key is sent.
        return this.getFavoritedBy("");
    }

    /**
     * Returns users who has favorited you.
     */
    public Thread getFavoritedBy(String page, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (page != null && !page.equals("")) parameters.put("page", page);

        // Builds the same map as the blocking getFavoritedBy.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/favorite/favoritedby", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Returns users who has favorited you.
     */
    public Thread getFavoritedBy(MashapeCallback<JSONObject> callback) {
        // Passes "", which the two-argument overload drops, so the request has no page parameter.
        return this.getFavoritedBy("", callback);
    }

    /**
     * Send message to an other user. You need the encrypted user ID as the receiver Id parameter.
     */
    public MashapeResponse<JSONObject> messageSend(Integer receiverId, String message) {
        Map<String, Object> parameters = new HashMap<>();
        // receiverId is an Integer here, so it can be left out. Compare sendImage, which takes a
        // primitive int and always sends it.
        if (receiverId != null) parameters.put("receiverId", receiverId);

        // An empty message is dropped rather than sent as an empty field, so messageSend(9, "")
        // posts only receiverId=9.
        if (message != null && !message.equals("")) parameters.put("message", message);
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/message/send", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Send message to an other user. You need the encrypted user ID as the receiver Id parameter.
     */
    public Thread messageSend(Integer receiverId, String message, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (receiverId != null) parameters.put("receiverId", receiverId);

        if (message != null && !message.equals("")) parameters.put("message", message);
        // Same map and path as the blocking messageSend, passed to the callback form of doRequest.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/message/send", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Use this for sending a gift to another user. Use the encrypted user Id as the recipientId parameter.
     */
    public MashapeResponse<JSONObject> giftSend(Integer recipientId, String giftId) {
        Map<String, Object> parameters = new HashMap<>();
        // recipientId is an Integer and giftId a String. Each is left out when missing, so a
        // partial request still goes to /message/sendgift.
        if (recipientId != null) parameters.put("recipientId", recipientId);

        if (giftId != null && !giftId.equals("")) parameters.put("giftId", giftId);
        // Posts to /message/sendgift, under the same /message prefix as plain messages, with form
        // encoding.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/message/sendgift", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Use this for sending a gift to another user. Use the encrypted user Id as the recipientId parameter.
     */
    public Thread giftSend(Integer recipientId, String giftId, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (recipientId != null) parameters.put("recipientId", recipientId);

        if (giftId != null && !giftId.equals("")) parameters.put("giftId", giftId);
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/message/sendgift", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Marks a message as read.
     */
    public MashapeResponse<JSONObject> messageSetRead(Integer messageId) {
        Map<String, Object> parameters = new HashMap<>();
        // A null messageId leaves the map empty, and the POST to /message/setread still goes out.
        if (messageId != null) parameters.put("messageId", messageId);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/message/setread", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Marks a message as read.
     */
    public Thread messageSetRead(Integer messageId, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (messageId != null) parameters.put("messageId", messageId);

        // Same map and path as the blocking messageSetRead.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/message/setread", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Gets the last messages from all conversations.
     */
    public MashapeResponse<JSONObject> getLastMessages() {
        Map parameters = new HashMap();
        parameters.put("page", 0);
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/message/lastmessages", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Gets the last messages from all conversations.
     */
    public Thread getLastMessages(MashapeCallback<JSONObject> callback) {
        Map parameters = new HashMap();
        parameters.put("page", 0);
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/message/lastmessages", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Request the messages and other info of a single conversation. You have to pass the partnerId parameter.
     */
    public MashapeResponse<JSONObject> getConversation(Integer partnerId) {
        Map<String, Object> parameters = new HashMap<>();
        // partnerId names the other side of the conversation. A null value is left out, the same
        // as the other ids in this class.
        if (partnerId != null) parameters.put("partnerId", partnerId);

        // getConversation, getNewConversationMessages and getOldConversationMessages all POST to
        // this same /message/conversation path. The server tells them apart only by which keys
        // appear in the map.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/message/conversation", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Request the messages and other info of a single conversation. You have to pass the partnerId parameter.
     */
    public Thread getConversation(Integer partnerId, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (partnerId != null) parameters.put("partnerId", partnerId);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/message/conversation", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Gets newest messages of a conversation.
     */
    public MashapeResponse<JSONObject> getNewConversationMessages(Integer partnerId, Integer lastMessageId) {
        Map<String, Object> parameters = new HashMap<>();
        if (partnerId != null) parameters.put("partnerId", partnerId);

        // With lastMessageId set and no historyMode key, this differs from getConversation only by
        // that one key. A null lastMessageId makes the request identical to
        // getConversation(partnerId).
        if (lastMessageId != null) parameters.put("lastMessageId", lastMessageId);

        // Same path as getConversation. Only the extra lastMessageId key changes the request.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/message/conversation", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Gets newest messages of a conversation.
     */
    public Thread getNewConversationMessages(Integer partnerId, Integer lastMessageId, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (partnerId != null) parameters.put("partnerId", partnerId);

        if (lastMessageId != null) parameters.put("lastMessageId", lastMessageId);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/message/conversation", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Gets older messages from the conversation (history mode).
     */
    public MashapeResponse<JSONObject> getOldConversationMessages(Integer partnerId,Integer lastMessageId) {
        Map<String, Object> parameters = new HashMap<>();
        if (partnerId != null) parameters.put("partnerId", partnerId);

        if (lastMessageId != null) parameters.put("lastMessageId", lastMessageId);

        // historyMode is always added as true, whatever the other arguments are. Example:
        // partnerId 7 and lastMessageId 120 give {partnerId=7, lastMessageId=120,
        // historyMode=true}, while getNewConversationMessages(7, 120) sends the same map without
        // historyMode.
        parameters.put("historyMode", true);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/message/conversation", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Gets older messages from the conversation (history mode).
     */
    public Thread getOldConversationMessages(Integer partnerId, Integer lastMessageId, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (partnerId != null) parameters.put("partnerId", partnerId);

        if (lastMessageId != null) parameters.put("lastMessageId", lastMessageId);

        // Same fixed historyMode=true as the blocking variant. Removing it would make this call
        // indistinguishable from getNewConversationMessages.
        parameters.put("historyMode", true);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/message/conversation", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Deletes a conversation.
     */
    public MashapeResponse<JSONObject> deleteConversation(Integer recipientId) {
        Map<String, Object> parameters = new HashMap<>();
        // The other party goes out under the key recipientId here, not partnerId as in the
        // conversation reads, though both name the other user.
        if (recipientId != null) parameters.put("recipientId", recipientId);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/message/deleteconversation", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Deletes a conversation.
     */
    public Thread deleteConversation(Integer recipientId, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (recipientId != null) parameters.put("recipientId", recipientId);

        // Same map and path as the blocking deleteConversation.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/message/deleteconversation", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Gets toplists and allows to search in them.
     */
    public MashapeResponse<JSONObject> searchToplist(String gender, String filter) {
        Map<String, Object> parameters = new HashMap<>();
        // Only the filter goes into the map. The gender travels in the URL path instead.
        if (filter != null && !filter.equals("")) parameters.put("filter", filter);

        // gender is URL-encoded into the last path segment. encodeUrl is called twice, once to
        // test for null and once to build the string. If it yields null, the URL ends with
        // "/browse/search/" and has no gender segment. Example: gender "female" gives base +
        // "/browse/search/female".
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/browse/search/" + (HttpUtils.encodeUrl(gender) != null ? HttpUtils.encodeUrl(gender) : ""), parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Gets toplists and allows to search in them.
     */
    public Thread searchToplist(String gender, String filter, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (filter != null && !filter.equals("")) parameters.put("filter", filter);

        // Builds the path the same way as the blocking searchToplist. Any change to the path
        // format must be made in both.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/browse/search/" + (HttpUtils.encodeUrl(gender) != null ? HttpUtils.encodeUrl(gender) : ""), parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Returns the newest photos.
     */
    public MashapeResponse<JSONObject> featuredNew(String page) {
        Map<String, Object> parameters = new HashMap<>();
        // Same page filtering as the favorites and votes lists.
        if (page != null && !page.equals("")) parameters.put("page", page);

        // GET /featured/new, returned as JSON.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/featured/new", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Returns the newest photos.
     */
    public MashapeResponse<JSONObject> featuredNew() {
        // Delegates with "", so the first request carries no page key.
        return this.featuredNew("");
    }

    /**
     * Returns the newest photos.
     */
    public Thread featuredNew(String page, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (page != null && !page.equals("")) parameters.put("page", page);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/featured/new", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Returns the newest photos.
     */
    public Thread featuredNew(MashapeCallback<JSONObject> callback) {
        // Passes "", which the two-argument overload drops before the request is built.
        return this.featuredNew("", callback);
    }

    /**
     * Gets Top All-time list.
     */
    public MashapeResponse<JSONObject> featuredTopalltime() {
        // Takes no paging or filter arguments: the map argument is null, so each call asks for the
        // same list.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/featured/topAllTime", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Gets Top All-time list.
     */
    public Thread featuredTopalltime(MashapeCallback<JSONObject> callback) {
        // Same null-parameter GET as the blocking featuredTopalltime.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/featured/topAllTime", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Gets VIP images.
     */
    public MashapeResponse<JSONObject> featuredVip(String page) {
        Map<String, Object> parameters = new HashMap<>();
        // The VIP list is paged like the other featured lists, using a String page.
        if (page != null && !page.equals("")) parameters.put("page", page);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/featured/vip", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Gets VIP images.
     */
    public MashapeResponse<JSONObject> featuredVip() {
        // Delegates with "", so no page key is sent.
        return this.featuredVip("");
    }

    /**
     * Gets VIP images.
     */
    public Thread featuredVip(String page, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (page != null && !page.equals("")) parameters.put("page", page);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/featured/vip", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Gets VIP images.
     */
    public Thread featuredVip(MashapeCallback<JSONObject> callback) {
        // Passes "" for the default page.
        return this.featuredVip("", callback);
    }

    /**
     * Gets the popular list, optionally only the entries without credit.
     */
    public MashapeResponse<JSONObject> featuredPopular(Boolean onlyWithoutCredit) {
        Map<String, Object> parameters = new HashMap<>();
        // Because the flag is a Boolean, there are three cases. Null leaves the key out, while
        // true or false is sent as onlyWithoutCredit with that value.
        if (onlyWithoutCredit != null) parameters.put("onlyWithoutCredit", onlyWithoutCredit);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/featured/popular", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Gets the popular list, optionally only the entries without credit.
     */
    public MashapeResponse<JSONObject> featuredPopular() {
        // The cast chooses the Boolean overload. Without it, featuredPopular(null) would be
        // ambiguous with the single-argument callback overload and would not compile. The null
        // then means no onlyWithoutCredit key is sent.
        return this.featuredPopular((Boolean) null);
    }

    /**
     * Gets the popular list, optionally only the entries without credit.
     */
    public Thread featuredPopular(Boolean onlyWithoutCredit, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (onlyWithoutCredit != null) parameters.put("onlyWithoutCredit", onlyWithoutCredit);

        // Same three-way handling of onlyWithoutCredit as the blocking variant.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/featured/popular", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Gets the popular list, optionally only the entries without credit.
     */
    public Thread featuredPopular(MashapeCallback<JSONObject> callback) {
        // The only two-argument overload takes Boolean and a callback, so a plain null needs no
        // cast here. It likewise leaves the flag out.
        return this.featuredPopular( null, callback);
    }

    /**
     * User's current filter settings are returned.
     */
    public MashapeResponse<JSONObject> getPreferences() {
        // GET /user/preferences with no parameters. The settings it returns are the ones written
        // by setPreferences.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/user/preferences", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * User's current filter settings are returned.
     */
    public Thread getPreferences(MashapeCallback<JSONObject> callback) {
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/user/preferences", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Gets a grid of pictures.
     */
    public MashapeResponse<JSONObject> grid() {
        // The grid calls use POST even though these overloads send no data; ownImages,
        // currentCredits and the conversation reads are also sent as POST. Changing the verb
        // changes the request the server receives.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/grid", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Gets a grid of pictures.
     */
    public Thread grid(MashapeCallback<JSONObject> callback) {
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/grid", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Gets a grid of pictures.
     */
    public MashapeResponse<JSONObject> grid(int limit) {
        Map<String, Object> parameters = new HashMap<>();
        // limit is a primitive int, so it is always sent, including 0 or negative values. To send
        // no limit at all, use the no-argument grid overload, which passes a null map.
        parameters.put("limit", limit);
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/grid", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Gets a grid of pictures.
     */
    public Thread grid(int limit, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("limit", limit);
        // Same always-present limit as the blocking grid(int).
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/grid", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Gets a new grid of pictures.
     */
    public MashapeResponse<JSONObject> newGrid() {
        // Same shape as grid(), but posts to /image/newgrid.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/newgrid", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Gets a new grid of pictures.
     */
    public Thread newGrid(MashapeCallback<JSONObject> callback) {
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/newgrid", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Gets a new grid of pictures.
     */
    public MashapeResponse<JSONObject> newGrid(int limit) {
        Map<String, Object> parameters = new HashMap<>();
        // limit is always included, as in grid(int).
        parameters.put("limit", limit);
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/newgrid", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Gets a new grid of pictures.
     */
    public Thread newGrid(int limit, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("limit", limit);
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/newgrid", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Gets a message image as a PNG stream.
     */
    public MashapeResponse<InputStream> imageMessage(String imageId) {
        Map<String, Object> parameters = new HashMap<>();
        // The image id is encoded into the path between "/image/message/" and ".png". Example:
        // "abc" gives base + "/image/message/abc.png". The map stays empty, and
        // ResponseType.BINARY matches the InputStream body type.
        return HttpClient.doRequest(InputStream.class, HttpMethod.GET, PUBLIC_DNS + "/image/message/" + (HttpUtils.encodeUrl(imageId) != null ? HttpUtils.encodeUrl(imageId) : "") + ".png", parameters, ContentType.FORM, ResponseType.BINARY, authenticationHandlers);
    }

    /**
     * Gets a message image as a PNG stream.
     */
    public Thread imageMessage(String imageId, MashapeCallback<InputStream> callback) {
        Map<String, Object> parameters = new HashMap<>();
        // Builds the same URL as the blocking imageMessage and returns the client's Thread for the
        // binary download.
        return HttpClient.doRequest(InputStream.class, HttpMethod.GET, PUBLIC_DNS + "/image/message/" + (HttpUtils.encodeUrl(imageId) != null ? HttpUtils.encodeUrl(imageId) : "") + ".png", parameters, ContentType.FORM, ResponseType.BINARY, authenticationHandlers, callback);
    }

    /**
     * Gets the grid30 picture list.
     */
    public MashapeResponse<JSONObject> grid30() {
        // grid30 has no limit overload. It always posts an empty (null) map to /image/grid30.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/grid30", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Gets the grid30 picture list.
     */
    public Thread grid30(MashapeCallback<JSONObject> callback) {
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/grid30", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Gets the best grid of pictures.
     */
    public MashapeResponse<JSONObject> bestGrid() {
        // Sends no data, like grid(), but to /image/bestgrid.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/bestgrid", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Gets the best grid of pictures.
     */
    public Thread bestGrid(MashapeCallback<JSONObject> callback) {
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/bestgrid", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Gets the best grid of pictures.
     */
    public MashapeResponse<JSONObject> bestGrid(int limit) {
        Map<String, Object> parameters = new HashMap<>();
        // limit is always present here, as in grid(int) and newGrid(int).
        parameters.put("limit", limit);
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/bestgrid", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Gets the best grid of pictures.
     */
    public Thread bestGrid(int limit, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("limit", limit);
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/bestgrid", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Gets the bestgrid30 picture list.
     */
    public MashapeResponse<JSONObject> bestGrid30() {
        // The 30-entry best grid, like grid30, has no limit parameter.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/bestgrid30", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Gets the bestgrid30 picture list.
     */
    public Thread bestGrid30(MashapeCallback<JSONObject> callback) {
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/bestgrid30", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * This function gets an image from the server as a PNG stream.
     */
    public MashapeResponse<InputStream> image(String imageId) {
        Map<String, Object> parameters = new HashMap<>();
        // Example: image("abc") sends a GET to base + "/image/abc.png". If encodeUrl yields null,
        // the path becomes "/image/.png".
        return HttpClient.doRequest(InputStream.class, HttpMethod.GET, PUBLIC_DNS + "/image/" + (HttpUtils.encodeUrl(imageId) != null ? HttpUtils.encodeUrl(imageId) : "") + ".png", parameters, ContentType.FORM, ResponseType.BINARY, authenticationHandlers);
    }

    /**
     * This function gets an image from the server as a PNG stream.
     */
    public Thread image(String imageId, MashapeCallback<InputStream> callback) {
        Map<String, Object> parameters = new HashMap<>();
        // Builds the same URL as the blocking image call, with a binary response type.
        return HttpClient.doRequest(InputStream.class, HttpMethod.GET, PUBLIC_DNS + "/image/" + (HttpUtils.encodeUrl(imageId) != null ? HttpUtils.encodeUrl(imageId) : "") + ".png", parameters, ContentType.FORM, ResponseType.BINARY, authenticationHandlers, callback);
    }

    /**
     * This call deletes an image that has already been sent to the server.
     */
    public MashapeResponse<JSONObject> imageDelete(String imageId) {
        Map<String, Object> parameters = new HashMap<>();
        // Unlike image(), which puts the id in the path, imageDelete sends imageId as a form field
        // in the POST body. An empty id leaves the map empty.
        if (imageId != null && !imageId.equals("")) parameters.put("imageId", imageId);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/delete", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * This call deletes an image that has already been sent to the server.
     */
    public Thread imageDelete(String imageId, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (imageId != null && !imageId.equals("")) parameters.put("imageId", imageId);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/delete", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Request the image IDs of the specified user.
     */
    public MashapeResponse<JSONObject> imageUserimages(String _id) {
        Map<String, Object> parameters = new HashMap<>();
        // The user id goes into the path after "/image/userImages/" with no ".png" suffix, and the
        // response is JSON rather than binary.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/image/userImages/" + (HttpUtils.encodeUrl(_id) != null ? HttpUtils.encodeUrl(_id) : ""), parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Request the image IDs of the specified user.
     */
    public Thread imageUserimages(String _id, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/image/userImages/" + (HttpUtils.encodeUrl(_id) != null ? HttpUtils.encodeUrl(_id) : ""), parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Login call with standard parameters (username and password).
     */
    public MashapeResponse<JSONObject> login(String username, String password) {
        Map<String, Object> parameters = new HashMap<>();
        // Null or "" credentials are left out, but whitespace is neither trimmed nor dropped here,
        // so "  " would be sent as given. That differs from the isBlank checks in resetPassword.
        if (username != null && !username.equals("")) parameters.put("username", username);

        if (password != null && !password.equals("")) parameters.put("password", password);
        // Credentials travel as form fields in a POST to /user/login, with the same authentication
        // list as every other call.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/login", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Login call with standard parameters (username and password).
     */
    public Thread login(String username, String password, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (username != null && !username.equals("")) parameters.put("username", username);

        if (password != null && !password.equals("")) parameters.put("password", password);
        // Same filtering and path as the blocking login.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/login", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Login call with only a uuid.
     */
    public MashapeResponse<JSONObject> loginWithUUID(String uuid) {
        Map<String, Object> parameters = new HashMap<>();
        // Login with only the uuid field. An empty uuid leaves the map empty, and the POST still
        // goes out.
        if (uuid != null && !uuid.equals("")) parameters.put("uuid", uuid);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/loginWithUUID", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Login call with only a uuid.
     */
    public Thread loginWithUUID(String uuid, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (uuid != null && !uuid.equals("")) parameters.put("uuid", uuid);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/loginWithUUID", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Logout call. No parameters are to be given.
     */
    public MashapeResponse<JSONObject> logout() {
        // Takes no parameters. The map argument is null.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/logout", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Logout call. No parameters are to be given.
     */
    public Thread logout(MashapeCallback<JSONObject> callback) {
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/logout", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Returns own images in JSON format.
     */
    public MashapeResponse<JSONObject> ownImages() {
        // ownImages is read with POST and no parameters, unlike imageUserimages, which uses GET
        // with the id in the path.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/ownImages", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Returns own images in JSON format.
     */
    public Thread ownImages(MashapeCallback<JSONObject> callback) {
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/ownImages", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Registers a user.
     */
    public MashapeResponse<JSONObject> register(String username, String email, String sex, String country, String city, Integer birthyear, Integer height, HeightUnit heightUnit, Integer weight, WeightUnit weightUnit, String description, String password, SexualOrientation sexualOientation, boolean relationshipFriends, boolean relationshipFlirting, boolean relationshipDating, boolean relationshipSerious) {
        // This blocking overload takes HeightUnit, WeightUnit and SexualOrientation values and
        // puts them into the map as objects. The callback overload takes plain Strings instead and
        // also sends allowsContacts.
        Map<String, Object> parameters = new HashMap<>();
        if (username != null && !username.equals("")) parameters.put("username", username);

        if (email != null && !email.equals("")) parameters.put("email", email);

        if (sex != null && !sex.equals("")) parameters.put("sex", sex);
        if (country != null && !country.equals("")) parameters.put("country", country);
        if (city != null && !city.equals("")) parameters.put("city", city);
        if (birthyear != null && !birthyear.equals("")) parameters.put("birthyear", birthyear);
        // height and weight are Integers checked only for null, so 0 is sent as a value.
        // setUserData, which takes ints, drops 0 instead.
        if (height != null) parameters.put("height", height);
        if (heightUnit != null && !heightUnit.equals("")) parameters.put("heightUnit", heightUnit);
        if (weight != null) parameters.put("weight", weight);
        if (weightUnit != null && !weightUnit.equals("")) parameters.put("weightUnit", weightUnit);
        // The description argument goes out under the key userDescription, not description.
        if (description != null && !description.equals("")) parameters.put("userDescription", description);
        if (password != null && !password.equals("")) parameters.put("password", password);
        // The parameter spelled sexualOientation is sent under the key sexualOrientation, and only
        // when it is not null.
        if (sexualOientation != null) parameters.put("sexualOrientation", sexualOientation);

        // The four relationship flags are primitives and always sent, so a registration always
        // states all four, false included.
        parameters.put("relationshipFriends", relationshipFriends);
        parameters.put("relationshipFlirting", relationshipFlirting);
        parameters.put("relationshipDating", relationshipDating);
        parameters.put("relationshipSerious", relationshipSerious);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/register", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Registers a user.
     */
    public Thread register(String username, String email, String sex, String country, String city, Integer birthyear, Integer height, String heightUnit, Integer weight, String weightUnit, String description, String password, String sexualOrientation, boolean relationshipFriends, boolean relationshipFlirting, boolean relationshipDating, boolean relationshipSerious, String allowsContacts, MashapeCallback<JSONObject> callback) {
        // Same endpoint as the blocking register, but units and orientation are Strings filtered
        // for null or "". This overload can also send allowsContacts, which the blocking overload
        // never does.
        Map<String, Object> parameters = new HashMap<>();
        if (username != null && !username.equals("")) parameters.put("username", username);

        if (email != null && !email.equals("")) parameters.put("email", email);

        if (sex != null && !sex.equals("")) parameters.put("sex", sex);
        if (country != null && !country.equals("")) parameters.put("country", country);
        if (city != null && !city.equals("")) parameters.put("city", city);
        if (birthyear != null && !birthyear.equals("")) parameters.put("birthyear", birthyear);
        if (height != null) parameters.put("height", height);
        if (heightUnit != null && !heightUnit.equals("")) parameters.put("heightUnit", heightUnit);
        if (weight != null) parameters.put("weight", weight);
        if (weightUnit != null && !weightUnit.equals("")) parameters.put("weightUnit", weightUnit);
        if (description != null && !description.equals("")) parameters.put("userDescription", description);
        if (password != null && !password.equals("")) parameters.put("password", password);
        if (sexualOrientation != null && !sexualOrientation.equals("")) parameters.put("sexualOrientation", sexualOrientation);
        // allowsContacts is a String, so a caller passes its value in text form. Null or "" leaves
        // it out.
        if (allowsContacts != null && !allowsContacts.equals("")) parameters.put("allowsContacts", allowsContacts);

        // As in the blocking overload, all four relationship flags are always included.
        parameters.put("relationshipFriends", relationshipFriends);
        parameters.put("relationshipFlirting", relationshipFlirting);
        parameters.put("relationshipDating", relationshipDating);
        parameters.put("relationshipSerious", relationshipSerious);
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/register", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Saves the user's filter preferences.
     */
    public MashapeResponse<JSONObject> setPreferences(String country, String city, String sex, boolean sexualOrientationHetero, boolean sexualOrientationHomo, boolean sexualOrientationBi, String fromAge, String toAge, String fromHeight, String toHeight, String heightUnit, String fromWeight, String toWeight, String weightUnit, boolean relationshipFriends, boolean relationshipDating, boolean relationshipFlirting, boolean relationshipSerios) {
        Map<String, Object> parameters = new HashMap<>();
        // Every key written by setPreferences carries a "filter" prefix, so country is sent as
        // filterCountry. Empty strings are left out rather than sent blank.
        if (country != null && !country.equals("")) parameters.put("filterCountry", country);

        if (city != null && !city.equals("")) parameters.put("filterCity", city);

        if (sex != null && !sex.equals("")) parameters.put("filterSex", sex);

        // The three orientation flags are always sent. If all three are false, the request carries
        // three false values rather than omitting them.
        parameters.put("filterSexualOrientationHetero", sexualOrientationHetero);
        parameters.put("filterSexualOrientationHomo", sexualOrientationHomo);
        parameters.put("filterSexualOrientationBi", sexualOrientationBi);

        // Age, height and weight bounds are Strings, and each one is dropped on its own when
        // empty. Example: fromAge "18" with toAge "" sends only filterAgeFrom=18, so a range can
        // be open on one side.
        if (fromAge != null && !fromAge.equals("")) parameters.put("filterAgeFrom", fromAge);

        if (toAge != null && !toAge.equals("")) parameters.put("filterAgeTo", toAge);

        if (fromHeight != null && !fromHeight.equals("")) parameters.put("filterHeightFrom", fromHeight);

        if (toHeight != null && !toHeight.equals("")) parameters.put("filterHeightTo", toHeight);

        // The height unit is sent only when non-empty, independently of whether any height bound
        // is present.
        if (heightUnit != null && !heightUnit.equals("")) parameters.put("filterHeightUnit", heightUnit);

        if (fromWeight != null && !fromWeight.equals("")) parameters.put("filterWeightFrom", fromWeight);

        if (toWeight != null && !toWeight.equals("")) parameters.put("filterWeightTo", toWeight);

        if (weightUnit != null && !weightUnit.equals("")) parameters.put("filterWeightUnit", weightUnit);

        // The signature order is Friends, Dating, Flirting, Serios, with Dating before Flirting,
        // which is the reverse of register and setUserData. Positional callers must follow this
        // order. relationshipSerios is sent as filterRelationshipSerious.
        parameters.put("filterRelationshipFriends", relationshipFriends);
        parameters.put("filterRelationshipDating", relationshipDating);
        parameters.put("filterRelationshipFlirting", relationshipFlirting);
        parameters.put("filterRelationshipSerious", relationshipSerios);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/setpreferences", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Saves the user's filter preferences.
     */
    public Thread setPreferences(String country, String city, String sex, boolean sexualOrientationHetero, boolean sexualOrientationHomo, boolean sexualOrientationBi, String fromAge, String toAge, String fromHeight, String toHeight, String heightUnit, String fromWeight, String toWeight, String weightUnit, boolean relationshipFriends, boolean relationshipDating, boolean relationshipFlirting, boolean relationshipSerios, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        // The callback variant writes the same filter-prefixed keys with the same empty-string
        // rule. Keep both lists identical when a filter is added.
        if (country != null && !country.equals("")) parameters.put("filterCountry", country);
        if (city != null && !city.equals("")) parameters.put("filterCity", city);
        if (sex != null && !sex.equals("")) parameters.put("filterSex", sex);

        parameters.put("filterSexualOrientationHetero", sexualOrientationHetero);
        parameters.put("filterSexualOrientationHomo", sexualOrientationHomo);
        parameters.put("filterSexualOrientationBi", sexualOrientationBi);

        if (fromAge != null && !fromAge.equals("")) parameters.put("filterAgeFrom", fromAge);
        if (toAge != null && !toAge.equals("")) parameters.put("filterAgeTo", toAge);
        if (fromHeight != null && !fromHeight.equals("")) parameters.put("filterHeightFrom", fromHeight);
        if (toHeight != null && !toHeight.equals("")) parameters.put("filterHeightTo", toHeight);
        if (heightUnit != null && !heightUnit.equals("")) parameters.put("filterHeightUnit", heightUnit);
        if (fromWeight != null && !fromWeight.equals("")) parameters.put("filterWeightFrom", fromWeight);
        if (toWeight != null && !toWeight.equals("")) parameters.put("filterWeightTo", toWeight);
        if (weightUnit != null && !weightUnit.equals("")) parameters.put("filterWeightUnit", weightUnit);

        // Same flag mapping and order as the blocking setPreferences.
        parameters.put("filterRelationshipFriends", relationshipFriends);
        parameters.put("filterRelationshipDating", relationshipDating);
        parameters.put("filterRelationshipFlirting", relationshipFlirting);
        parameters.put("filterRelationshipSerious", relationshipSerios);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/setpreferences", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Configure your notification settings.
     */
    public MashapeResponse<JSONObject> setNotificationSettings(boolean notificationLikes, boolean notificationMessages, boolean notificationFavMarkings, boolean notificationDailyLimit, boolean notificationSystemMessages, boolean notificationEmails) {
        Map<String, Object> parameters = new HashMap<>();
        // All six flags are primitives and always sent, so each call sets every notification
        // setting at once. There is no way to change just one.
        parameters.put("notificationLikes", notificationLikes);
        parameters.put("notificationMessages", notificationMessages);
        // notificationFavMarkings is sent under the longer key notificationFavoriteMarkings.
        parameters.put("notificationFavoriteMarkings", notificationFavMarkings);
        parameters.put("notificationDailyLimit", notificationDailyLimit);
        // notificationSystemMessages is sent under the shorter key notificationSystem.
        parameters.put("notificationSystem", notificationSystemMessages);
        parameters.put("notificationEmails", notificationEmails);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/setnotificationsettings", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Configure your notification settings.
     */
    public Thread setNotificationSettings(boolean notificationLikes, boolean notificationMessages, boolean notificationFavMarkings, boolean notificationDailyLimit, boolean notificationSystemMessages, boolean notificationEmails, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        // Uses the same six keys, including the renamed ones, as the blocking
        // setNotificationSettings.
        parameters.put("notificationLikes", notificationLikes);
        parameters.put("notificationMessages", notificationMessages);
        parameters.put("notificationFavoriteMarkings", notificationFavMarkings);
        parameters.put("notificationDailyLimit", notificationDailyLimit);
        parameters.put("notificationSystem", notificationSystemMessages);
        parameters.put("notificationEmails", notificationEmails);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/setnotificationsettings", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Marks an image as spam.
     */
    public MashapeResponse<JSONObject> spamReport(String imageId, String description) {
        Map<String, Object> parameters = new HashMap<>();
        // imageId goes in the POST body as a form field. An empty id leaves it out.
        if (imageId != null && !imageId.equals("")) parameters.put("imageId", imageId);

        // An empty description is dropped, so a report with no text carries only imageId.
        if (description != null && !description.equals("")) parameters.put("description", description);
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/spamReport", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Marks an image as spam.
     */
    public MashapeResponse<JSONObject> spamReport(String imageId) {
        // Delegates with "", which the description check drops, so only imageId is sent.
        return this.spamReport(imageId, "");
    }

    /**
     * Marks an image as spam.
     */
    public Thread spamReport(String imageId, String description, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (imageId != null && !imageId.equals("")) parameters.put("imageId", imageId);

        if (description != null && !description.equals("")) parameters.put("description", description);
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/spamReport", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Marks an image as spam.
     */
    public Thread spamReport(String imageId, MashapeCallback<JSONObject> callback) {
        // Passes "", so the callback report also omits the description.
        return this.spamReport(imageId, "", callback);
    }

    /**
     * Block or unblock a user. Requires the encrypted user id and the block value.
     */
    public MashapeResponse<JSONObject> setBlocked(Integer blockedUserId, Boolean blockValue) {
        Map<String, Object> parameters = new HashMap<>();
        // Both are boxed types. A null blockValue leaves the key out, while true or false is sent
        // as given, so the same call both blocks and unblocks.
        if (blockedUserId != null) parameters.put("blockedUserId", blockedUserId);
        if (blockValue != null) parameters.put("blockValue", blockValue);
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/setblocked", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Block or unblock a user. Requires the encrypted user id and the block value.
     */
    public Thread setBlocked(Integer blockedUserId, Boolean blockValue, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (blockedUserId != null) parameters.put("blockedUserId", blockedUserId);
        // Same three-way handling of blockValue as the blocking setBlocked.
        if (blockValue != null) parameters.put("blockValue", blockValue);
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/setblocked", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Gets the thumbnail pictures
     */
    public MashapeResponse<InputStream> thumb(String imageId) {
        Map<String, Object> parameters = new HashMap<>();
        // The thumbnail path follows the image pattern: "/thumb/" plus the encoded id plus ".png",
        // for example base + "/thumb/abc.png". The body comes back as a binary InputStream.
        return HttpClient.doRequest(InputStream.class, HttpMethod.GET, PUBLIC_DNS + "/thumb/" + (HttpUtils.encodeUrl(imageId) != null ? HttpUtils.encodeUrl(imageId) : "") + ".png", parameters, ContentType.FORM, ResponseType.BINARY, authenticationHandlers);
    }

    /**
     * Gets the thumbnail pictures
     */
    public Thread thumb(String imageId, MashapeCallback<InputStream> callback) {
        Map<String, Object> parameters = new HashMap<>();
        return HttpClient.doRequest(InputStream.class, HttpMethod.GET, PUBLIC_DNS + "/thumb/" + (HttpUtils.encodeUrl(imageId) != null ? HttpUtils.encodeUrl(imageId) : "") + ".png", parameters, ContentType.FORM, ResponseType.BINARY, authenticationHandlers, callback);
    }

    /**
     * This function uploads an image to the server.
     */
    public MashapeResponse<JSONObject> upload(byte[] imageData) {
        Map<String, Object> parameters = new HashMap<>();
        // The image bytes go into the map under imageData. A null array leaves the map empty.
        if (imageData != null && !imageData.equals("")) parameters.put("imageData", imageData);

        // Uses ContentType.BINARY instead of FORM, as do sendImage and userSetvip, the calls whose
        // maps carry raw bytes or a File.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/upload", parameters, ContentType.BINARY, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * This function uploads an image to the server.
     */
    public Thread upload(byte[] imageData, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (imageData != null && !imageData.equals("")) parameters.put("imageData", imageData);

        // Same imageData key and BINARY content type as the blocking upload.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/upload", parameters, ContentType.BINARY, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Sends an image to another user.
     */
    public MashapeResponse<JSONObject> sendImage(int receiverId, byte[] imageData) {
        Map<String, Object> parameters = new HashMap<>();
        if (imageData != null && !imageData.equals("")) parameters.put("imageData", imageData);

        // receiverId is a primitive int here, so it is always sent. messageSend instead takes an
        // Integer and can leave it out.
        parameters.put("receiverId", receiverId);


        // Posts to /message/sendimage as BINARY, so the receiver id travels in the same body as
        // the image bytes.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/message/sendimage", parameters, ContentType.BINARY, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Sends an image to another user.
     */
    public Thread sendImage(int receiverId, byte[] imageData, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (imageData != null && !imageData.equals("")) parameters.put("imageData", imageData);
        // The callback variant also adds receiverId unconditionally.
        parameters.put("receiverId", receiverId);


        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/message/sendimage", parameters, ContentType.BINARY, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Register android purchase of credits
     */
    public MashapeResponse<JSONObject> userRegisterandroidpurchase(String details, String signature) {
        Map<String, Object> parameters = new HashMap<>();
        // The purchase details and signature are plain Strings. Each is left out when null or
        // empty, so a request with only one of them still goes out.
        if (details != null && !details.equals("")) parameters.put("details", details);

        if (signature != null && !signature.equals("")) parameters.put("signature", signature);
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/registerAndroidPurchase", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Register android purchase of credits
     */
    public Thread userRegisterandroidpurchase(String details, String signature, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (details != null && !details.equals("")) parameters.put("details", details);

        if (signature != null && !signature.equals("")) parameters.put("signature", signature);
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/registerAndroidPurchase", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Register iOS purchase of credits
     */
    public MashapeResponse<JSONObject> userRegisteriospurchase(String receipt) {
        Map<String, Object> parameters = new HashMap<>();
        // The receipt is a single String field. An empty receipt leaves the map empty.
        if (receipt != null && !receipt.equals("")) parameters.put("receipt", receipt);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/registerIOSPurchase", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Register iOS purchase of credits
     */
    public Thread userRegisteriospurchase(String receipt, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (receipt != null && !receipt.equals("")) parameters.put("receipt", receipt);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/registerIOSPurchase", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Sets an email address for the user.
     */
    public MashapeResponse<JSONObject> userSetemail(String email) {
        Map<String, Object> parameters = new HashMap<>();
        // Only the email field is sent, and only when non-empty.
        if (email != null && !email.equals("")) parameters.put("email", email);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/setemail", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Sets an email address for the user.
     */
    public Thread userSetemail(String email, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (email != null && !email.equals("")) parameters.put("email", email);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/setemail", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * With this, you can upload receipt of a VIP purchase to the server.
     */
    public MashapeResponse<JSONObject> userSetvip(File vipReceipt) {
        Map<String, Object> parameters = new HashMap<>();
        // The map holds the File object itself, and the request uses ContentType.BINARY. A null
        // file leaves the map empty.
        if (vipReceipt != null && !vipReceipt.equals("")) parameters.put("vipReceipt", vipReceipt);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/setvip", parameters, ContentType.BINARY, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * With this, you can upload receipt of a VIP purchase to the server.
     */
    public Thread userSetvip(File vipReceipt, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (vipReceipt != null && !vipReceipt.equals("")) parameters.put("vipReceipt", vipReceipt);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/setvip", parameters, ContentType.BINARY, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Vote on an image specified by the imageId.
     */
    public MashapeResponse<JSONObject> vote(String imageId, String vote) {
        Map<String, Object> parameters = new HashMap<>();
        // Both values are Strings and omitted when null or empty. The vote is passed exactly as
        // the caller gives it.
        if (imageId != null && !imageId.equals("")) parameters.put("imageId", imageId);
        if (vote != null && !vote.equals("")) parameters.put("vote", vote);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/vote", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Vote on an image specified by the imageId.
     */
    public Thread vote(String imageId, String vote, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        if (imageId != null && !imageId.equals("")) parameters.put("imageId", imageId);
        if (vote != null && !vote.equals("")) parameters.put("vote", vote);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/image/vote", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Returns the current user's credit amount.
     */
    public MashapeResponse<JSONObject> currentCredits() {
        // Reading the credit amount is a POST with no parameters (a null map), like the grid
        // calls.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/currentCredits", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Returns the current user's credit amount.
     */
    public Thread currentCredits(MashapeCallback<JSONObject> callback) {
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/currentCredits", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Requests the unread counters from the server.
     */
    public MashapeResponse<JSONObject> getUnreadCounts() {
        // The unread counters are read with GET and no parameters.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/user/getunreadcounts", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Requests the unread counters from the server.
     */
    public Thread getUnreadCounts(MashapeCallback<JSONObject> callback) {
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/user/getunreadcounts", null, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }
    
     /**
     * Set user data on server.
     */
    public MashapeResponse<JSONObject> setUserData(String password, String email, Country country, City city, int height, HeightUnit heightUnit, int weight, WeightUnit weightUnit, boolean relationshipFriends, boolean relationshipFlirting, boolean relationshipDating, boolean relationshipSerious, String userDescription, boolean hibernated, boolean favoriteMarkingsArePublic, boolean likesArePublic) {
        // Optional fields are decided in two ways. Objects and Strings are skipped when null or
        // empty, while the int height and weight are skipped when 0.
        Map<String, Object> parameters = new HashMap<>();
        
        if(password != null && !"".equals(password))
            parameters.put("password", password);
        
        if(email != null && !"".equals(email))
            parameters.put("email", email);
        
        // country.getIso() is upper-cased before sending, so "de" goes out as "DE".
        if(country != null)
            parameters.put("country", country.getIso().toUpperCase());
        
        // city.getCode() is upper-cased the same way. A null city leaves the key out.
        if(city != null)
            parameters.put("city", city.getCode().toUpperCase());
        
        // 0 stands for "not given": height 180 sends height=180, while height 0 omits the key. A
        // height of zero can therefore never be sent from here.
        if(height != 0)
            parameters.put("height", height);
        
        // The HeightUnit value goes into the map as the enum object, the same as in the blocking
        // register.
        if(heightUnit != null)
            parameters.put("heightUnit", heightUnit);
        
        // The same zero rule as height applies to weight.
        if(weight != 0)
            parameters.put("weight", weight);
        
        if(weightUnit != null)
            parameters.put("weightUnit", weightUnit);
        
        if(userDescription != null && !"".equals(userDescription))
            parameters.put("userDescription", userDescription);
        
        // The four relationship flags are always sent, in the same argument order as register.
        parameters.put("relationshipFriends", relationshipFriends);
        parameters.put("relationshipFlirting", relationshipFlirting);
        parameters.put("relationshipDating", relationshipDating);
        parameters.put("relationshipSerious", relationshipSerious);
        
        // The hibernation flag and both visibility flags are primitives and always sent, so every
        // call states them explicitly.
        parameters.put("hibernated", hibernated);
        parameters.put("favoriteMarkingsArePublic", favoriteMarkingsArePublic);
        parameters.put("likesArePublic", likesArePublic);
        
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/setuserdata", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }
    
    /**
     * Set user data on server.
     */
    public Thread setUserData(String password, String email, Country country, City city, int height, HeightUnit heightUnit, int weight, WeightUnit weightUnit, boolean relationshipFriends, boolean relationshipFlirting, boolean relationshipDating, boolean relationshipSerious, String userDescription, boolean hibernated, boolean favoriteMarkingsArePublic, boolean likesArePublic, MashapeCallback<JSONObject> callback) {
        // The callback variant repeats every check of the blocking setUserData, including the
        // upper-casing and the zero rule.
        Map<String, Object> parameters = new HashMap<>();
        
        if(password != null && !"".equals(password))
            parameters.put("password", password);
        
        if(email != null && !"".equals(email))
            parameters.put("email", email);
        
        if(country != null)
            parameters.put("country", country.getIso().toUpperCase());
        
        if(city != null)
            parameters.put("city", city.getCode().toUpperCase());
        
        if(height != 0)
            parameters.put("height", height);
        
        if(heightUnit != null)
            parameters.put("heightUnit", heightUnit);
        
        if(weight != 0)
            parameters.put("weight", weight);
        
        if(weightUnit != null)
            parameters.put("weightUnit", weightUnit);
        
        if(userDescription != null && !"".equals(userDescription))
            parameters.put("userDescription", userDescription);
        
        parameters.put("relationshipFriends", relationshipFriends);
        parameters.put("relationshipFlirting", relationshipFlirting);
        parameters.put("relationshipDating", relationshipDating);
        parameters.put("relationshipSerious", relationshipSerious);
        
        parameters.put("hibernated", hibernated);
        parameters.put("favoriteMarkingsArePublic", favoriteMarkingsArePublic);
        parameters.put("likesArePublic", likesArePublic);
        
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/setuserdata", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Request an activation code to be sent to the given e-mail address.
     * 
     * @param email entered email address of user 
     * @return the server response
     */
    public MashapeResponse<JSONObject> requestActivationCode(String email) {
        Map<String, Object> parameters = new HashMap<>();
        // StringUtils.isBlank drops null, "" and whitespace-only input such as "   ". The
        // equals("") checks used elsewhere in this class would send "   " as it is.
        if (!StringUtils.isBlank(email))
            parameters.put("email", email);

        // Posts the email to /user/requestactivationcode. The code it triggers is later passed to
        // resetPassword.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/requestactivationcode", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Request an activation code to be sent to given e-mail address.
     * 
     * @param email entered email address of user 
     * @param callback callback to handle response
     */
    public Thread requestActivationCode(String email, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        // Same isBlank filtering as the blocking requestActivationCode.
        if (!StringUtils.isBlank(email))
            parameters.put("email", email);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/requestactivationcode", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Sets a new user password.
     * 
     * @param email email address of the user
     * @param activationCode activation code sent to the given email
     * @param newPassword new password to set
     * @return the server response
     */
    public MashapeResponse<JSONObject> resetPassword(String email, String activationCode, String newPassword) {
        Map<String, Object> parameters = new HashMap<>();
        // Each of the three fields is dropped on its own when blank. Example: a set email, an
        // activationCode of "  " and a set password send only email and newPassword.
        if (!StringUtils.isBlank(email))
            parameters.put("email", email);

        if (!StringUtils.isBlank(activationCode))
            parameters.put("activationCode", activationCode);

        if (!StringUtils.isBlank(newPassword))
            parameters.put("newPassword", newPassword);

        // Posts to /user/resetpassword with whichever of the three fields survived the blank
        // checks.
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/resetpassword", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Sets a new user password.
     * 
     * @param email email address of the user
     * @param activationCode activation code sent to the given email
     * @param newPassword new password to set
     * @param callback callback to handle response
     */
    public Thread resetPassword(String email, String activationCode, String newPassword, MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        // The callback variant applies the same three isBlank checks.
        if (!StringUtils.isBlank(email))
            parameters.put("email", email);

        if (!StringUtils.isBlank(activationCode))
            parameters.put("activationCode", activationCode);

        if (!StringUtils.isBlank(newPassword))
            parameters.put("newPassword", newPassword);

        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/resetpassword", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Deletes own user.
     */
    public MashapeResponse<JSONObject> delete() {
        // Takes no input. The request carries an empty map and goes straight to /user/delete, with
        // no check in this method before it is sent.
        Map<String, Object> parameters = new HashMap<>();
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/delete", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Deletes own user.
     */
    public Thread delete(MashapeCallback<JSONObject> callback) {
        Map<String, Object> parameters = new HashMap<>();
        return HttpClient.doRequest(JSONObject.class, HttpMethod.POST, PUBLIC_DNS + "/user/delete", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }

    /**
     * Returns popular most seen photos.
     * 
     * @param limit maximum number of returned entries
     * @param onlyWithoutCredit sent as the withoutCredit filter
     */
    public MashapeResponse<JSONObject> popularImages(int limit, boolean onlyWithoutCredit) {
        // Uses the same /featured/popular path as featuredPopular, but sends the flag under the
        // key withoutCredit instead of onlyWithoutCredit, and adds limit. Both are primitives and
        // always sent.
        Map<String, Object> parameters = new HashMap<>();
        
        parameters.put("limit", limit);
        parameters.put("withoutCredit", onlyWithoutCredit);
        
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/featured/popular", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers);
    }

    /**
     * Returns popular most seen photos.
     * 
     * @param limit maximum number of returned entries
     * @param onlyWithoutCredit sent as the withoutCredit filter
     */
    public Thread popularImages(int limit, boolean onlyWithoutCredit, MashapeCallback<JSONObject> callback) {
        // Same keys and path as the blocking popularImages, with the callback passed through.
        Map<String, Object> parameters = new HashMap<>();
        
        parameters.put("limit", limit);
        parameters.put("withoutCredit", onlyWithoutCredit);
        
        return HttpClient.doRequest(JSONObject.class, HttpMethod.GET, PUBLIC_DNS + "/featured/popular", parameters, ContentType.FORM, ResponseType.JSON, authenticationHandlers, callback);
    }
}
