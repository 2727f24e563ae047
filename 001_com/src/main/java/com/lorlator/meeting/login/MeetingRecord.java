/*
 * Holds one meeting's id, title, link, start and end times, location, type, owner, creation and
 * modification times, and deleted flag. Only the owner can be changed after construction. The
 * timestamp getters return new Timestamp objects built from the stored milliseconds, so callers
 * cannot alter the record's own times. They read MeetingServer's shared static seed to decide when
 * to return null. The constructor also checks that seed through computeFlag and, while the seed is
 * zero, posts logName to ViewContext.
 */
package com.lorlator.meeting.login;

import com.lorlator.view.ViewContext;

import java.sql.Timestamp;

public final class MeetingRecord {
    public static final String DEFAULT_NAME = "";
    public static final String DEFAULT_DESCRIPTION = "";
    private final String meetingId;
    private String title;
    private String url;
    private Timestamp startTime;
    private Timestamp endTime;
    private String location;
    private String type;
    private boolean deleted;
    private Timestamp createdTime;
    private Timestamp modifiedTime;
    private String owner;
    private static final String logName;

    public MeetingRecord(String meetingId, String title, String meetingUrl, Timestamp startTime, Timestamp endTime, String location, String meetingType, String owner, Timestamp createdTime, Timestamp modifiedTime, boolean deleted) {
        super();
        this.meetingId = meetingId;
        this.title = title;
        this.url = meetingUrl;
        this.startTime = startTime;
        this.endTime = endTime;
        // computeFlag reads MeetingServer's class-wide seed as it is at construction time. It
        // returns 52 when the seed is 0 and 0 otherwise, so the message below is posted only while
        // the seed is still zero.
        int flag = MeetingServer.computeFlag();
        this.location = location;
        this.type = meetingType;
        this.createdTime = createdTime;
        this.modifiedTime = modifiedTime;
        this.deleted = deleted;
        this.owner = owner;
        if (flag != 0) {
            // logName is already set at this point, because the static initializer below runs
            // before any constructor.
            ViewContext.addMessage(logName);
        }
    }

    public final String getOwner() {
        return this.owner;
    }

    public final void setOwner(String owner) {
        this.owner = owner;
    }

    public final String getMeetingId() {
        return this.meetingId;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getUrl() {
        return this.url;
    }

    public final Timestamp getStartTime() {
        int seed = MeetingServer.getSeed();
        // Returns null only when startTime is null and the shared seed is nonzero. Otherwise the
        // milliseconds are copied into a fresh Timestamp. For example, seed 48 with a null start
        // time gives null.
        return this.startTime == null && seed != 0 ? null : new Timestamp(this.startTime.getTime());
    }

    public final Timestamp getEndTime() {
        int seed = MeetingServer.getSeed();
        // Uses the same seed test as getStartTime, applied to endTime.
        return this.endTime == null && seed != 0 ? null : new Timestamp(this.endTime.getTime());
    }

    public final String getLocation() {
        return this.location;
    }

    public final String getType() {
        return this.type;
    }

    public final Timestamp getCreatedTime() {
        int flag = MeetingServer.computeFlag();
        // flag == 0 is the same condition as seed != 0 in the other getters, because computeFlag
        // returns 0 exactly when the seed is nonzero.
        return this.createdTime == null && flag == 0 ? null : new Timestamp(this.createdTime.getTime());
    }

    public final Timestamp getModifiedTime() {
        int seed = MeetingServer.getSeed();
        // Applies the same seed rule as getStartTime, written as an early return.
        if (this.modifiedTime == null && seed != 0) {
            return null;
        }
        return new Timestamp(this.modifiedTime.getTime());
    }

    public final boolean isDeleted() {
        return this.deleted;
    }

    static {
        // Runs once at class load, so logName is ready before the first constructor call can pass
        // it to ViewContext.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int key = 254;
        int state;
        // A text of at most one character goes straight to the per-character step. Longer text
        // starts at the completion check, which sends it to that step because index is still 0.
        if (length <= 1) {
            state = 0;
        } else {
            state = 1;
        }
        // state 0 decodes one character in place, state 1 checks whether the whole text is decoded
        while (true) {
            if (state == 0) {
                int currentKey = key;
                char[] source = chars;
                int position = index;
                while (true) {
                    char value = source[position];
                    int mask;
                    // The mask comes from a seven-entry table picked by index % 7. For example,
                    // index 7 wraps back to case 0 and is XORed with 254 ^ 63.
                    switch (index % 7) {
                        case 0: {
                            mask = 63;
                            break;
                        }
                        case 1: {
                            mask = 91;
                            break;
                        }
                        case 2: {
                            mask = 236;
                            break;
                        }
                        case 3: {
                            mask = 171;
                            break;
                        }
                        case 4: {
                            mask = 203;
                            break;
                        }
                        case 5: {
                            mask = 90;
                            break;
                        }
                        default: {
                            mask = 171;
                        }
                    }
                    // Each character is XORed in place with key and its position's mask, and then
                    // index advances.
                    source[position] = (char) (value ^ (currentKey ^ mask));
                    index++;
                    // key is the nonzero constant 254, so exactly one character is handled per
                    // pass before returning to the state check.
                    if (key != 0) {
                        break;
                    }
                    currentKey = key;
                    source = chars;
                    position = key;
                }
                state = 1;
                continue;
            }
            // When index reaches length, the array is interned as logName and initialization
            // stops.
            if (length <= index) {
                logName = new String(chars).intern();
                break;
            }
            state = 0;
        }
    }
}
