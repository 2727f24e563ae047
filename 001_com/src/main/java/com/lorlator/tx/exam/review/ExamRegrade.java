/*
 * Renders an exam regrade page as HTML into the transaction's page buffer, in one of two modes
 * chosen by request parameters. Without a subject value, or with the default process value,
 * execute shows a form that lists subjects returned by a query. Once a subject is submitted, it
 * shows a course header, a read-only code field, a filter area and a table of enrollment rows
 * built by buildReviewRows, with raw and adjusted scores and a regrade eligibility result for each
 * row. Request values are held in a CLOSE_MARKER instance that the helpers read and that
 * loadFormParameters can fill in. Most literal text, including parameter names, HTML fragments and
 * resource keys, comes from decrypt, which decodes entries of the table built in the static
 * initializer and caches them.
 */
package com.lorlator.tx.exam.review;

import com.lorlator.appl.assessment.Assessment;
import com.lorlator.appl.assessment.Enrollment;
import com.lorlator.appl.assessment.ScoringMethod;
import com.lorlator.appl.assessment.attempt.AttemptDao;
import com.lorlator.appl.assessment.attempt.ProductDetail;
import com.lorlator.appl.ContextResolver;
import com.lorlator.appl.CatalogItem;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.model.CourseLookup;
import com.lorlator.appl.model.GradeFormatter;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.exam.EnrollmentDao;
import com.lorlator.dao.appl.exam.score.ScoreCalculator;
import com.lorlator.hierarchy.Argument;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.jdbc.StringParam;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Validate;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.ContentWriter;
import com.lorlator.util.ListSplitter;
import com.lorlator.util.PageWriter;
import com.lorlator.util.TitleAndId;
import com.lorlator.view.widget.DecoratedTextField;
import com.lorlator.view.widget.HeaderCell;
import com.lorlator.view.widget.SelectField;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.TextArea;

/**
 * Implements Transaction so that execute receives a TransactionContext. The class has no instance
 * fields, and every helper is static and works only on its arguments and the two shared string
 * tables.
 */
public final class ExamRegrade implements Transaction {

  /**
   * Maximum length passed to GradeFormatter.truncate for each subject description shown in the
   * subject select list.
   */
  private static final int TRUNCATE_LENGTH = 150;

  /**
   * Holds the 138 encoded entries produced by the static initializer; decrypt reads them by index
   * and never changes them.
   */
  private static final String[] STRINGS;
  /**
   * Lazily filled cache of decoded entries, the same size as STRINGS, so each entry is decoded at
   * most once per slot. Two threads decoding the same slot at once each compute the same string
   * from the same input.
   */
  private static final String[] STRING_CACHE;

  // Builds the encoded string table from two length-prefixed blobs.
  static {
    // The size of 138 must match STRING_CACHE and cover every index that decrypt can compute from
    // the ids used in this class.
    final String[] strings = new String[138];
    int count = 0;
    String blob = "";
    int blobLength = blob.length();
    // The first chunk of a blob has a fixed length; each later chunk length is read from the blob
    // character that sits just before that chunk.
    int chunkLength = 20;
    int position = -1;
    // The key is XORed with a per-position mask, and the first and second blobs use different
    // keys.
    int key = 116;
    boolean secondBlob = false;
    while (true) {
      position++;
      // Because position starts at -1 and is incremented first, the first chunk starts at offset
      // 0, and each later chunk starts one character after its length character.
      final char[] chunk = blob.substring(position, position + chunkLength).toCharArray();
      int i = 0;
      do {
        int mask;
        // The mask repeats every seven characters, so characters at indices 0, 7 and 14 of a chunk
        // all use the mask 205.
        switch (i % 7) {
          case 0: mask = 205; break;
          case 1: mask = 116; break;
          case 2: mask = 178; break;
          case 3: mask = 242; break;
          case 4: mask = 227; break;
          case 5: mask = 167; break;
          default: mask = 148; break;
        }
        // XOR with (key ^ mask) is its own inverse, so this step only partly decodes the entry;
        // decrypt applies a second, seed-dependent pass later.
        chunk[i] = (char) (chunk[i] ^ (key ^ mask));
        i++;
      } while (i < chunk.length);
      // Entries are stored in chunk order, first all chunks of the first blob and then all chunks
      // of the second, and that order gives the index that decrypt looks up.
      strings[count++] = new String(chunk).intern();
      // Advancing past the chunk lands on the next length character; while it is still inside the
      // blob, its char value becomes the next chunk length.
      if ((position += chunkLength) < blobLength) {
        chunkLength = blob.charAt(position);
        continue;
      }
      // The loop ends only after the second blob runs out; when the first blob runs out, the state
      // is reset below to read the second one.
      if (secondBlob) {
        break;
      }
      // Resets the position, the initial chunk length and the key so that the second blob is read
      // the same way as the first, but with its own parameters.
      secondBlob = true;
      blob = "";
      blobLength = blob.length();
      chunkLength = 8;
      position = -1;
      key = 145;
    }
    // The tables are assigned only after the loop completes, so both final fields are set once,
    // before any call to decrypt.
    STRINGS = strings;
    STRING_CACHE = new String[138];
  }

