package com.priverix.facereview.data;

/**
 * Types of chat messages.
 *
 */
public enum MessageType {

    /**
     * Kinds a chat message can have.
     */
    CHAT, GIFT, GIFT_WRITE_CREDIT, SYSTEM_MESSAGE, IMAGE;

}
