/*
 * Transcript processor variant that, when the context reports the entry's override time as
 * available, matches the award and the certification enrollment at that override time and passes
 * both times to the shared record logic; otherwise it falls back to the base processing.
 */
package com.lorlator.appl.transcriptdelivery;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.sql.Timestamp;

public class AlternateTranscriptProcessor extends TranscriptProcessor {

    public AlternateTranscriptProcessor(ContextManager context, Connection connection, String sessionKey,
            SignatureContext signatureContext) {
        super(context, connection, sessionKey, signatureContext);
    }

    @Override
    public void process(TranscriptEntry3 transcriptEntry3, Timestamp postTime, PublishOptions publishOptions) {
        Timestamp finalTime = transcriptEntry3.getOverrideTime();

        if (context.isTimeAvailable(finalTime)) {
            AssignmentDetails record = getAwardDao().find(transcriptEntry3.getUserId(),
                    transcriptEntry3.getCourseId(), transcriptEntry3.getSessionId());
            // The enrollment is looked up at the override time when one is set, else at the post
            // time; the flag after the time is true only when there is no override time.
            Pair<Certification, Timestamp> tuple = getCertificationDao().findEnrollment(context,
                    transcriptEntry3.getCertificationId(), transcriptEntry3.getSessionId(),
                    (finalTime != null) ? finalTime : postTime, finalTime == null, true);
            // Now, we process this:
            processRecord(transcriptEntry3, postTime, record, tuple.first, finalTime, publishOptions);
        } else {
            // The base path uses the post time that the enrollment lookup returns and a null final
            // time.
            super.process(transcriptEntry3, postTime, publishOptions);
        }
    }
}
