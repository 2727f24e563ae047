/*
 * Guava Function that builds a new EnrollmentRecord from one IndexNode by copying fields from its
 * transcript entry and the node's details. Names, statuses, user, session and dates are copied as
 * they are, numeric values become text through String.valueOf, the pass flag becomes text through
 * BooleanText, and the course key is wrapped in a CourseReference. The trace label is a constant
 * restored when the class loads by an XOR decode like the one in TranscriptField, but with its own
 * masks and base.
 */
package com.lorlator.core.index.field2;

import com.google.common.base.Function;
import com.lorlator.appl.course.CourseReference;
import com.lorlator.appl.manager.EnrollmentRecord;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.util.BooleanText;
import com.lorlator.view.ViewContext;

final class TranscriptRecordConverter implements Function<IndexNode, EnrollmentRecord> {
    @Override
    public EnrollmentRecord apply(final IndexNode node) {
        // A new record is made on each call; the node and entry are only read.
        final EnrollmentRecord record = new EnrollmentRecord();
        final ViewContext[] guard = FieldWriter.getPageContexts();
        final TranscriptEntry3 entry = node.getTranscript();
        record.setFirstName(entry.getFirstName());
        record.setLastName(entry.getLastName());
        record.setCourseStatus(entry.getCourseStatus());
        record.setCompletionStatus(entry.getCompletionStatus());
        record.setUser(entry.getUser());
        // Interning lets all records share one instance of each pass text.
        record.setPassedText(BooleanText.toText(entry.isPassed()).intern());
        record.setSession(entry.getSession());
        // String.valueOf turns the number straight into text; for example, an int score of 85
        // becomes "85".
        record.setScoreText(String.valueOf(entry.getScore()));
        record.setMaxScoreText(String.valueOf(entry.getMaxScore()));
        record.setCourseId(entry.getCourseId());
        record.setDurationText(String.valueOf(entry.getDuration()));
        record.setCourseTitle(entry.getCourseTitle());
        record.setStartDate(entry.getStartDate());
        record.setEndDate(entry.getEndDate());
        // Only the course key is filled in; the other three reference parts are null.
        record.setCourseReference(new CourseReference(entry.getCourseKey(), null, null, null));
        record.setCompletionDate(entry.getCompletionDate());
        record.setExpiryDate(entry.getExpiryDate());
        // Details come from the node itself, not from the transcript entry.
        record.setDetails(node.getDetails());
        if (guard != null) {
            ViewContext.trace(label);
        }
        return record;
    }
    
    private static final String label = decode("");
    
    // Restores an encoded string constant; the first character is always processed.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            final int mask;
            // The mask cycles with a period of seven positions, as in TranscriptField.decode.
            switch (i % 7) {
                case 0:
                    mask = 136;
                    break;
                case 1:
                    mask = 204;
                    break;
                case 2:
                    mask = 106;
                    break;
                case 3:
                    mask = 31;
                    break;
                case 4:
                    mask = 178;
                    break;
                case 5:
                    mask = 253;
                    break;
                default:
                    mask = 90;
                    break;
            }
            // The XOR base here is 211 rather than 38, so this decode step differs from
            // TranscriptField's even where the masks line up.
            chars[i] = (char) (chars[i] ^ (211 ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
