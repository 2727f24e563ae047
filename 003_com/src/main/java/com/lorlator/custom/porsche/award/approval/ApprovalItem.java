/*
 * Holds one approval entry in final fields: a user, a BundleDetails key, an ApprovalStatus, an
 * enabled flag and a label. A group of items is handed to toView together with a map from
 * BundleDetails to Competency, and keyFunction yields each item's key.
 */
package com.lorlator.custom.porsche.award.approval;

import com.google.common.base.Function;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.dao.binding.Competency;
import com.lorlator.reminder.mail.BundleDetails;
import com.lorlator.view.View;

import java.util.Map;

public class ApprovalItem {

    private final UserAccount user;
    private final BundleDetails key;
    public final ApprovalStatus status;
    public final boolean enabled;
    private final String label;

    /**
     * Stateless shared instance that reads each item's key through getKey.
     */
    public static final Function<ApprovalItem, BundleDetails> keyFunction = new KeyExtractor();

    public ApprovalItem(
            final UserAccount user,
            final BundleDetails key,
            final ApprovalStatus status,
            final boolean enabled,
            final String label
    ) {
        this.user = user;
        this.key = key;
        this.status = status;
        this.enabled = enabled;
        this.label = label;
    }

    /**
     * Wraps both inputs in an ApprovalItemView; the map's keys share the BundleDetails type that
     * keyFunction returns.
     */
    public final static View toView(
            final Iterable<ApprovalItem> leftItems,
            final Map<BundleDetails, Competency> rightItemMap
    ) {
        return new ApprovalItemView(leftItems, rightItemMap);
    }

    /**
     * Package-private accessors expose key, user and label within this package, while status and
     * enabled are public fields.
     */
    static BundleDetails getKey(final ApprovalItem key) {
        return key.key;
    }

    static UserAccount getUser(final ApprovalItem key) {
        return key.user;
    }

    static String getLabel(final ApprovalItem key) {
        return key.label;
    }
}
