/*
 * A timer task that, when it fires, requeues a course revision migration with the attempt count
 * raised by one, reusing the key, signer, text and pending revision it was built with.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;
import com.lorlator.core.notification.CourseRevisionMigrationTask;

import java.util.TimerTask;

class RetryTask extends TimerTask
{
   final ContextManager context;
   final String key;
   final SignatureContext signer;
   final String text;
   final CourseRevision pending;
   final int attempt;

   RetryTask(CourseTranscriptSync sync, ContextManager context, String key, SignatureContext signer, String text, CourseRevision pending, int attempt)
   {
      super();
      this.outer = sync;
      this.context = context;
      this.key = key;
      this.signer = signer;
      this.text = text;
      this.pending = pending;
      this.attempt = attempt;
   }

   /**
    * Each run schedules a new migration task on the sync's executor instead of doing the work
    * here, so a task built for attempt n queues attempt n+1.
    */
   @Override
   public void run()
   {
      // schedules the migration again with the next attempt number
      context.getScheduler().schedule(CourseTranscriptSync.getExecutor(outer), new CourseRevisionMigrationTask(context, key, signer, text, pending, attempt + 1));
   }
   final CourseTranscriptSync outer;
}
