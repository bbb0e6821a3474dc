/*
 * Represents one chat message read from JSON, plus two client-side fields for an attached image
 * and the thread that fetches it. All JSON fields are final except messageId and read, which can
 * change after parsing.
 */
package hu.obteren.facereview.data.message;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.sql.Timestamp;

public class MessageMetaData {

    /**
     * Unlike the other JSON fields, messageId is not final, so it can be reassigned after parsing.
     */
    public int messageId;
    public final int senderid;
    public final int receiverid;
    public final String message;
    public final Timestamp timesent;
    /**
     * Boxed rather than primitive, so null stays distinct from false. Code that unboxes it through
     * getRead must handle null.
     */
    public Boolean read;
    public final String messageType;
    public final String messageSubType;

    // These attributes are not part of the server response (hence, the @JsonIgnore annotations),
    // but they're still needed in a Message object in order to streamline processing the message
    // throughout the application.
    @JsonIgnore
    public Bitmap imageMessage = null;
    /**
     * The object only stores this reference: nothing here starts, joins or clears the thread, so
     * whoever calls the setter manages it.
     */
    @JsonIgnore
    public Thread imageDownloaderThread = null;

    /**
     * Jackson matches the parameters by their property names. The two ignored fields always start
     * as null and are filled later through their setters.
     */
    public MessageMetaData(
            @JsonProperty("messageId") int messageId,
            @JsonProperty("senderid") int senderid,
            @JsonProperty("receiverid") int receiverid,
            @JsonProperty("message") String message,
            @JsonProperty("timesent") Timestamp timesent,
            @JsonProperty("read") Boolean read,
            @JsonProperty("messageType") String messageType,
            @JsonProperty("messageSubType") String messageSubType){

        this.messageId = messageId;
        this.senderid = senderid;
        this.receiverid = receiverid;
        this.message = message;
        this.timesent = timesent;
        this.read = read;
        this.messageType = messageType;
        this.messageSubType = messageSubType;
    }


    public Boolean getRead() {      return read;  }
    public void setRead(Boolean read) {      this.read = read;  }
    public Bitmap getImageMessage() {
        return imageMessage;
    }
    public void setImageMessage(Bitmap imageMessage) {
        this.imageMessage = imageMessage;
    }
    public Thread getImageDownloaderThread() {
        return imageDownloaderThread;
    }
    /**
     * Replacing the reference does not stop or wait for a previously stored thread.
     */
    public void setImageDownloaderThread(Thread imageDownloaderThread) {
        this.imageDownloaderThread = imageDownloaderThread;
    }

}
