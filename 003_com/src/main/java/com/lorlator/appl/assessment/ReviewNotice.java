/*
 * Collects the parts of one outgoing notice: subject, body, a map of named fields, a mail
 * priority, a sent time and an urgent flag. Priority is MEDIUM unless changed. Fields accumulate
 * through putField and putAllFields, and the two join methods render the field names or values in
 * sorted order through CollectionUtil with the shared string comparator.
 */
package com.lorlator.appl.assessment;

import com.lorlator.reminder.mail.MailPriority;
import com.lorlator.util.CollectionUtil;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReviewNotice {

    private String subject;
    private String body;
    /**
     * A HashMap has no fixed iteration order, so the join methods sort before joining to get a
     * stable result. A later put with the same name overwrites the earlier value.
     */
    private Map<String, String> fields;
    private MailPriority priority;
    private Timestamp sentAt;
    private boolean urgent;
    private static final Comparator<String> STRING_ORDER = new StringOrderComparator();

    public ReviewNotice() {
        this.fields = new HashMap<String, String>();
        this.priority = MailPriority.MEDIUM;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return this.body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String joinFieldNames() {
        return CollectionUtil.join(sortedCopy(this.fields.keySet()));
    }

    /**
     * Values are sorted on their own, not in key order, so the nth value here need not belong to
     * the nth name from joinFieldNames. For example, {b=1, a=2} gives names a,b but values 1,2.
     */
    public String joinFieldValues() {
        return CollectionUtil.join(sortedCopy(this.fields.values()));
    }

    /**
     * Returns the live map, so changes the caller makes show up in later joins.
     */
    public Map<String, String> getFields() {
        return this.fields;
    }

    public void putField(String name, String value) {
        this.fields.put(name, value);
    }

    public void putAllFields(Map<String, String> newFields) {
        this.fields.putAll(newFields);
    }

    public MailPriority getPriority() {
        return this.priority;
    }

    public void setPriority(MailPriority priority) {
        this.priority = priority;
    }

    public Timestamp getSentAt() {
        return this.sentAt;
    }

    public void setSentAt(Timestamp ts) {
        this.sentAt = ts;
    }

    public boolean isUrgent() {
        return this.urgent;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    private static List<String> sortedCopy(Collection<String> values) {
        return CollectionUtil.sort(values, STRING_ORDER);
    }
}
