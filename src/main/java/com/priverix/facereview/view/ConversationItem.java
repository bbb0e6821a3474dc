/*
 * Builds one chat message row from XML attributes. The three-argument constructor reads the styled
 * attributes and picks the user or receiver row layout by the userMessage flag. It then inflates
 * that layout into itself and fills in the avatar, the message text and the relative send time.
 * Both shorter constructors delegate to it, so all setup happens in one place.
 */
package com.priverix.facereview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priverix.facereview.R;
import com.priverix.facereview.data.UserfriendlyTimeFormat;

import java.util.Random;

public class ConversationItem extends RelativeLayout {

    private SmartImageView userImage;
    private TextView messageText;
    private TextView messageTimeSent;
    private ImageView messageImage;

    public ConversationItem(Context context) {
        this(context, null);
    }

    public ConversationItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConversationItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray styledAttr = context
                .obtainStyledAttributes(attrs, R.styleable.ConversationItem, defStyle, 0);
        // Attributes are read by their index in R.styleable.ConversationItem: 0 is the message, 1
        // the message image, 2 the user image, 3 the user name, 4 the age and 5 the userMessage
        // flag.
        Drawable userImageDrawable = styledAttr.getDrawable(2);
        String message = styledAttr.getString(0);
        Drawable messageImageDrawable = styledAttr.getDrawable(1);
        // seconds since the message was sent
        int timeSent = styledAttr.getInteger(4, new Random().nextInt(500));
        // Defaults to true, so an item without this attribute is rendered as the local user's
        // message, using the user layout and the conversation_me name.
        boolean userMessage = styledAttr.getBoolean(5, true);

        String userName;
        if(userMessage) {
            userName = context.getResources().getString(R.string.conversation_me);
        } else {
            // Only receiver items read the name attribute at index 3.
            userName = styledAttr.getString(3);
        }
        // Recycled only after every attribute has been read, because a TypedArray must not be used
        // once it is recycled.
        styledAttr.recycle();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as the root, inflate returns this view itself, so the lookups below search the
        // freshly attached row children.
        View v = inflater.inflate(userMessage ? R.layout.message_list_item_user : R.layout.message_list_item_receiver, this);
        userImage = (SmartImageView) v.findViewById(R.id.thumbImageView);
        messageText = (TextView) v.findViewById(R.id.messageText);
        messageTimeSent = (TextView) v.findViewById(R.id.messageTimeSent);
        messageImage = (ImageView) v.findViewById(R.id.messageGift);

        // Without a drawable, the avatar keeps whatever the layout defines.
        if(userImageDrawable != null) {
            userImage.setSimpleImage(userImageDrawable);
        }
        // An image message shows a sent notice, or a received notice naming the partner, and the
        // message string is ignored.
        if(messageImageDrawable != null) {
            messageImage.setImageDrawable(messageImageDrawable);
            messageText.setText(userMessage ? context.getResources().getString(R.string.conversation_sent_image_msg) : context.getResources()
                    .getString(R.string.conversation_receive_image_msg, userName));
        } else {
            // A missing message gives empty text. Otherwise the text is prefixed with the sender
            // name, e.g. name "Me" and message "hi" give "Me: hi".
            messageText.setText(message == null ? "" : userName + ": " + message);
        }

        // timeSent is an age in seconds and falls back to a random 0 to 499 when the attribute is
        // missing. An age of 90 gives now minus 90000 ms, which is formatted relative to now.
        long now = System.currentTimeMillis();
        messageTimeSent.setText(UserfriendlyTimeFormat.formatMessageTime(context, now - timeSent * 1000L, now));
    }
}
