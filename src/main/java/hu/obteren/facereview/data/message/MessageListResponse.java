/*
 * Holds the messages read from the metaDataList JSON array and can be parcelled through a creator
 * from the shared JSON helper.
 */
package hu.obteren.facereview.data.message;

import android.os.Parcelable;

import com.priverix.facereview.data.Utils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import hu.obteren.facereview.data.BaseResponse;

public class MessageListResponse extends BaseResponse implements Parcelable {

    public static final Parcelable.Creator<MessageListResponse> CREATOR = Utils.getJsonParcelableCreator(MessageListResponse.class);

    public final MessageMetaData[] messages;

    @JsonCreator
    public MessageListResponse(@JsonProperty("metaDataList") MessageMetaData[] messages) {
        // The base response is given true whatever the content, and the array is kept as the same
        // reference it arrived as.
        super(true);
        this.messages = messages;
    }


}
