package com.galvedor.neptune.model;

import java.util.Date;

/**
 * A pushed message as it is received and stored; Text holds HTML.
 */
public class NotificationMessageModel {

    public String messageId;
    public String Subject;
    public String Text;
    public Date received;
    public boolean isRead;

    /**
     * Takes the read state of the other model when it is the same message (same messageId).
     *
     * @return true when the other model is the same message.
     */
    public boolean update(NotificationMessageModel other) {
        if (!messageId.equals(other.messageId)) {
            return false;
        }

        isRead = other.isRead;
        return true;
    }

    public NotificationMessageModel copy() {
        NotificationMessageModel copy = new NotificationMessageModel();
        copy.messageId = messageId;
        copy.Subject = Subject;
        copy.Text = Text;
        copy.received = received;
        copy.isRead = isRead;
        return copy;
    }

    @Override
    public String toString() {
        return "NotificationMessageModel{messageId=" + messageId + ", Subject=" + Subject
                + ", received=" + received + ", isRead=" + isRead + "}";
    }
}
