/*
 * Data holder that pairs a conversation's last message with the list of its messages.
 */
package com.priverix.facereview.data;

import hu.obteren.facereview.data.image.ImageMetaDataMessage;
import hu.obteren.facereview.data.message.MessageMetaData;

import java.util.ArrayList;
import java.util.List;

public class ConversationHead
{
	private ImageMetaDataMessage lastMessage;

	private List<MessageMetaData> conversationMessages = new ArrayList<MessageMetaData>();

	public ImageMetaDataMessage getLastMessage()
	{
		return lastMessage;
	}

	public void setLastMessage(ImageMetaDataMessage lastMessageResponse)
	{
		this.lastMessage = lastMessageResponse;
	}

	public List<MessageMetaData> getConversationMessages()
	{
		// Returns the held list itself, so changes made by the caller alter this object. It starts
		// as an empty list until the setter replaces it, possibly with null.
		return conversationMessages;
	}

	public void setConversationMessages(List<MessageMetaData> conversationMessages)
	{
		this.conversationMessages = conversationMessages;
	}
}
