/*
 * Sends a coupon to its receiver address as a notification, using the connection, request context,
 * session, name format, course code and term code fixed when the distributor is built.
 * CouponBatchDistributor calls distribute for each coupon it has marked distributed and counts the
 * true results. A blank message means nothing is sent; otherwise a NotificationContext is filled
 * from the coupon, sent to that one address, and the coupon code is logged.
 */
package com.lorlator.coupon;

import com.lorlator.appl.display2.NotificationContext;
import com.lorlator.appl.display2.NotificationSender;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.context.RequestContext;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LoggerFactory;

import java.io.File;
import java.sql.Connection;
import java.util.Collections;

public final class CouponDistributor {
    private final Connection connection;
    private final RequestContext context;
    private final ContextManager session;
    private final NameFormat nameFormat;
    private final String courseCode;
    private final String termCode;
    private final File reportFile;

    public CouponDistributor(final Connection connection,
        final RequestContext context, final ContextManager session,
        final NameFormat userNameFormat,
        final String courseCode,
        final String termCode,
        final File reportFile) {
        this.connection = connection;
        this.context = context;
        this.session = session;
        this.nameFormat = userNameFormat;
        this.courseCode = courseCode;
        this.termCode = termCode;
        this.reportFile = reportFile;

    }

    /**
     * Returns true once send has returned without throwing, with no result of the send inspected,
     * so true means the notification was handed to NotificationSender, not that it arrived.
     */
    public boolean distribute(final Coupon coupon, final String message) {
        // The coupon's receiver address is used both as the subject and as the only recipient
        // below.
        String senderAddress = coupon.getReceiverAddress();
        // The coupon's course code, not this distributor's courseCode field, is what goes into the
        // sender field.
        String replyAddress = coupon.getCourseCode();

        //
        // If a message is given, put it and the coupon data into a new
        // notification context and send it as a notification
        //
        if (!Validate.isBlank(message)) {
            NotificationContext notificationContext = new NotificationContext(message);
            notificationContext.setSubject(senderAddress);
            // The greeting takes the distributor's own course code, which can differ from the
            // coupon's.
            notificationContext.setGreeting(this.courseCode);
            notificationContext.setSender(replyAddress);
            notificationContext.setDepartment(coupon.getCode());
            notificationContext.setClosing(coupon.getContentCode());
            notificationContext.setActive(true);

            // send the notification to the coupon's address
            NotificationSender notification = new NotificationSender(notificationContext);
            // Connection, name format, term and course codes, context and session all come from
            // the constructor; the coupon's address is the single entry in the first address list.
            notification.send(this.connection,
                this.nameFormat, this.termCode, this.courseCode, this.context,
                this.session,
                Collections.singletonList(senderAddress),
                Collections.emptyList(),
                Collections.emptyList(),
                null);
            // The log line is a fixed prefix followed by the coupon code, written only after send
            // returns.
            LoggerFactory.getLogger().info(logPrefix + coupon.getCode());

            return true;
        }

        return false;
    }

    private static final String logPrefix = decode("".toCharArray());

    // Restores an encoded string by XOR-ing each character with a position-dependent key
    private static String decode(final char[] chars) {
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 241;
                    break;
                case 3:
                    key = 110;
                    break;
                case 4:
                    key = 249;
                    break;
                case 5:
                    key = 133;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (151 ^ key));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
