/*
 * Renders an exam review page for one catalog item into the context's page buffer. It first checks
 * that the session holds test-review rights for the item, then lists the item's enrollments with
 * status, notes, percent answered and linked transcript titles, and ends with the forms and
 * buttons that act on the listed rows. renderReview and renderReviewSimple share the helpers
 * loadCounts, appendLinks, namesFor, appendLines and appendStatus, and differ in which rows they
 * skip and which columns and buttons they write. Most markup fragments, parameter names and
 * resource keys come from decode, which reads a table built once in the static initializer and
 * caches each result by slot, so that initializer must finish before any other method runs. The
 * int array from ReviewHelper.check() is read once per render; when it is null, row skips are
 * disabled and each listing loop stops after its first entry.
 */
package com.lorlator.tx.exam.review;

import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.jdbc.StringParam;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.assessment.Assessment;
import com.lorlator.appl.assessment.AssessmentStatus;
import com.lorlator.appl.assessment.Enrollment;
import com.lorlator.appl.CatalogItem;
import com.lorlator.appl.permission.Permission;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.course.CourseRecordDao;
import com.lorlator.dao.appl.enrollment.EnrollmentDao;
import com.lorlator.dao.appl.assignment.AssignmentDao;
import com.lorlator.dao.appl.assignment.AssignmentLinkDao;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.transcript.TranscriptQueries;
import com.lorlator.objects.ObjectType;
import com.lorlator.hierarchy.Argument;
import com.lorlator.exception.AppException;
import com.lorlator.util.Validate;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.ListSplitter;
import com.lorlator.util.PageWriter;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.ContentWriter;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.view.ViewFactory;
import com.lorlator.view.table.HeaderCell;

import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.ecs.html.BR;
import org.apache.ecs.html.Input;

/**
 * Acts as a Transaction whose execute only installs a view; the static render methods take the
 * same TransactionContext and write HTML text straight into its page buffer.
 */
public final class ExamSummary implements Transaction {

    /**
     * Request parameter name for the assessment id; renderReview decodes the same slot inline when
     * it reads the id, so both refer to one cached string.
     */
    static final String ASSESSMENT_ID_PARAMETER;

    /**
     * Name of the parameter read into close by both render methods, through the same decode slot.
     */
    static final String CLOSE_REASON_PARAM;

    static final String REVIEW_PARAMETER;

    /**
     * Name given to each row checkbox in renderReview; the checkbox value is built from the user
     * id and the enrollment id.
     */
    public static final String SELECTION_PARAMETER;

    /**
     * Passed to ListSplitter.split as the second argument in appendLines.
     */
    public static final String EMPTY = "";

    /**
     * Not final, so it can be reassigned at runtime; renderReview uses it as the name of the
     * hidden field that carries the collected ids.
     */
    static String enrollmentIdsParam;

    /**
     * Holds the 126 raw entries produced by the static initializer; decode reads them by slot and
     * never writes them.
     */
    private static final String[] ENCODED_TABLE;
    /**
     * Same length as ENCODED_TABLE; a null slot means that entry has not been derived yet, and
     * once filled a slot is never cleared.
     */
    private static final String[] DECODED_CACHE;

