package com.lorlator.appl.enrollment3;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * The notifications waiting to be sent, in order; one put first goes ahead of those waiting.
 */
public class NotificationQueue {
    /**
     * Unbounded and thread-safe, so addFirst and addLast never block for capacity. A null
     * notification throws.
     */
    private final LinkedBlockingDeque<Notification> waiting = new LinkedBlockingDeque<Notification>();

    public void enqueue(Notification notification, boolean first) {
        if (first) {
            waiting.addFirst(notification);
        } else {
            waiting.addLast(notification);
        }
    }
}
