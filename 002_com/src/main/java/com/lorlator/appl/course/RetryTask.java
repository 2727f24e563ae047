/*
 * Timer task that re-submits an enrollment revision migration. When the timer fires, run queues a
 * new EnrollmentCourseRevisionMigration on the session's task queue, using the owner's connection
 * and passing key, signer, signature and callback on unchanged.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;
import com.lorlator.core.notification.EnrollmentCourseRevisionMigration;

import java.util.TimerTask;

class RetryTask extends TimerTask {
    final ContextManager    session;
    final String                                                         key;
    final SignatureContext                                     signer;
    final String                                                         signature;
    final CourseOffering                              callback;
    final int                                                                   attempt;
    final CourseTranscriptProcessor owner;

    RetryTask(final CourseTranscriptProcessor owner, final ContextManager session, final String key, final SignatureContext signer, final String signature,
            final CourseOffering callback, final int attempt) {
        super();
        this.owner = owner;
        this.session = session;
        this.key = key;
        this.signer = signer;
        this.signature = signature;
        this.callback = callback;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        // The attempt count grows by one per hop, so a task built with attempt 2 submits a
        // migration with attempt 3; the task only queues work and does not schedule itself again.
        this.session.getTaskQueue().submit(CourseTranscriptProcessor.getConnection(this.owner), new EnrollmentCourseRevisionMigration(this.session, this.key,
                this.signer, this.signature, this.callback, this.attempt + 1));
    }
}