    static {
        // Fills the table from two length-prefixed blobs in turn; parts go to consecutive slots
        // across both blobs, so the two together may hold at most 126 parts.
        String[] encoded = new String[126];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        // The first part of each blob has a fixed length, 10 here and 13 for the second blob;
        // every later part is preceded by one character whose value is its length.
        char partLength = '\n';
        // Starts at -1 because the loop increments it before each read, which also steps over the
        // length character of every later part. Example: with a first part of 10 characters the
        // read covers 0 to 9, position becomes 10, the length at index 10 is read, and the next
        // pass reads from 11.
        int position = -1;
        // XOR key for the first blob; the second blob switches to 215 once the first blob is used
        // up.
        int key = 99;
        boolean lastBlob = false;
        while (true) {
            position++;
            String part = blob.substring(position, position + partLength);
            char[] chars = part.toCharArray();
            // Because the body below runs before its loop check, a part of length zero would index
            // past the end of its array, so every part holds at least one character.
            int index = 0;
            // the first character is decrypted before the length is checked
            do {
                int mask;
                // The mask cycles with period seven over character positions within a part, so
                // position 8 uses the same mask as position 1; it is combined with the blob key
                // before the XOR.
                switch (index % 7) {
                    case 0:
                        mask = 91;
                        break;
                    case 1:
                        mask = 231;
                        break;
                    case 2:
                        mask = 76;
                        break;
                    case 3:
                        mask = 49;
                        break;
                    case 4:
                        mask = 212;
                        break;
                    case 5:
                        mask = 92;
                        break;
                    default:
                        mask = 46;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interned so that equal entries share one instance; count keeps advancing across both
            // blobs.
            encoded[count++] = new String(chars).intern();
            position += partLength;
            // More data remains in the current blob: the character at the new position is the next
            // part's length, and the increment at the top of the loop skips it.
            if (position < blobLength) {
                partLength = blob.charAt(position);
                continue;
            }
            // Reached only at the end of a blob; the second time this happens the table is
            // complete and the loop ends.
            if (lastBlob) {
                break;
            }
            // Resets the read state for the second blob with its own first-part length and key.
            blob = "";
            blobLength = "".length();
            partLength = '\r';
            position = -1;
            key = 215;
            lastBlob = true;
        }
        // These two assignments must come before the decode calls below, since decode reads both
        // arrays and would fail on null.
        ENCODED_TABLE = encoded;
        DECODED_CACHE = new String[126];
        // The parameter names are derived here once; the render methods decode the same slots
        // again and receive the cached strings.
        CLOSE_REASON_PARAM = decode(28024, -4663);
        REVIEW_PARAMETER = decode(27961, -15262);
        SELECTION_PARAMETER = decode(28007, 12845);
        ASSESSMENT_ID_PARAMETER = decode(27998, 4656);
        enrollmentIdsParam = decode(27969, -5920);
    }

    /**
     * Builds the view with the admin flag fixed to true and hands it to the context; nothing is
     * written to the page buffer here.
     */
    @Override
    public final void execute(TransactionContext context) {
        boolean isAdminContext = true;
        ReviewView view = new ReviewView(this, isAdminContext, context);
        context.setView(view);
    }

    /**
     * Writes one percent-answered line per map key, with BR elements between lines; the map values
     * are never read. The keys come from loadCounts, and each one is passed to percentFor as the
     * id to query.
     */
    private static final void appendLinks(StringBuilder sb,
        Connection conn,
        Map<String, ?> map,
        ResourceBundle bundle) {

        int idx = 0;
        // Read once before the loop; its null case ends the loop after the first key.
        int[] t = ReviewHelper.check();
        Iterator<String> iter = map.keySet().iterator();

        while (iter.hasNext()) {

            String id = (String) iter.next();

            try {
                // A separator precedes every entry but the first, so two keys give line, BR, line.
                if (idx > 0) {
                    sb.append(new BR());
                }
            } catch (AppException e) {
                throw wrap(e);
            }

            sb.append(percentFor(conn, bundle, id));
            idx++;

            // a null state from ReviewHelper.check() stops after the first entry
            if (t == null) {
                break;
            }
        }
    }

    /**
     * Adds two cells, each framed by the same opening and closing fragments used for the other row
     * cells: the per-entry links from buildRows, then the transcript titles from namesFor. Both
     * walk the same map instance, which is not modified in between.
     */
    private static final void appendSection(String base,
        ResourceBundle bundle,
        StringBuilder sb,
        Connection conn,
        Map<String, String> map) {

        sb.append(decode(28019, -8589));
        sb.append(buildRows(base, bundle, map));
        sb.append(decode(27934, 3826));

        sb.append(decode(28019, -8589));
        sb.append(namesFor(conn, map.keySet()));
        sb.append(decode(27934, 3826));
    }

    /**
     * Runs one query whose SQL places the ids of the two completed statuses between fixed
     * fragments, with the given id as the only bind parameter. CohortLimit receives id2count and
     * fills it from the rows, and this method returns that same map, so its contents depend
     * entirely on that row handler.
     */
    private static final Map<String, String> loadCounts(Connection conn, String personId) {

        // count sessions that are finished (either graded or not)
        String sql = decode(27958, -4386) +
            AssessmentStatus.COMPLETED_BUT_NOT_GRADED.id +
            decode(27918, 23943) +
            AssessmentStatus.COMPLETED_AND_GRADED.id +
            decode(27972, 30294);

        // Logs the complete statement at debug level before it runs.
        AbstractLogger.getLogger().debug(decode(27938, 11055) + sql);

        Map<String, String> id2count = new HashMap<String, String>();

        // The id is bound as a parameter, while the two status ids come from the enum and are
        // concatenated into the SQL.
        Argument param[] = new Argument[] {
            new StringParam(personId)
        };

        QueryExecutor.query(decode(27982, 31310), conn, sql,
            new CohortLimit(id2count),
            param);

        return id2count;
    }

    /**
     * Splits the collected text with EMPTY and writes each piece wrapped in the same three
     * fragments, then two closing fragments. Both render methods pass idParam here, so the pieces
     * come from the ids gathered while rows were written.
     */
    private static final void appendLines(StringBuilder sb, StringBuilder err) {

        int[] t = ReviewHelper.check();

        Collection<String> coll = ListSplitter.split(err.toString(), EMPTY);
        // Copied into an array sized to the collection, so the loop sees the pieces in the
        // collection's iteration order.
        String lines[] = (String[]) coll.toArray(new String[coll.size()]);

        sb.append(decode(27965, -17669));

        for (String ln : lines) {
            try {
                // Blank pieces are skipped only while the check result is non-null.
                if (Validate.isBlank(ln) && t != null) {
                    continue;
                }
            } catch (AppException e) {
                throw wrap(e);
            }
            sb.append(decode(27950, 25122)).append(decode(27925, -28018) + ln).append(decode(28011, 6372));
            if (t == null) {
                break;
            }
        }

        sb.append(decode(27930, 8850));
        sb.append(decode(27987, 9535));
    }

    /**
     * Formats with a DecimalFormat built on each call from a decoded pattern; any exception,
     * including an invalid pattern, is caught and the fallback literal is returned instead of
     * propagating.
     */
    private static final String formatPercent(float pctValue) {
        try {
            NumberFormat nf = new DecimalFormat(decode(27971, -29215));
            return nf.format(pctValue) + "";
        } catch (Exception exc) {
            return "";
        }
    }

    /**
     * Writes one cell with the status label localized for the given locale. String.toUpperCase()
     * without an argument uses the JVM default locale, so the upper-casing can differ from the
     * page locale for some languages.
     */
    private static final void appendStatus(StringBuilder sb, CourseStatus courseStatus, Locale locale) {
        sb.append(decode(28019, -8589));
        String s = courseStatus.getLabel().localize(locale);
        sb.append(s.toUpperCase());
        sb.append(decode(27934, 3826));
    }

    /**
     * Queries one row for the given id through CombinedLimit and turns its score and total into a
     * percentage. Example: score 7 and total 8 give 7 * 100 / 8 = 87.5 before formatting; a total
     * of 0, or no row at all, gives 0.
     */
    private static final String percentFor(Connection conn,
        ResourceBundle bundle,
        String enrollmentId) {

        StringBuilder sbTemp = new StringBuilder();

        Argument param[] = new Argument[] {
            new StringParam(enrollmentId)
        };

        String sql = decode(28004, 21721).toString();
        PercentAnswered percent = QueryExecutor.queryOne(decode(27935, 8860), conn, sql,
            new CombinedLimit(), param);
        float score = 0;
        float total = 0;
        String note = "";

        // With no row, score, total and note keep their initial values, and note still equals the
        // literal tested below, so the labels are appended.
        if (percent != null) {
            score = percent.score;
            total = percent.total;
            note = percent.note;
        }

        float pct = 0f;

        // Guards the division; float division by zero gives NaN or infinity instead of throwing,
        // which would reach formatPercent.
        if (total != 0) {
            pct = (score * 100) / total;
        }

        // append score
        try {
            sbTemp.append(formatPercent(pct));
            // Both label blocks depend on the same note test, so they are appended together or not
            // at all; ResourceBundle.getString throws MissingResourceException for an unknown key.
            if ("".equals(note)) {
                sbTemp.append("").append(bundle.getString(decode(27936, -3510))).append("");
            }
        } catch (AppException error) {
            throw wrap(error);
        }

        try {
            if ("".equals(note)) {
                sbTemp.append(decode(27906, -18082));
                sbTemp.append(bundle.getString(decode(27979, -26754)));
                sbTemp.append(decode(27962, -18705));
            }
        } catch (AppException error) {
            throw wrap(error);
        }

        return sbTemp.toString();
    }

    /**
     * Writes one link per map entry, built from the context URL, the entry's key and its count
     * value joined by fixed fragments, followed by a localized label; entries after the first are
     * preceded by a separator fragment.
     */
    private static final String buildRows(String contextUrl,
        ResourceBundle bundle,
        Map<String, String> mapToBuild) {

        int[] t = ReviewHelper.check();
        // 100 is only the initial capacity; the builder grows as entries are added.
        StringBuilder sb = new StringBuilder(100);

        int i = 0;

        for (Map.Entry<String, String> me : mapToBuild.entrySet()) {

            String cpId = me.getKey();
            String count = me.getValue();

            if (i > 0) {
                try {
                    sb.append(decode(27993, -32690));
                } catch (AppException appEx) {
                    throw wrap(appEx);
                }
            }

            // Each key is logged at debug level before its link is written.
            AbstractLogger.getLogger().debug(decode(27927, -7164) + cpId);

            sb.append(decode(28021, 18510));
            sb.append(decode(27955, 19910));
            sb.append(contextUrl + decode(27977, -6065));
            sb.append(decode(27994, -888)).append(cpId);
            sb.append(decode(27968, 16795)).append(count);
            sb.append(decode(28016, 18591));
            sb.append(decode(28031, 22898));
            sb.append(decode(27992, 31866));
            sb.append("");
            sb.append(bundle.getString(decode(28006, 20691)));
            sb.append(decode(28017, 1651));
            i++;

            if (t == null) {
                break;
            }
        }

        return sb.toString();
    }

    /**
     * Delegates to CourseRecordDao; renderReview writes the result into a hidden count field of
     * the form.
     */
    private static final int countFor(Connection conn, String classId) {
        return CourseRecordDao.count(conn, classId);
    }

    /**
     * Writes the title of each transcript record looked up by id, with BR elements between titles.
     */
    private static final String namesFor(Connection conn, Set<String> cpIds) {

        int[] t = ReviewHelper.check();
        StringBuilder sb = new StringBuilder(100);

        int i = 0;
        for (String id : cpIds) {

            try {
                if (i > 0) {
                    sb.append(new BR());
                }
            } catch (AppException ae) {
                throw wrap(ae);
            }

            // records that cannot be loaded are skipped
            try {
                TranscriptRecord tmt = TranscriptRecord.lookup(conn, id);
                sb.append(tmt.title);
            } catch (AppException ae) {}

            // The counter advances even when a lookup failed, so the next entry still gets a
            // leading BR and a failed record leaves only its separator.
            i++;

            if (t == null) {
                break;
            }
        }

        return sb.toString();
    }

    /**
     * Writes the full review form for the item named by the request, or replaces the view with a
     * message when the session lacks rights. Rows come from EnrollmentDao; each shown row may add
     * a checkbox when linked, then the formatted name, notes, status, percent answered and
     * transcript cells, and the ids of rows whose isPending flag is true are collected for later
     * output. The trailing buttons are written only when at least one row was shown or the check
     * result is null.
     */
    public static final void renderReview(TransactionContext context) {

        AccessRights accessRights = context.getAccessControl();
        UserSession userSession   = context.getUserSession();
        ResourceBundle bundle     = context.getBundle();
        StringBuilder sb          = context.getPageBuffer();

        int[] t = ReviewHelper.check();

        // Switches between two decoded values after each row, starting with this one, and is
        // written at the start of every row.
        String lastId = decode(27913, 25443);

        // Collects encrypted ids of rows with isPending true; written later by appendLines and
        // again as the hidden field named by enrollmentIdsParam.
        StringBuilder idParam = new StringBuilder(500);
        // Set once any row gets a checkbox; it decides whether the set-grade button is enabled.
        boolean rlinkOn = false;

        // The close and assessment id names are the same decode slots as CLOSE_REASON_PARAM and
        // ASSESSMENT_ID_PARAMETER.
        String close              = context.getStringParameter(decode(28024, -4663), "");
        String itemId             = context.getStringParameter(decode(27998, 4656), "");
        String sortOrder          = context.getStringParameter(decode(27974, -18887), "");
        ContextManager cm         = context.getContextManager();
        Connection connection     = context.getConnection();
        // The item is dereferenced on the next line, so find must return an item for the request
        // id.
        CatalogItem item          = cm.getCatalog().getItemRepository().find(connection, itemId);
        // The item's own id, not the request value, is what the rights check and Assessment.load
        // use.
        String itemTitle          = item.getItemId();

        // Ids the session holds for TEST_REVIEW at levels 1 and 2 are merged into this set, and
        // the page is shown only when the item's id is among them.
        Set onlyMy = userSession.getObjectRights().listIds(connection, ObjectType.TEST_REVIEW, 1);

        try {
            onlyMy.addAll(userSession.getObjectRights().listIds(connection, ObjectType.TEST_REVIEW, 2));
            if (!onlyMy.contains(itemTitle)) {
                // On denial the view becomes a message and the return skips everything else; the
                // page buffer has not been written to yet at this point.
                context.setView(ViewFactory.message(decode(27975, -4686), false).build());
                return;
            }
        } catch (AppException appEx) {
            throw wrap(appEx);
        }

        NavPage page = item.getPage();
        String title = item.getTitle();

        // Combines the item title and the request id through the context's format; the result
        // fills the heading written with the first row.
        String titleAndId = context.getTitleAndIdFormat().format(new TitleAndId(title, itemId));
        // The date pattern is decoded, and formatting uses the request locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(decode(27963, 28491), context.getLocale());

        String startDate = null;
        String endDate = null;

        Assessment assessment = Assessment.load(connection, itemTitle);

        // After these two blocks each date holds either a formatted value or the fallback literal,
        // never null, so the date line in the heading below is written whenever the heading is.
        try {
            String static_format = assessment.getStartDate() != null ? dateFormat.format(assessment.getStartDate()) : "";
            startDate = static_format;
        } catch (AppException apx) {
            throw wrap(apx);
        }

        try {
            String format = assessment.getEndDate() != null ? dateFormat.format(assessment.getEndDate()) : "";
            endDate = format;
        } catch (AppException exx1) {
            throw wrap(exx1);
        }

        // Counts course records for the request id; the count goes into a hidden field below.
        int total = countFor(connection, itemId);

        // Header, form start with the base URL, and hidden fields are written before any row; the
        // sort order and close value from the request are carried into the form.
        ContentWriter.writeHeader(sb, cm, context);
        sb.append(decode(27999, 7687));
        sb.append(decode(27953, 5075)).append(context.getBaseUrl()).append("");

        sb.append(HtmlUtil.hidden(decode(27954, 24283), decode(28013, 22364)));
        sb.append(HtmlUtil.countParam(decode(27957, -12084), total));
        sb.append(HtmlUtil.hidden(decode(27974, -18887), sortOrder));
        sb.append(HtmlUtil.hidden(decode(27931, 5185), page.getName()));
        sb.append(HtmlUtil.hidden(decode(27978, -9092), ""));
        sb.append(HtmlUtil.hidden(decode(27995, 2155), itemId));
        sb.append(HtmlUtil.hidden(decode(28023, -20576), close));

        int ucount = 0;
        // One DAO instance serves every hasAssignment call in the loop.
        AssignmentDao assignmentDao = new AssignmentDao(connection);

        // Enrollments are listed for the request id and close value, filtered by the user default
        // filter from the settings.
        for (Iterator enroll = EnrollmentDao.listEnrollments(connection, itemId, close, cm.getSettings().getUserDefaults().getFilter()).iterator(); enroll.hasNext();) {

            Enrollment enrollment = (Enrollment) enroll.next();

            // a null state from ReviewHelper.check() disables the skips and stops after the first row
            try {
                if (isExcluded(enrollment) && t != null) {
                    continue;
                }
            } catch (AppException exx2) {
                throw wrap(exx2);
            }

            try {
                // Rows with a non-blank comment are left out while the check result is non-null.
                if (!Validate.isBlank(enrollment.getComment()) && !"".equals(enrollment.getComment()) && t != null) {
                    continue;
                }
            } catch (AppException exx3) {
                throw wrap(exx3);
            }

            try {
                // Rows are left out when hasAssignment is true for the enrollment's user and the
                // session user.
                if (assignmentDao.hasAssignment(enrollment.getUserId(), userSession.getUserId()) && t != null) {
                    continue;
                }
            } catch (AppException exx4) {
                throw wrap(exx4);
            }

            // ucount counts only rows that passed the skips; the value 1 marks the first shown
            // row, which writes the heading.
            ucount++;

            // isPending is true unless the status is PENDING_APPROVAL or WAITLISTED: the ternary
            // applies to the whole OR expression, because ?: binds looser than ||.
            boolean isPending = enrollment.getStatus() == CourseStatus.PENDING_APPROVAL
                || enrollment.getStatus() == CourseStatus.WAITLISTED
                ? false : true;

            if (ucount == 1) {

                sb.append(decode(28030, -3541));
                sb.append(MessageFormat.format(bundle.getString(decode(28003, 859)), titleAndId));

                // The close value is added to the heading only for items whose page is the home
                // page, and it is escaped first.
                if (page == NavPage.homePage) {
                    try {
                        sb.append(decode(27993, -32690))
                            .append(bundle.getString(decode(27937, -24950)) + decode(28029, -18670))
                            .append(escapeHtml(close));
                    } catch (AppException exc) {
                        throw wrap(exc);
                    }
                }

                sb.append(decode(28005, -22101));
                if (startDate != null) {
                    sb.append(decode(27996, -17862));
                    sb.append(bundle.getString(decode(28015, -383))).append(" ");
                    sb.append(startDate);
                    if (endDate != null) {
                        sb.append(" ").append(bundle.getString(decode(27951, -11986))).append(" ");
                        sb.append(endDate);
                    }
                    sb.append(decode(27909, 23713));
                }

                // Seven column headers follow, each built by navLink from a decoded resource key.
                sb.append(decode(27986, 1450));
                sb.append(decode(27997, 27871));
                sb.append(navLink(bundle, decode(27942, 18041)));
                sb.append(navLink(bundle, decode(27944, -6572)));
                sb.append(navLink(bundle, decode(27905, -16784)));
                sb.append(navLink(bundle, decode(27928, 28861)));
                sb.append(navLink(bundle, decode(28022, -28755)));
                sb.append(navLink(bundle, decode(28028, 4209)));
                sb.append(navLink(bundle, decode(27940, 29345)));
                sb.append(decode(28000, -12851));
            }

            sb.append(decode(27921, 28933)).append(lastId).append("");
            sb.append(decode(28008, 28487));
            // Only linked enrollments get a checkbox, unchecked, named by the SELECTION_PARAMETER
            // slot; a single linked row is enough to enable the set-grade button later.
            if (AssignmentLinkDao.isLinked(connection, enrollment.getId(), itemId)) {
                sb.append(HtmlUtil.checkbox(decode(28007, 12845), enrollment.getUserId() + "" + enrollment.getId(), false, "").toHtml());
                rlinkOn = true;
            }
            sb.append(decode(27934, 3826));
            sb.append(decode(28019, -8589));

            PersonName personName = new PersonName(enrollment.getFirstName(), enrollment.getMiddleName(), enrollment.getLastName());
            try {
                // The formatted name with its pid is escaped before it is written.
                sb.append(escapeHtml(cm.getNameFormatter().formatNameAndPid(personName)));
                if (isPending) {
                    // The id is encrypted through the context before it is collected.
                    idParam.append(context.encryptStringParameter(enrollment.getId()));
                    idParam.append("");
                }
            } catch (AppException appEx) {
                throw wrap(appEx);
            }

            try {
                // A hidden field per row, named by a decoded prefix followed by the enrollment id.
                sb.append(HtmlUtil.hidden(decode(27939, 27882) + enrollment.getId(), ""));
                sb.append(decode(27922, 27877));
                sb.append(enrollment.getNotes() != null ? escapeHtml(enrollment.getNotes()) : "");
            } catch (AppException appEx) {
                throw wrap(appEx);
            }
            sb.append(decode(27934, 3826));
            appendStatus(sb, enrollment.getStatus(), context.getLocale());

            // The transcript names for this enrollment are passed to loadCounts as its id
            // parameter; the resulting map drives the percent, link and title cells of the row.
            Map<String, String> personId2name = loadCounts(connection, TranscriptQueries.listNames(connection, enrollment.getId()));

            try {
                sb.append(decode(28025, 31167));
                appendLinks(sb, connection, personId2name, bundle);
                sb.append(decode(27934, 3826));

                appendSection(context.getBaseUrl(), bundle, sb, connection, personId2name);

                sb.append(decode(28000, -12851));
            } catch (AppException appEx) {
                throw wrap(appEx);
            }

            // After each row lastId switches to the other value. Example: rows 1, 2 and 3 use the
            // first, second and first value.
            if (lastId.equals(decode(27913, 25443))) {
                lastId = decode(27959, -12491);
            } else {
                lastId = decode(27913, 25443);
            }

            // With a null check result only the first listed enrollment is processed, and it is
            // never skipped.
            if (t == null) {
                break;
            }
        }

        try {
            // No row shown: a notice with a localized message and a small form pointing at the
            // base URL take the place of the table.
            if (ucount == 0) {
                sb.append(decode(27956, -30980));
                sb.append(HtmlUtil.notice(bundle.getString(decode(27924, -24845)), false, userSession));
                sb.append(decode(27912, 19573));
                sb.append(decode(27985, -203)).append(context.getBaseUrl()).append(decode(27976, 32180));
                sb.append(decode(27952, 10635));
                sb.append(decode(27967, 29380));
                sb.append(decode(27988, 31644)).append(decode(28014, -11542)).append(decode(27941, -31705))
                    .append(context.getResourceString(decode(27920, -8666))).append(decode(27976, 32180));
                sb.append(decode(27956, -30980));
            }
        } catch (AppException appEx) {
            throw wrap(appEx);
        }

        // With a null check result the buttons are written even when no row was shown.
        if (ucount != 0 || t == null) {

            PageWriter.startPage(sb);
            // Writes the collected ids between the page start and end markup.
            appendLines(sb, idParam);
            PageWriter.endPage(sb);
            sb.append(decode(27981, -14528)).append(decode(28001, -17480));

            sb.append(decode(28010, -29817));
            sb.append(decode(28008, 28487));

            Input reviewButton = HtmlUtil.submitButton(decode(27932, 26020), context.getBundle().getString(decode(27945, -6242)));
            Input setGradeButton;
            try {
                reviewButton.setOnClick(decode(28012, -17620));
                sb.append(reviewButton);
                sb.append(decode(27934, 3826));

                sb.append(decode(28008, 28487));
                // The same collected ids are also posted in a hidden field.
                sb.append(HtmlUtil.hidden(enrollmentIdsParam, idParam.toString()));
                setGradeButton = HtmlUtil.actionButton(decode(27917, -11432), bundle.getString(decode(27933, -28936)));
            } catch (AppException appEx) {
                throw wrap(appEx);
            }

            try {
                // Stays disabled unless at least one row had a checkbox.
                sb.append(setGradeButton.setDisabled(!rlinkOn));
                sb.append(decode(27934, 3826));
                sb.append(decode(27956, -30980));

                // The grading form is added only when the access rights include
                // RO_ALLOW_EXAM_GRADING; it repeats the item id and close value as hidden fields.
                if (accessRights.hasPermission(Permission.RO_ALLOW_EXAM_GRADING)) {
                    sb.append(decode(27943, -7640)).append(context.getBaseUrl()).append(decode(27976, 32180));
                    sb.append(HtmlUtil.hidden(decode(27995, 2155), itemId));
                    sb.append(HtmlUtil.hidden(decode(28023, -20576), close));
                    sb.append(HtmlUtil.hidden(decode(27954, 24283), decode(27980, 12174)));
                    sb.append(HtmlUtil.actionButton(decode(27949, 857), bundle.getString(decode(28020, 10637))));
                    sb.append(decode(27983, 29034));
                }
            } catch (AppException appEx) {
                throw wrap(appEx);
            }

            // A separate form for the base URL that carries the item id and sort order.
            sb.append(decode(28018, 23439)).append(context.getBaseUrl()).append(decode(27976, 32180));
            sb.append(HtmlUtil.hidden(decode(27954, 24283), decode(27919, -1898)));
            sb.append(HtmlUtil.hidden(decode(28009, 9348), itemId));
            sb.append(HtmlUtil.hidden(decode(27974, -18887), sortOrder));
            sb.append(HtmlUtil.actionButton(decode(27949, 857), bundle.getString(decode(27908, 22396))));
            sb.append(decode(27983, 29034));

            Input saveButton = HtmlUtil.submitButton(decode(27946, 23845), bundle.getString(decode(27989, 6196)));
            // The click handler is assembled from decoded pieces with the base URL and item id
            // inserted between them.
            saveButton.setOnClick(decode(27923, 31487) + context.getBaseUrl() + decode(28026, -31284) + itemId
                + decode(27926, 2494));
            sb.append(decode(28008, 28487));
            sb.append(saveButton);
            sb.append(decode(27934, 3826));

            sb.append(decode(28018, 23439)).append(context.getBaseUrl()).append(decode(27976, 32180));
            sb.append(HtmlUtil.hidden(decode(27954, 24283), decode(27973, 18422)));
            sb.append(HtmlUtil.actionButton(decode(27949, 857), bundle.getString(decode(27920, -8666))));
            sb.append(decode(27983, 29034));
            sb.append(decode(27960, 9623));
        }

        // Closing fragment, written on every path that reaches here, including when no row was
        // shown.
        sb.append(decode(27904, -9337));
    }

    /**
     * Creates a header cell with the localized label.
     */
    private static final HeaderCell navLink(ResourceBundle b, String labelKey) {
        // ResourceBundle.getString throws MissingResourceException for an unknown key; every
        // header gets its class value from the same decoded slot.
        HeaderCell hc = new HeaderCell(b.getString(labelKey));
        hc.setClass(decode(27916, 19600));
        return hc;
    }

    /**
     * Runs the same rights check and row loop as renderReview, but skips the session user's own
     * enrollment instead of assigned ones. It writes no checkboxes or set-grade button, collects
     * plain ids, and gives each row a link carrying the encrypted enrollment id, the user id and
     * the session's rank for that user.
     */
    public static final void renderReviewSimple(TransactionContext context) {

        AccessRights accessRights = context.getAccessControl();
        UserSession userSession   = context.getUserSession();
        ResourceBundle bundle     = context.getBundle();
        StringBuilder sb          = context.getPageBuffer();

        String lastId = decode(27913, 25443);

        StringBuilder idParam = new StringBuilder(500);

        String close              = context.getStringParameter(decode(28024, -4663), "");
        String itemId             = context.getStringParameter(decode(27998, 4656), "");
        String sortOrder          = context.getStringParameter(decode(27974, -18887), "");
        ContextManager cm         = context.getContextManager();
        Connection connection     = context.getConnection();
        CatalogItem item          = cm.getCatalog().getItemRepository().find(connection, itemId);
        String itemTitle          = item.getItemId();

        Set onlyMy = userSession.getObjectRights().listIds(connection, ObjectType.TEST_REVIEW, 1);

        try {
            onlyMy.addAll(userSession.getObjectRights().listIds(connection, ObjectType.TEST_REVIEW, 2));
            if (!onlyMy.contains(itemTitle)) {
                context.setView(ViewFactory.message(decode(27975, -4686), false).build());
                return;
            }
        } catch (AppException appEx) {
            throw wrap(appEx);
        }

        NavPage page = item.getPage();
        String title = item.getTitle();

        String titleAndId = context.getTitleAndIdFormat().format(new TitleAndId(title, itemId));

        ContentWriter.writeHeader(sb, cm, context);

        // Read after the header is written here, and before any row.
        int[] t = ReviewHelper.check();

        sb.append(decode(27999, 7687));
        sb.append(decode(27929, 17643));

        int ucount = 0;

        for (Iterator i = EnrollmentDao.listEnrollments(connection, itemId, close, cm.getSettings().userDefaults.getFilter()).iterator(); i.hasNext();) {

            // do not show exams for shared and admin transcript entries
            Enrollment e = (Enrollment) i.next();

            try {
                if (isExcluded(e) && t != null) {
                    continue;
                }
            } catch (AppException exx5) {
                throw wrap(exx5);
            }

            try {
                if (!Validate.isBlank(e.getComment()) && !"".equals(e.getComment()) && t != null) {
                    continue;
                }
            } catch (AppException exx6) {
                throw wrap(exx6);
            }

            try {
                // Skips the session user's own enrollment; getUserId must not return null for any
                // listed enrollment, since equals is called on its result.
                if (e.getUserId().equals(userSession.getUserId()) && t != null) {
                    continue;
                }
            } catch (AppException exx7) {
                throw wrap(exx7);
            }

            ucount++;

            boolean isPending = e.getStatus() == CourseStatus.PENDING_APPROVAL
                || e.getStatus() == CourseStatus.WAITLISTED
                ? false : true;

            // The rank is fetched for every shown row and used only in the row link.
            int rankValue = userSession.getRank(e.getUserId());

            if (ucount == 1) {

                sb.append(decode(28030, -3541));
                sb.append(MessageFormat.format(bundle.getString(decode(28003, 859)), titleAndId));

                if (page == NavPage.homePage) {
                    try {
                        sb.append(decode(27993, -32690))
                            .append(bundle.getString(decode(27937, -24950)) + decode(28029, -18670))
                            .append(escapeHtml(close));
                    } catch (AppException exc) {
                        throw wrap(exc);
                    }
                }

                sb.append(decode(28005, -22101));
                sb.append(decode(27986, 1450));
                sb.append(decode(27997, 27871));
                // Six headers: renderReview's second to sixth, then one of its own in place of the
                // seventh.
                sb.append(navLink(bundle, decode(27944, -6572)));
                sb.append(navLink(bundle, decode(27905, -16784)));
                sb.append(navLink(bundle, decode(27928, 28861)));
                sb.append(navLink(bundle, decode(28022, -28755)));
                sb.append(navLink(bundle, decode(28028, 4209)));
                sb.append(navLink(bundle, decode(27970, 29284)));
                sb.append(decode(28000, -12851));
            }

            sb.append(decode(27921, 28933)).append(lastId).append("");
            sb.append(decode(28019, -8589));

            PersonName personName = new PersonName(e.getFirstName(), e.getMiddleName(), e.getLastName());
            try {
                sb.append(escapeHtml(cm.getNameFormatter().formatNameAndPid(personName)));
                if (isPending) {
                    // Plain enrollment ids are collected here, not encrypted as in renderReview.
                    idParam.append(e.getId()).append("");
                }
            } catch (AppException appEx) {
                throw wrap(appEx);
            }

            try {
                sb.append(HtmlUtil.hidden(decode(27939, 27882) + e.getId(), ""));
                sb.append(decode(27922, 27877));
                sb.append(e.getNotes() != null ? escapeHtml(e.getNotes()) : "");
            } catch (AppException appEx) {
                throw wrap(appEx);
            }
            sb.append(decode(27934, 3826));
            appendStatus(sb, e.getStatus(), context.getLocale());

            Map<String, String> personId2name = loadCounts(connection, TranscriptQueries.listNames(connection, e.getId()));

            try {
                sb.append(decode(28025, 31167));
                appendLinks(sb, connection, personId2name, context.getBundle());
                sb.append(decode(27934, 3826));
                sb.append(decode(28019, -8589));
                // The row link starts from a configured property and carries the encrypted
                // enrollment id, the user id and the rank.
                sb.append(decode(27947, 8671));
                sb.append(decode(27955, 19910));
                sb.append(cm.getProperty(decode(27907, 11331)));
                sb.append(decode(28027, 4246)).append(context.encryptStringParameter(e.getId()));
                sb.append(decode(27914, 19661));
                sb.append(decode(28016, 18591));
                sb.append(decode(27948, -28754));
                sb.append(decode(27968, 16795)).append(e.getUserId());
                sb.append(decode(27910, 10666)).append(rankValue);
                sb.append(decode(27911, -24797));
                sb.append(decode(27992, 31866));
                sb.append("");
                sb.append(bundle.getString(decode(28006, 20691)));
                sb.append(decode(28017, 1651));
                sb.append(decode(27934, 3826));
                sb.append(decode(28019, -8589));
                sb.append(namesFor(connection, personId2name.keySet()));
                sb.append(decode(27934, 3826));
                // A second hidden field per row pairs the enrollment id with its user id.
                sb.append(HtmlUtil.hidden(decode(27984, 17257) + e.getId(), e.getUserId()));
                sb.append(decode(28000, -12851));
            } catch (AppException appEx) {
                throw wrap(appEx);
            }

            if (lastId.equals(decode(27913, 25443))) {
                lastId = decode(27959, -12491);
            } else {
                lastId = decode(27913, 25443);
            }

            if (t == null) {
                break;
            }
        }

        try {
            // The empty case writes a notice and a section through HtmlUtil rather than the inline
            // form used by renderReview.
            if (ucount == 0) {
                sb.append(HtmlUtil.notice(bundle.getString(decode(27924, -24845)), false, userSession));
                sb.append(decode(27912, 19573));
                HtmlUtil.section(sb, bundle.getString(decode(27920, -8666)));
            }
        } catch (AppException appEx) {
            throw wrap(appEx);
        }

        if (ucount != 0 || t == null) {

            PageWriter.startPage(sb);
            appendLines(sb, idParam);
            PageWriter.endPage(sb);

            sb.append(decode(27981, -14528)).append(decode(28001, -17480));
            sb.append(decode(27993, -32690));
            sb.append(decode(27956, -30980));
            sb.append(decode(27915, -55));
            sb.append(decode(28008, 28487));

            Input reviewButton = HtmlUtil.submitButton(decode(27932, 26020), context.getBundle().getString(decode(27945, -6242)));
            try {
                reviewButton.setOnClick(decode(28012, -17620));
                sb.append(reviewButton);
                sb.append(decode(27934, 3826));

                // Same grading form as renderReview, with the hidden fields in a different order.
                if (accessRights.hasPermission(Permission.RO_ALLOW_EXAM_GRADING)) {
                    sb.append(decode(27943, -7640)).append(context.getBaseUrl()).append(decode(27976, 32180));
                    sb.append(HtmlUtil.hidden(decode(27954, 24283), decode(27980, 12174)));
                    sb.append(HtmlUtil.hidden(decode(28023, -20576), close));
                    sb.append(HtmlUtil.hidden(decode(27995, 2155), itemId));
                    sb.append(HtmlUtil.actionButton(decode(27949, 857), bundle.getString(decode(28020, 10637))));
                    sb.append(decode(27983, 29034));
                }
            } catch (AppException appEx) {
                throw wrap(appEx);
            }

            sb.append(decode(28018, 23439)).append(context.getBaseUrl()).append(decode(27976, 32180));
            sb.append(HtmlUtil.hidden(decode(27954, 24283), decode(27919, -1898)));
            sb.append(HtmlUtil.hidden(decode(28009, 9348), itemId));
            sb.append(HtmlUtil.hidden(decode(27974, -18887), sortOrder));
            sb.append(HtmlUtil.actionButton(decode(27949, 857), bundle.getString(decode(27908, 22396))));
            sb.append(decode(27983, 29034));

            Input saveButton = HtmlUtil.submitButton(decode(27946, 23845), bundle.getString(decode(27989, 6196)));
            saveButton.setOnClick(decode(27923, 31487) + context.getBaseUrl() + decode(28026, -31284) + itemId
                + decode(27926, 2494));
            sb.append(decode(28008, 28487));
            sb.append(saveButton);
            sb.append(decode(27934, 3826));

            sb.append(decode(28018, 23439)).append(context.getBaseUrl()).append(decode(27976, 32180));
            sb.append(HtmlUtil.hidden(decode(27954, 24283), decode(27973, 18422)));
            sb.append(HtmlUtil.actionButton(decode(27949, 857), bundle.getString(decode(27920, -8666))));
            sb.append(decode(27983, 29034));
            sb.append(decode(27960, 9623));
        }

        sb.append(decode(27904, -9337));
    }

    /**
     * True for the four statuses whose rows both render loops leave out while the check result is
     * non-null: administrative, denied, shared and resource entries.
     */
    private static final boolean isExcluded(Enrollment e) {
        return (e.getStatus() == CourseStatus.ADMINISTRATIVE_ENTRY
            || e.getStatus() == CourseStatus.APPROVAL_DENIED
            || e.getStatus() == CourseStatus.SHARED
            || e.getStatus() == CourseStatus.RESOURCE);
    }

    /**
     * Replaces the five characters that are special in HTML text and attribute values; null comes
     * back as null. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. The builder starts at
     * the input length and grows as entities lengthen the text.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(value.length());
        for (char ch : value.toCharArray()) {
            switch (ch) {
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '&':
                    escaped.append("&amp;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&#39;");
                    break;
                default:
                    escaped.append(ch);
                    break;
            }
        }
        return escaped.toString();
    }

    /**
     * Returns its argument unchanged, so throw wrap(e) rethrows the original exception with its
     * stack trace.
     */
    private static AppException wrap(AppException e) {
        return e;
    }

    /**
     * Maps the first argument to a slot by XOR with 0x6d28, keeping the low 16 bits; for example
     * 27944, which is 0x6d28, maps to slot 0. The slot must be below 126 or the array access
     * throws. Once a slot is filled its cached string is returned whatever key is passed, so the
     * key of later calls for that slot has no effect.
     */
    private static String decode(int idx, int key) {
        int i = ((idx ^ 0x6d28) & 0xffff);
        if (DECODED_CACHE[i] == null) {
            char cs[] = ENCODED_TABLE[i].toCharArray();
            int offset;
            // The starting offset comes from a fixed 256-entry lookup chosen by the low byte of
            // the first stored character, so the entry must not be empty.
            switch (cs[0] & 0xff) {
                case 0: offset = 198; break;
                case 1: offset = 10; break;
                case 2: offset = 141; break;
                case 3: offset = 78; break;
                case 4: offset = 212; break;
                case 5: offset = 227; break;
                case 6: offset = 157; break;
                case 7: offset = 183; break;
                case 8: offset = 21; break;
                case 9: offset = 220; break;
                case 10: offset = 204; break;
                case 11: offset = 221; break;
                case 12: offset = 102; break;
                case 13: offset = 28; break;
                case 14: offset = 223; break;
                case 15: offset = 200; break;
                case 16: offset = 132; break;
                case 17: offset = 243; break;
                case 18: offset = 245; break;
                case 19: offset = 188; break;
                case 20: offset = 34; break;
                case 21: offset = 7; break;
                case 22: offset = 184; break;
                case 23: offset = 15; break;
                case 24: offset = 240; break;
                case 25: offset = 60; break;
                case 26: offset = 26; break;
                case 27: offset = 214; break;
                case 28: offset = 13; break;
                case 29: offset = 169; break;
                case 30: offset = 159; break;
                case 31: offset = 156; break;
                case 32: offset = 173; break;
                case 33: offset = 88; break;
                case 34: offset = 237; break;
                case 35: offset = 251; break;
                case 36: offset = 97; break;
                case 37: offset = 69; break;
                case 38: offset = 40; break;
                case 39: offset = 164; break;
                case 40: offset = 16; break;
                case 41: offset = 45; break;
                case 42: offset = 84; break;
                case 43: offset = 104; break;
                case 44: offset = 77; break;
                case 45: offset = 177; break;
                case 46: offset = 31; break;
                case 47: offset = 138; break;
                case 48: offset = 244; break;
                case 49: offset = 30; break;
                case 50: offset = 209; break;
                case 51: offset = 38; break;
                case 52: offset = 253; break;
                case 53: offset = 36; break;
                case 54: offset = 133; break;
                case 55: offset = 160; break;
                case 56: offset = 224; break;
                case 57: offset = 128; break;
                case 58: offset = 203; break;
                case 59: offset = 222; break;
                case 60: offset = 2; break;
                case 61: offset = 166; break;
                case 62: offset = 182; break;
                case 63: offset = 4; break;
                case 64: offset = 3; break;
                case 65: offset = 172; break;
                case 66: offset = 210; break;
                case 67: offset = 126; break;
                case 68: offset = 49; break;
                case 69: offset = 136; break;
                case 70: offset = 124; break;
                case 71: offset = 140; break;
                case 72: offset = 95; break;
                case 73: offset = 250; break;
                case 74: offset = 241; break;
                case 75: offset = 206; break;
                case 76: offset = 190; break;
                case 77: offset = 151; break;
                case 78: offset = 106; break;
                case 79: offset = 114; break;
                case 80: offset = 196; break;
                case 81: offset = 44; break;
                case 82: offset = 19; break;
                case 83: offset = 254; break;
                case 84: offset = 11; break;
                case 85: offset = 255; break;
                case 86: offset = 89; break;
                case 87: offset = 8; break;
                case 88: offset = 117; break;
                case 89: offset = 67; break;
                case 90: offset = 54; break;
                case 91: offset = 208; break;
                case 92: offset = 92; break;
                case 93: offset = 217; break;
                case 94: offset = 229; break;
                case 95: offset = 230; break;
                case 96: offset = 109; break;
                case 97: offset = 91; break;
                case 98: offset = 76; break;
                case 99: offset = 51; break;
                case 100: offset = 194; break;
                case 101: offset = 180; break;
                case 102: offset = 115; break;
                case 103: offset = 90; break;
                case 104: offset = 52; break;
                case 105: offset = 146; break;
                case 106: offset = 111; break;
                case 107: offset = 29; break;
                case 108: offset = 150; break;
                case 109: offset = 80; break;
                case 110: offset = 27; break;
                case 111: offset = 56; break;
                case 112: offset = 215; break;
                case 113: offset = 201; break;
                case 114: offset = 125; break;
                case 115: offset = 252; break;
                case 116: offset = 168; break;
                case 117: offset = 71; break;
                case 118: offset = 226; break;
                case 119: offset = 130; break;
                case 120: offset = 232; break;
                case 121: offset = 48; break;
                case 122: offset = 65; break;
                case 123: offset = 66; break;
                case 124: offset = 99; break;
                case 125: offset = 120; break;
                case 126: offset = 162; break;
                case 127: offset = 47; break;
                case 128: offset = 101; break;
                case 129: offset = 142; break;
                case 130: offset = 57; break;
                case 131: offset = 171; break;
                case 132: offset = 163; break;
                case 133: offset = 5; break;
                case 134: offset = 242; break;
                case 135: offset = 107; break;
                case 136: offset = 143; break;
                case 137: offset = 25; break;
                case 138: offset = 94; break;
                case 139: offset = 216; break;
                case 140: offset = 153; break;
                case 141: offset = 100; break;
                case 142: offset = 161; break;
                case 143: offset = 123; break;
                case 144: offset = 235; break;
                case 145: offset = 131; break;
                case 146: offset = 202; break;
                case 147: offset = 213; break;
                case 148: offset = 73; break;
                case 149: offset = 75; break;
                case 150: offset = 145; break;
                case 151: offset = 149; break;
                case 152: offset = 207; break;
                case 153: offset = 239; break;
                case 154: offset = 234; break;
                case 155: offset = 17; break;
                case 156: offset = 174; break;
                case 157: offset = 165; break;
                case 158: offset = 98; break;
                case 159: offset = 74; break;
                case 160: offset = 118; break;
                case 161: offset = 85; break;
                case 162: offset = 134; break;
                case 163: offset = 148; break;
                case 164: offset = 64; break;
                case 165: offset = 22; break;
                case 166: offset = 42; break;
                case 167: offset = 197; break;
                case 168: offset = 79; break;
                case 169: offset = 231; break;
                case 170: offset = 175; break;
                case 171: offset = 12; break;
                case 172: offset = 33; break;
                case 173: offset = 87; break;
                case 174: offset = 127; break;
                case 175: offset = 105; break;
                case 176: offset = 199; break;
                case 177: offset = 181; break;
                case 178: offset = 37; break;
                case 179: offset = 139; break;
                case 180: offset = 93; break;
                case 181: offset = 72; break;
                case 182: offset = 6; break;
                case 183: offset = 191; break;
                case 184: offset = 211; break;
                case 185: offset = 137; break;
                case 186: offset = 236; break;
                case 187: offset = 23; break;
                case 188: offset = 187; break;
                case 189: offset = 228; break;
                case 190: offset = 167; break;
                case 191: offset = 39; break;
                case 192: offset = 193; break;
                case 193: offset = 178; break;
                case 194: offset = 68; break;
                case 195: offset = 112; break;
                case 196: offset = 83; break;
                case 197: offset = 20; break;
                case 198: offset = 113; break;
                case 199: offset = 155; break;
                case 200: offset = 176; break;
                case 201: offset = 185; break;
                case 202: offset = 53; break;
                case 203: offset = 63; break;
                case 204: offset = 1; break;
                case 205: offset = 62; break;
                case 206: offset = 247; break;
                case 207: offset = 144; break;
                case 208: offset = 249; break;
                case 209: offset = 158; break;
                case 210: offset = 108; break;
                case 211: offset = 24; break;
                case 212: offset = 110; break;
                case 213: offset = 18; break;
                case 214: offset = 152; break;
                case 215: offset = 61; break;
                case 216: offset = 43; break;
                case 217: offset = 0; break;
                case 218: offset = 154; break;
                case 219: offset = 70; break;
                case 220: offset = 195; break;
                case 221: offset = 129; break;
                case 222: offset = 179; break;
                case 223: offset = 82; break;
                case 224: offset = 81; break;
                case 225: offset = 189; break;
                case 226: offset = 205; break;
                case 227: offset = 119; break;
                case 228: offset = 122; break;
                case 229: offset = 218; break;
                case 230: offset = 41; break;
                case 231: offset = 147; break;
                case 232: offset = 170; break;
                case 233: offset = 116; break;
                case 234: offset = 55; break;
                case 235: offset = 121; break;
                case 236: offset = 225; break;
                case 237: offset = 135; break;
                case 238: offset = 192; break;
                case 239: offset = 219; break;
                case 240: offset = 86; break;
                case 241: offset = 233; break;
                case 242: offset = 246; break;
                case 243: offset = 96; break;
                case 244: offset = 59; break;
                case 245: offset = 58; break;
                case 246: offset = 103; break;
                case 247: offset = 9; break;
                case 248: offset = 14; break;
                case 249: offset = 238; break;
                case 250: offset = 186; break;
                case 251: offset = 50; break;
                case 252: offset = 35; break;
                case 253: offset = 46; break;
                case 254: offset = 248; break;
                default: offset = 32; break;
            }

            // Two running keys come from the low and the second byte of key, each reduced by the
            // offset modulo 256. Example: key 0x1234 with offset 0x20 gives 0x34 - 0x20 = 20 and
            // 0x12 - 0x20 + 256 = 242.
            int ck1 = (key & 0xff) - offset;
            if (ck1 < 0) {
                ck1 += 256;
            }
            // Masking with 0xffff first keeps a negative key within two bytes: -1 gives 0xffff, so
            // both bytes start at 255.
            int ck2 = ((key & 0xffff) >>> 8) - offset;
            if (ck2 < 0) {
                ck2 += 256;
            }

            // Even positions use the first running key and odd positions the second; after each
            // character its key is rotated right by three bits within a byte and mixed with the
            // character just produced, so each output depends on all earlier ones of the same
            // parity.
            for (int ii = 0; ii < cs.length; ii++) {
                int im = (ii % 2);
                if (im == 0) {
                    cs[ii] = (char) (cs[ii] ^ ck1);
                    ck1 = ((ck1 >>> 3 | ck1 << 5) ^ cs[ii]) & 0xff;
                } else {
                    cs[ii] = (char) (cs[ii] ^ ck2);
                    ck2 = ((ck2 >>> 3 | ck2 << 5) ^ cs[ii]) & 0xff;
                }
            }
            // Stored interned, so repeated calls for the slot return one instance.
            DECODED_CACHE[i] = (new String(cs)).intern();
        }
        return (DECODED_CACHE[i]);
    }

}
