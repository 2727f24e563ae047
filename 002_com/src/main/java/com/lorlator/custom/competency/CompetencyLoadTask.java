/*
 * A database task that turns one record held for a CompetencyImportJob into a Competency and saves
 * it on the connection it is given. The constructor only captures raw values, so parsing and any
 * failure happen when perform runs. perform builds the competency and adds the context
 * competency's children and then its parents. It applies the expiration filter and the five value
 * pairs, then saves under the session's user, domain and locale. The parent job supplies the
 * source passed to the Competency constructor and a static guard array that perform may replace.
 */
package com.lorlator.custom.competency;

import com.lorlator.db.CheckedTask;
import com.lorlator.core.ContextManager;
import com.lorlator.service.SessionContext;
import com.lorlator.s.compare.Competency;
import com.lorlator.s.compare.ExpirationFilter;
import com.lorlator.util.ValuePair;
import com.lorlator.view.ViewContext;
import com.lorlator.view.profile.display.DisplaySettings;

import java.sql.Connection;

class CompetencyLoadTask implements CheckedTask<Object> {
   /**
    * Kept as text; perform trims it and then calls Integer.parseInt, so " 42 " becomes 42, while a
    * blank, non-numeric or out-of-int-range id throws NumberFormatException.
    */
   final String courseId;
   final String title;
   final String description;
   final String link;
   final String image;
   final boolean disableResume;
   final String location;
   final boolean isInternallyHosted;
   final boolean isDownloadable;
   final String scormFlags;
   final String isOnServer;
   final boolean canRetake;
   final int userMaxAttempts;
   final DisplaySettings settings;
   final Competency context;
   final ExpirationFilter lookup;
   /**
    * For each pair, perform casts the first element to Integer before using it, so a null or
    * non-Integer first value fails at run time.
    */
   final ValuePair primaryValue;
   final ValuePair secondaryValue;
   final ValuePair tertiaryValue;
   final ValuePair quaternaryValue;
   final ValuePair quinaryValue;
   final SessionContext session;
   final CompetencyImportJob parent;

   CompetencyLoadTask(CompetencyImportJob parent, String courseId, String title, String description, String link, String image, boolean disableResume, String location,
                      boolean isInternallyHosted, boolean isDownloadable, String scormFlags, String isOnServer, boolean canRetake, int userMaxAttempts, DisplaySettings settings, Competency context, ExpirationFilter lookup, ValuePair primaryValue, ValuePair secondaryValue,
                      ValuePair tertiaryValue, ValuePair quaternaryValue, ValuePair quinaryValue, SessionContext session) {
      this.parent = parent;
      this.courseId = courseId;
      this.title = title;
      this.description = description;
      this.link = link;
      this.image = image;
      this.disableResume = disableResume;
      this.location = location;
      this.isInternallyHosted = isInternallyHosted;
      this.isDownloadable = isDownloadable;
      this.scormFlags = scormFlags;
      this.isOnServer = isOnServer;
      this.canRetake = canRetake;
      this.userMaxAttempts = userMaxAttempts;
      this.settings = settings;
      this.context = context;
      this.lookup = lookup;
      this.primaryValue = primaryValue;
      this.secondaryValue = secondaryValue;
      this.tertiaryValue = tertiaryValue;
      this.quaternaryValue = quaternaryValue;
      this.quinaryValue = quinaryValue;
      this.session = session;
   }

   @Override
   public final Object perform(Connection connection) {
      Competency competency = new Competency(Integer.parseInt(this.courseId.trim()), this.title,
              this.description, this.link, this.image, this.disableResume, this.location, this.isInternallyHosted, this.isDownloadable,
              this.scormFlags, this.isOnServer, this.canRetake, this.userMaxAttempts,
              CompetencyImportJob.getSource(this.parent),this.settings);
      // The context competency only lends its related competencies here: its children are added
      // now and its parents a few steps later.
      competency.add(this.context.getChildren());
      competency.setExpirationFilter(this.lookup);
      competency.setPrimary(((Integer) this.primaryValue.first()).intValue(), this.primaryValue.second());
      competency.add(this.context.getParents());
      competency.setSecondary(((Integer) this.secondaryValue.first()).intValue(), this.secondaryValue.second());
      competency.setTertiary(((Integer) this.tertiaryValue.first()).intValue(), this.tertiaryValue.second());
      // Unlike the other four pairs, only the first element of the quaternary pair is used, and
      // its second value is never read.
      competency.setQuaternary((Integer) this.quaternaryValue.first());
      int[] guard = CompetencyImportJob.getInitGuard();
      competency.setQuinary(((Integer) this.quinaryValue.first()).intValue(), this.quinaryValue.second());
      int[] guardCopy = guard;
      ContextManager contextManager = this.session.getContextManager();
      // Saving runs on the caller's connection, so committing or rolling back belongs to whoever
      // runs this task; the last argument is passed as null.
      competency.save(connection, contextManager.getUser(), contextManager.getDomain(), this.session.getLocale(), null);
      // With no current view context, the static guard reached through CompetencyImportJob is
      // replaced by a new five-element array, a change every user of those static accessors sees.
      if (ViewContext.current() == null) {
         CompetencyImportJob.setInitGuard(new int[5]);
      }
      // The task yields no value, so success shows only as returning without an exception.
      return null;
   }
}
