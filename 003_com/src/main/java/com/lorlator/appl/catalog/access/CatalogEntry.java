/*
 * Holds one catalog record keyed by its code and moves it between memory, the database and display
 * text. Instances come from fetch (through the service's entry cache, or by a direct load when
 * there is no service), create, findAll or the constructor, and database rows are copied into
 * fields by the row readers and the package-level assign helpers. save inserts a row and sqlSave
 * updates one, after range and uniqueness checks, and sqlDelete removes one. Each of these then
 * runs resolveNames to fill the owner name and the resolved reference fields. Every SQL text and
 * message comes from a private string table that the static initializer builds and decode reads
 * lazily.
 */
package com.lorlator.appl.catalog.access;

import com.google.common.base.Optional;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.cache.CacheableRecord;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.CourseEnrollment;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.catalog.policy.PolicyLink;
import com.lorlator.appl.display2.ReferenceResolver;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.organization.Organization3;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.db.QueryParam;
import com.lorlator.db.StatementParams;
import com.lorlator.error.AppException;
import com.lorlator.db.params.IntParam;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.ResultSetExtractors;
import com.lorlator.db.params.StringParam;
import com.lorlator.db.params.TimestampParam;
import com.lorlator.graph.Counters;
import com.lorlator.session.user.UserContext;
import com.lorlator.util.Hashes;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * A cacheable record whose cache key is code; most setters store values as given, while several
 * string setters turn blank input into null and the matching getters turn null back into an empty
 * string.
 */
public final class CatalogEntry extends CacheableRecord {
    private static final long serialVersionUID = -6368741924413315984L;

    /**
     * These four SQL texts are assigned once, at the end of the static initializer, from the
     * string table; countRows uses countSql, while most other queries call decode at the point of
     * use.
     */
    private static final String updateSql;

    private static final String selectSql;

    private static final String countSql;

    private static final String loadSql;

    /**
     * Values that resolveDisplayName compares against count to pick where a display name comes
     * from; any count outside zero to six makes that method throw.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    public static final int MODE_FIVE = 5;
    public static final int MODE_SIX = 6;

    /**
     * Shared constants used by setNotes, sqlSave and describe; code compares against them with
     * equals, so callers should pass these constants rather than rely on their contents.
     */
    public static final String EMPTY_A = "";
    public static final String EMPTY_B = "";
    public static final String EMPTY_C = "";

    private String code;
    private String label;
    private String description = "";
    private String summary = "";
    private int sortOrder;
    /**
     * Starts at 5 and is the upper bound used by isOutside during save and sqlSave.
     */
    private int limit = 5;
    private String notes = "";
    private int depth;
    private String title;
    private String shortTitle;
    private String alias;
    /**
     * resolvedAlias, resolvedReference, shortTitle and resolvedSummary are derived by resolveNames
     * from alias, referenceId, title and summaryText; neither save nor sqlSave binds them, so they
     * exist only in memory.
     */
    private String resolvedAlias;
    private boolean active = false;
    private String referenceId;
    private String resolvedReference;
    private String ownerId;
    /**
     * Besides being written to the row, count selects the branch in resolveDisplayName, so it must
     * hold one of the MODE constants before that method is called.
     */
    private int count = 0;
    private String ownerName = "";
    private UserName owner2;
    private boolean flagA = false;
    private boolean flagB = false;
    @SuppressWarnings("unused")
    private boolean flagC = false;
    private String summaryText;
    private String resolvedSummary;

    /**
     * service may be null, and resolveNames, fetch and sqlDelete each take a separate path in that
     * case; locator is the user context passed to each ReferenceResolver call.
     */
    private ContextManager service;
    private UserContext locator;

    /**
     * Passes the service's entry cache to the superclass, or null when no service is given, so an
     * entry built without a service has no cache to register with.
     */
    public CatalogEntry(ContextManager service, String code, UserContext localization) {
        super(service == null ? null : service.getCatalogEntryCache());
        this.code = code;
        this.service = service;
        this.locator = localization;
    }

    /**
     * Fills service and locator only when they are still unset, so it never replaces values given
     * to the constructor; when locator is null the argument must be non-null because its user
     * context is read.
     */
    public void attach(ContextManager service) {
        if (this.service == null)
            this.service = service;
        if (locator == null)
            locator = service.getUserContext();
    }

    public final String getCode() {
        return code;
    }

