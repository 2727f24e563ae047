/*
 * Holds a session's settings: an array of CourseInfo entries, a capacity, an enabled flag, room
 * state, room options and a timestamp. The course array is copied on the way in and on the way
 * out, so callers never hold the stored array itself. The constructor also writes this class's
 * errorMessage into SessionRecord's shared static value whenever ViewContext.getCurrent() returns
 * null. That replaces the seed which SessionRecord's constructor checks for null.
 */
package com.lorlator.adapters.virtualclassroom.session.model;

import com.lorlator.adapters.virtualclassroom.session.info.CourseInfo;
import com.lorlator.view.ViewContext;

public final class SessionSettings {

    private static final String errorMessage;

    static {
        char[] value = "".toCharArray();
        int length = value.length;
        int index = 0;

        // XOR-decode the message text; the first character is decoded before the length is checked
        do {
            int key;
            // The seven-step key cycle uses this class's own keys; each character is XORed with
            // 244 combined with the selected key.
            switch (index % 7) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 81;
                    break;
                case 4:
                    key = 121;
                    break;
                case 5:
                    key = 129;
                    break;
                default:
                    key = 215;
                    break;
            }

            value[index] = (char) (value[index] ^ (244 ^ key));
            index++;
        } while (index < length);

        errorMessage = new String(value).intern();
    }

    private CourseInfo[] courses;
    private long capacity;
    private boolean enabled;
    private RoomState state;
    private RoomOptions options;
    private long timestamp;

    public SessionSettings(
            CourseInfo[] courses,
            long capacity,
            boolean enabled,
            RoomState state,
            RoomOptions options,
            long timestamp) {

        // Touching SessionRecord here runs its static initialiser first, so its seed is already in
        // place before the write below can overwrite it.
        String shared = SessionRecord.getSharedValue();
        // clone copies only the array, so the CourseInfo objects stay shared with the caller; a
        // null array throws NullPointerException here instead of being stored.
        this.courses = courses.clone();
        this.capacity = capacity;
        this.enabled = enabled;
        this.state = state;
        this.options = options;
        this.timestamp = timestamp;
        if (ViewContext.getCurrent() == null) {
            SessionRecord.setSharedValue(errorMessage);
        }
    }

    public final RoomOptions getOptions() {
        return options;
    }
    public final long getCapacity() {
        return capacity;
    }
    public final RoomState getState() {
        return state;
    }
    public final CourseInfo[] getCourses() {
        // Each call returns a fresh shallow copy, so replacing elements in the result leaves the
        // stored array unchanged, while changes made through the contained CourseInfo objects are
        // visible everywhere.
        return courses.clone();
    }
    public final long getTimestamp() {
        return timestamp;
    }
    public final boolean isEnabled() {
        return enabled;
    }

    public final void setOptions(RoomOptions val) {
        options = val;
    }
    public final void setState(RoomState val) {
        state = val;
    }
    public final void setEnabled(boolean val) {
        enabled = val;
    }
    public final void setCourses(CourseInfo[] val) {
        // Same shallow copy as the constructor; a null argument throws NullPointerException rather
        // than being stored.
        courses = val.clone();
    }
    public final void setCapacity(long val) {
        capacity = val;
    }
    public final void setTimestamp(long val) {
        timestamp = val;
    }
}
