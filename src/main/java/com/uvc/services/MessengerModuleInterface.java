package com.uvc.services;

import com.uvc.data.UserInfoData;

/**
 * Instant-messenger module and user directory.
 */
public interface MessengerModuleInterface {

    public enum MessageType { SAVEMESSAGE }

    public enum MessageStatus { DEFAULT }

    /** UVCLIST: every user of the directory. */
    public enum UserInfoType { UVCLIST }

    /** The users of that list; never null. */
    UserInfoData[] getUserInfoData(UserInfoType type);

    /** Sends (stores) a message to toUserCode. */
    void sendMessageCmd(int toUserCode, int messageKind, MessageType type, MessageStatus status, String subject,
            String body, Object attachments, int flags, boolean store);
}