  /**
   * Builds the whole page for one request. It reads the subject, section and page values into
   * params, looks up the missing section if needed, writes a shared header, and then renders
   * either the review table (subject present and process not the default) or the subject selection
   * form. When the course lookup fails it writes a short form and returns early.
   */
  @Override
  public final void execute(final TransactionContext context) throws SQLException {
    final ResourceBundle resources = context.getBundle();
    final StringBuilder out = context.getPageBuffer();

    // Collects the request values that are passed to every helper; the helpers read them back
    // through the static CLOSE_MARKER accessors.
    CLOSE_MARKER params = new CLOSE_MARKER(null);
    CLOSE_MARKER.renderTextLinks(params, context.getStringParameter(decrypt(29756, 1639)));
    CLOSE_MARKER.setSection(params, context.getStringParameter(decrypt(29720, 15984), null));
    CLOSE_MARKER.decodeString(params, context.getStringParameter(decrypt(29878, -774), null));
    CLOSE_MARKER.setPage(params, context.getStringParameter(decrypt(29742, -22008), ""));

    // These integer parameters are named by prefixing the subject value just read, which matches
    // the hidden fields that appendSubjectSelect writes for each subject using the same suffixes.
    CLOSE_MARKER.renderTextLinks(params, context.getIntParameter(CLOSE_MARKER.renderTextLinks(params) +
            decrypt(29797, 2097)));
    CLOSE_MARKER.setSection(params, context.getIntParameter(CLOSE_MARKER.renderTextLinks(params) +
            decrypt(29747, 14425)));
    // The check runs after both integer reads, so a null section at this point means that neither
    // request value supplied one.
    boolean needsSectionLookup = (CLOSE_MARKER.getSection(params) == null);

    // The default process value selects the subject form; the form at the end of the else branch
    // submits another value that leads to the review view, and the review page resubmits the value
    // that buildReviewRows treats as the load process.
    String process = context.getStringParameter(decrypt(29709, 13398), decrypt(29724, 5353));

    // loadFormParameters replaces the values that decodeString and getSection return with the two
    // columns of a query, so it must run before the catalog lookup below uses decodeString.
    if (needsSectionLookup) {
      loadFormParameters(context.getConnection(), params);
    }

    ContextManager contextManager = context.getContextManager();
    // The resolved catalog item supplies both the navigation page, which decides whether the
    // section line is shown, and the title that goes into the heading.
    CatalogItem catalogItem = contextManager.getServices().getResolver().resolve(context.getConnection(),
            CLOSE_MARKER.decodeString(params));
    NavPage navPageForCourse = catalogItem.getNavPage();
    TitleAndId unadornedTitle = new TitleAndId(
            catalogItem.getTitle(),
            CLOSE_MARKER.decodeString(params)
    );
    // The heading text is the title formatted together with the id, and it is inserted into a
    // localized MessageFormat pattern below.
    String title = context.getTitleAndIdFormat().format(unadornedTitle);

    // The header and script are written before any branch, so both the subject form and the review
    // view carry them.
    ContentWriter.writeHeader(out, contextManager, context);

    appendScriptHeader(out, resources);

    out.append(decrypt(29767, -1072));
    out.append(decrypt(29728, -2964));
    out.append(
            MessageFormat.format(resources.getString(decrypt(29722, -23908)),
                    (Object[]) (new String[]{
              title
            }))
    );

    // The section is written only when the course's navigation page is the home page, and it is
    // HTML-escaped because it comes from the request or from a query.
    if (navPageForCourse == NavPage.homePage) {
      out.append(new BR())
              .append(resources.getString(decrypt(29734, 14851)))
              .append(decrypt(29814, 23710))
              .append(StringEscapeUtils.escapeHtml4(CLOSE_MARKER.getSection(params)));
    }

    out.append(decrypt(29741, -8435));

    out.append(decrypt(29770, 2400))
            .append(context.getBaseUrl())
            .append(decrypt(29771, 30329));

    // These hidden fields carry the section and the decodeString value forward, so that the next
    // submission of this form can skip loadFormParameters.
    out.append(HtmlUtil.hidden(decrypt(29795, -10045), decrypt(29873, 25666)));
    out.append(HtmlUtil.hidden(decrypt(29720, 15984), CLOSE_MARKER.getSection(params)));
    out.append(HtmlUtil.hidden(decrypt(29878, -774), CLOSE_MARKER.decodeString(params)));

    out.append(decrypt(29752, 23306));

    // The review view needs both a non-blank subject and a process value other than the default. A
    // first visit therefore always lands in the else branch, even when a subject value was passed.
    if (!Validate.isBlank(CLOSE_MARKER.renderTextLinks(params))
            && !process.equals(decrypt(29724, 5353))) {
      // The course is looked up for the configured term, and the trailing false is passed
      // unchanged to both this lookup and the GradeFormatter lookup below.
      CourseLookup course = CourseLookup.find(
              context.getConnection(),
              CLOSE_MARKER.renderTextLinks(params),
              contextManager,
              contextManager.getConfig().getTerm(),
              false
      );
      // When no course is found, only a minimal form with a single button is written, and the
      // method returns without closing any other markup.
      if (course == null) {
        out.append(decrypt(29702, -26278));
        out.append(decrypt(29780, -6896));
        out.append(HtmlUtil.hidden(decrypt(29795, -10045), decrypt(29873, 25666)));
        out.append(decrypt(29723, -17105));
        out.append(decrypt(29812, -12485));
        out.append(HtmlUtil.button(decrypt(29729, 10408), resources.getString(decrypt(29784, -24910))));
        out.append(decrypt(29743, 30057));
        out.append(decrypt(29751, -27969));
        out.append(decrypt(29705, 10448));
        // Returning here skips the review table, the reload form and the else branch, so no
        // enrollment queries run for an unknown course.
        return;
      }

      out.append(decrypt(29740, 26764))
              .append(resources.getString(decrypt(29874, 25088)));
      out.append(decrypt(29715, 30708)).append(StringEscapeUtils.escapeHtml4(CLOSE_MARKER.renderTextLinks(params))).append(decrypt(29804, -19858));
      out.append(decrypt(29743, 30057));

      String courseName;
      // Any failure in the code lookup, including a null result from find, is rethrown unchecked,
      // which aborts the request instead of rendering a partial page.
      try {
        courseName = course
                .getGradeFormatter()
                .find(context.getConnection(),
                        CLOSE_MARKER.renderTextLinks(params),
                        contextManager,
                        contextManager.getConfig().getTerm(),
                        false
                )
                .getCode();
      } catch (Exception ex) {
        throw new RuntimeException(ex);
      }

      // The code is shown in a five-row text field that is set to read-only below, so it is
      // displayed but cannot be edited.
      DecoratedTextField courseNameForm = HtmlUtil.textField(
              decrypt(29730, 14905),
              courseName,
              5,
              50,
              resources.getString(decrypt(29765, 23518))
      );
      courseNameForm.getInput().setReadOnly(true);
      courseNameForm.getInput().setStyle(decrypt(29764, 3955));
      out.append(decrypt(29740, 26764)).append(courseNameForm.getLabel());
      out.append(decrypt(29781, -24350));
      out.append(courseNameForm.getInput());
      out.append(decrypt(29743, 30057));
      out.append(decrypt(29778, -19039));
      out.append(decrypt(29701, -23838)).append(context.getBaseUrl())
              .append(decrypt(29771, 30329));

      // The filter area starts empty and shares its label resource key with one of the strings
      // that appendScriptHeader writes into the page script.
      DecoratedTextField filterForm = HtmlUtil.textField(
              decrypt(29700, -13921),
              "",
              3,
              50,
              resources.getString(decrypt(29698, -25164))
      );
      TextArea filterInput = filterForm.getInput();
      filterInput.setStyle(decrypt(29764, 3955));
      out.append(decrypt(29740, 26764)).append(filterForm.getLabel());
      out.append(decrypt(29781, -24350));
      out.append(filterInput);
      out.append(decrypt(29743, 30057));
      out.append(decrypt(29812, -12485));

      // buildReviewRows writes the table into the context's page buffer itself and returns only
      // the list of editable row keys, which is stored in a hidden field below.
      StringBuilder gradedMapBuffer = buildReviewRows(context, params, process);
      out.append(decrypt(29732, 3536));
      out.append(decrypt(29719, -943));
      // The key list rides along with the form, so a later submission can identify which rows were
      // editable when the page was rendered.
      out.append(HtmlUtil.hidden(decrypt(29704, 30043), gradedMapBuffer.toString()));
      out.append(HtmlUtil.button(decrypt(29782, 20534), resources.getString(decrypt(29750, 24015))));
      out.append(decrypt(29790, 21042));
      out.append(decrypt(29823, 24264));
      HtmlUtil.writeScript(out, resources.getString(decrypt(29761, -18756)));
      out.append(decrypt(29718, -22584))
              .append(context.getBaseUrl())
              .append(decrypt(29771, 30329));
      // This second form resubmits the course, section, subject and page values and sets the
      // process to the value that buildReviewRows treats as a load.
      out.append(HtmlUtil.hidden(decrypt(29795, -10045), decrypt(29873, 25666)));
      out.append(
              HtmlUtil.hidden(decrypt(29878, -774), CLOSE_MARKER.decodeString(params)));
      out.append(
              HtmlUtil.hidden(decrypt(29720, 15984), CLOSE_MARKER.getSection(params)));
      out.append(
              HtmlUtil.hidden(decrypt(29742, -22008), CLOSE_MARKER.renderTextLinks(params)));
      // The page and page size go out under the subject-prefixed names that execute reads back at
      // the start of the next request.
      out.append(
              HtmlUtil.intField(CLOSE_MARKER.renderTextLinks(params)
                      + decrypt(29797, 2097), CLOSE_MARKER.getPage(params)));
      out.append(
              HtmlUtil.intField(
                      CLOSE_MARKER.renderTextLinks(params)
                      + decrypt(29747, 14425), CLOSE_MARKER.getPageSize(params)));
      out.append(
              HtmlUtil.hidden(
                      decrypt(29709, 13398), decrypt(29699, -10881)));
      out.append(HtmlUtil.button(decrypt(29800, 9090), resources.getString(decrypt(29810, 1633))));

      out.append(decrypt(29805, -14625));
      out.append(decrypt(29744, 9319));
    } else {
      // The subject form also renders when a subject is present but the process is still the
      // default, so a direct link with a subject first shows this list.
      out.append(decrypt(29821, 7857)).append(resources.getString(decrypt(29753, -2227)))
              .append(decrypt(29723, -17105));
      // appendSubjectSelect runs its own query and writes the select field, plus hidden
      // per-subject integer fields that the review request reads back.
      appendSubjectSelect(context.getConnection(), params, out, resources);

      out.append(decrypt(29745, 20079));
      out.append(HtmlUtil.button(decrypt(29729, 10408), resources.getString(decrypt(29784, -24910))));
      out.append(decrypt(29802, -11373));
      // The OK button carries a client-side click handler; the process value in the hidden field
      // below is what sends the next request to the review view.
      Input okButton = HtmlUtil.submitButton(
              decrypt(29760, 17061), resources.getString(decrypt(29879, -29464)));
      okButton.setOnClick(decrypt(29727, -1939));
      out.append(okButton);
      out.append(decrypt(29743, 30057));
      out.append(HtmlUtil.hidden(decrypt(29709, 13398), decrypt(29726, 27990)));
      out.append(decrypt(29751, -27969));

      out.append(decrypt(29705, 10448));
    }
  }

