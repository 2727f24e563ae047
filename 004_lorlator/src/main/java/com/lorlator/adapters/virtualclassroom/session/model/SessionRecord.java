/*
 * Records one classroom session: its id, active flag, room state, class context, duration, owning
 * CourseInfo, room options and last-modified time, all set in the constructor and exposed by
 * getters and setters. A static String is shared with SessionSettings: it starts as a non-null
 * string, and SessionSettings may replace it with its own message. This constructor passes
 * errorMessage to ViewContext.showError only if that shared value is null at construction time.
 */
package com.lorlator.adapters.virtualclassroom.session.model;

import com.lorlator.adapters.virtualclassroom.session.info.ClassContext;
import com.lorlator.adapters.virtualclassroom.session.info.CourseInfo;
import com.lorlator.view.ViewContext;

public final class SessionRecord {

    /**
     * Class-wide value written here by setSharedValue and from SessionSettings' constructor; it is
     * not tied to any single record.
     */
    private static String sharedValue;
    private static final String errorMessage;

    static {
        // Seeding a non-null value first means a record built right after class initialisation
        // does not take the error branch.
        setSharedValue("");

        char[] value = "".toCharArray();
        int length = value.length;
        int index = 0;

        // XOR-decode the message text; the first character is decoded before the length is checked
        do {
            int key;
            // The key index repeats every seven characters, so character 9 uses the same key as
            // character 2; each character is XORed with 196 combined with that key.
            switch (index % 7) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 172;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 39;
                    break;
                case 4:
                    key = 47;
                    break;
                case 5:
                    key = 178;
                    break;
                default:
                    key = 186;
                    break;
            }

            value[index] = (char) (value[index] ^ (196 ^ key));
            index++;
        } while (index < length);

        errorMessage = new String(value).intern();
    }

    private Long sessionId;
    private Boolean active;
    private RoomState state;
    private ClassContext context;

    private Long duration;
    private CourseInfo owner;
    private RoomOptions settings;
    private Long lastModified;

    public SessionRecord(
            Long sessionId,
            Boolean active,
            RoomState state,
            ClassContext context,
            Long duration,
            CourseInfo owner,
            RoomOptions settings,
            Long lastModified) {

        this.sessionId = sessionId;
        this.active = active;
        this.state = state;
        this.context = context;
        // Sampled midway through construction; the fields assigned before and after this read are
        // set regardless of its value.
        String shared = getSharedValue();

        this.duration = duration;
        this.owner = owner;
        this.settings = settings;
        this.lastModified = lastModified;
        // Only null triggers the message: the seed and SessionSettings' message are both non-null,
        // so reaching here takes an explicit setSharedValue(null).
        if (shared == null) {
            ViewContext.showError(errorMessage);
        }
    }

    public final Long getSessionId() {
        return sessionId;
    }
    public final Boolean getActive() {
        return active;
    }
    public final RoomState getState() {
        return state;
    }
    public final ClassContext getContext() {
        return context;
    }
    public final Long getDuration() {
        return duration;
    }
    public final CourseInfo getOwner() {
        return owner;
    }
    public final RoomOptions getSettings() {
        return settings;
    }
    public final Long getLastModified() {
        return lastModified;
    }

    public final void setSessionId(Long val) {
        sessionId = val;
    }
    public final void setActive(Boolean val) {
        active = val;
    }
    public final void setState(RoomState val) {
        state = val;
    }
    public final void setContext(ClassContext val) {
        context = val;
    }
    public final void setDuration(Long val) {
        duration = val;
    }
    public final void setOwner(CourseInfo val) {
        owner = val;
    }
    public final void setSettings(RoomOptions val) {
        settings = val;
    }
    public final void setLastModified(Long val) {
        lastModified = val;
    }

    public static void setSharedValue(String value) {
        sharedValue = value;
    }
    public static String getSharedValue() {
        return sharedValue;
    }
}
