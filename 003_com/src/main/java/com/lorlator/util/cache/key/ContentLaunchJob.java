/*
 * Completion work for a content launch job, run on a database connection only once the job has
 * completed. It loads the user and refreshes their enrollments. When an item id is given, it
 * launches that item if the transcript lacks it. It then records the item id on the content
 * organization.
 */
package com.lorlator.util.cache.key;

import com.lorlator.adapters.courseware.struct.StructuredContentLauncher;
import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.transcript.TranscriptDao;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.util.Validate;

import java.sql.Connection;

public class ContentLaunchJob extends SqlJob {

  private final User user;
  private final String itemId;

  public ContentLaunchJob(ContentKey key, ContextManager j, UserSession s, int timeout, User u, String itemId, String name) {
    super(key, j, s, timeout, name);
    this.user = u;
    this.itemId = itemId;
  }

  @Override
  protected void runOnConnection(Connection connection) {
    boolean testing = ContentKey.isDebug();
    user.load(context, connection);
    context.getEnrollmentDao().refreshUser(connection, user.getId());
    if (!Validate.isBlank(itemId)) {
      TranscriptDao transcriptDao = new TranscriptDao(connection);
      // The cast requires the enrollment for the key's content id to be a CompositeEnrollment; any
      // other type throws ClassCastException.
      CompositeEnrollment composite = (CompositeEnrollment)context.getEnrollmentDao().getEnrollment(connection, getKey().getContentId());
      if (composite.getContentInfo().contentId != null) {
        // launch the item again
        if (!transcriptDao.hasItem(this.itemId)) {
          StructuredContentLauncher launcher = new StructuredContentLauncher(composite.getContentInfo().contentId, "", true, false, false);
          launcher.launch(connection, context.getUser().getId(), itemId);
          // With the debug flag set, a fresh launch returns here and skips the organization update
          // below.
          if (testing) {
            return;
          }
        }
        ContentOrganization org = ContentOrganization.load(connection, composite.getContentInfo().contentId);
        org.updateAiccItemIdForMekp(connection, itemId);
      }
    }
  }

}
