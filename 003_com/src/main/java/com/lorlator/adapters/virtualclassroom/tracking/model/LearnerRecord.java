/*
 * Tracks one learner's progress: time spent (as whole seconds and as a CompletionMapper), the ids
 * seen (as an appended list string plus the latest one), the attempt status and the course status.
 * addMinutes counts time only for timestamps later than the last one recorded, and marks the
 * attempt completed when it does. setStatus will not replace a passed status. The static flags
 * array is shared with ResultRecord, whose constructor can set it. While flags is non-null, each
 * new LearnerRecord reports REPORT_TEXT through ViewContext.
 */
package com.lorlator.adapters.virtualclassroom.tracking.model;

import com.lorlator.adapters.virtualclassroom.tracking.TimestampUtil;
import com.lorlator.aicc.core.data.model.AiccData;
import com.lorlator.aicc.core.data.model.ListFunction;
import com.lorlator.aicc.core.model.AttemptStatus;
import com.lorlator.aicc.core.model.CompletionMapper;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.booking.core.model.BookingPosition;
import com.lorlator.view.ViewContext;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class LearnerRecord {
    private static final String REPORT_TEXT;
    /**
     * Shared by all instances and by ResultRecord; null means constructors do not report, and
     * ResultRecord sets it to a one-element array when ViewContext.current() is non-null.
     */
    private static int[] flags;
    private String statusMessage = null;
    private final String key;
    private boolean flagged = false;
    /**
     * Kept in step with totalTime only by addMinutes; the constructor takes both values separately
     * and does not check that they agree.
     */
    private int totalSeconds;
    private Timestamp lastTimestamp;
    private String detail;
    private String reference;
    private CompletionMapper totalTime;
    private String learnerId;
    private String lastId;
    private String idList;
    private AttemptStatus status;
    /**
     * Neither list is filled by the constructor, and their getters return these same list objects,
     * so callers add entries directly to them.
     */
    private final List<ListFunction> functions = new ArrayList();
    private final List<BookingPosition> bookingPositions = new ArrayList();
    private CourseStatus courseStatus = CourseStatus.NOT_STARTED;

    static {
        // Clears the shared flags when the class loads, so no constructor reports until another
        // class sets them.
        LearnerRecord.setFlags(null);
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // decodes the text in place; text of at most one char is decoded once before the length is checked
        boolean checkLength = length > 1;
        // Each pass XORs one character with 16 XOR a key chosen by index mod 7 and then checks the
        // length, so the keys repeat every seven characters; for example, index 9 uses the same
        // key as index 2.
        while (true) {
            if (!checkLength) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 33;
                        break;
                    case 1:
                        key = 155;
                        break;
                    case 2:
                        key = 28;
                        break;
                    case 3:
                        key = 3;
                        break;
                    case 4:
                        key = 79;
                        break;
                    case 5:
                        key = 174;
                        break;
                    default:
                        key = 216;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (16 ^ key));
                index++;
                checkLength = true;
                continue;
            }
            if (length <= index) {
                REPORT_TEXT = new String(chars).intern();
                break;
            }
            checkLength = false;
        }
    }

    public LearnerRecord(String learnerId, int totalSeconds, CompletionMapper totalTime, String lastId, String idList, AttemptStatus status, Timestamp lastTimestamp, String detail, String statusMessage, String key, CourseStatus courseStatus) {
        // The flags are read once, before any field is set, and the report at the end depends only
        // on that snapshot.
        int[] currentFlags = LearnerRecord.getFlags();
        this.learnerId = learnerId;
        this.totalSeconds = totalSeconds;
        this.totalTime = totalTime;
        this.lastId = lastId;
        this.idList = idList;
        this.status = status;
        this.detail = detail;
        this.lastTimestamp = lastTimestamp;
        this.key = key;
        this.statusMessage = statusMessage;
        this.courseStatus = courseStatus;
        if (currentFlags != null) {
            ViewContext.report(REPORT_TEXT);
        }
    }

    public static void setFlags(int[] newFlags) {
        flags = newFlags;
    }

    public static int[] getFlags() {
        return flags;
    }

    /**
     * The id must be non-null because toString is called on it. lastId always becomes the newest
     * id. For example, addId(5) then addId(7) leaves lastId as "7" and idList as
     * AiccData.append("5", "7").
     */
    public void addId(BigInteger id) {
        int[] currentFlags = LearnerRecord.getFlags();
        if (this.idList == null) {
            this.idList = id.toString();
            if (currentFlags != null) {
                this.idList = AiccData.append(this.idList, id.toString());
            }
        } else {
            this.idList = AiccData.append(this.idList, id.toString());
        }
        this.lastId = id.toString();
    }

    // a passed status is never replaced
    public void setStatus(AttemptStatus status) {
        if (this.status != AttemptStatus.PASSED) {
            this.status = status;
        }
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * Time counts only when no timestamp is recorded yet or the given one is strictly later, so an
     * equal or earlier timestamp is ignored. For example, with lastTimestamp at 10:00,
     * addMinutes(30, 10:30) adds 1800 seconds, and repeating the same call adds nothing. This
     * method assigns COMPLETED directly rather than through setStatus, so the passed-status guard
     * does not apply here.
     */
    public void addMinutes(int minutes, Timestamp timestamp) {
        if (this.lastTimestamp == null || this.lastTimestamp.before(timestamp)) {
            this.totalTime = this.totalTime.add(CompletionMapper.fromSeconds(minutes * 60));
            this.totalSeconds += minutes * 60;
            this.lastTimestamp = TimestampUtil.latest(this.lastTimestamp, timestamp);
            this.status = AttemptStatus.COMPLETED;
            // The message is cleared to an empty string, not to null.
            this.statusMessage = "";
        }
    }

    public int getTotalSeconds() {
        return this.totalSeconds;
    }

    public AttemptStatus getStatus() {
        return this.status;
    }

    public String getStatusMessage() {
        return this.statusMessage;
    }

    public String getLearnerId() {
        return this.learnerId;
    }

    public CompletionMapper getTotalTime() {
        return this.totalTime;
    }

    public String getDetail() {
        return this.detail;
    }

    public List<ListFunction> getFunctions() {
        return this.functions;
    }

    public String getReference() {
        return this.reference;
    }

    public String getIdList() {
        return this.idList;
    }

    public Timestamp getLastTimestamp() {
        return this.lastTimestamp;
    }

    public final String getKey() {
        return this.key;
    }

    public final CourseStatus getCourseStatus() {
        return this.courseStatus;
    }

    /**
     * This per-instance flag is separate from the static flags array; it starts false and only
     * setFlagged changes it.
     */
    public boolean isFlagged() {
        return this.flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public String getLastId() {
        return this.lastId;
    }

    public List<BookingPosition> getBookingPositions() {
        return this.bookingPositions;
    }
}
