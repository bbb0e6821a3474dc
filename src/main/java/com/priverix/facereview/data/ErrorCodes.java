/*
 * Maps numeric error ids to string resource names and turns them into display text.
 * getErrorCodeKeyById scans the constants in declaration order for a matching id. getDisplayValue
 * then resolves the constant's key name as a string resource of the app package. Several ids share
 * a key name, such as 101, 204 and 402, so different codes can show the same message.
 */
package com.priverix.facereview.data;

import android.content.Context;

public enum ErrorCodes
{
	e99(99, "inputError"),
	
	e101(101, "errorDownloadingPhotosPleaseTryAgainLater"),
	
	e201(201, "invalidQuery"),
	e202(202, "theSearchStringIsTooShort"),
  e203(203, "errorDownloadingYourLikesPleaseTryAgainLater"),
	e204(204, "errorDownloadingPhotosPleaseTryAgainLater"),
	e301(301, "invalidTargetUserId"),
	e302(302, "alreadyYourFavorite"),
  e303(303, "errorOccurredWhenTryingToSaveThisFavorite"),
  e305(305, "mustBeAddedToFavoritesFirst"),
	e306(306, "errorSavingNote"),
	e307(307, "invalidTargetUserId"),
	e308(308, "targetUserIsNotAFavorite"),
	e309(309, "errorOccurredWhenProcessingRequestToRemoveThisFavorite"),
	e401(401, "errorDownloadingYourPhotosPleaseTryAgainLater"),
	e402(402, "errorDownloadingPhotosPleaseTryAgainLater"),
	e403(403, "errorDeletingImage"),
  e404(404, "yourLikeCannotBeSavedBecauseYourOrTheOtherUsersProfileIsHibernated"),
  e405(405, "youHaveAlreadyReportedThisPhoto"),
  e406(406, "invalidPhoto"),
  e407(407, "errorSavingSpamReport"),
  e408(408, "invalidData"),
  e409(409, "youCannotLikeYourOwnImage"),
  e410(410, "yourLikeCannotBeSavedBecauseYourOrTheOtherUsersProfileIsHibernated"),
  e411(411, "alreadyVotedForThisImage"),                
  e412(412, "invalidPhotoOrVote"),                
  e413(413, "errorSavingVote"),
  e414(414, "invalidRequest"),
  e415(415, "storageLimitReachedBuyMorePhotoSlotsInSettingsMenuOrDeleteSomeOfYourOnlinePhotos"),
  e416(416, "cannotDetectYourFaceOnThisPhoto"),
	e417(417, "cannotDetectYourFaceOnThisPhoto"),
	e418(418, "storageLimitExceededBuyMorePhotoSlotsInSettingsMenuOrDeleteSomeOfYourOnlinePhotos"),
	e419(419, "yourPhotoUploadHasFailedAndCantBeCompleted"),
	e501(501, "invalidTargetUserId"),
	e502(502, "emptyMessage"),
	e503(503, "emptyMessage"),
	e504(504, "youCannotSendMessagesToasAHibernatedUser"),
	e505(505, "youCannotSendMessagesToThisUser"),
	e506(506, "messageDeliveryError"),
	e507(507, "invalidMessageId"),
	e508(508, "theGivenMessageDoesntExist"),
	e509(509, "messageUpdateError"),
	e510(510, "invalidRecipientId"),
	e511(511, "messageDeletionError"),
	e512(512, "invalidTargetUserId"),
	e513(513, "youCannotChatWithYourself"),
	e514(514, "messageDeliveryError"),
	e515(515, "invalidStickerName"),
	e516(516, "youDontHaveStickerCreditsGoToSettingsPersonalMenuToBuyStickers"),
	e517(517, "sorryThisActionCannotBeCompletedAsThisUserHasBlockedYou"),
	e518(518, "youNeedToBuyMessageSubscriptionToWriteMessages"),
	e519(519, "currentlyYouAreInFreeMessagingSubscriptionPlanAndYouCanOnlySendTextMessages"),
	e602(602, "invalidUsernameOrPassword"),
	/**
	 * This entry carries id 603, distinct from e503, so lookup by either id finds its own entry.
	 */
	e603(603, "yourAccountWasBlockedBecauseYouViolatedTheTermsOfUse"),
	e604(604, "invalidUsernameOrPassword"),
	e605(605, "invalidUsernameOrPassword"),
	e606(606, "anUnknownErrorOccurredDuringLogin"),
	e607(607, "invalidRequestData"),
	e608(608, "theSpecifiedDataAlreadyExistsOnOurServersPleaseChangeItBeforeProceeding"),
	e609(609, "invalidRequest"),
	e610(610, "userNotFound"),
	e611(611, "theITunesPurchaseVerificationServiceIsCurrentlyUnavailable"),
	e612(612, "iTunesBelongsToAnotherApplication"),
  e613(613, "iTunesReceiptCannotBeVerified"),
	e614(614, "cannotValidateITunesReceipt"),
	e615(615, "theServerCannotRecognizeThePurchasedItem"),
	e616(616, "cannotSavePurchase"),
	e617(617, "failedToValidatePurchase"),
	e618(618, "errorRegisteringPurchase"),
	e619(619, "errorRegisteringPurchase"),
	e621(621, "cannotSaveYourPreferences"),
	e623(623, "cannotSaveYourData"),
	e624(624, "cannotSaveNotifications"),
	e625(625, "invalidTargetUserIdOrBlockValue"),
	e626(626, "userIsAlreadyBlocked"),
	e627(627, "thisUserIsNotBlocked"),
	e628(628, "cannotSaveBlockData"),
	e629(629, "yourEmailAddressWasntFoundMakeSureYouTypeTheSameEmailAddress"),
	e630(630, "anUnknownErrorOccurredDuringCodeGeneration"),
	e631(631, "anUnknownErrorOccurredWhileSendingEmail"),
	e632(632, "yourEmailAddressCannotBeFoundOrYouHaveEnteredAnInvalidActivationCode"),
	e633(633, "anUnknownErrorOccurredDuringPasswordReset"),
  e634(634, "thisEmailAddressIsAlreadyTaken"),
  e635(635, "usernameIsAlreadyTakenPleaseChooseAnotherUsername"),
  e636(636, "emailAddressIsAlreadyTakenPleaseChooseAnotherEmailAddress"),

