// Stand-in for the push host's message class (no registry here serves it): the sender, the data
// map and, only when one was sent, the notification part.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final String sender;
    private final Map<String, String> data;
    private final Notification notification;

    RemoteMessage(String sender, Map<String, String> data, Notification notification) {
        this.sender = sender;
        this.data = data;
        this.notification = notification;
    }

    /** The sender. */
    public String getFrom() {
        return sender;
    }

    /** The data payload. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null when none was sent. */
    public Notification getNotification() {
        return notification;
    }

    /**
     * Only the body is kept here; the real class also has a title.
     */
    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        /** The notification's body. */
        public String getBody() {
            return body;
        }
    }
}
