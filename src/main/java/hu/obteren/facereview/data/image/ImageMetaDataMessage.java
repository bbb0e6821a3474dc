/*
 * Message-list entry that adds message id, sender id, text, send time, read state, type and
 * subtype to the named metadata and serves them through MessageImageHolder. All of these are
 * public fields, and some also have setters. The constructor passes the shared user fields to the
 * base class and fills the rest itself, including its own sex field, which hides the inherited
 * one.
 */
package hu.obteren.facereview.data.image;

import com.priverix.facereview.data.Country;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.sql.Timestamp;

/**
 * Message metadata
 */
public class ImageMetaDataMessage extends BaseNamedImageMetaData implements MessageImageHolder {
	
	public int messageId;
	public int senderId;
	public String message;
	public Timestamp timesent;
	/**
	 * Boxed, so JSON may leave it null; getRead returns it as stored, while isRead unboxes it and
	 * throws NullPointerException on null.
	 */
	public Boolean read;
	/**
	 * Hides the inherited final sex. Both copies get the same value in the constructor, but setSex
	 * changes only this one, and the getSex override reads only this one.
	 */
	public String sex;
	public String messageType;
	public String messageSubType;
	
	public ImageMetaDataMessage(@JsonProperty("imageId") int imageId,
			@JsonProperty("userId") int userId,
			@JsonProperty("username") String username,
			@JsonProperty("country") Country country,
			@JsonProperty("city") String city,
			@JsonProperty("messageId") int messageId,
			@JsonProperty("senderId") int senderId,
			@JsonProperty("message") String message,
			@JsonProperty("timesent") Timestamp timesent,
			@JsonProperty("read") Boolean read,
			@JsonProperty("sex") String sex,
			@JsonProperty("messageType") String messageType,
			@JsonProperty("messageSubType") String messageSubType) {
		super(imageId, userId, username, country, city, sex);
		this.messageId = messageId;
		this.senderId = senderId;
		this.message = message;
		this.timesent = timesent;
		this.read = read;
		this.sex = sex;
		this.messageType = messageType;
		this.messageSubType = messageSubType;
	}


	@Override
	public int getMessageId() {
		return messageId;
	}


	@Override
	public String getUserName() {
		// Maps the holder's getUserName onto the inherited username field.
		return username;
	}


	@Override
	public Country getCountry() {
		return country;
	}


	@Override
	public int getUserId() {
		return userId;
	}


	@Override
	public String getMessage() {
		// Trims leading and trailing whitespace on every call and leaves the stored text
		// unchanged; a null message throws NullPointerException.
		return message.trim();
	}


	@Override
	public Timestamp getTimeSent() {
		return timesent;
	}


	@Override
	public boolean isRead() {
		return read;
	}


	@Override
	public int getSenderId() {
		return senderId;
	}
	
	@Override
	public String getSex() {
		return sex;
	}


	public Boolean getRead() {
		return read;
	}


	public void setRead(Boolean read) {
		this.read = read;
	}


	@Override
	public String getMessageType() {
		return messageType;
	}


	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}


	@Override
	public String getMessageSubType() {
		return messageSubType;
	}


	public void setMessageSubType(String messageSubType) {
		this.messageSubType = messageSubType;
	}


	public Timestamp getTimesent() {
		return timesent;
	}


	public void setSex(String sex) {
		this.sex = sex;
	}


	@Override
	public String getCityCode() {
		// The holder's city code is the inherited city string, returned as is.
		return city;
	}
	
}