  /**
   * Writes two script fragments that refer to each editable row. It splits the key list from
   * buildReviewRows into alternating enrollment key and id elements and, for each pair whose key
   * is not blank, appends the same row prefix that the checkboxes use, followed by key and id.
   */
  private static final void appendOptionPairs(
          final StringBuilder out,
          final StringBuilder gradedMapBuffer) {
    // The split result is treated as a flat list where even positions hold keys and odd positions
    // hold ids.
    String[] optionPairs = (String[]) ListSplitter.split(gradedMapBuffer.toString(), "").toArray(
            new String[0]);

    out.append(decrypt(29706, -14368)).append(decrypt(29757, 7705));

    // Integer division drops an unpaired last element; for example, five elements give two pairs,
    // and the fifth is ignored.
    for (int i = 0; i < optionPairs.length / 2; i++) {
      final String writeKey = optionPairs[2 * i];

      // Blank keys are skipped, so an empty split element never produces a reference to a row that
      // does not exist.
      if (!Validate.isBlank(writeKey)) {
        final String writeValue = optionPairs[2 * i + 1];
        out.append(decrypt(29749, 26127))
                .append(decrypt(29799, -1078))
                .append(writeKey)
                .append(writeValue)
                .append(decrypt(29774, 9129));
      }
    }
    out.append(decrypt(29717, 11245));

    out.append(decrypt(29731, 32460)).append(decrypt(29887, 23993));

    // This second pass walks exactly the same pairs as the first, but ends each entry with a
    // different fragment.
    for (int i = 0; i < optionPairs.length / 2; i++) {
      final String writeKey = optionPairs[2 * i];

      if (!Validate.isBlank(writeKey)) {
        final String writeValue = optionPairs[2 * i + 1];
        out.append(decrypt(29749, 26127))
                .append(decrypt(29799, -1078))
                .append(writeKey)
                .append(writeValue)
                .append(decrypt(29877, 29356));
      }
    }
    out.append(decrypt(29707, 31577));
    out.append(decrypt(29731, 32460));
    out.append(decrypt(29746, -25833));
  }

