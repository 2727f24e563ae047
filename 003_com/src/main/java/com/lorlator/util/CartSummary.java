package com.lorlator.util;

import com.lorlator.appl.charge.ChargeType;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list of items together with their payment type.
 */
public class CartSummary {
    private final ChargeType paymentType;
    /**
     * These items are filtered to remove primary items.
     */
    private final List<com.lorlator.appl.course.CourseItem2> filteredItems;
    private final com.lorlator.appl.course.CourseItem2 primaryItem;
    /**
     * Here, all items are kept.
     */
    private final List<com.lorlator.appl.course.CourseItem2> items;

    public CartSummary(ChargeType paymentType, List<com.lorlator.appl.course.CourseItem2> items) {
        super();
        // When the flag is set, only the first item is kept and a primary item is not dropped.
        String flag = Validate.getFlag();
        this.paymentType = paymentType;
        this.items = items;
        List<com.lorlator.appl.course.CourseItem2> myItems = new ArrayList<>();
        com.lorlator.appl.course.CourseItem2 myItem = null;

        // A null list yields an empty filtered list and no primary item, but getItems still
        // returns null.
        if (items != null) {
            for (com.lorlator.appl.course.CourseItem2 filteredItem : items) {
                // grab the primary item, if this is it.
                if (com.lorlator.appl.catalog.Catalog.PRIMARY_ITEM_TYPE.equals(filteredItem.catalogEntry.type)) {
                    myItem = filteredItem;
                    if (flag == null) {
                        // With no flag the primary item is left out of the filtered list.
                        continue;
                    }
                }
                myItems.add(filteredItem);
                // a set flag keeps the current item and stops after it
                if (flag != null) {
                    // The flag stops the scan after one item, so the filtered list holds at most
                    // that item.
                    break;
                }
            }
        }

        filteredItems = myItems;
        primaryItem = myItem;
    }

    public List<com.lorlator.appl.course.CourseItem2> getItems() {
        return items;
    }

    public boolean hasItems() {
        return filteredItems != null && filteredItems.size() > 0;
    }

    public boolean hasOnlinePaymentItems() {
        return ChargeType.ONLINE_PAYMENT == paymentType && hasItems();
    }

    public boolean hasOfflinePaymentItems() {
        // Any payment type other than online, including null, counts as offline.
        return ChargeType.ONLINE_PAYMENT != paymentType && hasItems();
    }

    public boolean hasPrimaryItem() {
        return primaryItem != null;
    }

    public List<com.lorlator.appl.course.CourseItem2> getAllItems() {
        return items;
    }

    public ChargeType getPaymentType() {
        return paymentType;
    }

    public List<com.lorlator.appl.course.CourseItem2> getFilteredItems() {
        return filteredItems;
    }

    public com.lorlator.appl.course.CourseItem2 getPrimaryItem() {
        return primaryItem;
    }

    /** The catalog entry type of a cart item that is a tax. */
    public static final String TAX_ITEM_TYPE = "tax";

    /** Whether an item of the cart costs something. */
    public boolean isPriced() {
        if (items != null) {
            for (com.lorlator.appl.course.CourseItem2 item : items) {
                if (item.price != null && item.price.amount > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the cart holds a discount: an item with a negative amount. */
    public boolean isDiscounted() {
        if (items != null) {
            for (com.lorlator.appl.course.CourseItem2 item : items) {
                if (item.price != null && item.price.amount < 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the cart holds a tax item. */
    public boolean isTaxed() {
        if (items != null) {
            for (com.lorlator.appl.course.CourseItem2 item : items) {
                if (TAX_ITEM_TYPE.equals(item.catalogEntry.type)) {
                    return true;
                }
            }
        }
        return false;
    }
}
