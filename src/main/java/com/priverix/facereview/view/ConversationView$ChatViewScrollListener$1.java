/*
 * A Runnable that requests the conversation messages preceding a given message for one partner.
 * run gathers the app's data access object, the partner id and the id from messageMetaData. It
 * also creates a HistoryDownloadCompleted callback bound to the enclosing ConversationView. It
 * then hands the request to LoginRequest's around advice together with a closure that reaches
 * getOldConversationMessagesBody.
 */
package com.priverix.facereview.view;

import com.priverix.facereview.data.DataAccessObject;
import com.priverix.facereview.data.LoginRequest;
import com.mashape.client.http.MashapeCallback;

import hu.obteren.facereview.data.message.MessageMetaData;

class ConversationView$ChatViewScrollListener$1 implements Runnable {
    final ConversationView.ChatViewScrollListener listener;
    private final int partnerId;
    private final MessageMetaData messageMetaData;

    ConversationView$ChatViewScrollListener$1(ConversationView.ChatViewScrollListener listener, int partnerId, MessageMetaData messageMetaData) {
        this.listener = listener;
        this.partnerId = partnerId;
        this.messageMetaData = messageMetaData;
    }
    
    /**
     * The body the closure calls. Only dao, partnerId, lastMessageId and callback reach
     * getOldConversationMessages, and its Thread is returned unchanged.
     */
    final static Thread getOldConversationMessagesBody(ConversationView$ChatViewScrollListener$1 runnable, DataAccessObject dao, Integer partnerId, Integer lastMessageId, MashapeCallback callback) { 
        return dao.getOldConversationMessages(partnerId, lastMessageId, callback);
    }
    
    public void run() {
        DataAccessObject dao = listener.conversationView.app.getDao();
        Integer partnerId = Integer.valueOf(ConversationView$ChatViewScrollListener$1.this.partnerId);
        // This message's id is passed as lastMessageId to the older-messages request.
        Integer last_message_id = messageMetaData.messageId;
        // An inner-class instance of the enclosing ConversationView, so the download result is
        // reported to that view.
        ConversationView.HistoryDownloadCompleted callback = listener.conversationView.new HistoryDownloadCompleted();
        // the request is run through the LoginRequest around advice
        LoginRequest.aspectOf().ajc$around$com_priverix_facereview_data_LoginRequest$1$cb0d53d6(dao, callback,
                new ConversationView$ChatViewScrollListener$1$AjcClosure1(
                        new Object[] { this, dao, partnerId, last_message_id, callback }));
    }
}
