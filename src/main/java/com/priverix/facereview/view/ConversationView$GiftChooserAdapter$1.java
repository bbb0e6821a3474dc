/*
 * Click handler for one gift in the gift chooser. It closes the chooser, then either asks the user
 * to confirm sending the sticker when gift credits are positive, or opens a dialog offering to buy
 * sticker credits. A confirmed send goes through LoginRequest's around advice. When the request
 * completes, the gift message is appended to the conversation head and, on the view's thread,
 * added to the message adapter. That step also rebuilds the last-message summary, lowers the
 * credits by one and sends a settings refresh broadcast. A download of new messages follows.
 */
package com.priverix.facereview.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priverix.facereview.MainActivity;
import com.priverix.facereview.R;
import com.priverix.facereview.data.Country;
import com.priverix.facereview.data.DataAccessObject;
import com.priverix.facereview.data.FaceReviewCallback;
import com.priverix.facereview.data.Gift;
import com.priverix.facereview.data.LoginRequest;
import com.priverix.facereview.data.MessageType;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.data.SimpleSuccessfulResponse;
import hu.obteren.facereview.data.image.ImageMetaDataMessage;
import hu.obteren.facereview.data.message.MessageMetaData;

import java.sql.Timestamp;

import org.aspectj.runtime.internal.Conversions;

class ConversationView$GiftChooserAdapter$1 implements View.OnClickListener {
    final ConversationView.GiftChooserAdapter adapter;
    private final Gift selectedGift;