	/**
	 * New codes go before this entry, which ends the list with a semicolon. Each needs a string
	 * resource of the same key name, or getDisplayValue throws for it.
	 */
	e10000(10000, "errorProcessingYourRequestPleaseTryAgainLater");

	/**
	 * Each constant has a distinct id, so the lookup never has to choose between entries.
	 */
	private final int id;
	/**
	 * Resolved by name at runtime, so renaming the string resource surfaces only as the exception
	 * in getDisplayValue.
	 */
	private final String keyName;

	private ErrorCodes(int id, String keyName)
	{
		this.id = id;
		this.keyName = keyName;
	}
	
	public String getDisplayValue(Context ctx)
	{
		// getIdentifier returns 0 when no string of that name exists in com.priverix.facereview,
		// which is why 0 means missing.
		int key = ctx.getResources().getIdentifier(keyName, "string", "com.priverix.facereview");
		if (key == 0)
		{
			// The message names the key, not the id, so a failure points at the missing string
			// resource.
			throw new IllegalArgumentException("Error code not found: " + keyName);
		}
		// getString resolves against the context's current configuration, so the same code shows
		// in the user's language.
		return ctx.getString(key);
	} 
	
	public static ErrorCodes getErrorCodeKeyById(int id)
	{
	  // Ids with no constant, such as 304, 601 or 620, return null, so callers must handle that
	  // before calling getDisplayValue.
	  ErrorCodes toReturn = null;
	  // This is a linear scan over values(), which builds a fresh array copy on every call.
	  for (ErrorCodes code : values())
		{
		  if (code.getId() == id)
		  {
		    toReturn = code;
        break;
		  }
		}
	  
	  return toReturn;
	}

	public int getId()
	{
		return id;
	}

	public String getKeyName()
	{
		return keyName;
	}
}
