// Stand-in for the push host's message class (no registry here serves it): the sender, the data
// map and, only when one was sent, the notification part.
package com.google.firebase.messaging;

import java.util.Map;

public class b {
    private final String sender;
    private final Map<String, String> data;
    private final a notification;

    b(String sender, Map<String, String> data, a notification) {
        this.sender = sender;
        this.data = data;
        this.notification = notification;
    }

    /** The sender. */
    public String a() {
        return sender;
    }

    /** The data payload. */
    public Map<String, String> b() {
        return data;
    }

    /** The notification part, or null when none was sent. */
    public a c() {
        return notification;
    }

    public static class a {
        private final String body;

        a(String body) {
            this.body = body;
        }

        /** The notification's body. */
        public String a() {
            return body;
        }
    }
}