  /**
   * Writes a fixed block of six decoded fragments; buildReviewRows calls it inside the script
   * block, after appendOptionPairs.
   */
  private static final void appendStyleBlock(
          final StringBuilder out) {
    out.append(decrypt(29713, 11413)).append(decrypt(29777, 14626)).append(decrypt(29758, 20801))
            .append(decrypt(29807, -14666)).append(decrypt(29711, 2519)).append(decrypt(29746, -25833));
  }

  /**
   * Formats a score with a decoded DecimalFormat pattern. Any exception, such as an invalid
   * pattern, yields an empty string instead of failing the row.
   */
  private static final String formatPercent(final float value) {
    try {
      DecimalFormat format = new DecimalFormat(decrypt(29791, 4023));
      return format.format(value);
    } catch (Exception ex) {
      return "";
    }
  }

  /**
   * Writes the enrollment table for the selected course and section into the context's page buffer
   * and returns a buffer that lists the key and id of each editable row. Rows are filtered by
   * status, owner and comment, and each kept row gets a checkbox, the name and pid, the raw and
   * adjusted scores, and eligibility text, plus hidden fields for the script to use.
   */
  private static final StringBuilder buildReviewRows(
          final TransactionContext context,
          final CLOSE_MARKER params,
          final String process) throws SQLException {
    final UserSession userSession = context.getUserSession();
    final ResourceBundle resources = context.getBundle();
    final Connection connection = context.getConnection();

    // The starting row colour; the end of the loop switches between this value and a second one,
    // so consecutive rows alternate.
    String origBgColor = decrypt(29721, 31662);
    StringBuilder gradedMapBuffer = new StringBuilder(500);

    ContextManager contextManager = context.getContextManager();
    // A null context manager falls back to the default resolver, although the enrollment query
    // below still calls contextManager.getSession().
    ContextResolver resolver = ((contextManager == null)
            ? CatalogItem.DEFAULT_RESOLVER
            : contextManager.getServices().getResolver());
    NavPage navPageForCourse = resolver.resolve(connection, CLOSE_MARKER.decodeString(params)).getNavPage();

    // The load process shows extra markup around the original score and applies the passing check
    // when it computes the displayed eligibility.
    boolean isLoadProcess = process.equals(decrypt(29699, -10881));

    // This is the same call execute uses to get its output buffer, and the header is written again
    // before the table form.
    StringBuilder courseReviewBuffer = context.getPageBuffer();
    ContentWriter.writeHeader(courseReviewBuffer, contextManager, context);
    courseReviewBuffer.append(decrypt(29779, -12824));

    courseReviewBuffer.append(decrypt(29769, -23929)).append(context.getBaseUrl())
            .append("");

    // The hidden fields repeat the navigation page name, course, section, page and page size, so
    // the table form can be submitted without the other forms.
    courseReviewBuffer.append(HtmlUtil.hidden(decrypt(29795, -10045), decrypt(29763, -20030)));
    courseReviewBuffer.append(HtmlUtil.hidden(decrypt(29809, 23418), navPageForCourse.getName()));
    courseReviewBuffer.append(HtmlUtil.hidden(decrypt(29762, -2893), ""));
    courseReviewBuffer.append(HtmlUtil.hidden(decrypt(29878, -774), CLOSE_MARKER.decodeString(params)));
    courseReviewBuffer.append(HtmlUtil.hidden(decrypt(29720, 15984), CLOSE_MARKER.getSection(params)));
    courseReviewBuffer.append(HtmlUtil.intField(decrypt(29797, 2097), CLOSE_MARKER.getPage(params)));
    courseReviewBuffer.append(HtmlUtil.intField(decrypt(29747, 14425), CLOSE_MARKER.getPageSize(params)));

    // Counts the rows that pass every filter; the table header is written only when the first such
    // row is reached.
    int buttonCreateCounter = 0;

    // Enrollments are fetched for the course, the section and the session's current term, which
    // can differ from the configured term used in execute.
    for (final Enrollment enrollment : EnrollmentDao
            .findEnrollments(
                    connection,
                    CLOSE_MARKER.decodeString(params),
                    CLOSE_MARKER.getSection(params),
                    contextManager.getSession().currentTerm.getId())) {
      // Administrative entries, denied approvals, shared rows and resource rows are never listed.
      if (enrollment.getStatus() == CourseStatus.ADMINISTRATIVE_ENTRY) {
        continue;
      }

      if (enrollment.getStatus() == CourseStatus.APPROVAL_DENIED) {
        continue;
      }

      if (enrollment.getStatus() == CourseStatus.SHARED) {
        continue;
      }

      if (enrollment.getStatus() == CourseStatus.RESOURCE) {
        continue;
      }

      // The signed-in user's own enrollment is left out, so no one sees a row for themselves.
      if (enrollment.getUserId()
              .equals(userSession.getUserId())) {
        continue;
      }

      // A null or empty comment keeps the row; any non-empty comment hides it.
      if (enrollment.getComment() != null
              && !enrollment.getComment().equals("")) {
        continue;
      }

      buttonCreateCounter++;

      // Rows that are pending approval or waitlisted are still listed, but their checkbox is
      // disabled and they are left out of the returned key list.
      boolean isEditable = (enrollment.getStatus() != CourseStatus.PENDING_APPROVAL
              && enrollment.getStatus() != CourseStatus.WAITLISTED);

      int accessLevel = userSession.getAccessLevel(enrollment.getUserId());

      // If every enrollment is filtered out, no header is written and the table contains no rows.
      if (buttonCreateCounter == 1) {
        courseReviewBuffer.append(decrypt(29775, -3289));
        courseReviewBuffer.append(decrypt(29740, 26764)).append(resources.getString(decrypt(29708, -16815)));
        courseReviewBuffer.append(decrypt(29794, -22129));
        courseReviewBuffer.append(decrypt(29772, -10320));
        courseReviewBuffer.append(decrypt(29759, -7413));

        // The select-all checkbox in the header has its own click handler, separate from the
        // per-row checkboxes.
        Input selAll = HtmlUtil.checkboxField(decrypt(29739, 29648), "", false, "").getInput();
        selAll.setOnClick(decrypt(29754, 16200));

        courseReviewBuffer.append(new HeaderCell(selAll));
        courseReviewBuffer.append(
                new HeaderCell(
                        resources.getString(decrypt(29735, -6985))));
        courseReviewBuffer.append(
                new HeaderCell(
                        resources.getString(decrypt(29785, 1599))));
        courseReviewBuffer.append(
                new HeaderCell(
                        resources.getString(decrypt(29875, 5032))));
        courseReviewBuffer.append(
                new HeaderCell(
                        resources.getString(decrypt(29816, -23503))));
        courseReviewBuffer.append(decrypt(29798, -7044));
      }

      // The row's background is the current alternating colour, and the loop switches it for the
      // next row.
      courseReviewBuffer.append(decrypt(29819, 31208)).append(origBgColor).append(decrypt(29796, 226));

      // The change handler refers to the row's hidden field and checkbox by the same
      // prefix-plus-key names that are written further down.
      StringBuilder onCheckboxClick = new StringBuilder(100);
      onCheckboxClick
              .append(decrypt(29749, 26127))
              .append(decrypt(29773, 10736))
              .append(enrollment.getKey())
              .append(enrollment.getId())
              .append(decrypt(29733, -25904))
              .append(decrypt(29749, 26127))
              .append(decrypt(29799, -1078))
              .append(enrollment.getKey())
              .append(enrollment.getId())
              .append(decrypt(29801, -5221));

      // The row key is the enrollment key followed by the id, and it makes every per-row field
      // name unique; for example, key "A" and id 7 give "A7".
      String key = enrollment.getKey() + enrollment.getId();
      // The checkbox starts checked only when the enrollment code equals the empty string.
      Input checkbox = HtmlUtil.checkboxField(decrypt(29799, -1078) + key, "",
              ("".equals(enrollment.getCode())), "").getInput();
      checkbox.setDisabled(!isEditable);
      checkbox.setOnChange(onCheckboxClick.toString());
      checkbox.setOnClick(decrypt(29766, 25199));
      courseReviewBuffer.append(checkbox);
      courseReviewBuffer.append(decrypt(29783, -26160));

      courseReviewBuffer.append(decrypt(29823, 24264));
      courseReviewBuffer.append(decrypt(29725, 425));
      courseReviewBuffer.append(decrypt(29806, 15617));
      courseReviewBuffer.append(context.getContextManager().getResource(decrypt(29811, 30979)));
      // The enrollment key is passed through the context's string-parameter encryption before it
      // goes into the row markup.
      courseReviewBuffer.append(decrypt(29820, 10119)).append(context.encryptStringParameter(enrollment.getKey()));
      courseReviewBuffer.append(decrypt(29748, -17637));
      courseReviewBuffer.append(decrypt(29817, -19298));
      courseReviewBuffer.append(decrypt(29738, -3164)).append(enrollment.getUserId());
      courseReviewBuffer.append(decrypt(29793, -8977)).append(accessLevel);
      courseReviewBuffer.append(decrypt(29788, 9087));
      courseReviewBuffer.append(decrypt(29808, 23533));
      courseReviewBuffer.append("");

      // The name is assembled as first, last and then middle, and the context manager's name
      // formatter adds the pid.
      PersonName personName = new PersonName(
              enrollment.getFirstName(),
              enrollment.getLastName(),
              enrollment.getMiddleName());
      courseReviewBuffer.append(contextManager.getNameFormatter().formatNameAndPid(personName));

      courseReviewBuffer.append(decrypt(29787, 10127));

      // Only editable rows add their key and id to the returned list, which appendOptionPairs
      // later splits back into pairs.
      if (isEditable) {
        gradedMapBuffer.append(enrollment.getKey())
                .append("")
                .append(enrollment.getId())
                .append("");
      }

      courseReviewBuffer.append(HtmlUtil.hidden(decrypt(29773, 10736) + key, ""));

      // The product detail is found for this enrollment with the page and page size from params;
      // its score feeds all three computeScore calls.
      ProductDetail gradebookDetail = ProductDetail.find(
              connection,
              enrollment.getId(),
              CLOSE_MARKER.getPage(params),
              CLOSE_MARKER.getPageSize(params)
      );

      AttemptDao attempt = AttemptDao.find(
              connection,
              enrollment.getId()
      );

      // In load mode this value is adjusted like gradeOrigActual; otherwise it is raw like grade,
      // so outside load mode the first two displayed figures come from the same calculation.
      float gradeOrig = computeScore(
              connection,
              params,
              gradebookDetail,
              isLoadProcess
      );

      // Always adjusted; this value feeds the hidden original-score field and the difference that
      // the eligibility checks use.
      float gradeOrigActual = computeScore(
              connection,
              params,
              gradebookDetail,
              true
      );

      // Never adjusted; this is the raw score taken from the product detail.
      float grade = computeScore(
              connection,
              params,
              gradebookDetail,
              false
      );

      // The raw score is shown first. In load mode, the second score is wrapped in extra markup
      // that appears only in that mode.
      courseReviewBuffer.append(decrypt(29737, -5403))
              .append(formatPercent(grade))
              .append(decrypt(29872, 28768))
              .append(isLoadProcess ? decrypt(29803, 5216) : "")
              .append(formatPercent(gradeOrig))
              .append(isLoadProcess ? decrypt(29786, -6609) : "");

      courseReviewBuffer.append(HtmlUtil.hidden(decrypt(29813, 31946) + key, Float.toString(gradeOrigActual)));

      // The extra marker is added only in load mode, and only when the load-mode score equals the
      // always-adjusted score.
      if (isLoadProcess && gradeOrigActual == gradeOrig) {
        courseReviewBuffer.append(decrypt(29736, 15216));
      }

      // The difference between the adjusted and raw scores is stored for each row; for example,
      // adjusted 85 minus raw 80 gives 5.0.
      courseReviewBuffer.append(HtmlUtil.hidden(decrypt(29755, -9385) + key,
              Float.toString(gradeOrigActual - grade)));

      // Eligibility is tested on the attempt score shifted by the same difference; for example, an
      // attempt score of 70 with adjusted 85 and raw 80 is tested as 75 against the maximum score.
      boolean eligibleForRegrade = isEligibleForRegrade(
              connection,
              attempt,
              CLOSE_MARKER.decodeString(params),
              (attempt.getScore() + gradeOrigActual - grade),
              attempt.getMaxScore(),
              isLoadProcess
      );

      courseReviewBuffer.append(decrypt(29872, 28768))
              .append(
                      isLoadProcess ? decrypt(29803, 5216) : "")
              .append(
                      eligibleForRegrade
                      ? resources.getString(decrypt(29697, 28095))
                      : resources.getString(decrypt(29710, 8248)))
              .append(
                      isLoadProcess ? decrypt(29786, -6609) : "");

      // The second check always applies the passing test, regardless of the process mode, and its
      // result goes into a hidden per-row field.
      boolean nowValue = isEligibleForRegrade(
              connection,
              attempt,
              CLOSE_MARKER.decodeString(params),
              (attempt.getScore() + gradeOrigActual - grade),
              attempt.getMaxScore(),
              true);

      courseReviewBuffer.append(
              HtmlUtil.hidden(
                      decrypt(29822, 17235) + key,
                      (nowValue) ? "" : ""));

      courseReviewBuffer.append(decrypt(29743, 30057));

      // Alternate the row background colour.
      if (origBgColor.equals(decrypt(29721, 31662))) {
        origBgColor = decrypt(29776, 19331);
      } else {
        origBgColor = decrypt(29721, 31662);
      }
    }

    // The pair-based script and the style block go inside a single script block that follows the
    // last row.
    PageWriter.writeScriptStart(courseReviewBuffer);
    appendOptionPairs(courseReviewBuffer, gradedMapBuffer);
    appendStyleBlock(courseReviewBuffer);
    PageWriter.writeScriptEnd(courseReviewBuffer);

    courseReviewBuffer.append(decrypt(29876, 7774)).append(decrypt(29743, 30057));

    courseReviewBuffer.append(decrypt(29886, -12335));
    // Only the key list is returned; the table has already been appended to the context's page
    // buffer.
    return gradedMapBuffer;
  }

