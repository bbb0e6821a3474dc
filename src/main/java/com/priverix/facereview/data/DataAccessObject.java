/*
 * Turns the raw JSON replies of a FaceReviewConnection into typed response objects, using one
 * shared Jackson ObjectMapper configured in the constructor. Each endpoint comes as a blocking
 * method that calls the connection and passes its reply through extractResponse, and as a callback
 * method that wraps the caller's callback with getExtractCallback and returns the Thread the
 * connection gives back. extractResponse also copies favorite, note and blocked flags from image
 * list replies into the application's user cache, so reading lists keeps that cache current. A few
 * endpoints (image bytes, thumbnails, logout, check and some purchase calls) skip parsing and hand
 * the connection's reply through unchanged.
 */
package com.priverix.facereview.data;

import android.util.Log;

import com.priverix.facereview.FaceReviewApplication;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.mashape.client.exception.InvalidJsonResponseException;
import com.mashape.client.http.MashapeCallback;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.common.util.HeightUnit;
import hu.obteren.facereview.common.util.Sex;
import hu.obteren.facereview.common.util.SexualOrientation;
import hu.obteren.facereview.common.util.WeightUnit;
import hu.obteren.facereview.data.SimpleSuccessfulResponse;
import hu.obteren.facereview.data.image.BaseImageMetaData;
import hu.obteren.facereview.data.image.ImageDetailsList;
import hu.obteren.facereview.data.image.ImageFavList;
import hu.obteren.facereview.data.image.ImageListResponse;
import hu.obteren.facereview.data.image.ImageMetaDataDetails;
import hu.obteren.facereview.data.image.ImageMetaDataFav;
import hu.obteren.facereview.data.image.ImageMetaDataMessageList;
import hu.obteren.facereview.data.image.ImagePointList;
import hu.obteren.facereview.data.image.ImageSearchList;
import hu.obteren.facereview.data.image.OwnImagesResponse;
import hu.obteren.facereview.data.image.UploadResponse;
import hu.obteren.facereview.data.message.MessageListResponse;
import hu.obteren.facereview.data.user.CreditResponse;
import hu.obteren.facereview.data.user.GuestUserVotesResponse;
import hu.obteren.facereview.data.user.LoginResponse;
import hu.obteren.facereview.data.user.PreferencesResponse;
import hu.obteren.facereview.data.user.UnreadResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class DataAccessObject {
	/**
	 * Built once from the API key in the constructor; every request in this class goes through it,
	 * and equals, hashCode and toString delegate to it as well.
	 */
	final FaceReviewConnection connection;
	/**
	 * Single mapper used for all parsing here and also handed out by getMapper, so the Country and
	 * Sex handling and the relaxed unknown-property rule set up in the constructor also apply to
	 * any other code that uses it.
	 */
	final ObjectMapper mapper = new ObjectMapper();
	/**
	 * Supplies the resources used to look up countries during parsing and the user cache that
	 * extractResponse updates from image lists.
	 */
	final FaceReviewApplication application;

	/**
	 * The mapper setup must finish before any request is parsed; all of it happens here, so a
	 * constructed instance is ready to use.
	 */
	public DataAccessObject(final FaceReviewApplication application, String apiKey) {
		this.application = application;
		this.connection = new FaceReviewConnection(apiKey);
		// Without this, any field the server adds that has no matching Java property would make
		// readValue throw, and every call would end in ServerFailureException.
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		// Countries travel as ISO code strings: an empty string reads as null, any other text is
		// looked up with Country.getByIso against the application's resources.
		mapper.registerModule(new SimpleModule("CountryDeserializer").addDeserializer(Country.class, new JsonDeserializer<Country>() {
			@Override
			public Country deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
				String str = jp.getText();
				// Example: a JSON value "" gives a null Country instead of a lookup with an empty
				// code; the text is read again from the parser for the lookup, which is the same
				// token as str.
				return "".equals(str) ? null : Country.getByIso(application.getResources(), jp.getText());
			}
		}).addSerializer(Country.class, new JsonSerializer<Country>() {
			@Override
			public void serialize(Country value, JsonGenerator jgen, SerializerProvider arg2) throws IOException, JsonProcessingException {
				// Writing a null Country as "" mirrors the deserializer, so a null country written
				// and read back by this mapper stays null.
				jgen.writeString(value == null ? "" : value.getIso());
			}
		}));
		// Sex is read by its enum constant name; an empty string becomes null, while any other
		// text must match a constant name exactly or Enum.valueOf throws IllegalArgumentException.
		mapper.registerModule(new SimpleModule("NullSexDeserializer").addDeserializer(Sex.class, new JsonDeserializer<Sex>() {
			@Override
			public Sex deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
				String str = jp.getText();
				return "".equals(str) ? null : Sex.valueOf(str);
			}
		}));
	}
	
	/**
	 * Exposes the configured mapper so callers parse or write JSON with the same Country and Sex
	 * rules.
	 */
	public ObjectMapper getMapper() {
		return mapper;
	}
	
	public FaceReviewApplication getApplication() {
		return application;
	}
	
	/**
	 * Parses a connection reply into requiredClass and rewraps it; throws
	 * ServerErrorResponseException when the reply is not successful and ServerFailureException
	 * when the body cannot be read or parsed. Both the blocking methods and the callback wrapper
	 * rely on these exceptions as the only error signal.
	 */
	@SuppressWarnings("unchecked")
	private <T> MashapeResponse<T> extractResponse(MashapeResponse<JSONObject> response, Class<T> requiredClass) {
		try {
			// Utils.isSuccessfulResponse decides which branch runs; only replies it accepts are
			// parsed, and the rest become ServerErrorResponseException.
			if (Utils.isSuccessfulResponse(response)) {
				Log.d("NET RESPONSE", response.getBody().toString());
				// Parsing reads the raw body rather than the JSONObject, so the typed object comes
				// from the same bytes the server sent; the unchecked cast is only there because
				// readValue already returns requiredClass.
				T objectResponse = (T) mapper.readValue(response.getRawBody(), requiredClass);
				// Side effect for image lists: each entry's user flags are written to the shared
				// user cache, so screens reading the cache see the state from the latest list
				// fetched.
				if (objectResponse instanceof ImageListResponse) {
					for (BaseImageMetaData image : ((ImageListResponse)objectResponse).images) {
						// Detail entries carry favorite, note and blocked flags, and all three are
						// copied; favorite-list entries below carry no blocked flag, so a user's
						// blocked state in the cache is left as it was.
						if (image instanceof ImageMetaDataDetails) {
							ImageMetaDataDetails details = ((ImageMetaDataDetails)image);
							application.getUserStuffCache().setFavorite(details.getUserId(), details.isFavorite());
							application.getUserStuffCache().setFavoriteNote(details.getUserId(), details.getFavoriteNote());
							application.getUserStuffCache().setBlocked(details.getUserId(), details.isBlocked());
						} else if (image instanceof ImageMetaDataFav) {
							ImageMetaDataFav details = ((ImageMetaDataFav)image);
							application.getUserStuffCache().setFavorite(details.getUserId(), details.isFavorite());
							application.getUserStuffCache().setFavoriteNote(details.getUserId(), details.getFavoriteNote());
						}
					}
				}
				// The new response keeps the original status code, headers and raw body and only
				// swaps the body for the parsed object, so callers can still inspect the raw
				// reply.
				MashapeResponse<T> designatedResponse = new MashapeResponse<T>(response.getCode(),
		                response.getHeaders(), response.getRawBody(), objectResponse);
				return designatedResponse;
			}
			else {
				// response may be null here, since the else branch is reached whenever the success
				// check fails; the null guard only protects logging, and the exception is still
				// built with the possibly null response.
				if (response != null) Log.d("NET RESPONSE", response.getBody().toString());
				throw new ServerErrorResponseException(response);
			}
		} catch (JsonProcessingException e) {
			throw new ServerFailureException("Error processing server response!", e);
		} catch (IOException e) {
			throw new ServerFailureException("Error processing server response!", e);
		} catch (InvalidJsonResponseException e) {
			throw new ServerFailureException("Error processing server response!", e);
		} catch (RuntimeException e) {
			if (e.getCause() instanceof InvalidJsonResponseException) {
				throw new ServerFailureException("Error processing server response!", e.getCause());
			}
			else throw e;
		}
	}
	
	/**
	 * Decorates a callback with an extract callback that transforms the json response into a required class.
	 */
	private <T> MashapeCallback<JSONObject> getExtractCallback(final MashapeCallback<T> callback, final Class<T> requiredClass) {
		// A null callback yields a null wrapper, which is what the connection then receives for
		// fire-and-forget calls.
		return callback == null ? null : new MashapeCallback<JSONObject>() {
			@Override
			public void requestCompleted(MashapeResponse<JSONObject> response) {
				// Parsing runs on the thread that completes the request; any exception from
				// extractResponse, and also any exception thrown by the caller's own
				// requestCompleted, is routed to the caller's errorOccurred.
				try {
					callback.requestCompleted(extractResponse(response, requiredClass));
				}
				catch (Exception e) {
					callback.errorOccurred(e);
				}
			}
			
			@Override
			public void errorOccurred(Exception error) {
				// Transport errors reported by the connection are forwarded unchanged, without the
				// ServerFailureException wrapping that parse errors get.
				callback.errorOccurred(error);
			}
		};
	}

	/**
	 * Returns the connection's string reply as is, with no success check or parsing.
	 */
	public MashapeResponse<String> check() {
		return connection.check();
	}

	public Thread check(MashapeCallback<String> callback) {
		return connection.check(callback);
	}

	/**
	 * The enum constant name is sent as the sex parameter, so sex must not be null or name()
	 * throws NullPointerException before any request is made.
	 */
	public MashapeResponse<ImageSearchList> searchToplist(Sex sex, String keyword) {
		return extractResponse(connection.searchToplist(sex.name(), keyword), ImageSearchList.class);
	}

	public Thread searchToplist(Sex sex, String keyword, MashapeCallback<ImageSearchList> callback) {
		return connection.searchToplist(sex.name(), keyword, getExtractCallback(callback, ImageSearchList.class));
	}

	/**
	 * The page number is sent as its decimal string, for example page 3 becomes "3"; the
	 * no-argument overload below lets the connection choose its own default page.
	 */
	public MashapeResponse<ImagePointList> featuredNew(int page) {
		return extractResponse(connection.featuredNew(Integer.toString(page)), ImagePointList.class);
	}

	/**
	 * Delegates to the connection with obj passed unchanged, so the result is whatever the
	 * connection reports when compared with obj.
	 */
	@Override
	public boolean equals(Object obj) {
		return connection.equals(obj);
	}

	public MashapeResponse<ImagePointList> featuredNew() {
		return extractResponse(connection.featuredNew(), ImagePointList.class);
	}

	/**
	 * Same page conversion as the blocking form; the returned Thread comes straight from the
	 * connection.
	 */
	public Thread featuredNew(int page, MashapeCallback<ImagePointList> callback) {
		return connection.featuredNew(Integer.toString(page), getExtractCallback(callback, ImagePointList.class));
	}

	public Thread featuredNew(MashapeCallback<ImagePointList> callback) {
		return connection.featuredNew(getExtractCallback(callback, ImagePointList.class));
	}

	public MashapeResponse<ImagePointList> featuredTopalltime() {
		return extractResponse(connection.featuredTopalltime(), ImagePointList.class);
	}

	public Thread featuredTopalltime(MashapeCallback<ImagePointList> callback) {
		return connection.featuredTopalltime(getExtractCallback(callback, ImagePointList.class));
	}

	public MashapeResponse<ImagePointList> featuredVip(int page) {
		return extractResponse(connection.featuredVip(Integer.toString(page)), ImagePointList.class);
	}

	public MashapeResponse<ImagePointList> featuredVip() {
		return extractResponse(connection.featuredVip(), ImagePointList.class);
	}

	public Thread featuredVip(int page, MashapeCallback<ImagePointList> callback) {
		return connection.featuredVip(Integer.toString(page), getExtractCallback(callback, ImagePointList.class));
	}

	public Thread featuredVip(MashapeCallback<ImagePointList> callback) {
		return connection.featuredVip(getExtractCallback(callback, ImagePointList.class));
	}

	public MashapeResponse<ImagePointList> featuredPopular() {
		return extractResponse(connection.featuredPopular(), ImagePointList.class);
	}

	public Thread featuredPopular(MashapeCallback<ImagePointList> callback) {
		return connection.featuredPopular(getExtractCallback(callback, ImagePointList.class));
	}

	/**
	 * onlyWithoutCredit is passed through as a boolean to the connection, which builds the request
	 * from it.
	 */
	public MashapeResponse<ImagePointList> featuredPopular(boolean onlyWithoutCredit) {
		return extractResponse(connection.featuredPopular(onlyWithoutCredit), ImagePointList.class);
	}

	public Thread featuredPopular(boolean onlyWithoutCredit, MashapeCallback<ImagePointList> callback) {
		return connection.featuredPopular(onlyWithoutCredit, getExtractCallback(callback, ImagePointList.class));
	}

	/**
	 * Unlike the callback form below, this blocking form returns the connection's JSONObject reply
	 * without the success check or parsing into PreferencesResponse.
	 */
	public MashapeResponse<JSONObject> getPreferences() {
		return connection.getPreferences();
	}

	/**
	 * Delegates to the connection, matching equals so both are defined by the same object.
	 */
	@Override
	public int hashCode() {
		return connection.hashCode();
	}

	/**
	 * Parsed into PreferencesResponse through the extract callback, so errors arrive as
	 * ServerErrorResponseException or ServerFailureException in errorOccurred.
	 */
	public Thread getPreferences(MashapeCallback<PreferencesResponse> callback) {
		return connection.getPreferences(getExtractCallback(callback, PreferencesResponse.class));
	}

	public MashapeResponse<ImageDetailsList> bestGrid() {
		return extractResponse(connection.bestGrid(), ImageDetailsList.class);
	}

	public Thread bestGrid(MashapeCallback<ImageDetailsList> callback) {
		return connection.bestGrid(getExtractCallback(callback, ImageDetailsList.class));
	}

	/**
	 * limit is passed through as an int; the no-argument overload leaves the count to the
	 * connection.
	 */
	public MashapeResponse<ImageDetailsList> bestGrid(int limit) {
		return extractResponse(connection.bestGrid(limit), ImageDetailsList.class);
	}

	public Thread bestGrid(int limit, MashapeCallback<ImageDetailsList> callback) {
		return connection.bestGrid(limit, getExtractCallback(callback, ImageDetailsList.class));
	}

	/**
	 * Same parsing as bestGrid, into ImageDetailsList; if that class is an ImageListResponse its
	 * detail entries also refresh the user cache.
	 */
	public MashapeResponse<ImageDetailsList> bestGrid30() {
		return extractResponse(connection.bestGrid30(), ImageDetailsList.class);
	}

	public Thread bestGrid30(MashapeCallback<ImageDetailsList> callback) {
		return connection.bestGrid30(getExtractCallback(callback, ImageDetailsList.class));
	}

	/**
	 * The grid families below differ only in which connection endpoint they call; all parse into
	 * ImageDetailsList the same way.
	 */
	public MashapeResponse<ImageDetailsList> grid() {
		return extractResponse(connection.grid(), ImageDetailsList.class);
	}

	public Thread grid(MashapeCallback<ImageDetailsList> callback) {
		return connection.grid(getExtractCallback(callback, ImageDetailsList.class));
	}

	public MashapeResponse<ImageDetailsList> grid(int limit) {
		return extractResponse(connection.grid(limit), ImageDetailsList.class);
	}

	public Thread grid(int limit, MashapeCallback<ImageDetailsList> callback) {
		return connection.grid(limit, getExtractCallback(callback, ImageDetailsList.class));
	}

	public MashapeResponse<ImageDetailsList> newGrid() {
		return extractResponse(connection.newGrid(), ImageDetailsList.class);
	}

	public Thread newGrid(MashapeCallback<ImageDetailsList> callback) {
		return connection.newGrid(getExtractCallback(callback, ImageDetailsList.class));
	}

	public MashapeResponse<ImageDetailsList> newGrid(int limit) {
		return extractResponse(connection.newGrid(limit), ImageDetailsList.class);
	}

	public Thread newGrid(int limit, MashapeCallback<ImageDetailsList> callback) {
		return connection.newGrid(limit, getExtractCallback(callback, ImageDetailsList.class));
	}

	/**
	 * Returns the connection's stream reply untouched; the body is binary, so it goes through no
	 * success check or JSON parsing here.
	 */
	public MashapeResponse<InputStream> imageMessage(String id) {
		return connection.imageMessage(id);
	}

	/**
	 * The caller's callback is handed to the connection directly, so it sees raw stream responses
	 * and no parsing errors from this class.
	 */
	public Thread imageMessage(String id, MashapeCallback<InputStream> callback) {
		return connection.imageMessage(id, callback);
	}

	public MashapeResponse<ImageDetailsList> grid30() {
		return extractResponse(connection.grid30(), ImageDetailsList.class);
	}

	public Thread grid30(MashapeCallback<ImageDetailsList> callback) {
		return connection.grid30(getExtractCallback(callback, ImageDetailsList.class));
	}

	/**
	 * Only the server is told; the user cache is not updated here and only changes when a later
	 * image list is parsed.
	 */
	public MashapeResponse<SimpleSuccessfulResponse> favoriteAdd(int uid, String note) {
		return extractResponse(connection.favoriteAdd(uid, note), SimpleSuccessfulResponse.class);
	}

	public Thread favoriteAdd(int uid, String note, MashapeCallback<SimpleSuccessfulResponse> callback) {
		return connection.favoriteAdd(uid, note, getExtractCallback(callback, SimpleSuccessfulResponse.class));
	}

	/**
	 * Sends the new note for uid and parses the reply as SimpleSuccessfulResponse; like
	 * favoriteAdd, it leaves the user cache untouched.
	 */
	public MashapeResponse<SimpleSuccessfulResponse> favoriteSetNote(int uid, String note) {
		return extractResponse(connection.favoriteSetNote(uid, note), SimpleSuccessfulResponse.class);
	}

	public Thread favoriteSetNote(int uid, String note, MashapeCallback<SimpleSuccessfulResponse> callback) {
		return connection.favoriteSetNote(uid, note, getExtractCallback(callback, SimpleSuccessfulResponse.class));
	}

	public MashapeResponse<SimpleSuccessfulResponse> favoriteRemove(int uid) {
		return extractResponse(connection.favoriteRemove(uid), SimpleSuccessfulResponse.class);
	}

	public Thread favoriteRemove(int uid, MashapeCallback<SimpleSuccessfulResponse> callback) {
		return connection.favoriteRemove(uid, getExtractCallback(callback, SimpleSuccessfulResponse.class));
	}

	/**
	 * The favorite-style lists below all parse into ImageFavList, with and without a page string,
	 * and differ only in the connection endpoint.
	 */
	public MashapeResponse<ImageFavList> getOwnLikes() {
		return extractResponse(connection.getOwnLikes(), ImageFavList.class);
	}

	public MashapeResponse<ImageFavList> getOwnLikes(int page) {
		return extractResponse(connection.getOwnLikes(Integer.toString(page)), ImageFavList.class);
	}

	public MashapeResponse<ImageFavList> getMutualLikes() {
		return extractResponse(connection.getMutualLikes(), ImageFavList.class);
	}

	public MashapeResponse<ImageFavList> getMutualLikes(int page) {
		return extractResponse(connection.getMutualLikes(Integer.toString(page)), ImageFavList.class);
	}

	/**
	 * Reads the blocked-users list; the favorite entries in it do not carry a blocked flag, so
	 * extractResponse does not touch cached blocked state from this list.
	 */
	public MashapeResponse<ImageFavList> getBlockedUsers(int page) {
		return extractResponse(connection.getBlockedUsers(Integer.toString(page)), ImageFavList.class);
	}

	public MashapeResponse<ImageFavList> getBlockedUsers() {
		return extractResponse(connection.getBlockedUsers(), ImageFavList.class);
	}

	public MashapeResponse<ImageFavList> getFavorites(int page) {
		return extractResponse(connection.getFavorites(Integer.toString(page)), ImageFavList.class);
	}

	public MashapeResponse<ImageFavList> getFavorites() {
		return extractResponse(connection.getFavorites(), ImageFavList.class);
	}

	public Thread getFavorites(int page, MashapeCallback<ImageFavList> callback) {
		return connection.getFavorites(Integer.toString(page), getExtractCallback(callback, ImageFavList.class));
	}

	public Thread getFavorites(MashapeCallback<ImageFavList> callback) {
		return connection.getFavorites(getExtractCallback(callback, ImageFavList.class));
	}

	public MashapeResponse<ImageFavList> getVotesFromUsers(int page) {
		return extractResponse(connection.getVotesFromUsers(Integer.toString(page)), ImageFavList.class);
	}

	public MashapeResponse<ImageFavList> getVotesFromUsers() {
		return extractResponse(connection.getVotesFromUsers(), ImageFavList.class);
	}

	public Thread getVotesFromUsers(int page, MashapeCallback<ImageFavList> callback) {
		return connection.getVotesFromUsers(Integer.toString(page), getExtractCallback(callback, ImageFavList.class));
	}

	public Thread getVotesFromUsers(MashapeCallback<ImageFavList> callback) {
		return connection.getVotesFromUsers(getExtractCallback(callback, ImageFavList.class));
	}

	/**
	 * Parses the reply as GuestUserVotesResponse; no page parameter exists for this call.
	 */
	public MashapeResponse<GuestUserVotesResponse> getNumberOfVotesFromGuests() {
		return extractResponse(connection.getNumberOfVotesFromGuests(), GuestUserVotesResponse.class);
	}

	public Thread getNumberOfVotesFromGuests(MashapeCallback<GuestUserVotesResponse> callback) {
		return connection.getNumberOfVotesFromGuests(getExtractCallback(callback, GuestUserVotesResponse.class));
	}

	public MashapeResponse<ImageFavList> getFavoritedBy(int page) {
		return extractResponse(connection.getFavoritedBy(Integer.toString(page)), ImageFavList.class);
	}

	public MashapeResponse<ImageFavList> getFavoritedBy() {
		return extractResponse(connection.getFavoritedBy(), ImageFavList.class);
	}

	public Thread getFavoritedBy(int page, MashapeCallback<ImageFavList> callback) {
		return connection.getFavoritedBy(Integer.toString(page), getExtractCallback(callback, ImageFavList.class));
	}

	public Thread getFavoritedBy(MashapeCallback<ImageFavList> callback) {
		return connection.getFavoritedBy(getExtractCallback(callback, ImageFavList.class));
	}

	/**
	 * The message text and the int user id go straight to the connection; the reply only confirms
	 * success.
	 */
	public MashapeResponse<SimpleSuccessfulResponse> messageSend(int uid, String message) {
		return extractResponse(connection.messageSend(uid, message), SimpleSuccessfulResponse.class);
	}

	public Thread messageSend(int uid, String message, MashapeCallback<SimpleSuccessfulResponse> callback) {
		return connection.messageSend(uid, message, getExtractCallback(callback, SimpleSuccessfulResponse.class));
	}

	/**
	 * gid is forwarded as a string alongside the user id.
	 */
	public MashapeResponse<SimpleSuccessfulResponse> giftSend(int uid, String gid) {
		return extractResponse(connection.giftSend(uid, gid), SimpleSuccessfulResponse.class);
	}

	public Thread giftSend(int uid, String gid, MashapeCallback<SimpleSuccessfulResponse> callback) {
		return connection.giftSend(uid, gid, getExtractCallback(callback, SimpleSuccessfulResponse.class));
	}

	/**
	 * mid identifies the message to mark as read; the reply is parsed as SimpleSuccessfulResponse.
	 */
	public MashapeResponse<SimpleSuccessfulResponse> messageSetRead(int mid) {
		return extractResponse(connection.messageSetRead(mid), SimpleSuccessfulResponse.class);
	}

	public Thread messageSetRead(int mid, MashapeCallback<SimpleSuccessfulResponse> callback) {
		return connection.messageSetRead(mid, getExtractCallback(callback, SimpleSuccessfulResponse.class));
	}

	public MashapeResponse<ImageMetaDataMessageList> getLastMessages() {
		return extractResponse(connection.getLastMessages(), ImageMetaDataMessageList.class);
	}

	public Thread getLastMessages(MashapeCallback<ImageMetaDataMessageList> callback) {
		return connection.getLastMessages(getExtractCallback(callback, ImageMetaDataMessageList.class));
	}

	/**
	 * The id is an Integer passed through unchanged, so a null value reaches the connection as is.
	 */
	public MashapeResponse<MessageListResponse> getConversation(Integer encryptedSenderId) {
		return extractResponse(connection.getConversation(encryptedSenderId), MessageListResponse.class);
	}

	public Thread getConversation(Integer encryptedSenderId, MashapeCallback<MessageListResponse> callback) {
		return connection.getConversation(encryptedSenderId, getExtractCallback(callback, MessageListResponse.class));
	}

	/**
	 * lastMessageId marks where to continue for newer messages; getOldConversationMessages below
	 * uses firstMessageId in the same way for older ones.
	 */
	public MashapeResponse<MessageListResponse> getNewConversationMessages(Integer encryptedSenderId, Integer lastMessageId) {
		return extractResponse(connection.getNewConversationMessages(encryptedSenderId, lastMessageId), MessageListResponse.class);
	}

	public Thread getNewConversationMessages(Integer encryptedSenderId, Integer lastMessageId, MashapeCallback<MessageListResponse> callback) {
		return connection.getNewConversationMessages(encryptedSenderId, lastMessageId, getExtractCallback(callback, MessageListResponse.class));
	}

	public MashapeResponse<MessageListResponse> getOldConversationMessages(Integer encryptedSenderId, Integer firstMessageId) {
		return extractResponse(connection.getOldConversationMessages(encryptedSenderId, firstMessageId), MessageListResponse.class);
	}

	public Thread getOldConversationMessages(Integer encryptedSenderId, Integer firstMessageId, MashapeCallback<MessageListResponse> callback) {
		return connection.getOldConversationMessages(encryptedSenderId, firstMessageId, getExtractCallback(callback, MessageListResponse.class));
	}

	public MashapeResponse<SimpleSuccessfulResponse> deleteConversation(Integer encryptedSenderId) {
		return extractResponse(connection.deleteConversation(encryptedSenderId), SimpleSuccessfulResponse.class);
	}

	public Thread deleteConversation(Integer encryptedSenderId, MashapeCallback<SimpleSuccessfulResponse> callback) {
		return connection.deleteConversation(encryptedSenderId, getExtractCallback(callback, SimpleSuccessfulResponse.class));
	}

	/**
	 * Image bytes come back as the connection's raw stream, not parsed.
	 */
	public MashapeResponse<InputStream> image(String id) {
		return connection.image(id);
	}

	/**
	 * Delegates to the connection, so the text describes the connection rather than this wrapper.
	 */
	@Override
	public String toString() {
		return connection.toString();
	}

	public Thread image(String id, MashapeCallback<InputStream> callback) {
		return connection.image(id, callback);
	}

	/**
	 * The image id is converted to its decimal string, for example 42 becomes "42", before the
	 * call.
	 */
	public MashapeResponse<SimpleSuccessfulResponse> imageDelete(int image) {
		return extractResponse(connection.imageDelete(Integer.toString(image)), SimpleSuccessfulResponse.class);
	}

	public Thread imageDelete(int image, MashapeCallback<SimpleSuccessfulResponse> callback) {
		return connection.imageDelete(Integer.toString(image), getExtractCallback(callback, SimpleSuccessfulResponse.class));
	}

	/**
	 * The user id is sent as a string and the reply parsed into ImageDetailsList.
	 */
	public MashapeResponse<ImageDetailsList> imageUserimages(int uid) {
		return extractResponse(connection.imageUserimages(Integer.toString(uid)), ImageDetailsList.class);
	}

	public Thread imageUserimages(int uid, MashapeCallback<ImageDetailsList> callback) {
		return connection.imageUserimages(Integer.toString(uid), getExtractCallback(callback, ImageDetailsList.class));
	}

	/**
	 * The reply is parsed into LoginResponse; credentials are forwarded unchanged.
	 */
	public MashapeResponse<LoginResponse> login(String username, String password) {
		return extractResponse(connection.login(username, password), LoginResponse.class);
	}

	public Thread login(String username, String password, MashapeCallback<LoginResponse> callback) {
		return connection.login(username, password, getExtractCallback(callback, LoginResponse.class));
	}

	/**
	 * Logs in with a UUID string instead of credentials, parsed the same way as login.
	 */
	public MashapeResponse<LoginResponse> loginWithUUID(String uuid) {
		return extractResponse(connection.loginWithUUID(uuid), LoginResponse.class);
	}

	public Thread loginWithUUID(String uuid, MashapeCallback<LoginResponse> callback) {
		return connection.loginWithUUID(uuid, getExtractCallback(callback, LoginResponse.class));
	}

	/**
	 * Like check, the reply is returned as the connection's JSONObject with no success check.
	 */
	public MashapeResponse<JSONObject> logout() {
		return connection.logout();
	}

	public Thread logout(MashapeCallback<JSONObject> callback) {
		return connection.logout(callback);
	}

	/**
	 * Parses the caller's own images into OwnImagesResponse.
	 */
	public MashapeResponse<OwnImagesResponse> ownImages() {
		return extractResponse(connection.ownImages(), OwnImagesResponse.class);
	}

	public Thread ownImages(MashapeCallback<OwnImagesResponse> callback) {
		return connection.ownImages(getExtractCallback(callback, OwnImagesResponse.class));
	}

	/**
	 * Sex and City are turned into strings through their own representation helpers and Country
	 * into its ISO code, null staying null; the height and weight units, orientation and Integer
	 * values are passed to the connection as they are.
	 */
	public MashapeResponse<SimpleSuccessfulResponse> register(String username, String email, Sex sex,
			Country country, City city, Integer birthYear, Integer height, HeightUnit heightUnit, Integer weight,
			WeightUnit weightUnit, String description, String password, SexualOrientation sexualOrientation,
			boolean relationshipFriends, boolean relationshipFlirting, boolean relationshipDating,
			boolean relationshipSerious) {
		return extractResponse(connection.register(username, email, Sex.getValueStringRepresentation(sex), country == null ? null : country.getIso(),
				City.getCodeStringRepresentation(city), birthYear, height, heightUnit, weight, weightUnit, description, password, sexualOrientation,
				relationshipFriends, relationshipFlirting, relationshipDating, relationshipSerious), SimpleSuccessfulResponse.class);
	}

	/**
	 * This form takes int values and converts the units and orientation to strings here, height
	 * and weight units upper-cased; allowsContacts is unboxed by the ternary, so a null value
	 * throws NullPointerException, and true becomes "true".
	 */
	public Thread register(String username, String email, Sex sex, Country country,
			City city, int birthYear, int height, HeightUnit heightUnit, int weight,
			WeightUnit weightUnit, String description, String password,
			SexualOrientation sexualOrientation, boolean relationshipFriends,
			boolean relationshipFlirting, boolean relationshipDating,
			boolean relationshipSerious, Boolean allowsContacts,
			MashapeCallback<SimpleSuccessfulResponse> callback) {
		return connection.register(username, email, Sex.getValueStringRepresentation(sex), country == null ? null : country.getIso(), City.getCodeStringRepresentation(city),
				birthYear, height, HeightUnit.getValueStringRepresentation(heightUnit).toUpperCase(), weight, WeightUnit.getValueStringRepresentation(weightUnit).toUpperCase(), description,
				password, SexualOrientation.getValueStringRepresentation(sexualOrientation), relationshipFriends, relationshipFlirting, relationshipDating,
				relationshipSerious, allowsContacts ? "true" : "false", getExtractCallback(callback, SimpleSuccessfulResponse.class));
	}

	/**
	 * All numeric ranges are sent as decimal strings, for example ageStart 18 and ageEnd 30 become
	 * "18" and "30"; units are converted and upper-cased, while country and city are already
	 * strings.
	 */
	public MashapeResponse<SimpleSuccessfulResponse> setPreferences(String lookingCountry, String lookingCity, Sex looking, boolean lookingHetero,
			boolean lookingHomo, boolean lookingBi, int ageStart, int ageEnd, int heightStart, int heightEnd, HeightUnit heightUnit, int weightStart, int weightEnd,
			WeightUnit weightUnit, boolean lookingFriendship, boolean lookingMate, boolean lookingFlirt, boolean lookingCamp) {
		return extractResponse(connection.setPreferences(lookingCountry, lookingCity, Sex.getValueStringRepresentation(looking), lookingHetero, lookingHomo, lookingBi,
				Integer.toString(ageStart), Integer.toString(ageEnd), Integer.toString(heightStart), Integer.toString(heightEnd), HeightUnit.getValueStringRepresentation(heightUnit).toUpperCase(), Integer.toString(weightStart),
				Integer.toString(weightEnd), WeightUnit.getValueStringRepresentation(weightUnit).toUpperCase(), lookingFriendship, lookingMate, lookingFlirt, lookingCamp), SimpleSuccessfulResponse.class);
	}

	/**
	 * Builds exactly the same arguments as the blocking form, plus the wrapped callback.
	 */
	public Thread setPreferences(String lookingCountry, String lookingCity, Sex looking, boolean lookingHetero,
			boolean lookingHomo, boolean lookingBi, int ageStart, int ageEnd, int heightStart, int heightEnd, HeightUnit heightUnit, int weightStart, int weightEnd,
			WeightUnit weightUnit, boolean lookingFriendship, boolean lookingMate, boolean lookingFlirt, boolean lookingCamp,
			MashapeCallback<SimpleSuccessfulResponse> callback) {
		return connection.setPreferences(lookingCountry, lookingCity, Sex.getValueStringRepresentation(looking), lookingHetero, lookingHomo, lookingBi,
				Integer.toString(ageStart), Integer.toString(ageEnd), Integer.toString(heightStart), Integer.toString(heightEnd), HeightUnit.getValueStringRepresentation(heightUnit).toUpperCase(), Integer.toString(weightStart),
				Integer.toString(weightEnd), WeightUnit.getValueStringRepresentation(weightUnit).toUpperCase(), lookingFriendship, lookingMate, lookingFlirt, lookingCamp,
				getExtractCallback(callback, SimpleSuccessfulResponse.class));
	}
	
	/**
	 * The six flags go to the connection as booleans in this order; the reply only confirms
	 * success.
	 */
	public MashapeResponse<SimpleSuccessfulResponse> setNotificationSettings(boolean isLiked, boolean isMessaged, boolean isFavoraged,
			 boolean isNewLimit, boolean isSystem, boolean isMail) {
		return extractResponse(connection.setNotificationSettings(isLiked, isMessaged, isFavoraged, isNewLimit, isSystem, isMail), 
				SimpleSuccessfulResponse.class);
	}

	public Thread setNotificationSettings(boolean isLiked, boolean isMessaged, boolean isFavoraged,
			 boolean isNewLimit, boolean isSystem, boolean isMail,
			MashapeCallback<SimpleSuccessfulResponse> callback) {
		return connection.setNotificationSettings(isLiked, isMessaged, isFavoraged, isNewLimit, isSystem, isMail,
				getExtractCallback(callback, SimpleSuccessfulResponse.class));
	}

	/**
	 * The overload without reason leaves that parameter to the connection.
	 */
	public MashapeResponse<SimpleSuccessfulResponse> spamReport(String image, String reason) {
		return extractResponse(connection.spamReport(image, reason), SimpleSuccessfulResponse.class);
	}

	public MashapeResponse<SimpleSuccessfulResponse> spamReport(String image) {
		return extractResponse(connection.spamReport(image), SimpleSuccessfulResponse.class);
	}

	public Thread spamReport(String image, String reason, MashapeCallback<SimpleSuccessfulResponse> callback) {
		return connection.spamReport(image, reason, getExtractCallback(callback, SimpleSuccessfulResponse.class));
	}

	public Thread spamReport(String image, MashapeCallback<SimpleSuccessfulResponse> callback) {
		return connection.spamReport(image, getExtractCallback(callback, SimpleSuccessfulResponse.class));
	}

	/**
	 * Changes the block on the server only; the cached blocked flag changes only when a later
	 * detail list is parsed in extractResponse.
	 */
	public MashapeResponse<SimpleSuccessfulResponse> setBlocked(Integer uid, Boolean isBlocked) {
		return extractResponse(connection.setBlocked(uid, isBlocked), SimpleSuccessfulResponse.class);
	}

	public Thread setBlocked(Integer uid, Boolean isBlocked, MashapeCallback<SimpleSuccessfulResponse> callback) {
		return connection.setBlocked(uid, isBlocked, getExtractCallback(callback, SimpleSuccessfulResponse.class));
	}

	/**
	 * Thumbnails come back as the connection's raw stream, like image.
	 */
	public MashapeResponse<InputStream> thumb(String id) {
		return connection.thumb(id);
	}

	public Thread thumb(String id, MashapeCallback<InputStream> callback) {
		return connection.thumb(id, callback);
	}

	/**
	 * The picture bytes are sent as given and the reply parsed into UploadResponse.
	 */
	public MashapeResponse<UploadResponse> upload(byte[] picture) {
		return extractResponse(connection.upload(picture), UploadResponse.class);
	}

	public Thread upload(byte[] picture, MashapeCallback<UploadResponse> callback) {
		return connection.upload(picture, getExtractCallback(callback, UploadResponse.class));
	}

	/**
	 * Sends picture bytes to a user and parses the reply as SimpleSuccessfulResponse.
	 */
	public MashapeResponse<SimpleSuccessfulResponse> sendImage(int uid, byte[] picture) {
		return extractResponse(connection.sendImage(uid, picture), SimpleSuccessfulResponse.class);
	}

	public Thread sendImage(int uid, byte[] picture, MashapeCallback<SimpleSuccessfulResponse> callback) {
		return connection.sendImage(uid, picture, getExtractCallback(callback, SimpleSuccessfulResponse.class));
	}

	/**
	 * Parsed into CreditResponse.
	 */
	public MashapeResponse<CreditResponse> currentCredits() {
		return extractResponse(connection.currentCredits(), CreditResponse.class);
	}

	public Thread currentCredits(MashapeCallback<CreditResponse> callback) {
		return connection.currentCredits(getExtractCallback(callback, CreditResponse.class));
	}

	/**
	 * The purchase data and its signature are forwarded unchanged for the server to register.
	 */
	public MashapeResponse<SimpleSuccessfulResponse> userRegisterandroidpurchase(String data, String signature) {
		return extractResponse(connection.userRegisterandroidpurchase(data, signature), SimpleSuccessfulResponse.class);
	}

	public Thread userRegisterandroidpurchase(String data, String signature,
			MashapeCallback<SimpleSuccessfulResponse> callback) {
		return connection.userRegisterandroidpurchase(data, signature, getExtractCallback(callback, SimpleSuccessfulResponse.class));
	}

	/**
	 * Returns the connection's JSONObject reply without the success check or parsing.
	 */
	public MashapeResponse<JSONObject> userRegisteriospurchase(String receipt) {
		return connection.userRegisteriospurchase(receipt);
	}

	public Thread userRegisteriospurchase(String receipt,
			MashapeCallback<JSONObject> callback) {
		return connection.userRegisteriospurchase(receipt, callback);
	}

	public MashapeResponse<SimpleSuccessfulResponse> userSetemail(String email) {
		return extractResponse(connection.userSetemail(email), SimpleSuccessfulResponse.class);
	}

	public Thread userSetemail(String email, MashapeCallback<SimpleSuccessfulResponse> callback) {
		return connection.userSetemail(email, getExtractCallback(callback, SimpleSuccessfulResponse.class));
	}

	/**
	 * Sends the receipt file and returns the connection's raw JSONObject reply.
	 */
	public MashapeResponse<JSONObject> userSetvip(File receipt) {
		return connection.userSetvip(receipt);
	}

	public Thread userSetvip(File receipt, MashapeCallback<JSONObject> callback) {
		return connection.userSetvip(receipt, callback);
	}

	/**
	 * Both ids are sent as decimal strings, for example image 7 with vote 5 becomes "7" and "5".
	 */
	public MashapeResponse<SimpleSuccessfulResponse> vote(int image_id, int vote) {
		MashapeResponse<JSONObject> response = connection.vote(Integer.toString(image_id), Integer.toString(vote));
		return extractResponse(response, SimpleSuccessfulResponse.class);
	}

	public Thread vote(int image_id, int vote,
			MashapeCallback<SimpleSuccessfulResponse> callback) {
		return connection.vote(Integer.toString(image_id), Integer.toString(vote), getExtractCallback(callback, SimpleSuccessfulResponse.class));
	}

	/**
	 * Parses the unread totals into UnreadResponse.
	 */
	public MashapeResponse<UnreadResponse> getUnreadCounts() {
		return extractResponse(connection.getUnreadCounts(), UnreadResponse.class);
	}

	public Thread getUnreadCounts(MashapeCallback<UnreadResponse> callback) {
		return connection.getUnreadCounts(getExtractCallback(callback, UnreadResponse.class));
	}

	/**
	 * Unlike register, Country, City and the unit enums are passed to the connection as objects,
	 * so any conversion to strings happens there.
	 */
	public MashapeResponse<SimpleSuccessfulResponse> setUserData(String password,
			String email, Country country, City city, int height,
			HeightUnit heightUnit, int weight, WeightUnit weightUnit,
			boolean relationshipFriends, boolean relationshipFlirting,
			boolean relationshipDating, boolean relationshipSerious,
			String userDescription, boolean hibernated, boolean favoriteMarkingsArePublic, boolean likesArePublic) {
		return extractResponse(connection.setUserData(password, email, country, city, height, heightUnit,
				weight, weightUnit, relationshipFriends, relationshipFlirting,
				relationshipDating, relationshipSerious, userDescription, hibernated, favoriteMarkingsArePublic, likesArePublic), SimpleSuccessfulResponse.class);
	}

	public Thread setUserData(String password, String email, Country country,
			City city, int height, HeightUnit heightUnit, int weight,
			WeightUnit weightUnit, boolean relationshipFriends,
			boolean relationshipFlirting, boolean relationshipDating,
			boolean relationshipSerious, String userDescription, boolean hibernated, boolean favoriteMarkingsArePublic, boolean likesArePublic,
			MashapeCallback<SimpleSuccessfulResponse> callback) {
		return connection.setUserData(password, email, country, city, height, heightUnit, weight, weightUnit, relationshipFriends, relationshipFlirting,
				relationshipDating, relationshipSerious, userDescription, hibernated, favoriteMarkingsArePublic, likesArePublic, getExtractCallback(callback, SimpleSuccessfulResponse.class));
	}

	/**
	 * Requests a code for the given email; resetPassword below then needs that code together with
	 * the new password.
	 */
	public MashapeResponse<SimpleSuccessfulResponse> requestActivationCode(String email) {
		return extractResponse(connection.requestActivationCode(email), SimpleSuccessfulResponse.class);
	}

	public Thread requestActivationCode(String email, MashapeCallback<SimpleSuccessfulResponse> callback) {
		return connection.requestActivationCode(email, getExtractCallback(callback, SimpleSuccessfulResponse.class));
	}

	public MashapeResponse<SimpleSuccessfulResponse> resetPassword(String email,
			String activationCode, String newPassword) {
		return extractResponse(connection.resetPassword(email, activationCode, newPassword), SimpleSuccessfulResponse.class);
	}

	public Thread resetPassword(String email, String activationCode,
			String newPassword, MashapeCallback<SimpleSuccessfulResponse> callback) {
		return connection.resetPassword(email, activationCode, newPassword, getExtractCallback(callback, SimpleSuccessfulResponse.class));
	}

	/**
	 * Parses the reply as SimpleSuccessfulResponse; it takes no arguments, so the target is
	 * decided by the connection.
	 */
	public MashapeResponse<SimpleSuccessfulResponse> delete() {
		return extractResponse(connection.delete(), SimpleSuccessfulResponse.class);
	}

	public Thread delete(MashapeCallback<SimpleSuccessfulResponse> callback) {
		return connection.delete(getExtractCallback(callback, SimpleSuccessfulResponse.class));
	}

	/**
	 * limit and onlyWithoutCredit are passed through, and the reply is parsed into ImagePointList
	 * like the featured lists.
	 */
	public MashapeResponse<ImagePointList> popularImages(int limit, boolean onlyWithoutCredit) {
		return extractResponse(connection.popularImages(limit, onlyWithoutCredit), ImagePointList.class);
	}

	public Thread popularImages(int limit, boolean onlyWithoutCredit, MashapeCallback<ImagePointList> callback) {
		return connection.popularImages(limit, onlyWithoutCredit, getExtractCallback(callback, ImagePointList.class));
	}
}
