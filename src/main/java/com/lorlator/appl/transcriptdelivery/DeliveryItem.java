package com.lorlator.appl.transcriptdelivery;

/**
 * An item of the transcript delivery menu, kept in the cache as a list (MenuItemListTypeToken).
 */
public class DeliveryItem {
}
