/*
 * Holds one meeting recording's metadata: meeting id, descriptive text, host, URL, four timestamps
 * and a published flag. Title is the only field with a setter. The timestamp getters return new
 * Timestamp objects, so changing a returned value leaves the stored one untouched. The constructor
 * and the timestamp getters consult the static state in ConnectionSettings. The start and created
 * getters return null for a null field when the state is non-zero. The end and modified getters
 * return null for a null field when initialState gives 0.
 */
package com.lorlator.meeting.session;

import com.lorlator.view.ViewContext;

import java.sql.Timestamp;

public final class Recording {

    public static final String DEFAULT_NAME = "";

    public static final String DEFAULT_TITLE = "";

    /**
     * Final; unlike title, it cannot change after construction.
     */
    private final String meetingId;

    private String title;

    private String summary;

    private String subject;

    private Timestamp startTime;

    private Timestamp endTime;

    private String hostName;

    private String url;

    private Timestamp createdTime;

    private Timestamp modifiedTime;

    private boolean published;

    public Recording(String meetingId, String subject, String summary, Timestamp startTime, Timestamp endTime, String hostName, String url, String title, Timestamp createdTime, Timestamp modifiedTime, boolean published) {
        this.meetingId = meetingId;
        this.subject = subject;
        this.summary = summary;
        this.startTime = startTime;
        this.endTime = endTime;
        this.hostName = hostName;
        // initialState is non-zero (55) only while the shared state is 0, and only then is
        // sourceTag reported once the fields are set.
        int i = ConnectionSettings.initialState();
        this.url = url;
        this.createdTime = createdTime;
        this.modifiedTime = modifiedTime;
        this.published = published;
        this.title = title;
        if (i != 0) {
            // Reports to the view layer as a side effect of construction, so creating a Recording
            // can reach ViewContext.
            ViewContext.report(sourceTag);
        }
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getMeetingId() {
        return this.meetingId;
    }

    public final String getSubject() {
        return this.subject;
    }

    public final String getSummary() {
        return this.summary;
    }

    public final Timestamp getStartTime() {
        int i = ConnectionSettings.getState();
        // With the state at its class-load value 109, a null start time returns null and a set one
        // returns a fresh Timestamp with the same millisecond value.
        return (this.startTime == null && i != 0) ? null : new Timestamp(this.startTime
                .getTime());
    }

    public final Timestamp getEndTime() {
        int i = ConnectionSettings.initialState();
        // initialState gives 0 for any non-zero state, e.g. 109, so then a null end time returns
        // null and a set one returns a copy.
        return (this.endTime == null && i == 0) ? null : new Timestamp(this.endTime
                .getTime());
    }

    public final String getHostName() {
        return this.hostName;
    }

    public final String getUrl() {
        return this.url;
    }

    public final Timestamp getCreatedTime() {
        int i = ConnectionSettings.getState();
        // Same rule as getStartTime: the null result depends on the raw state being non-zero.
        return (this.createdTime == null && i != 0) ? null : new Timestamp(this.createdTime
                .getTime());
    }

    public final Timestamp getModifiedTime() {
        int i = ConnectionSettings.initialState();
        // Same rule as getEndTime: the null result depends on initialState returning 0.
        return (this.modifiedTime == null && i == 0) ? null : new Timestamp(this.modifiedTime
                .getTime());
    }

    public final boolean isPublished() {
        return this.published;
    }

    private static final String sourceTag;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        // Decodes the tag; the first character is decoded before the length is checked
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 193;
                    break;
                case 1:
                    key = 241;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 149;
                    break;
                case 4:
                    key = 140;
                    break;
                case 5:
                    key = 154;
                    break;
                default:
                    key = 196;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (23 ^ key));
            i++;
        } while (i < length);
        sourceTag = new String(chars).intern();
    }
}
