package com.priverix.facereview.data;

/**
 * Valid sub-types for system messages.
 *
 */
public enum SystemMessageSubType {

    /**
     * Allowed sub-types of system messages.
     */
    TEXT, IMAGE_ACCEPTED, IMAGE_REJECTED, FREE_MSG_PERIOD_STARTED, FREE_MSG_PERIOD_IS_ABOUT_TO_END, IMAGE_DELETED

}