  /**
   * Fills in the decodeString and section values from a single query when the request did not
   * supply a section. The getQuery value is bound to both placeholders, and the first two result
   * values are stored in that order, so the query must return at least two values.
   */
  private static final void loadFormParameters(
          final Connection connection,
          final CLOSE_MARKER params) {

    final String queryString = decrypt(29815, 25906);

    Argument[] queryParams = new Argument[]{
      new StringParam(CLOSE_MARKER.getQuery(params)),
      new StringParam(CLOSE_MARKER.getQuery(params))
    };

    // QueryExecutor receives a decoded label, the connection, the SQL, a Condition and the bound
    // arguments, and returns the row as a string array.
    String[] results = QueryExecutor.query(
            decrypt(29768, 15123),
            connection,
            queryString,
            new Condition(),
            queryParams);

    CLOSE_MARKER.decodeString(params, results[0]);
    CLOSE_MARKER.setSection(params, results[1]);
  }

  /**
   * Writes the subject select field for the current decodeString value. Each query row gives two
   * integers, a subject value and a type id, and after the select it writes two hidden integer
   * fields per subject, named by subject plus the suffixes that execute reads back when that
   * subject is chosen.
   */
  public static final void appendSubjectSelect(
          final Connection connection,
          final CLOSE_MARKER params,
          final StringBuilder out,
          final ResourceBundle resources)
          throws SQLException {
    String exampleQuery = decrypt(29792, 22759);

    // These four lists are kept in step, with one entry per row at the same index, so the
    // hidden-field loop can pair each subject with its two integers.
    final List<Integer> coMaps = new ArrayList<Integer>();
    final List<Integer> coIds = new ArrayList<Integer>();
    final List<String> subjs = new ArrayList<String>();
    final List<Option> options = new ArrayList<Option>();

    // The statement and result set are each closed in a finally block, so they are released even
    // if reading a row throws.
    PreparedStatement jobStmt = connection.prepareStatement(exampleQuery);
    try {
      jobStmt.setString(1, CLOSE_MARKER.decodeString(params));

      ResultSet jobRs = jobStmt.executeQuery();
      try {
        while (jobRs.next()) {
          final int coMap = jobRs.getInt(1);
          final int coId = jobRs.getInt(2);
          final String subj = jobRs.getString(3);
          // Column 4 picks a GradeFormatter by id, which describes the subject; the description is
          // cut to TRUNCATE_LENGTH characters.
          final String viewSubj = GradeFormatter.
                  truncate(
                          GradeFormatter.
                                  fromId(
                                          jobRs.getInt(4))
                          .describe(
                                  connection,
                                  subj),
                          TRUNCATE_LENGTH);

          // The option's value is the raw subject, so that value is what gets submitted; the
          // visible label joins the two integers, the subject and the description.
          Option ejOp = new Option()
                  .setValue(subj)
                  .addElement(
                          coMap
                          + ""
                          + coId
                          + " "
                          + subj
                          + " "
                          + viewSubj);
          options.add(ejOp);
          coMaps.add(coMap);
          coIds.add(coId);
          subjs.add(subj);
        }
      } finally {
        jobRs.close();
      }
    } finally {
      jobStmt.close();
    }

    // The select uses the same parameter name that execute reads into setPage, with the subject
    // label resource and the bundle's locale.
    SelectField selectFieldForm
            = new SelectField(decrypt(29742, -22008), resources.getString(decrypt(29874, 25088)),
                    decrypt(29742, -22008), options, resources.getLocale());
    out.append(decrypt(29740, 26764)).append(selectFieldForm.getLabel());
    out.append(decrypt(29781, -24350));
    out.append(selectFieldForm.getInput());

    // Each subject gets its own pair of hidden integers, so only the pair whose prefix matches the
    // submitted subject is read back in execute.
    for (int i = 0; i < subjs.size(); i++) {
      out.append(HtmlUtil.intField(subjs.get(i) + decrypt(29797, 2097), coMaps.get(i).intValue()));
      out.append(HtmlUtil.intField(subjs.get(i) + decrypt(29747, 14425), coIds.get(i).intValue()));
    }

    out.append(decrypt(29743, 30057));
  }

