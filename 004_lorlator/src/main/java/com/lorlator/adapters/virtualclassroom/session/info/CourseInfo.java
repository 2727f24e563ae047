/*
 * Holds one course's descriptive fields (title, subject, description, location, topic, code, url)
 * plus its lesson, room configuration and participant. The constructor sets all of them, and plain
 * getters and setters expose them. A static int counter is shared with ParticipantInfo, whose
 * constructor may raise it, and it is set to 70 during class initialisation. The constructor reads
 * this counter and passes errorMessage to ViewContext.showError only when it is 0, and
 * sequenceFlag maps the same counter to 64 or 0.
 */
package com.lorlator.adapters.virtualclassroom.session.info;

import com.lorlator.view.ViewContext;

public final class CourseInfo {
    /**
     * Class-wide counter shared by every instance and by ParticipantInfo rather than stored per
     * object; reads and writes go through setSequence and getSequence.
     */
    private static int sequence;
    private static final String errorMessage;

    static {
        // The counter is seeded before the message text is built, so code reading getSequence
        // after class initialisation sees 70 unless a setter has run since.
        setSequence(70);
        char[] value = "".toCharArray();
        int length = value.length;
        int index = 0;

        // XOR-decode the message text; the first character is decoded before the length is checked
        do {
            int key;
            // The key index cycles with period seven, so position 0 and position 7 both use 12 and
            // position 8 uses 211; each character is then XORed with 69 combined with the selected
            // key.
            switch (index % 7) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 211;
                    break;
                case 2:
                    key = 168;
                    break;
                case 3:
                    key = 132;
                    break;
                case 4:
                    key = 79;
                    break;
                case 5:
                    key = 107;
                    break;
                default:
                    key = 218;
                    break;
            }

            value[index] = (char) (value[index] ^ (69 ^ key));
            index++;
        } while (index < length);

        // Interning makes the message share the canonical String instance for equal text.
        errorMessage = new String(value).intern();
    }

    private String title;
    private String subject;
    private String description;
    private String location;

    private LessonInfo lesson;
    private RoomConfig roomConfig;
    private ParticipantInfo participantInfo;
    private String topic;
    private String code;
    private String url;

    public CourseInfo(
            String title,
            String subject,
            String description,
            String location,
            String topic,
            String code,
            LessonInfo lesson,
            String url,
            ParticipantInfo participantInfo,
            RoomConfig roomConfig) {

        // The counter is sampled once, before any field is assigned, so the check below tests the
        // value seen on entry even if it changes while the fields are set.
        int shared = getSequence();
        this.title = title;
        int value = shared;
        this.subject = subject;
        this.description = description;
        this.location = location;
        this.topic = topic;
        this.code = code;
        this.lesson = lesson;

        this.url = url;
        this.participantInfo = participantInfo;
        this.roomConfig = roomConfig;
        // The branch fires only when the sampled counter is exactly 0, for example after
        // setSequence(0); every field has already been assigned either way, so the object is
        // complete whether or not the message is shown.
        if (value == 0) {
            ViewContext.showError(errorMessage);
        }
    }

    public final ParticipantInfo getParticipantInfo() {
        return participantInfo;
    }
    public final String getTitle() {
        return title;
    }
    public final String getSubject() {
        return subject;
    }
    public final String getDescription() {
        return description;
    }
    public final String getLocation() {
        return location;
    }
    public final LessonInfo getLesson() {
        return lesson;
    }
    public final RoomConfig getRoomConfig() {
        return roomConfig;
    }
    public final String getTopic() {
        return topic;
    }
    public final String getCode() {
        return code;
    }
    public final String getUrl() {
        return url;
    }

    public final void setParticipantInfo(ParticipantInfo val) {
        participantInfo = val;
    }
    public final void setTitle(String val) {
        title = val;
    }
    public final void setSubject(String val) {
        subject = val;
    }
    public final void setDescription(String val) {
        description = val;
    }
    public final void setLocation(String val) {
        location = val;
    }
    public final void setLesson(LessonInfo val) {
        lesson = val;
    }
    public final void setRoomConfig(RoomConfig val) {
        roomConfig = val;
    }
    public final void setTopic(String val) {
        topic = val;
    }
    public final void setCode(String val) {
        code = val;
    }
    public final void setUrl(String val) {
        url = val;
    }

    public static void setSequence(int value) {
        sequence = value;
    }
    public static int getSequence() {
        return sequence;
    }
    /**
     * Returns 64 when the counter is 0 and 0 otherwise: with the seeded value 70 it returns 0, and
     * after setSequence(0) it returns 64.
     */
    public static int sequenceFlag() {
        int flag;
        if (getSequence() == 0) {
            flag = 64;
        } else {
            flag = 0;
        }

        return flag;
    }
}
