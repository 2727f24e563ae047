package com.lorlator.service.notification;

/**
 * The notification service of the MEKP context (getNotificationService, deprecated); its one
 * user names it as a return type only.
 */
public interface UserContext {
}