  /**
   * Writes the page's opening script block. Two resource strings are escaped for ECMAScript before
   * they are placed inside script text, so quotes or line breaks in a translation cannot end a
   * string literal early.
   */
  private static final void appendScriptHeader(
          final StringBuilder gradeBuffer,
          final ResourceBundle resourceBundle) {
    PageWriter.writeScriptStart(gradeBuffer);
    gradeBuffer.append(decrypt(29818, 17526)).append('\n');
    gradeBuffer.append(decrypt(29703, -12322));
    gradeBuffer.append(decrypt(29716, 18227))
            .append(StringEscapeUtils.escapeEcmaScript(resourceBundle.getString(decrypt(29698, -25164))))
            .append(StringEscapeUtils.escapeEcmaScript(resourceBundle.getString(decrypt(29714, -23273))))
            .append(decrypt(29789, 13557));
    gradeBuffer.append(decrypt(29712, -8226));
    gradeBuffer.append(decrypt(29696, -4763));
    PageWriter.writeScriptEnd(gradeBuffer);
  }

  /**
   * Returns the detail's score, passed through ScoreCalculator when adjusted is true, and always
   * as an absolute value; for example, a result of -12.5 becomes 12.5.
   */
  private static final float computeScore(
          final Connection connection,
          final CLOSE_MARKER params,
          final ProductDetail detail,
          final boolean adjusted) throws SQLException {
    // The detail's score is narrowed to float before any adjustment, so the calculator always
    // receives the float value.
    float score = (float) detail.getScore();
    if (adjusted) {
      score = ScoreCalculator.calculate(connection, CLOSE_MARKER.decodeString(params),
              CLOSE_MARKER.getPage(params), CLOSE_MARKER.getPageSize(params), score);
    }
    return Math.abs(score);
  }