    ConversationView$GiftChooserAdapter$1(ConversationView.GiftChooserAdapter adapter, Gift selectedGift) {
        this.adapter = adapter;
        this.selectedGift = selectedGift;
    }
    
 
    public void onClick(View view) {
        // The chooser is dismissed first in both branches.
        adapter.giftChooserDialog.dismiss();
        // A balance above zero leads to the send confirmation, and zero or less leads to the
        // purchase dialog.
        if (adapter.conversationView.app.getCredits().getCreditGiftsAmount() > 0) {
            String stickerName = selectedGift.name();
            Gift stickerMsg = Gift.getGiftByName(stickerName);
            // The enum name is mapped back to its Gift, and that gift's string code plus "Sticker"
            // names a string resource, e.g. code X gives the resource XSticker.
            stickerName = stickerMsg.getStringCode() + "Sticker";
            // getIdentifier looks the name up in the fixed package and returns 0 when no such
            // resource exists.
            int stickerKey = adapter.conversationView.getResources().getIdentifier(stickerName, "string",
                    "com.priverix.facereview");
            // A missing sticker string stops the click with an IllegalArgumentException, before
            // any dialog is shown.
            if (stickerKey == 0) {
                throw new IllegalArgumentException("Sticker name not found: " + stickerName);
            }
            // The localized sticker name and the receiver's name fill in the confirmation message.
            String stickerLocalizedName = adapter.conversationView.getResources().getString(stickerKey);

            AlertDialog sendGiftiftConfirmDialog = new AlertDialog.Builder(adapter.conversationView.getContext())
                    .setTitle(adapter.conversationView.getResources().getString(R.string.send_a_sticker))
                    .setMessage(adapter.conversationView.getResources().getString(R.string.send_sticker_confirm,
                            stickerLocalizedName, adapter.conversationView.receiverName))
                    .setPositiveButton(adapter.conversationView.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        // The OK button builds the callback and starts the send request. The
                        // cancel button only dismisses the dialog.
                        public void onClick(DialogInterface dialog, int which) {
                            // The callback gets the parent fragment's activity and a dialog
                            // listener whose click does nothing.
                            FaceReviewCallback<SimpleSuccessfulResponse> callback = new FaceReviewCallback<SimpleSuccessfulResponse>(adapter.conversationView.parentFragment.getActivity(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }) {
                                // Runs when the send request completes. The head's message list is
                                // changed directly here, while all view changes are posted so that
                                // they run on the view's thread.
                                public void requestCompleted(
                                        MashapeResponse<SimpleSuccessfulResponse> response) {
                                    // The local gift message is built with id 0, the self and
                                    // receiver ids, empty text, the current time, false, type GIFT
                                    // and the gift's enum name.
                                    final MessageMetaData msgData = new MessageMetaData(0, adapter.conversationView.selfUserId,
                                            adapter.conversationView.receiverUserId, "", new Timestamp(System.currentTimeMillis()),
                                            false, MessageType.GIFT.name(), selectedGift.name());
                                    // The posted runnable reads the last element of this list for
                                    // the summary's message id, so this append has to happen
                                    // first.
                                    adapter.conversationView.conversationHead.getConversationMessages().add(msgData);
                                    adapter.conversationView.post(new Runnable() {
                                        public void run() {
                                            // The empty-conversation text is hidden and the
                                            // emptyConversation flag cleared only if that text is
                                            // still visible, which happens for the first message
                                            // in a conversation.
                                            if (adapter.conversationView.emptyConversationTextView.getVisibility() == View.VISIBLE) {
                                                adapter.conversationView.emptyConversationTextView.setVisibility(View.GONE);
                                                adapter.conversationView.emptyConversation = false;
                                            }
                                            adapter.conversationView.messageAdapter.add(msgData);
                                            // The summary is rebuilt from the receiver's image,
                                            // id, name, country and city. It also takes the id of
                                            // the last message in the head list, the self id,
                                            // empty text, the current time, the receiver's sex,
                                            // and type GIFT with the gift name.
                                            adapter.conversationView.conversationHead
                                                    .setLastMessage(new ImageMetaDataMessage(adapter.conversationView.receiverImageId,
                                                            adapter.conversationView.receiverUserId, adapter.conversationView.receiverName, Country
                                                            .getByIso(adapter.conversationView.getResources(), adapter.conversationView.receiverCountryIso),
                                                            adapter.conversationView.receiverCity, ((MessageMetaData) adapter.conversationView.conversationHead
                                                                    .getConversationMessages()
                                                                    .get(adapter.conversationView.conversationHead.getConversationMessages().size() - 1)).messageId,
                                                            adapter.conversationView.selfUserId, "", new Timestamp(System
                                                                    .currentTimeMillis()), false, adapter.conversationView.receiverSex,
                                                            MessageType.GIFT.name(), selectedGift.name()));
                                            // The last-messages data is marked stale both in this
                                            // view and in its parent fragment.
                                            adapter.conversationView.updateLastMessagesNeeded = true;
                                            adapter.conversationView.parentFragment.setLastMessagesUpdateNeeded(true);
                                            adapter.conversationView.messageInput.setText("");

                                            // The local gift credits drop by one only after a
                                            // completed send, e.g. 3 becomes 2. Then the
                                            // refresh-settings action is broadcast locally.
                                            int stickerCredits = adapter.conversationView.app.getCredits().getCreditGiftsAmount();
                                            adapter.conversationView.app.getCredits().setCreditGiftsAmount(stickerCredits - 1);

                                            LocalBroadcastManager.getInstance(adapter.conversationView.getContext()).sendBroadcast(
                                                    new Intent("com.priverix.facereview.ACTION_REFRESH_SETTINGS"));
                                        }
                                    });
                                    // Called on the callback's thread right after posting, without
                                    // waiting for the posted runnable to run.
                                    adapter.conversationView.downloadNewMessages();
                                }
                            };
                            // The closure's state holds this listener at index 0, then dao, the
                            // boxed receiver id and the gift name at 1 to 3, and the callback at
                            // 4. The advice gets dao and the callback directly.
                            DataAccessObject dao = adapter.conversationView.app.getDao();
                            int receiverUserId = adapter.conversationView.receiverUserId;
                            // The gift's enum name is the code passed to giftSend.
                            String s = selectedGift.name();
                            // the request is run through the LoginRequest around advice
                            LoginRequest.aspectOf().ajc$around$com_priverix_facereview_data_LoginRequest$1$cb0d53d6(dao, callback,
                                    new ConversationView$GiftChooserAdapter$1$1$AjcClosure1(
                                            new Object[] { this, dao, Conversions.intObject(receiverUserId), s, callback }));
                        }
                    })
                    .setNegativeButton(adapter.conversationView.getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
            sendGiftiftConfirmDialog.show();
        } else {

            // Shown when no gift credits remain. Its text names the lowercased gift and the
            // receiver.
            final Dialog buyStickerCreditDialog = new Dialog(adapter.conversationView.getContext());
            buyStickerCreditDialog.setContentView(R.layout.dialog_buy_credit);
            buyStickerCreditDialog.setTitle(adapter.conversationView.getResources().getString(R.string.send_a_sticker));
            ((TextView) buyStickerCreditDialog.findViewById(R.id.buyCreditText)).setText(adapter.conversationView.getResources()
                    .getString(R.string.buy_sticker_credit, selectedGift.name().toLowerCase(), adapter.conversationView.receiverName));
            buyStickerCreditDialog.findViewById(R.id.imageButtonCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyStickerCreditDialog.dismiss();
                }
            });

            Button buyCreditBtn = (Button) buyStickerCreditDialog.findViewById(R.id.imageButtonBuyCredit);
            buyCreditBtn.setText(R.string.buy_sticker_credit_button);
            // Buying closes the dialog and asks MainActivity to jump to tab 5, the personal page,
            // with the action that starts the sticker credit dialog.
            buyCreditBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast below requires the parent fragment's activity to be a MainActivity,
                    // or the click throws a ClassCastException.
                    buyStickerCreditDialog.dismiss();
                    Intent intent = new Intent("com.findflirt.show_page");
                    intent.putExtra("tab_id_parameter", 5);
                    intent.putExtra("page", "personal");
                    intent.putExtra("personal_fragment_action", "start_sticker_credit_dialog");
                    ((MainActivity) adapter.conversationView.parentFragment.getActivity()).jumpToPage(intent);
                }
            });
            buyStickerCreditDialog.show();
        }
    }


}
