/*
 * Read-only view of a message-list row. ImageMetaDataMessage implements it, mapping getUserName to
 * username, getTimeSent to timesent and getCityCode to city.
 */
package hu.obteren.facereview.data.image;

import com.priverix.facereview.data.Country;

import java.sql.Timestamp;

/**
 * Interface for stuff holding message list data
 */
public interface MessageImageHolder {
	int getImageId();
	int getUserId();
	String getUserName();
	Country getCountry();
	String getMessage();
	Timestamp getTimeSent();
	boolean isRead();
	int getMessageId();
	int getSenderId();
	String getSex();
	String getMessageType();
	String getMessageSubType();
	String getCityCode();
}