    /**
     * The superclass uses this key for cache operations, so changing code through setCode on a
     * cached entry changes the key it reports.
     */
    @Override
    protected final String primaryKey() {
        return code;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    /**
     * defaultString maps a null field to an empty string, so callers such as describe never get
     * null here; the same pattern holds for the other getters that use it.
     */
    public final String getDescription() {
        return StringUtils.defaultString(description);
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getSummary() {
        return StringUtils.defaultString(summary);
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final int getSortOrder() {
        return sortOrder;
    }

    public final void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public final String getTitle() {
        return StringUtils.defaultString(title);
    }

    public final String getShortTitle() {
        return StringUtils.defaultString(shortTitle);
    }

    public final void setTitle(String title) {
        // A title that is null or only whitespace is stored as null, but any other title keeps its
        // surrounding spaces, so " A " is stored as " A " and "   " as null.
        this.title = title == null ? null : title.trim().equals("") ? null : title;
    }

    public final int getLimit() {
        return limit;
    }

    public final String getSummaryText() {
        return StringUtils.defaultString(summaryText);
    }

    public final String getResolvedSummary() {
        return StringUtils.defaultString(resolvedSummary);
    }

    public final void setSummaryText(String summaryText) {
        // Uses the same blank-to-null rule as setTitle; a null summaryText makes resolveNames skip
        // its lookup and leave resolvedSummary unchanged.
        this.summaryText = summaryText == null ? null : summaryText.trim().equals("") ? null : summaryText;
    }

    public final void setLimit(int limit) {
        this.limit = limit;
    }

    public final String getNotes() {
        return notes;
    }

    public final void setNotes(String notes) {
        // Keeps notes equal to one of the three shared constants: input equal to EMPTY_A or
        // EMPTY_B maps to that constant, and anything else, null included, maps to EMPTY_C, so
        // notes is never null after this call.
        if (notes != null && notes.equals(EMPTY_A))
            this.notes = EMPTY_A;
        else if (notes != null && notes.equals(EMPTY_B))
            this.notes = EMPTY_B;
        else
            this.notes = EMPTY_C;
    }

    public final int getDepth() {
        return depth;
    }

    public final void setDepth(int depth) {
        this.depth = depth;
    }

    public final String getAlias() {
        return StringUtils.defaultString(alias);
    }

    public final String getResolvedAlias() {
        return StringUtils.defaultString(resolvedAlias);
    }

    public final void setAlias(String alias) {
        // Same blank-to-null rule as setTitle; save later asks ReferenceResolver.exists about this
        // alias and throws when it reports false.
        this.alias = alias == null ? null : alias.trim().equals("") ? null : alias;
    }

    public final String getReferenceId() {
        return StringUtils.defaultString(referenceId);
    }

    public final String getResolvedReference() {
        return StringUtils.defaultString(resolvedReference);
    }

    public final void setReferenceId(String referenceId) {
        // Written as an explicit if, but it follows the same rule: null or whitespace-only input
        // is stored as null.
        if (referenceId == null || referenceId.trim().equals(""))
            this.referenceId = null;
        else
            this.referenceId = referenceId;
    }

    public final boolean isActive() {
        return active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * True when sortOrder is zero or larger than limit, and false for values from 1 up to limit;
     * with limit 5, isOutside(0, 5) and isOutside(7, 5) are true while isOutside(3, 5) is false.
     */
    public static final boolean isOutside(int sortOrder, int limit) {
        int minUnits = 0;
        return (sortOrder == minUnits || sortOrder > limit);
    }

    /**
     * Returns true only when the lookup finds no matching row; a negative depth skips the query
     * and returns false, which makes save and sqlSave throw.
     */
    public final boolean isUnique(Connection conn) {
        if (depth >= 0) {
            decode(18942, -16745);
            // The query receives label, depth and code in that order, and HAS_NEXT reports whether
            // any row came back, so a row found for the same label and depth means the entry is
            // not unique.
            Boolean isUnique = QueryRunner.query(decode(18904, 29401), conn, decode(18942, -16745),
                    ResultSetExtractors.HAS_NEXT, new StringParam(label), new IntParam(depth), new StringParam(code));
            // Inverts the row-found result: a matching row yields false and an empty result yields
            // true.
            return !isUnique;
        }
        else
            return false;
    }

    /**
     * Fills ownerName and owner2 from the owner user, then resolves up to four stored references
     * into display names, each in its own try block so that one failure does not stop the others.
     */
    public final void resolveNames(Connection conn) {
        NameFormat nameFormat;
        // Without a service there is no configured name format, so a NameFormat built with fixed
        // flags is used instead.
        if (service == null) {
            nameFormat = new NameFormat(true, false);
        }
        else {
            nameFormat = service.getNameFormat();
        }
        // A blank ownerId or a user lookup that returns null leaves ownerName and owner2
        // unchanged, so an entry keeps any owner name it already had.
        if (!Validate.isBlank(ownerId)) {
            User user = User.find(service, conn, ownerId);
            if (user != null) {
                ownerName = nameFormat.formatNameAndPid(user.getUserName());
                owner2 = user.getUserName();
            }
        }
        // When resolution throws AppException, the error is logged with the label and the failing
        // value, and the source field is set to null, so a later save or sqlSave writes null for
        // it; the matching resolved field keeps its old value.
        try {
            if (!Validate.isBlank(alias)) {
                ReferenceResolver recipientData = ReferenceResolver.resolve(service, conn, alias, locator);
                resolvedAlias = recipientData.getName();
            }
        }
        catch (AppException e) {
            BaseLogger.getDefaultLogger().error(decode(18910, 27001) + label + decode(18917, -15164) + alias);
            // Clears the field directly instead of calling setAlias, which bypasses that setter's
            // blank handling; each of the later catch blocks does the same for its own field.
            alias = null;
        }
        try {
            if (!Validate.isBlank(title)) {
                ReferenceResolver recipientData = ReferenceResolver.resolve(service, conn, title, locator);
                shortTitle = recipientData.getName();
            }
        }
        catch (AppException e) {
            BaseLogger.getDefaultLogger().error(decode(18910, 27001) + label + decode(18917, -15164) + title);
            title = null;
        }
        try {
            if (!Validate.isBlank(referenceId)) {
                ReferenceResolver recipientData = ReferenceResolver.resolve(service, conn, referenceId, locator);
                resolvedReference = recipientData.getName();
            }
        }
        catch (AppException e) {
            BaseLogger.getDefaultLogger().error(decode(18910, 27001) + label + decode(18917, -15164) + referenceId);
            referenceId = null;
        }
        try {
            if (!Validate.isBlank(summaryText)) {
                ReferenceResolver recipientData = ReferenceResolver.resolve(service, conn, summaryText, locator);
                resolvedSummary = recipientData.getName();
            }
        }
        catch (AppException e) {
            BaseLogger.getDefaultLogger().error(decode(18910, 27001) + label + decode(18917, -15164) + summaryText);
            summaryText = null;
        }
    }

    /**
     * Inserts this entry as a new row, then refreshes the derived names; the checks run in order
     * (range, uniqueness, alias existence), so an out-of-range entry fails before any query is
     * sent.
     */
    public final void save(Connection conn, ESignature2 signatureStrategy) throws AppException {
        // With the default limit of 5 and sortOrder 3 the call is isOutside(5, 3), which is true
        // because 5 is greater than 3, so the save goes on; a false result throws
        // IllegalArgumentException.
        if (!isOutside(limit, sortOrder))
            throw new IllegalArgumentException(decode(18919, 4803));
        // isUnique runs a query on conn, so this check needs a live connection even when the
        // insert would fail later.
        if (isUnique(conn) == false)
            throw new IllegalArgumentException(decode(18936, 7005));
        boolean resolved = false;
        // The alias has to exist before insert; a false result throws AppException whose message
        // begins with the alias itself, which is the text "null" when alias is null.
        resolved = ReferenceResolver.exists(conn, alias);
        if (resolved == false)
            throw new AppException(alias + decode(18922, -10275));
        String insertSql = decode(18938, 16590);
        try {
            // The statement is closed in the finally block whether the update succeeds or throws,
            // and any SQLException from prepare, bind or execute is rethrown unchecked.
            PreparedStatement stmt = conn.prepareStatement(insertSql);
            try {
                // The 22 bind positions follow the insert statement's placeholders in order,
                // starting with code and ending with the four signature values; adding or moving a
                // column needs the same change here.
                int i = 1;
                stmt.setString(i++, code);
                stmt.setString(i++, label);
                stmt.setString(i++, description);
                stmt.setString(i++, summary);
                stmt.setInt(i++, sortOrder);
                stmt.setString(i++, title);
                stmt.setInt(i++, limit);
                stmt.setString(i++, notes);
                stmt.setInt(i++, depth);
                stmt.setString(i++, alias);
                StatementParams.setBoolean(stmt, i++, active);
                stmt.setString(i++, referenceId);
                stmt.setString(i++, ownerId);
                stmt.setInt(i++, count);
                StatementParams.setBoolean(stmt, i++, flagA);
                StatementParams.setBoolean(stmt, i++, flagB);
                StatementParams.setBoolean(stmt, i++, flagC);
                stmt.setString(i++, summaryText);
                stmt.setString(i++, signatureStrategy.getLastUpdatedByUid());
                stmt.setTimestamp(i++, signatureStrategy.getLastUpdatedDate());
                stmt.setString(i++, signatureStrategy.getUpdateMeaning());
                stmt.setString(i++, signatureStrategy.getUpdaterLegalName());
                stmt.executeUpdate();
                // Runs only after executeUpdate returns without an exception, so the derived names
                // always reflect the values just written.
                resolveNames(conn);
            }
            finally {
                stmt.close();
            }
        }
        catch (SQLException e) {
            // Wraps the checked SQLException so callers only need to declare AppException; the
            // original exception stays available as the cause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Fills this instance from the row whose key is code, handing this object to PatchStep as the
     * row handler, then derives the display names; each call adds one to the single-load counter.
     */
    public final void load(Connection conn) {
        Counters.SECTIONS.singleLoads.incrementAndGet();
        decode(18934, 8416);
        // The first argument is a label string for the query call and the third is the SQL text;
        // both come from the string table.
        QueryRunner.query(decode(18907, 8368), conn, decode(18934, 8416),
                new PatchStep(this), new StringParam(code));
        resolveNames(conn);
    }

    /**
     * Runs the list query with structuredQueryXml as its only parameter and builds one entry per
     * row through CatalogEntryListReader, which gets the service, the user context and the
     * connection.
     */
    public static final List<CatalogEntry> findAll(ContextManager service, Connection conn, String structuredQueryXml,
            UserContext localization) {
        Counters.SECTIONS.listLoads.incrementAndGet();
        String query = decode(18927, 10527);
        List<CatalogEntry> clist = QueryRunner.queryList(decode(18941, 8224), conn, query,
                new CatalogEntryListReader(service, localization, conn),
                new StringParam(structuredQueryXml));
        // A null list is returned as is, without touching the listed-row counter; otherwise the
        // counter grows by the number of entries returned, and an empty list adds zero.
        if (clist != null)
            Counters.SECTIONS.listedRows.addAndGet(clist.size());
        return clist;
    }

    /**
     * Updates the existing row whose key is code; it runs the same range and uniqueness checks as
     * save but has no alias existence check.
     */
    @Override
    protected final void sqlSave(Connection conn, String schemaVersion) {
        if (!isOutside(limit, sortOrder))
            throw new IllegalArgumentException(decode(18919, 4803));
        if (isUnique(conn) == false)
            throw new IllegalArgumentException(decode(18936, 7005));
        String updateSql = decode(18912, 30660);
        try {
            PreparedStatement stmt = conn.prepareStatement(updateSql);
            try {
                int i = 1;
                stmt.setString(i++, label);
                stmt.setString(i++, description);
                stmt.setString(i++, summary);
                stmt.setInt(i++, sortOrder);
                stmt.setString(i++, title);
                stmt.setInt(i++, limit);
                stmt.setString(i++, notes);
                stmt.setInt(i++, depth);
                stmt.setString(i++, alias);
                stmt.setString(i++, active ? EMPTY_A : EMPTY_B);
                stmt.setString(i++, referenceId);
                stmt.setString(i++, ownerId);
                stmt.setInt(i++, count);
                StatementParams.setBoolean(stmt, i++, flagA);
                StatementParams.setBoolean(stmt, i++, flagB);
                StatementParams.setBoolean(stmt, i++, flagC);
                stmt.setString(i++, summaryText);
                stmt.setString(i++, signatureStrategy.getLastUpdatedByUid());
                stmt.setTimestamp(i++, signatureStrategy.getLastUpdatedDate());
                stmt.setString(i++, signatureStrategy.getUpdateMeaning());
                stmt.setString(i++, signatureStrategy.getUpdaterLegalName());
                stmt.setString(i++, code);
                int updated = stmt.executeUpdate();
                // executeUpdate returns the number of rows changed; zero means no row had this
                // code, and that case becomes an AppException raised before resolveNames runs.
                if (updated < 1)
                    throw new AppException();
                // Like save, refreshes the derived names only after the row count check has
                // passed.
                resolveNames(conn);
            }
            finally {
                stmt.close();
            }
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes this entry's row by code, writes a second statement with the signature data plus
     * label and depth, and then evicts every reachable revision from the cache.
     */
    @Override
    protected final void sqlDelete(Connection conn) throws AppException {
        // label is needed for the link deletion and for the second statement, so an entry known
        // only by its code is loaded first.
        if (label == null)
            load(conn);
        PolicyLink.deleteLinks(conn, label);
        String sql = decode(18939, 15156);
        // A result below one means no row had this code; the method then throws before any
        // signature statement or cache eviction takes place.
        int deleted = QueryRunner.update(decode(18914, -10810), conn, sql, new StringParam(code));
        if (deleted < 1)
            throw new AppException();
        sql = decode(18913, 6332);
        // Reuses the SQL text that the static initializer also stores in updateSql; the six values
        // are bound in this order: updater id, timestamp, meaning, legal name, label, depth.
        QueryRunner.update(decode(18940, 5141), conn, sql,
                new StringParam(signatureStrategy.getLastUpdatedByUid()),
                new TimestampParam(signatureStrategy.getLastUpdatedDate()),
                new StringParam(signatureStrategy.getUpdateMeaning()),
                new StringParam(signatureStrategy.getUpdaterLegalName()),
                new StringParam(label),
                new IntParam(depth));
        // Cache eviction needs the service's user context, so an entry without a service deletes
        // its row but removes nothing from any cache.
        if (service != null) {
            EnrollmentPolicy policy = new EnrollmentPolicy(label, service.getUserContext());
            List<CatalogEntry> reachable = policy.getRevisions(service, conn, service.getUserContext());
            for (CatalogEntry node : reachable) {
                node.removeFromCache();
            }
        }
    }

    /**
     * Deletes policy links and then the row for the given code, without loading an entry, checking
     * the row count or evicting anything from a cache.
     */
    public static final void deleteByCode(Connection conn, String code) throws AppException {
        PolicyLink.deleteLinks(conn, code);
        String sql = decode(18906, -25010);
        QueryRunner.update(decode(18933, -5875), conn, sql, new StringParam(code));
    }

    /**
     * With a service the lookup goes through its entry cache, which decides whether to load;
     * without one, a fresh entry with no cache and no user context is loaded directly on each
     * call.
     */
    public static final CatalogEntry fetch(ContextManager service, Connection conn, String code) throws AppException {
        if (service != null) {
            return service.getCatalogEntryCache().get(conn, code);
        }
        else {
            CatalogEntry entry = new CatalogEntry(service, code, null);
            entry.load(conn);
            return entry;
        }
    }

    /**
     * Looks up one row by label and depth and builds the entry through CatalogEntryReader;
     * whatever that reader returns, including null, is passed back unchanged.
     */
    public static final CatalogEntry create(Connection conn, String label, int depth, UserContext localization) {
        Counters.SECTIONS.singleLoads.incrementAndGet();
        return QueryRunner.query(decode(18921, 12460), conn, decode(18932, 6852),
                new CatalogEntryReader(localization, conn), new StringParam(label), new IntParam(depth));
    }

    /**
     * Counts rows for code with the SQL cached in countSql; a null result from queryValue becomes
     * 0 through firstNonNull.
     */
    public static final int countRows(Connection conn, String code) {
        QueryParam[] params = new QueryParam[] { new StringParam(code) };
        Integer count = QueryRunner.queryValue(decode(18918, -16659), conn, countSql, LookupMode.INTEGER,
                params);
        // firstNonNull returns count when it is not null, otherwise 0, so this method always
        // returns a plain int.
        return Hashes.firstNonNull(count, 0).intValue();
    }

    /**
     * Same null-to-zero handling as countRows, but this query decodes its SQL text on every call
     * instead of reading a cached field.
     */
    public static final int countMatching(Connection conn, String code) {
        QueryParam[] params = new QueryParam[] { new StringParam(code) };
        Integer count = QueryRunner.queryValue(decode(18923, -19443), conn, decode(18905, 30333),
                LookupMode.INTEGER, params);
        return Hashes.firstNonNull(count, 0).intValue();
    }

    public final void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public final String getOwnerId() {
        return ownerId;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final int getCount() {
        return count;
    }

    public final void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public final String getOwnerName() {
        return ownerName;
    }

    public final UserName getOwner() {
        return owner2;
    }

    public final void setFlagA(boolean flagA) {
        this.flagA = flagA;
    }

    public final boolean isFlagA() {
        return flagA;
    }

    public final void setFlagB(boolean flagB) {
        this.flagB = flagB;
    }

    public final boolean isFlagB() {
        return flagB;
    }

    public final void setFlagC(boolean flagC) {
        this.flagC = flagC;
    }

    public final boolean isFlagC() {
        return flagC;
    }

    /**
     * Equality compares only code, so two entries whose fields differ but whose codes are the same
     * are equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == null)
            return false;
        CatalogEntry target = (CatalogEntry) obj;
        return target.getCode().equals(code);
    }

    /**
     * Builds a single line of text from a bundle label, the depth and the HTML-escaped
     * description; when flagA is set, further text and a second bundle entry are appended after
     * the description.
     */
    public final String describe(ResourceBundle rb) {
        if (this.isFlagA()) {
            return rb.getString(decode(18929, -24099)) + " " + depth + decode(18931, -22292)
                    + StringEscapeUtils.escapeHtml4(getDescription()) + decode(18935, -21330)
                    + rb.getString(decode(18928, -21240)) + EMPTY_C;
        }
        else {
            return rb.getString(decode(18929, -24099)) + " " + depth + decode(18931, -22292)
                    + StringEscapeUtils.escapeHtml4(getDescription());
        }
    }

    /**
     * Picks a display name for one enrollment according to count; most branches fall back to the
     * container's display name, held in finalDescription, when their own source is blank.
     */
    public final String resolveDisplayName(Connection conn, ContextManager config,
            CourseEnrollment enrollment) {
        User learner = enrollment.getLearner(conn);
        String finalName = EMPTY_A;
        String finalDescription = enrollment.getContainer(conn).getDisplayName();
        // count picks the source: 0 gives the container name, 1 the learner's contact values, 2
        // ownerId, 3 and 4 the session's primary or secondary user key, 5 the learner's email, and
        // 6 an organization contact.
        switch (this.getCount()) {
            case MODE_NONE:
                finalName = finalDescription;
                break;
            case MODE_ONE:
                // orNull turns an absent Optional into null; a non-blank preferred contact is
                // returned at once from inside the if block.
                Optional<String> nameOpt = learner.getPreferredContact();
                finalName = nameOpt.orNull();
                if (Validate.isBlank(finalName) == false) {
                    if (finalName != null)
                        return finalName;
                    if (config.getOptions().isSecondaryNameEnabled()
                            && StringUtils.isNotEmpty(learner.getFallbackContact())) {
                        BaseLogger.getDefaultLogger().info(decode(18930, 31417) + learner.getUserId()
                                + decode(18925, -15735) + finalName + decode(18915, 18990));
                        return learner.getFallbackContact();
                    }
                    BaseLogger.getDefaultLogger().info(decode(18930, 31417) + learner.getUserId()
                            + decode(18925, -15735) + finalName);
                    return finalDescription;
                }
                // Reached when the preferred contact is blank: the fallback contact is used if it
                // is not blank, otherwise the container name.
                finalName = Validate.isBlank(learner.getFallbackContact()) ? finalDescription
                        : learner.getFallbackContact();
                break;
            case MODE_TWO:
                // Uses the owner id itself, not the resolved owner name, and falls back to the
                // container name when the id is blank.
                finalName = Validate.isBlank(ownerId) ? finalDescription : ownerId;
                break;
            case MODE_THREE:
            case MODE_FOUR:
                // MODE_THREE and MODE_FOUR share the session lookup and differ only in which user
                // key they read afterwards.
                CourseSession courseSession = null;
                Enrollment bean = enrollment.getContainer(conn);
                // The container type decides the cast: CONTAINER beans are treated as
                // CourseContainer and all others as CompositeEnrollment; in both cases the session
                // found is stored on the enrollment before a key is read.
                if (bean.getType() == Module.CONTAINER) {
                    courseSession = ((CourseContainer) bean).findSession(enrollment.getSessionId());
                    enrollment.setSession(courseSession);
                    // In this branch the key is read back through enrollment.getSession, while the
                    // composite branch reads it from the session object it found.
                    if (this.getCount() == MODE_THREE)
                        finalName = enrollment.getSession(conn).getPrimaryUserKey();
                    else
                        finalName = enrollment.getSession(conn).getSecondaryUserKey();
                }
                else {
                    CompositeEnrollment composite = (CompositeEnrollment) bean;
                    courseSession = composite.findSession(enrollment.getSessionId());
                    enrollment.setSession(courseSession);
                    if (this.getCount() == MODE_THREE)
                        finalName = courseSession.getPrimaryUserKey();
                    else
                        finalName = courseSession.getSecondaryUserKey();
                }
                // A blank user key from either branch is replaced by the container name.
                finalName = Validate.isBlank(finalName) ? finalDescription : finalName;
                break;
            case MODE_FIVE:
                // The email is used only when it is not blank and also passes the email format
                // check; otherwise the container name is used.
                if (!Validate.isBlank(learner.getEmail()) && Validate.isEmail(learner.getEmail()))
                    finalName = learner.getEmail();
                else
                    finalName = finalDescription;
                break;
            case MODE_SIX:
                try {
                    // When organization display is enabled, the organization comes from the
                    // enrollment; otherwise it comes from the learner, and in both cases a contact
                    // that is empty or null falls back to the container name.
                    if (config.getOptions().isOrganizationDisplayEnabled()) {
                        Organization3 organization = Organization3.load(service, conn, enrollment.getOrganizationId());
                        finalName = organization.getContact();
                    }
                    else
                        finalName = Organization3.load(service, conn, learner.getOrganizationId()).getContact();
                    finalName = StringUtils.defaultIfEmpty(finalName, finalDescription);
                }
                catch (AppException e) {
                    // A failed organization load does not propagate; it is replaced by the
                    // container name.
                    finalName = finalDescription;
                }
                break;
            default:
                // Any count outside the seven MODE values is rejected, and the message ends with
                // the value that was given.
                throw new IllegalArgumentException(decode(18916, -30597) + getCount());
        }
        return finalName;
    }

    /**
     * Removes this entry from owner under its code when owner is set; sqlDelete calls this on
     * every revision it finds.
     */
    @Override
    public void removeFromCache() {
        if (owner != null)
            owner.remove(code);
    }

    /**
     * Package-level helpers that write one field directly and return the written value; unlike the
     * public setters, they skip the blank-to-null and notes rules, so values are stored exactly as
     * passed.
     */
    static String assignLabel(CatalogEntry ref, String value) {
        ref.label = value;
        return value;
    }

    static String assignDescription(CatalogEntry ref, String value) {
        ref.description = value;
        return value;
    }

    static String assignSummary(CatalogEntry ref, String value) {
        ref.summary = value;
        return value;
    }

    static int assignSortOrder(CatalogEntry ref, int value) {
        ref.sortOrder = value;
        return value;
    }

    /**
     * Stores a blank title as is, whereas setTitle would turn it into null.
     */
    static String assignTitle(CatalogEntry ref, String value) {
        ref.title = value;
        return value;
    }

    static int assignLimit(CatalogEntry ref, int value) {
        ref.limit = value;
        return value;
    }

    static String assignNotes(CatalogEntry ref, String value) {
        ref.notes = value;
        return value;
    }

    static int assignDepth(CatalogEntry ref, int value) {
        ref.depth = value;
        return value;
    }

    static String assignAlias(CatalogEntry ref, String value) {
        ref.alias = value;
        return value;
    }

    static boolean assignActive(CatalogEntry ref, boolean value) {
        ref.active = value;
        return value;
    }

    static String assignReferenceId(CatalogEntry ref, String value) {
        ref.referenceId = value;
        return value;
    }

    static String assignOwnerId(CatalogEntry ref, String value) {
        ref.ownerId = value;
        return value;
    }

    static int assignCount(CatalogEntry ref, int value) {
        ref.count = value;
        return value;
    }

    static boolean assignFlagA(CatalogEntry ref, boolean value) {
        ref.flagA = value;
        return value;
    }

    static boolean assignFlagB(CatalogEntry ref, boolean value) {
        ref.flagB = value;
        return value;
    }

    static boolean assignFlagC(CatalogEntry ref, boolean value) {
        ref.flagC = value;
        return value;
    }

    static String assignSummaryText(CatalogEntry ref, String value) {
        ref.summaryText = value;
        return value;
    }

    // Unmasks one entry of the string table on first use and caches it
    private static String decode(int id, int salt) {
        // Maps an id to a slot in both string arrays; the same id always hits the same slot, so
        // each string is built once and then served from decodedStrings.
        int index = (id ^ 0x49FA) & 0xFFFF;
        // A null slot means this string has not been built yet; the finished value is stored so
        // later calls return it without redoing the work.
        if (decodedStrings[index] == null) {
            char[] data = encodedStrings[index].toCharArray();
            int base;
            // Only the low byte of the first character is used to pick the base value that both
            // key bytes depend on; byte values above 254 take the default.
            switch (data[0] & 0xFF) {
                case 0:
                    base = 0x12;
                    break;
                case 1:
                    base = 0x58;
                    break;
                case 2:
                    base = 0x45;
                    break;
                case 3:
                    base = 0x8C;
                    break;
                case 4:
                    base = 0x6D;
                    break;
                case 5:
                    base = 0x0F;
                    break;
                case 6:
                    base = 0xE0;
                    break;
                case 7:
                    base = 0x9B;
                    break;
                case 8:
                    base = 0x6F;
                    break;
                case 9:
                    base = 0x63;
                    break;
                case 10:
                    base = 0x7E;
                    break;
                case 11:
                    base = 0x7B;
                    break;
                case 12:
                    base = 0xC8;
                    break;
                case 13:
                    base = 0x19;
                    break;
                case 14:
                    base = 0x92;
                    break;
                case 15:
                    base = 0xF1;
                    break;
                case 16:
                    base = 0xE8;
                    break;
                case 17:
                    base = 0x52;
                    break;
                case 18:
                    base = 0x36;
                    break;
                case 19:
                    base = 0x5C;
                    break;
                case 20:
                    base = 0x03;
                    break;
                case 21:
                    base = 0xC1;
                    break;
                case 22:
                    base = 0x9A;
                    break;
                case 23:
                    base = 0x04;
                    break;
                case 24:
                    base = 0x3D;
                    break;
                case 25:
                    base = 0xAE;
                    break;
                case 26:
                    base = 0x01;
                    break;
                case 27:
                    base = 0x46;
                    break;
                case 28:
                    base = 0x88;
                    break;
                case 29:
                    base = 0x8F;
                    break;
                case 30:
                    base = 0x3E;
                    break;
                case 31:
                    base = 0xFB;
                    break;
                case 32:
                    base = 0x41;
                    break;
                case 33:
                    base = 0x8A;
                    break;
                case 34:
                    base = 0xB6;
                    break;
                case 35:
                    base = 0x42;
                    break;
                case 36:
                    base = 0x37;
                    break;
                case 37:
                    base = 0x31;
                    break;
                case 38:
                    base = 0xB4;
                    break;
                case 39:
                    base = 0x83;
                    break;
                case 40:
                    base = 0x6B;
                    break;
                case 41:
                    base = 0x20;
                    break;
                case 42:
                    base = 0xFD;
                    break;
                case 43:
                    base = 0x57;
                    break;
                case 44:
                    base = 0xBA;
                    break;
                case 45:
                    base = 0x55;
                    break;
                case 46:
                    base = 0x99;
                    break;
                case 47:
                    base = 0x6C;
                    break;
                case 48:
                    base = 0xDD;
                    break;
                case 49:
                    base = 0x78;
                    break;
                case 50:
                    base = 0x8D;
                    break;
                case 51:
                    base = 0xCA;
                    break;
                case 52:
                    base = 0x66;
                    break;
                case 53:
                    base = 0xBE;
                    break;
                case 54:
                    base = 0x94;
                    break;
                case 55:
                    base = 0x96;
                    break;
                case 56:
                    base = 0x4F;
                    break;
                case 57:
                    base = 0x7A;
                    break;
                case 58:
                    base = 0xC3;
                    break;
                case 59:
                    base = 0x0E;
                    break;
                case 60:
                    base = 0x9C;
                    break;
                case 61:
                    base = 0x93;
                    break;
                case 62:
                    base = 0x43;
                    break;
                case 63:
                    base = 0xEF;
                    break;
                case 64:
                    base = 0x53;
                    break;
                case 65:
                    base = 0xBB;
                    break;
                case 66:
                    base = 0x00;
                    break;
                case 67:
                    base = 0xC0;
                    break;
                case 68:
                    base = 0x4A;
                    break;
                case 69:
                    base = 0x82;
                    break;
                case 70:
                    base = 0x4C;
                    break;
                case 71:
                    base = 0x48;
                    break;
                case 72:
                    base = 0x5D;
                    break;
                case 73:
                    base = 0xB9;
                    break;
                case 74:
                    base = 0xAC;
                    break;
                case 75:
                    base = 0x44;
                    break;
                case 76:
                    base = 0xD3;
                    break;
                case 77:
                    base = 0x49;
                    break;
                case 78:
                    base = 0x87;
                    break;
                case 79:
                    base = 0x5F;
                    break;
                case 80:
                    base = 0x08;
                    break;
                case 81:
                    base = 0x13;
                    break;
                case 82:
                    base = 0x39;
                    break;
                case 83:
                    base = 0xA4;
                    break;
                case 84:
                    base = 0x1A;
                    break;
                case 85:
                    base = 0x91;
                    break;
                case 86:
                    base = 0xCD;
                    break;
                case 87:
                    base = 0xDC;
                    break;
                case 88:
                    base = 0xA7;
                    break;
                case 89:
                    base = 0xB8;
                    break;
                case 90:
                    base = 0x86;
                    break;
                case 91:
                    base = 0xE6;
                    break;
                case 92:
                    base = 0x56;
                    break;
                case 93:
                    base = 0xE3;
                    break;
                case 94:
                    base = 0x4E;
                    break;
                case 95:
                    base = 0xD1;
                    break;
                case 96:
                    base = 0xEC;
                    break;
                case 97:
                    base = 0xA2;
                    break;
                case 98:
                    base = 0xA8;
                    break;
                case 99:
                    base = 0xFF;
                    break;
                case 100:
                    base = 0xF3;
                    break;
                case 101:
                    base = 0x22;
                    break;
                case 102:
                    base = 0xF9;
                    break;
                case 103:
                    base = 0xCE;
                    break;
                case 104:
                    base = 0xAF;
                    break;
                case 105:
                    base = 0xB3;
                    break;
                case 106:
                    base = 0xA3;
                    break;
                case 107:
                    base = 0xE7;
                    break;
                case 108:
                    base = 0x73;
                    break;
                case 109:
                    base = 0x5B;
                    break;
                case 110:
                    base = 0xCB;
                    break;
                case 111:
                    base = 0x3C;
                    break;
                case 112:
                    base = 0xC9;
                    break;
                case 113:
                    base = 0x51;
                    break;
                case 114:
                    base = 0x80;
                    break;
                case 115:
                    base = 0xF8;
                    break;
                case 116:
                    base = 0x9D;
                    break;
                case 117:
                    base = 0x59;
                    break;
                case 118:
                    base = 0xD0;
                    break;
                case 119:
                    base = 0xD8;
                    break;
                case 120:
                    base = 0xC4;
                    break;
                case 121:
                    base = 0x68;
                    break;
                case 122:
                    base = 0xD6;
                    break;
                case 123:
                    base = 0xC7;
                    break;
                case 124:
                    base = 0x40;
                    break;
                case 125:
                    base = 0x72;
                    break;
                case 126:
                    base = 0x81;
                    break;
                case 127:
                    base = 0xC5;
                    break;
                case 128:
                    base = 0xDA;
                    break;
                case 129:
                    base = 0x5A;
                    break;
                case 130:
                    base = 0x14;
                    break;
                case 131:
                    base = 0x02;
                    break;
                case 132:
                    base = 0x2E;
                    break;
                case 133:
                    base = 0x62;
                    break;
                case 134:
                    base = 0x16;
                    break;
                case 135:
                    base = 0x7C;
                    break;
                case 136:
                    base = 0xB0;
                    break;
                case 137:
                    base = 0xBD;
                    break;
                case 138:
                    base = 0x21;
                    break;
                case 139:
                    base = 0xDB;
                    break;
                case 140:
                    base = 0xE5;
                    break;
                case 141:
                    base = 0xF7;
                    break;
                case 142:
                    base = 0x47;
                    break;
                case 143:
                    base = 0xE2;
                    break;
                case 144:
                    base = 0x2F;
                    break;
                case 145:
                    base = 0x2C;
                    break;
                case 146:
                    base = 0x1D;
                    break;
                case 147:
                    base = 0xE4;
                    break;
                case 148:
                    base = 0x0B;
                    break;
                case 149:
                    base = 0xB7;
                    break;
                case 150:
                    base = 0x3A;
                    break;
                case 151:
                    base = 0xAD;
                    break;
                case 152:
                    base = 0xFA;
                    break;
                case 153:
                    base = 0x97;
                    break;
                case 154:
                    base = 0xAB;
                    break;
                case 155:
                    base = 0xA6;
                    break;
                case 156:
                    base = 0xEA;
                    break;
                case 157:
                    base = 0xED;
                    break;
                case 158:
                    base = 0x8B;
                    break;
                case 159:
                    base = 0xA9;
                    break;
                case 160:
                    base = 0x10;
                    break;
                case 161:
                    base = 0x07;
                    break;
                case 162:
                    base = 0xA5;
                    break;
                case 163:
                    base = 0xF2;
                    break;
                case 164:
                    base = 0xEB;
                    break;
                case 165:
                    base = 0x4B;
                    break;
                case 166:
                    base = 0xBF;
                    break;
                case 167:
                    base = 0x24;
                    break;
                case 168:
                    base = 0x8E;
                    break;
                case 169:
                    base = 0x06;
                    break;
                case 170:
                    base = 0x3B;
                    break;
                case 171:
                    base = 0xCC;
                    break;
                case 172:
                    base = 0x77;
                    break;
                case 173:
                    base = 0xF0;
                    break;
                case 174:
                    base = 0x7F;
                    break;
                case 175:
                    base = 0x98;
                    break;
                case 176:
                    base = 0x30;
                    break;
                case 177:
                    base = 0x18;
                    break;
                case 178:
                    base = 0x3F;
                    break;
                case 179:
                    base = 0x4D;
                    break;
                case 180:
                    base = 0x05;
                    break;
                case 181:
                    base = 0x76;
                    break;
                case 182:
                    base = 0x75;
                    break;
                case 183:
                    base = 0xB5;
                    break;
                case 184:
                    base = 0xDF;
                    break;
                case 185:
                    base = 0x70;
                    break;
                case 186:
                    base = 0xEE;
                    break;
                case 187:
                    base = 0x27;
                    break;
                case 188:
                    base = 0x25;
                    break;
                case 189:
                    base = 0x23;
                    break;
                case 190:
                    base = 0xAA;
                    break;
                case 191:
                    base = 0x71;
                    break;
                case 192:
                    base = 0xFE;
                    break;
                case 193:
                    base = 0x34;
                    break;
                case 194:
                    base = 0xFC;
                    break;
                case 195:
                    base = 0xD4;
                    break;
                case 196:
                    base = 0x69;
                    break;
                case 197:
                    base = 0x67;
                    break;
                case 198:
                    base = 0xC2;
                    break;
                case 199:
                    base = 0x64;
                    break;
                case 200:
                    base = 0x33;
                    break;
                case 201:
                    base = 0x2A;
                    break;
                case 202:
                    base = 0x32;
                    break;
                case 203:
                    base = 0xA1;
                    break;
                case 204:
                    base = 0xE1;
                    break;
                case 205:
                    base = 0x5E;
                    break;
                case 206:
                    base = 0xD9;
                    break;
                case 207:
                    base = 0xF6;
                    break;
                case 208:
                    base = 0x11;
                    break;
                case 209:
                    base = 0x26;
                    break;
                case 210:
                    base = 0x15;
                    break;
                case 211:
                    base = 0xA0;
                    break;
                case 212:
                    base = 0xB2;
                    break;
                case 213:
                    base = 0x90;
                    break;
                case 214:
                    base = 0xD7;
                    break;
                case 215:
                    base = 0x1B;
                    break;
                case 216:
                    base = 0x6E;
                    break;
                case 217:
                    base = 0xF4;
                    break;
                case 218:
                    base = 0x38;
                    break;
                case 219:
                    base = 0x1E;
                    break;
                case 220:
                    base = 0x2D;
                    break;
                case 221:
                    base = 0x60;
                    break;
                case 222:
                    base = 0x9E;
                    break;
                case 223:
                    base = 0x89;
                    break;
                case 224:
                    base = 0x35;
                    break;
                case 225:
                    base = 0xCF;
                    break;
                case 226:
                    base = 0x09;
                    break;
                case 227:
                    base = 0x2B;
                    break;
                case 228:
                    base = 0x50;
                    break;
                case 229:
                    base = 0xD2;
                    break;
                case 230:
                    base = 0x0C;
                    break;
                case 231:
                    base = 0x17;
                    break;
                case 232:
                    base = 0x9F;
                    break;
                case 233:
                    base = 0x84;
                    break;
                case 234:
                    base = 0xBC;
                    break;
                case 235:
                    base = 0x95;
                    break;
                case 236:
                    base = 0x65;
                    break;
                case 237:
                    base = 0xF5;
                    break;
                case 238:
                    base = 0xD5;
                    break;
                case 239:
                    base = 0xDE;
                    break;
                case 240:
                    base = 0x0D;
                    break;
                case 241:
                    base = 0x1F;
                    break;
                case 242:
                    base = 0x6A;
                    break;
                case 243:
                    base = 0x7D;
                    break;
                case 244:
                    base = 0x28;
                    break;
                case 245:
                    base = 0x85;
                    break;
                case 246:
                    base = 0xC6;
                    break;
                case 247:
                    base = 0x0A;
                    break;
                case 248:
                    base = 0x74;
                    break;
                case 249:
                    base = 0x1C;
                    break;
                case 250:
                    base = 0x61;
                    break;
                case 251:
                    base = 0xE9;
                    break;
                case 252:
                    base = 0xB1;
                    break;
                case 253:
                    base = 0x54;
                    break;
                case 254:
                    base = 0x29;
                    break;
                default:
                    base = 0x79;
                    break;
            }

            // The low byte of salt minus base, wrapped to 0..255, gives the key for even
            // positions.
            int offset = salt & 0xFF;
            int keyLow = (offset - base) & 0xFF;

            // The second byte of salt, taken from bits 8 to 15, minus base and wrapped to 0..255,
            // gives the key for odd positions; the sign and upper bits of salt are ignored because
            // of the 0xFFFF mask.
            offset = (salt & 0xFFFF) >>> 8;
            int keyHigh = (offset - base) & 0xFF;

            // Characters alternate between the two keys, so positions 0, 2, 4 use keyLow and 1, 3,
            // 5 use keyHigh, and each key changes after every character it processes.
            for (int pos = 0; pos < data.length; pos++) {
                if ((pos % 2) == 0) {
                    data[pos] ^= keyLow;
                    // After each step the key is rotated right by three bits within eight bits and
                    // then XORed with the character just produced; for a key of 0x01 the rotation
                    // gives 0x20 before that XOR, so every later character depends on all earlier
                    // ones at the same parity.
                    keyLow = (((keyLow >>> 3) | (keyLow << 5)) ^ data[pos]) & 0xFF;
                }
                else {
                    data[pos] ^= keyHigh;
                    keyHigh = (((keyHigh >>> 3) | (keyHigh << 5)) ^ data[pos]) & 0xFF;
                }
            }

            // Interning lets equal strings share one instance, and storing the result here makes
            // later calls with the same id return it straight from the array.
            decodedStrings[index] = new String(data).intern();
        }

        return decodedStrings[index];
    }

    /**
     * Both arrays have 37 slots; encodedStrings holds the raw chunks from the static initializer
     * and decodedStrings fills in lazily through decode.
     */
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Splits the two packed blocks into length-prefixed chunks and unmasks each chunk
    static {
        // Collects up to 37 chunks across both blocks, in the order they are read; the count must
        // match the array size used by decode.
        String[] unpacked = new String[37];
        int unpackedCount = 0;
        String packed = "";
        int packedLength = "".length();
        // The length of the first chunk is given directly; every later chunk's length is read from
        // the character just before it.
        char chunkLength = '\u01b2';
        int position = -1;
        int mask = 97;
        boolean lastBlock = false;

        while (true) {
            position++;
            // position is advanced past the length character before the chunk is cut, so each
            // chunk covers exactly chunkLength characters after its prefix.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int pos = 0;
            do {
                int shift;
                // The XOR value for each character is the block mask combined with one of seven
                // values cycling by position, so positions 0, 7 and 14 use the same value.
                switch (pos % 7) {
                    case 0:
                        shift = 0x68;
                        break;
                    case 1:
                        shift = 0x90;
                        break;
                    case 2:
                        shift = 0x96;
                        break;
                    case 3:
                        shift = 0x70;
                        break;
                    case 4:
                        shift = 0xBA;
                        break;
                    case 5:
                        shift = 0xFF;
                        break;
                    default:
                        shift = 0x13;
                        break;
                }
                // Each character is XORed with mask ^ shift, so applying the same value again
                // restores the input; the result still needs decode before use.
                chars[pos] = (char) (chars[pos] ^ (mask ^ shift));
                pos++;
            } while (pos < chars.length);

            unpacked[unpackedCount++] = new String(chars).intern();
            // Moves past the chunk just read; if characters remain, the next one is the length of
            // the following chunk.
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // Stops after the second block has been fully read; after the first block, control
            // falls through to set up the second.
            if (lastBlock)
                break;

            // the second block uses another mask
            packed = "";
            packedLength = "".length();
            chunkLength = 'E';
            position = -1;
            // The second block is read with its own mask and initial chunk length, and lastBlock
            // makes the loop end once that block is done.
            mask = 108;
            lastBlock = true;
        }

        encodedStrings = unpacked;
        decodedStrings = new String[37];
        // These assignments have to come after both arrays are set, because decode reads
        // encodedStrings and writes decodedStrings.
        countSql = decode(18924, -6793);
        loadSql = decode(18926, 18096);
        selectSql = decode(18943, 23328);
        updateSql = decode(18913, 6332);
    }

}