  /**
   * With checkPassing, compares the score with the assessment's passing score, either in points or
   * as a percentage of maxScore. Without it, returns true only when the attempt's remark is
   * non-null and equal to the empty string, which ignores the score entirely.
   */
  private static final boolean isEligibleForRegrade(
          final Connection connection,
          final AttemptDao attempt,
          final String course,
          final double score,
          final double maxScore,
          final boolean checkPassing) {
    if (checkPassing) {
      // The assessment is loaded for every call that checks passing, which happens at least once
      // per displayed row.
      Assessment assessment = Assessment.find(connection, course);
      ScoringMethod scoringMethod = assessment.getScoringMethod();
      double passingScore = assessment.getPassingScore();
      if (scoringMethod == ScoringMethod.POINTS) {
        return score >= passingScore;
      }
      // Percentage example: 42 out of 60 gives 70.0, which passes a threshold of 70. With maxScore
      // 0, double division gives Infinity for a positive score, which passes, and NaN for a zero
      // score, which fails.
      return score / maxScore * 100.0 >= passingScore;
    }
    if (attempt.getRemark() == null) {
      return false;
    }
    if (!attempt.getRemark().equals("")) {
      return false;
    }
    return true;
  }

  // Decodes an entry of the string table and caches the result.
  private static String decrypt(final int id, final int seed) {
    // The id is XORed with 0x7436 to get a table index; for example, id 29751 gives index 1. An id
    // whose result is 138 or more would fail on the array access.
    final int index = (id ^ 0x7436) & 0xffff;
    if (STRING_CACHE[index] == null) {
      final char[] chars = STRINGS[index].toCharArray();
      final int salt;
      // The low byte of the entry's first character selects a salt from a fixed 256-entry table,
      // and the default case covers the value 255.
      switch (chars[0] & 0xff) {
        case 0: salt = 96; break;
        case 1: salt = 147; break;
        case 2: salt = 179; break;
        case 3: salt = 146; break;
        case 4: salt = 185; break;
        case 5: salt = 13; break;
        case 6: salt = 195; break;
        case 7: salt = 131; break;
        case 8: salt = 59; break;
        case 9: salt = 2; break;
        case 10: salt = 174; break;
        case 11: salt = 80; break;
        case 12: salt = 30; break;
        case 13: salt = 198; break;
        case 14: salt = 247; break;
        case 15: salt = 65; break;
        case 16: salt = 36; break;
        case 17: salt = 173; break;
        case 18: salt = 12; break;
        case 19: salt = 22; break;
        case 20: salt = 211; break;
        case 21: salt = 160; break;
        case 22: salt = 241; break;
        case 23: salt = 148; break;
        case 24: salt = 75; break;
        case 25: salt = 186; break;
        case 26: salt = 64; break;
        case 27: salt = 210; break;
        case 28: salt = 33; break;
        case 29: salt = 63; break;
        case 30: salt = 177; break;
        case 31: salt = 43; break;
        case 32: salt = 157; break;
        case 33: salt = 126; break;
        case 34: salt = 116; break;
        case 35: salt = 91; break;
        case 36: salt = 47; break;
        case 37: salt = 252; break;
        case 38: salt = 26; break;
        case 39: salt = 121; break;
        case 40: salt = 191; break;
        case 41: salt = 19; break;
        case 42: salt = 206; break;
        case 43: salt = 223; break;
        case 44: salt = 182; break;
        case 45: salt = 79; break;
        case 46: salt = 117; break;
        case 47: salt = 20; break;
        case 48: salt = 217; break;
        case 49: salt = 240; break;
        case 50: salt = 152; break;
        case 51: salt = 46; break;
        case 52: salt = 255; break;
        case 53: salt = 140; break;
        case 54: salt = 71; break;
        case 55: salt = 3; break;
        case 56: salt = 104; break;
        case 57: salt = 219; break;
        case 58: salt = 111; break;
        case 59: salt = 236; break;
        case 60: salt = 239; break;
        case 61: salt = 124; break;
        case 62: salt = 6; break;
        case 63: salt = 154; break;
        case 64: salt = 70; break;
        case 65: salt = 110; break;
        case 66: salt = 197; break;
        case 67: salt = 67; break;
        case 68: salt = 187; break;
        case 69: salt = 48; break;
        case 70: salt = 18; break;
        case 71: salt = 81; break;
        case 72: salt = 216; break;
        case 73: salt = 8; break;
        case 74: salt = 87; break;
        case 75: salt = 39; break;
        case 76: salt = 88; break;
        case 77: salt = 11; break;
        case 78: salt = 213; break;
        case 79: salt = 233; break;
        case 80: salt = 68; break;
        case 81: salt = 127; break;
        case 82: salt = 54; break;
        case 83: salt = 203; break;
        case 84: salt = 134; break;
        case 85: salt = 245; break;
        case 86: salt = 155; break;
        case 87: salt = 139; break;
        case 88: salt = 132; break;
        case 89: salt = 4; break;
        case 90: salt = 227; break;
        case 91: salt = 150; break;
        case 92: salt = 248; break;
        case 93: salt = 172; break;
        case 94: salt = 114; break;
        case 95: salt = 100; break;
        case 96: salt = 168; break;
        case 97: salt = 93; break;
        case 98: salt = 107; break;
        case 99: salt = 115; break;
        case 100: salt = 10; break;
        case 101: salt = 143; break;
        case 102: salt = 94; break;
        case 103: salt = 108; break;
        case 104: salt = 86; break;
        case 105: salt = 119; break;
        case 106: salt = 128; break;
        case 107: salt = 222; break;
        case 108: salt = 76; break;
        case 109: salt = 58; break;
        case 110: salt = 16; break;
        case 111: salt = 220; break;
        case 112: salt = 159; break;
        case 113: salt = 25; break;
        case 114: salt = 122; break;
        case 115: salt = 221; break;
        case 116: salt = 167; break;
        case 117: salt = 165; break;
        case 118: salt = 193; break;
        case 119: salt = 109; break;
        case 120: salt = 62; break;
        case 121: salt = 218; break;
        case 122: salt = 73; break;
        case 123: salt = 158; break;
        case 124: salt = 113; break;
        case 125: salt = 31; break;
        case 126: salt = 237; break;
        case 127: salt = 244; break;
        case 128: salt = 41; break;
        case 129: salt = 7; break;
        case 130: salt = 40; break;
        case 131: salt = 51; break;
        case 132: salt = 82; break;
        case 133: salt = 250; break;
        case 134: salt = 175; break;
        case 135: salt = 21; break;
        case 136: salt = 92; break;
        case 137: salt = 83; break;
        case 138: salt = 44; break;
        case 139: salt = 235; break;
        case 140: salt = 171; break;
        case 141: salt = 29; break;
        case 142: salt = 90; break;
        case 143: salt = 151; break;
        case 144: salt = 137; break;
        case 145: salt = 188; break;
        case 146: salt = 176; break;
        case 147: salt = 178; break;
        case 148: salt = 129; break;
        case 149: salt = 56; break;
        case 150: salt = 196; break;
        case 151: salt = 98; break;
        case 152: salt = 95; break;
        case 153: salt = 246; break;
        case 154: salt = 60; break;
        case 155: salt = 180; break;
        case 156: salt = 163; break;
        case 157: salt = 38; break;
        case 158: salt = 224; break;
        case 159: salt = 201; break;
        case 160: salt = 215; break;
        case 161: salt = 249; break;
        case 162: salt = 77; break;
        case 163: salt = 254; break;
        case 164: salt = 45; break;
        case 165: salt = 9; break;
        case 166: salt = 199; break;
        case 167: salt = 50; break;
        case 168: salt = 141; break;
        case 169: salt = 149; break;
        case 170: salt = 243; break;
        case 171: salt = 181; break;
        case 172: salt = 144; break;
        case 173: salt = 23; break;
        case 174: salt = 184; break;
        case 175: salt = 97; break;
        case 176: salt = 136; break;
        case 177: salt = 118; break;
        case 178: salt = 242; break;
        case 179: salt = 34; break;
        case 180: salt = 135; break;
        case 181: salt = 120; break;
        case 182: salt = 194; break;
        case 183: salt = 42; break;
        case 184: salt = 204; break;
        case 185: salt = 214; break;
        case 186: salt = 52; break;
        case 187: salt = 232; break;
        case 188: salt = 103; break;
        case 189: salt = 66; break;
        case 190: salt = 231; break;
        case 191: salt = 27; break;
        case 192: salt = 102; break;
        case 193: salt = 169; break;
        case 194: salt = 55; break;
        case 195: salt = 28; break;
        case 196: salt = 24; break;
        case 197: salt = 57; break;
        case 198: salt = 53; break;
        case 199: salt = 0; break;
        case 200: salt = 153; break;
        case 201: salt = 99; break;
        case 202: salt = 85; break;
        case 203: salt = 69; break;
        case 204: salt = 106; break;
        case 205: salt = 5; break;
        case 206: salt = 105; break;
        case 207: salt = 125; break;
        case 208: salt = 208; break;
        case 209: salt = 78; break;
        case 210: salt = 32; break;
        case 211: salt = 207; break;
        case 212: salt = 37; break;
        case 213: salt = 226; break;
        case 214: salt = 205; break;
        case 215: salt = 229; break;
        case 216: salt = 189; break;
        case 217: salt = 130; break;
        case 218: salt = 35; break;
        case 219: salt = 145; break;
        case 220: salt = 230; break;
        case 221: salt = 1; break;
        case 222: salt = 164; break;
        case 223: salt = 84; break;
        case 224: salt = 228; break;
        case 225: salt = 89; break;
        case 226: salt = 142; break;
        case 227: salt = 234; break;
        case 228: salt = 49; break;
        case 229: salt = 161; break;
        case 230: salt = 112; break;
        case 231: salt = 170; break;
        case 232: salt = 138; break;
        case 233: salt = 156; break;
        case 234: salt = 251; break;
        case 235: salt = 209; break;
        case 236: salt = 183; break;
        case 237: salt = 166; break;
        case 238: salt = 133; break;
        case 239: salt = 253; break;
        case 240: salt = 14; break;
        case 241: salt = 238; break;
        case 242: salt = 123; break;
        case 243: salt = 61; break;
        case 244: salt = 101; break;
        case 245: salt = 192; break;
        case 246: salt = 200; break;
        case 247: salt = 162; break;
        case 248: salt = 17; break;
        case 249: salt = 202; break;
        case 250: salt = 190; break;
        case 251: salt = 212; break;
        case 252: salt = 74; break;
        case 253: salt = 15; break;
        case 254: salt = 72; break;
        default: salt = 225; break;
      }
      // The seed's low byte minus the salt, wrapped into 0 to 255, starts the key for even
      // positions; for example, low byte 103 with salt 96 gives 7.
      int evenKey = (seed & 0xff) - salt;
      if (evenKey < 0) {
        evenKey += 256;
      }
      // Bits 8 to 15 of the seed start the key for odd positions; for example, seed -774 masked to
      // 16 bits is 0xFCFA, which gives a high byte of 252 before the salt is subtracted.
      int oddKey = ((seed & 0xffff) >>> 8) - salt;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd character positions use two independent key streams, and each stream advances
      // only on its own positions.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          // The key is rotated right by three bits within a byte and then XORed with the decoded
          // character, so each output character depends on every earlier one in its stream.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      // The decoded string is interned and cached under its index, so later calls with the same id
      // skip decoding and return the same instance.
      STRING_CACHE[index] = new String(chars).intern();
    }
    return STRING_CACHE[index];
  }
}
