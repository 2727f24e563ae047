/*
 * Validates the charge settings of courses, catalog entries, assessment items and learning
 * sessions against the sessions and items they reference, collecting ValidationError objects into
 * a set and throwing one ChargeException once a check finishes with a non-empty set. Several
 * checks share one rule: an entry with online payment, a cost of 0.0 and a session cost above 0.0
 * conflicts with sessions charged per registration that are not exempt. checkCharges builds a list
 * of composite charge items for each catalog entry, merges matching items through collectUnique,
 * mergeIntoExisting and removeMatching, then reports the first pair of items that share a course
 * code but differ in module code. The seenMap field is handed to every access check and is never
 * cleared, so it accumulates across calls on one instance. Message texts come from a small static
 * table that is decoded slot by slot on first use.
 */
package com.lorlator.appl;

import com.google.common.collect.ListMultimap;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.enrollment.EnrollmentLookup;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment2.ChargeItem;
import com.lorlator.appl.enrollment2.EnrollmentQueries;
import com.lorlator.appl.enrollment2.LearningSession;
import com.lorlator.appl.payment.ChargeType;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.ApplicationDao;
import com.lorlator.dao.appl.catalog.CatalogLookup;
import com.lorlator.dao.appl.course.CourseItemDao;
import com.lorlator.dao.competency.JobProfileDao;
import com.lorlator.tx.system.ValidationError;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds a context manager and a connection for all checks; the context manager may be null, and in
 * that case course lookups go through Course.find instead of the context's course manager.
 */
public class ChargeRuleChecker {

    /**
     * May be null; checkCourseCharges and allowsDirectCharge pick their course lookup based on it,
     * and it is passed on to the cost and charge-type getters that accept a context.
     */
    private final ContextManager session;
    /**
     * Used for every DAO call, lookup and load in this class; nothing here opens, commits or
     * closes it.
     */
    private final Connection connection;

    /**
     * Passed as the last argument to every EnrollmentQueries.canAccess call from checkAccountItems
     * and never reset, so a checker reused for several sessions carries this state from one call
     * to the next.
     */
    private Map<String, Set<String>> seenMap = new HashMap();

    public ChargeRuleChecker(ContextManager session, Connection connection) {
        this.session = session;
        this.connection = connection;
    }

    /**
     * Checks a single assessment item: when its charge type is online payment, its cost is 0.0 and
     * its session cost is above 0.0, every registration-charged session of its course code is
     * reported. The errors are collected locally, so a call reports only what this item produces.
     */
    public void checkPaymentRules(AssessmentItem assessmentItem) throws ChargeException {
        Set<ValidationError> errors = new HashSet<>();

        // The charge type is read with a null context rather than the session field; the && chain
        // short-circuits, so the two cost lookups only run for online-payment items. Example:
        // online payment, cost 0.0, session cost 25.0 leads to collectRegistrationErrors; a cost
        // of 5.0 stops at the second test and nothing is added.
        if (ChargeType.ONLINE_PAYMENT == assessmentItem.getChargeType(null, connection)
                && assessmentItem.getCost(session, connection).getPrice().amount == 0.0 && assessmentItem.getSessionCost(session, connection).getPrice().amount > 0.0) {
            collectRegistrationErrors(assessmentItem.getCourseCode(), errors);
        }

        // The set deduplicates by ValidationError equality, and the exception carries every error
        // found in this call at once.
        if (!errors.isEmpty()) {
            throw new ChargeException(errors);
        }
    }

    /**
     * Adds one error per learning session under the given code that is charged per registration
     * and not exempt. Callers pass a course code here; the errors set is owned by the caller and
     * is filled in place, so several calls can add to one set before it is thrown.
     */
    private void collectRegistrationErrors(String moduleCode, Set<ValidationError> errors) {
        EnrollmentLookup enrollmentLookup = new EnrollmentLookup(connection);
        // The multimap groups sessions under string keys; only its values are used, so sessions
        // from every key are checked together.
        ListMultimap<String, LearningSession> map = enrollmentLookup.findSessions(moduleCode);

        // Returns without adding anything when values() yields null.
        if (map.values() == null) {
            return;
        }

        // The loop variable shadows the session field, which is why the charge-type call below has
        // to name the field as this.session.
        for (LearningSession session : map.values()) {
            // Each session is loaded before its charge type and exemption are read, so the check
            // sees its stored settings rather than whatever the lookup filled in.
            session.load(connection);

            if (ChargeType.CHARGED_PER_REGISTRATION == session.getChargeType(this.session, connection)
                    && !session.isExempt()) {
                // The message comes from the shared text table; its arguments are the code passed
                // in and the session name, the same message slot that checkAccountItems uses with
                // its own argument order.
                errors.add(new ValidationError(decryptString(-20032, -21756), moduleCode, session.getName()));
            }
        }
    }

    /**
     * Runs only for courses whose mode equals Module.ROOT, the opposite of
     * checkChargeDependencies, which returns early for that mode. Each catalog entry gets
     * accept(this) and calls back into this checker, so whatever the entry's accept calls decides
     * which checks run and which ChargeException propagates out of the loop.
     */
    public void visitCharges(Course course) throws ChargeException {
        boolean guestMode = Module.ROOT.equals(course.getMode());
        if (guestMode) {
            for (CatalogEntry catalogEntry : course.getCatalogEntries().values()) {
                catalogEntry.accept(this);
            }
        }
    }

    /**
     * Checks every charge item of a learning session. Items in Module.ROOT mode get only an access
     * check against the session's course; other items get a direct-charge check, which applies
     * only to non-exempt sessions charged per registration whose target entry does not allow
     * direct charge. All errors are gathered before one exception is thrown.
     */
    public void checkAccountItems(LearningSession session) throws ChargeException {
        Set<ValidationError> errors = new HashSet<>();

        // A session with no charge-item list returns at once without errors.
        if (session.getChargeItems() == null) {
            return;
        }

        for (ChargeItem ci : session.getChargeItems()) {
            if (ci.isIgnored()) {
                continue;
            }

            // Items without a module code cannot be resolved to a catalog entry by
            // allowsDirectCharge, so they are skipped before either check runs.
            if (ci.getModuleCode() == null) {
                continue; // where does this happen??
            }

            if (ci.getMode().equals(Module.ROOT)) {
                // A new EnrollmentQueries is built for each root-mode item; canAccess receives the
                // shared seenMap, so results from earlier items and earlier calls on this checker
                // are available to it.
                EnrollmentQueries enrollmentQueries = new EnrollmentQueries(connection);
                if (!enrollmentQueries.canAccess(session.getCourseCode(), ci.getCourseCode(), seenMap)) {
                    // Arguments are the item name and the session title.
                    errors.add(new ValidationError(decryptString(-20030, -3476), ci.getName(), session.getTitle()));
                }
            }

            // Repeats the mode test so that root-mode items stop after the access check, whatever
            // its outcome.
            if (ci.getMode().equals(Module.ROOT)) {
                continue; // skip direct charge validation for guest modules.
            }

            // The no-argument getChargeType is used here, unlike the context-taking variant used
            // elsewhere.
            if (session.getChargeType() != ChargeType.CHARGED_PER_REGISTRATION) {
                continue; // direct charge validation only applies to per-registration payments
            }
            if (session.isExempt()) {
                continue;
            }
            // allowsDirectCharge returns false only for an online-payment entry with a positive
            // session cost and a zero cost, so only that case reaches the error below.
            if (allowsDirectCharge(ci.getCourseCode(), ci.getModuleCode())) {
                continue;
            }

            // Same message slot as collectRegistrationErrors, but the arguments are the session
            // name followed by the item name.
            errors.add(new ValidationError(decryptString(-20032, -21756), session.getName(), ci.getName()));
        }

        // Errors from both checks and from every item are thrown together.
        if (!errors.isEmpty()) {
            throw new ChargeException(errors);
        }
    }

    /**
     * For each non-ignored catalog entry of a non-root course, works out the effective charge type
     * and costs and, when the online-payment rule matches, reports the course's
     * registration-charged sessions. Returns without errors for a null entry map or a root-mode
     * course.
     */
    public void checkChargeDependencies(Course course) throws ChargeException {
        Set<ValidationError> errors = new HashSet<>();
        // These three are reassigned for every entry, so no value carries over from one iteration
        // to the next.
        ChargeType chargeType = null;
        Cell cell = null;
        Cell cell2 = null;

        if (course.getCatalogEntries() == null) {
            return;
        }

        // Must stay before the loop so that no entry of a root-mode course is examined.
        if (Module.ROOT.equals(course.getMode())) {
            return; // guest mode courses are not checked
        }

        for (CatalogEntry catalogEntry : course.getCatalogEntries().values()) {
            if (catalogEntry.isIgnored()) {
                continue;
            }

            // get charge type and costs according to catalog entry
            if (ChargeType.USE_MODULE_SETTING == catalogEntry.getChargeType()) {
                // An entry set to USE_MODULE_SETTING takes the course's charge type and its costs
                // computed with the context and connection.
                chargeType = course.getChargeType();
                cell = course.getCost(session, connection);
                cell2 = course.getSessionCost(session, connection);
            } else {
                // Otherwise the entry's own charge type and stored costs are used, read without
                // the context or connection.
                chargeType = catalogEntry.getChargeType();
                cell = catalogEntry.getCost();
                cell2 = catalogEntry.getSessionCost();
            }

            // Same rule as checkPaymentRules. Example: effective type online payment, cost 0.0,
            // session cost 12.5 matches; each matching entry queries the course's sessions again
            // with the same course code, adding into the one shared error set.
            if (ChargeType.ONLINE_PAYMENT == chargeType
                    && cell.getPrice().amount == 0.0
                    && cell2.getPrice().amount > 0.0) {
                collectRegistrationErrors(course.getCourseCode(), errors);
            }
        }

        if (!errors.isEmpty()) {
            throw new ChargeException(errors);
        }
    }

    /**
     * Loads the course through the context's course manager when a context is present, otherwise
     * through Course.find, then runs checkCharges with intermediate passed as the draft flag.
     */
    public void checkCourseCharges(String courseCode, boolean intermediate) throws ChargeException {
        if (session != null) {
            Course course = session.getCourseManager().getCourse(connection, courseCode);
            checkCharges(course, intermediate);
        } else {
            Course course = Course.find(connection, courseCode);
            checkCharges(course, intermediate);
        }
    }

    /**
     * Looks for charge-group conflicts among the composite charge items reachable from each
     * catalog entry's course items. When draft is false only newly added entries are checked; when
     * true every non-ignored entry is. Each course item yields at most one error, for the first
     * conflicting pair found.
     */
    public void checkCharges(Course course, boolean draft) throws ChargeException {

        Set<ValidationError> errors = new HashSet();

        // A null entry map skips all checks, so the method returns normally.
        Map<String, CatalogEntry> ceMap = course.getCatalogEntries();

        if (ceMap != null) {
            Iterator<CatalogEntry> iter = ceMap.values().iterator();

            while (iter.hasNext()) {
                CatalogEntry ce = iter.next();

                if (ce.isIgnored()) {
                    // ignore
                    continue;
                }

                // With draft true this test never skips, so every non-ignored entry is checked.
                if (!draft && !ce.isNewlyAdded()) {
                    // validate only newly added items.
                    continue;
                }

                // Course items of this entry are read from storage rather than from the entry
                // object; the final argument is passed as given.
                List<ChargeItem> courseChargeItems = CourseItemDao.findItems(connection, course.getCourseCode(), ce.getModuleCode(), true);
                for (ChargeItem ci : courseChargeItems) {
                    if (ci.isIgnored()) {
                        continue;
                    }

                    // A fresh list per course item, so the entry's own items and sub-composites
                    // below are merged into each course item's list separately.
                    List<ChargeItem> compositeChargeItems = CourseItemDao.findCompositeItems(connection, ci.getCourseCode(), ci.getModuleCode());
                    // Holds the composite items of each of the entry's own charge items; it is
                    // appended only after collectUnique, so these items skip the merge and
                    // duplicate checks.
                    List<ChargeItem> subCompositeChargeItems = new ArrayList<>();

                    if (ce.getChargeItems() != null) {
                        // Merges the entry's non-ignored charge items into the list, collapsing
                        // items that match one already present.
                        collectUnique(ce.getChargeItems(), compositeChargeItems);

                        // collect sub-composite items.
                        Iterator<ChargeItem> chiter = ce.getChargeItems().iterator();
                        // For each non-ignored charge item of the entry, records the entry as its
                        // parent before fetching that item's own composite items.
                        while (chiter.hasNext()) {
                            ChargeItem cci = chiter.next();
                            if (cci.isIgnored()) {
                                continue;
                            }
                            // Parent codes are set on the entry's item objects, and removeMatching
                            // compares list members' parent codes with a matched item's course and
                            // module codes.
                            cci.setParentCourseCode(ce.getCourseCode());
                            cci.setParentModuleCode(ce.getModuleCode());
                            subCompositeChargeItems.addAll(CourseItemDao.findCompositeItems(connection, cci.getCourseCode(), cci.getModuleCode()));
                        }
                        // Appended at the end, after merging, so they take part in the conflict
                        // search but not in the merge.
                        compositeChargeItems.addAll(subCompositeChargeItems);
                    }

                    List<ChargeItem> mismatchChargeGroups;
                    // findConflictingPair returns null when no two items share a course code with
                    // differing module codes; otherwise a two-element list.
                    if ((mismatchChargeGroups = findConflictingPair(compositeChargeItems)) != null) {
                        // Both items are loaded before their names and charge groups are read for
                        // the message.
                        mismatchChargeGroups.get(0).load(connection);
                        mismatchChargeGroups.get(1).load(connection);

                        String moduleName[] = new String[2];
                        // Created only when a conflict is found, to look up module names by code.
                        CatalogLookup catalogLookup = new CatalogLookup(connection);

                        // An item flagged to use its code as its name shows the module code;
                        // otherwise the module name is looked up by that code.
                        moduleName[0] = mismatchChargeGroups.get(0).hasCodeAsName() ? mismatchChargeGroups.get(0).getModuleCode() : catalogLookup.getModuleName(mismatchChargeGroups.get(0).getModuleCode());
                        moduleName[1] = mismatchChargeGroups.get(1).hasCodeAsName() ? mismatchChargeGroups.get(1).getModuleCode() : catalogLookup.getModuleName(mismatchChargeGroups.get(1).getModuleCode());

                        // The message receives charge group and formatted name for each item of
                        // the pair, first item then second.
                        errors.add(new ValidationError(decryptString(-20029, 31016),
                                mismatchChargeGroups.get(0).getChargeGroup(), mismatchChargeGroups.get(0).formatName(moduleName[0]),
                                mismatchChargeGroups.get(1).getChargeGroup(), mismatchChargeGroups.get(1).formatName(moduleName[1])));
                    }
                }
            }

        }

        // Errors from every entry and course item are thrown together after all have been checked.
        if (!errors.isEmpty()) {
            throw new ChargeException(errors);
        }
    }

    /**
     * Adds each non-ignored item of chargeItems to compositeChargeItems unless it merges into a
     * matching member or is already contained. The target list is changed in place and also
     * shrinks when a merge removes items.
     */
    private void collectUnique(List<ChargeItem> chargeItems, List<ChargeItem> compositeChargeItems) {
        Iterator<ChargeItem> iter = chargeItems.iterator();
        while (iter.hasNext()) {
            ChargeItem ci = iter.next();

            if (ci.isIgnored()) {
                continue;
            }

            // A merged item is not added itself; the matching member it merged into stays in the
            // list and records this item's module code.
            if (mergeIntoExisting(ci, compositeChargeItems)) {
                continue;
            }

            // contains uses ChargeItem equality, so an item equal to one already present is not
            // added twice.
            if (compositeChargeItems.contains(ci)) {
                continue;
            }

            compositeChargeItems.add(ci);
        }
    }

    /**
     * Finds the first member that matches the given item but has a different module code. On a
     * hit, members whose parent codes equal that member's course and module codes are removed, the
     * member records the item's module code as its merged module code, and true is returned; false
     * if none matches.
     */
    private boolean mergeIntoExisting(ChargeItem chargeItem, List<ChargeItem> chargeItems) {
        Iterator<ChargeItem> iter = chargeItems.iterator();
        while (iter.hasNext()) {
            ChargeItem ci = iter.next();
            if (ci.matches(chargeItem) && !ci.getModuleCode().equals(chargeItem.getModuleCode())) {
                // The list is changed while this loop's iterator is still open; the method returns
                // right after, so the iterator is not advanced again.
                removeMatching(ci, chargeItems);
                ci.setMergedModuleCode(chargeItem.getModuleCode());
                return true;
            }
        }

        return false;
    }

    private void removeMatching(ChargeItem chargeItem, List<ChargeItem> parentList) {
        // Walks from the end so that removing an element does not shift indices still to be
        // visited. Example: size 3 checks indices 2, 1, 0, and removing index 2 leaves 0 and 1 in
        // place.
        for (int i = parentList.size() - 1; i >= 0; i--) {
            ChargeItem ci = parentList.get(i);
            // Every member must have non-null parent codes here, since equals is called on them
            // directly.
            if (ci.getParentCourseCode().equals(chargeItem.getCourseCode()) && ci.getParentModuleCode().equals(chargeItem.getModuleCode())) {
                // remove(Object) removes the first element equal to ci, which is the one at index
                // i when ci occurs only once.
                parentList.remove(ci);
            }
        }
    }

    /**
     * Returns the first pair, in list order, with the same course code and different module codes,
     * or null. The inner loop starts at i, but comparing an item with itself never matches because
     * its module codes are equal. Example: (C1,M1), (C2,M2), (C1,M3) returns (C1,M1) and (C1,M3).
     */
    private List<ChargeItem> findConflictingPair(List<ChargeItem> chargeItems) {
        List<ChargeItem> mismatchChargeGroups = new ArrayList<>();
        for (int i = 0; i < chargeItems.size(); i++) {
            ChargeItem chi = chargeItems.get(i);
            for (int j = i; j < chargeItems.size(); j++) {
                ChargeItem chj = chargeItems.get(j);
                if (chi.getCourseCode().equals(chj.getCourseCode()) && !chi.getModuleCode().equals(chj.getModuleCode())) {
                    mismatchChargeGroups.add(chi);
                    mismatchChargeGroups.add(chj);
                    return mismatchChargeGroups;
                }
            }
        }

        return null;
    }

    /**
     * Returns false only when the catalog entry for the module has charge type online payment, a
     * session cost above 0.0 and a cost of exactly 0.0; every other outcome, including a
     * NullPointerException while reading them, returns true.
     */
    private boolean allowsDirectCharge(String courseCode, String moduleCode) {
        ChargeSource course;
        if (session != null) {
            // The course, whether from the course manager or from Course.find, is cast to
            // ChargeSource to reach getCatalogEntry.
            course = (ChargeSource) session.getCourseManager().getCourse(connection, courseCode);
        } else {
            course = (ChargeSource) Course.find(connection, courseCode);
        }

        CatalogEntry ce = course.getCatalogEntry(moduleCode);

        try {
            // A null entry, charge type lookup or cost object raises NullPointerException here,
            // which the catch below turns into a debug log line and a true result.
            ChargeType chargeType = ce.getChargeType(session, connection);
            if (ChargeType.ONLINE_PAYMENT == chargeType) {
                // Example: session cost 30.0 and cost 0.0 returns false; cost 10.0 with session
                // cost 30.0 falls through to true.
                if (ce.getSessionCost(session, connection).getPrice().amount > 0.0 && ce.getCost(session, connection).getPrice().amount == 0.0) {
                    return false;
                }
            }
        } catch (NullPointerException ex) {
            // being lenient
            LoggerFactory.getLogger().debug(decryptString(-20031, 7020) + courseCode + "" + moduleCode + "");
        }
        return true;
    }

    /**
     * Returns true when the module has a non-blank job profile name; otherwise true when the
     * module differs from the primary module and ApplicationDao flags it as restricted; else
     * false. The profile lookup always runs, and the restriction lookup runs only for a module
     * other than the primary one.
     */
    public static final boolean isRestricted(Connection connection, String primaryModuleCode, String moduleCode) {
        // check if there is an associated job profile
        String profileName = JobProfileDao.getProfileName(connection, moduleCode);
        if (!Validate.isBlank(profileName)) {
            return true;
        } else if (!primaryModuleCode.equals(moduleCode)
                && ApplicationDao.isRestricted(connection, moduleCode)) {
            return true;
        }

        return false;
    }
    /**
     * Filled once during class initialization with the table entries that decryptString decodes
     * further.
     */
    private static final String[] encodedStrings;
    /**
     * Cache of fully decoded message texts, one per slot, filled on first use; it has the same
     * four slots as encodedStrings.
     */
    private static final String[] decodedStrings;

    static {
        // Runs before any static method call can reach decryptString, so the table is ready before
        // the first lookup.
        encodedStrings = decodeStrings();
        decodedStrings = new String[4];
    }

    // splits the length-prefixed sources into chunks and XOR-decodes each chunk
    private static String[] decodeStrings() {
        // Receives one string per chunk, written in order through start; four slots are available.
        String[] strings = new String[4];
        // Length of the first chunk; each later length is read from the char that follows the
        // previous chunk.
        char step = 20;
        int start = 0;
        // Starts at -1 because the loop increments pos before cutting the chunk, so the first
        // chunk begins at index 0.
        int pos = -1;
        String source = "";
        int length = source.length();

        step_loop:
        while (true) {
            // Key for chunks of the first source; chunks of the second source use 140, set below.
            int key = 42;
            pos++;
            // Cuts the next chunk of step chars starting right after its length char.
            String current = source.substring(pos, pos + step);

            // -1 while reading the first source; set to 0 once the second source is being read,
            // which changes how the switch below continues.
            int index = -1;
            String value;

            while (true) {
                char[] a = current.toCharArray();

                int i = 0;
                do {
                    int val;
                    // The XOR value cycles with period 7 by position in the chunk, so position 7
                    // reuses the value of position 0.
                    switch (i % 7) {
                        case 0: {
                            val = 192;
                            break;
                        }
                        case 1: {
                            val = 117;
                            break;
                        }
                        case 2: {
                            val = 47;
                            break;
                        }
                        case 3: {
                            val = 178;
                            break;
                        }
                        case 4: {
                            val = 21;
                            break;
                        }
                        case 5: {
                            val = 191;
                            break;
                        }
                        default: {
                            val = 206;
                            break;
                        }
                    }
                    // Each char is XORed with key ^ val; for example with key 42 and position 1
                    // the char is XORed with 42 ^ 117.
                    a[i] = (char) (a[i] ^ (key ^ val));
                    i++;
                } while (i < a.length);

                // Interned so that equal decoded strings share one instance.
                value = new String(a).intern();
                // Case 0 handles chunks of the second source and stops the whole loop when it runs
                // out; the default case handles the first source and either cuts its next chunk or
                // switches to the second source.
                switch (index) {
                    case 0: {
                        strings[start++] = value;
                        // Moves pos past the chunk; if more data remains, the char there is the
                        // next chunk length.
                        if ((pos = pos + step) < length) {
                            step = source.charAt(pos);
                            break;
                        }
                        // Leaves both loops once the second source has no more chunks, ending the
                        // table build.
                        break step_loop;
                    }
                    default: {

                        strings[start++] = value;
                        // Same step as above for the first source; continue restarts the outer
                        // loop, which resets key to 42 and index to -1.
                        if ((pos = pos + step) < length) {
                            step = source.charAt(pos);
                            continue step_loop;
                        }
                        // When the first source is exhausted, switches to the second literal with
                        // a first chunk length of 29 and pos back to -1, then falls through to the
                        // code that cuts its first chunk.
                        source = "";
                        length = source.length();
                        step = 29;
                        pos = -1;
                    }
                }

                // From here the inner loop reads the second source with key 140; index 0 routes
                // its results through case 0.
                key = 140;
                pos++;
                current = source.substring(pos, pos + step);
                index = 0;

            }

        }
        // Entries are in the order their chunks appear, the first source before the second.
        return strings;
    }

    // decodes the table entry for the given slot once and caches it
    private static String decryptString(int line, int token) {
        // Maps the caller's first argument to a table slot by XORing with a fixed mask and keeping
        // the low 16 bits; the result must fall within 0 to 3, the size of both tables, or the
        // array access fails.
        int slot = (line ^ 0xFFFFB1C2) & 0x0000FFFF;
        // Decoding happens only on the first call for a slot; later calls return the stored
        // string.
        if (null == decodedStrings[slot]) {
            char[] a = encodedStrings[slot].toCharArray();
            // The low byte of the entry's first char selects the starting key through the switch
            // below.
            int k = a[0] & 0XFF;
            decodeString:
            {
                // Has a case for every byte value 0 to 255, each assigning a different starting
                // value in that range, so k always ends up in 0 to 255.
                switch (k) {
                    case 0: {
                        k = 33;
                        break decodeString;
                    }
                    case 1: {
                        k = 235;
                        break decodeString;
                    }
                    case 2: {
                        k = 132;
                        break decodeString;
                    }
                    case 3: {
                        k = 42;
                        break decodeString;
                    }
                    case 4: {
                        k = 113;
                        break decodeString;
                    }
                    case 5: {
                        k = 129;
                        break decodeString;
                    }
                    case 6: {
                        k = 219;
                        break decodeString;
                    }
                    case 7: {
                        k = 117;
                        break decodeString;
                    }
                    case 8: {
                        k = 7;
                        break decodeString;
                    }
                    case 9: {
                        k = 195;
                        break decodeString;
                    }
                    case 10: {
                        k = 141;
                        break decodeString;
                    }
                    case 11: {
                        k = 213;
                        break decodeString;
                    }
                    case 12: {
                        k = 59;
                        break decodeString;
                    }
                    case 13: {
                        k = 147;
                        break decodeString;
                    }
                    case 14: {
                        k = 231;
                        break decodeString;
                    }
                    case 15: {
                        k = 84;
                        break decodeString;
                    }
                    case 16: {
                        k = 209;
                        break decodeString;
                    }
                    case 17: {
                        k = 93;
                        break decodeString;
                    }
                    case 18: {
                        k = 236;
                        break decodeString;
                    }
                    case 19: {
                        k = 239;
                        break decodeString;
                    }
                    case 20: {
                        k = 150;
                        break decodeString;
                    }
                    case 21: {
                        k = 221;
                        break decodeString;
                    }
                    case 22: {
                        k = 47;
                        break decodeString;
                    }
                    case 23: {
                        k = 254;
                        break decodeString;
                    }
                    case 24: {
                        k = 211;
                        break decodeString;
                    }
                    case 25: {
                        k = 134;
                        break decodeString;
                    }
                    case 26: {
                        k = 172;
                        break decodeString;
                    }
                    case 27: {
                        k = 178;
                        break decodeString;
                    }
                    case 28: {
                        k = 45;
                        break decodeString;
                    }
                    case 29: {
                        k = 207;
                        break decodeString;
                    }
                    case 30: {
                        k = 25;
                        break decodeString;
                    }
                    case 31: {
                        k = 32;
                        break decodeString;
                    }
                    case 32: {
                        k = 215;
                        break decodeString;
                    }
                    case 33: {
                        k = 80;
                        break decodeString;
                    }
                    case 34: {
                        k = 186;
                        break decodeString;
                    }
                    case 35: {
                        k = 77;
                        break decodeString;
                    }
                    case 36: {
                        k = 79;
                        break decodeString;
                    }
                    case 37: {
                        k = 188;
                        break decodeString;
                    }
                    case 38: {
                        k = 169;
                        break decodeString;
                    }
                    case 39: {
                        k = 102;
                        break decodeString;
                    }
                    case 40: {
                        k = 255;
                        break decodeString;
                    }
                    case 41: {
                        k = 85;
                        break decodeString;
                    }
                    case 42: {
                        k = 204;
                        break decodeString;
                    }
                    case 43: {
                        k = 68;
                        break decodeString;
                    }
                    case 44: {
                        k = 4;
                        break decodeString;
                    }
                    case 45: {
                        k = 122;
                        break decodeString;
                    }
                    case 46: {
                        k = 96;
                        break decodeString;
                    }
                    case 47: {
                        k = 128;
                        break decodeString;
                    }
                    case 48: {
                        k = 181;
                        break decodeString;
                    }
                    case 49: {
                        k = 237;
                        break decodeString;
                    }
                    case 50: {
                        k = 43;
                        break decodeString;
                    }
                    case 51: {
                        k = 205;
                        break decodeString;
                    }
                    case 52: {
                        k = 24;
                        break decodeString;
                    }
                    case 53: {
                        k = 196;
                        break decodeString;
                    }
                    case 54: {
                        k = 65;
                        break decodeString;
                    }
                    case 55: {
                        k = 192;
                        break decodeString;
                    }
                    case 56: {
                        k = 212;
                        break decodeString;
                    }
                    case 57: {
                        k = 208;
                        break decodeString;
                    }
                    case 58: {
                        k = 244;
                        break decodeString;
                    }
                    case 59: {
                        k = 230;
                        break decodeString;
                    }
                    case 60: {
                        k = 152;
                        break decodeString;
                    }
                    case 61: {
                        k = 252;
                        break decodeString;
                    }
                    case 62: {
                        k = 156;
                        break decodeString;
                    }
                    case 63: {
                        k = 97;
                        break decodeString;
                    }
                    case 64: {
                        k = 249;
                        break decodeString;
                    }
                    case 65: {
                        k = 13;
                        break decodeString;
                    }
                    case 66: {
                        k = 227;
                        break decodeString;
                    }
                    case 67: {
                        k = 161;
                        break decodeString;
                    }
                    case 68: {
                        k = 232;
                        break decodeString;
                    }
                    case 69: {
                        k = 154;
                        break decodeString;
                    }
                    case 70: {
                        k = 253;
                        break decodeString;
                    }
                    case 71: {
                        k = 130;
                        break decodeString;
                    }
                    case 72: {
                        k = 127;
                        break decodeString;
                    }
                    case 73: {
                        k = 142;
                        break decodeString;
                    }
                    case 74: {
                        k = 70;
                        break decodeString;
                    }
                    case 75: {
                        k = 5;
                        break decodeString;
                    }
                    case 76: {
                        k = 14;
                        break decodeString;
                    }
                    case 77: {
                        k = 243;
                        break decodeString;
                    }
                    case 78: {
                        k = 107;
                        break decodeString;
                    }
                    case 79: {
                        k = 22;
                        break decodeString;
                    }
                    case 80: {
                        k = 71;
                        break decodeString;
                    }
                    case 81: {
                        k = 56;
                        break decodeString;
                    }
                    case 82: {
                        k = 158;
                        break decodeString;
                    }
                    case 83: {
                        k = 185;
                        break decodeString;
                    }
                    case 84: {
                        k = 78;
                        break decodeString;
                    }
                    case 85: {
                        k = 92;
                        break decodeString;
                    }
                    case 86: {
                        k = 238;
                        break decodeString;
                    }
                    case 87: {
                        k = 190;
                        break decodeString;
                    }
                    case 88: {
                        k = 121;
                        break decodeString;
                    }
                    case 89: {
                        k = 216;
                        break decodeString;
                    }
                    case 90: {
                        k = 44;
                        break decodeString;
                    }
                    case 91: {
                        k = 200;
                        break decodeString;
                    }
                    case 92: {
                        k = 144;
                        break decodeString;
                    }
                    case 93: {
                        k = 250;
                        break decodeString;
                    }
                    case 94: {
                        k = 218;
                        break decodeString;
                    }
                    case 95: {
                        k = 229;
                        break decodeString;
                    }
                    case 96: {
                        k = 9;
                        break decodeString;
                    }
                    case 97: {
                        k = 60;
                        break decodeString;
                    }
                    case 98: {
                        k = 110;
                        break decodeString;
                    }
                    case 99: {
                        k = 151;
                        break decodeString;
                    }
                    case 100: {
                        k = 90;
                        break decodeString;
                    }
                    case 101: {
                        k = 223;
                        break decodeString;
                    }
                    case 102: {
                        k = 6;
                        break decodeString;
                    }
                    case 103: {
                        k = 64;
                        break decodeString;
                    }
                    case 104: {
                        k = 202;
                        break decodeString;
                    }
                    case 105: {
                        k = 146;
                        break decodeString;
                    }
                    case 106: {
                        k = 99;
                        break decodeString;
                    }
                    case 107: {
                        k = 11;
                        break decodeString;
                    }
                    case 108: {
                        k = 103;
                        break decodeString;
                    }
                    case 109: {
                        k = 115;
                        break decodeString;
                    }
                    case 110: {
                        k = 175;
                        break decodeString;
                    }
                    case 111: {
                        k = 163;
                        break decodeString;
                    }
                    case 112: {
                        k = 191;
                        break decodeString;
                    }
                    case 113: {
                        k = 179;
                        break decodeString;
                    }
                    case 114: {
                        k = 52;
                        break decodeString;
                    }
                    case 115: {
                        k = 137;
                        break decodeString;
                    }
                    case 116: {
                        k = 180;
                        break decodeString;
                    }
                    case 117: {
                        k = 2;
                        break decodeString;
                    }
                    case 118: {
                        k = 41;
                        break decodeString;
                    }
                    case 119: {
                        k = 36;
                        break decodeString;
                    }
                    case 120: {
                        k = 164;
                        break decodeString;
                    }
                    case 121: {
                        k = 57;
                        break decodeString;
                    }
                    case 122: {
                        k = 119;
                        break decodeString;
                    }
                    case 123: {
                        k = 245;
                        break decodeString;
                    }
                    case 124: {
                        k = 210;
                        break decodeString;
                    }
                    case 125: {
                        k = 234;
                        break decodeString;
                    }
                    case 126: {
                        k = 89;
                        break decodeString;
                    }
                    case 127: {
                        k = 120;
                        break decodeString;
                    }
                    case 128: {
                        k = 106;
                        break decodeString;
                    }
                    case 129: {
                        k = 16;
                        break decodeString;
                    }
                    case 130: {
                        k = 247;
                        break decodeString;
                    }
                    case 131: {
                        k = 55;
                        break decodeString;
                    }
                    case 132: {
                        k = 29;
                        break decodeString;
                    }
                    case 133: {
                        k = 66;
                        break decodeString;
                    }
                    case 134: {
                        k = 148;
                        break decodeString;
                    }
                    case 135: {
                        k = 31;
                        break decodeString;
                    }
                    case 136: {
                        k = 35;
                        break decodeString;
                    }
                    case 137: {
                        k = 165;
                        break decodeString;
                    }
                    case 138: {
                        k = 91;
                        break decodeString;
                    }
                    case 139: {
                        k = 69;
                        break decodeString;
                    }
                    case 140: {
                        k = 184;
                        break decodeString;
                    }
                    case 141: {
                        k = 18;
                        break decodeString;
                    }
                    case 142: {
                        k = 240;
                        break decodeString;
                    }
                    case 143: {
                        k = 242;
                        break decodeString;
                    }
                    case 144: {
                        k = 105;
                        break decodeString;
                    }
                    case 145: {
                        k = 83;
                        break decodeString;
                    }
                    case 146: {
                        k = 10;
                        break decodeString;
                    }
                    case 147: {
                        k = 34;
                        break decodeString;
                    }
                    case 148: {
                        k = 246;
                        break decodeString;
                    }
                    case 149: {
                        k = 182;
                        break decodeString;
                    }
                    case 150: {
                        k = 193;
                        break decodeString;
                    }
                    case 151: {
                        k = 46;
                        break decodeString;
                    }
                    case 152: {
                        k = 189;
                        break decodeString;
                    }
                    case 153: {
                        k = 53;
                        break decodeString;
                    }
                    case 154: {
                        k = 3;
                        break decodeString;
                    }
                    case 155: {
                        k = 183;
                        break decodeString;
                    }
                    case 156: {
                        k = 39;
                        break decodeString;
                    }
                    case 157: {
                        k = 194;
                        break decodeString;
                    }
                    case 158: {
                        k = 61;
                        break decodeString;
                    }
                    case 159: {
                        k = 233;
                        break decodeString;
                    }
                    case 160: {
                        k = 17;
                        break decodeString;
                    }
                    case 161: {
                        k = 145;
                        break decodeString;
                    }
                    case 162: {
                        k = 225;
                        break decodeString;
                    }
                    case 163: {
                        k = 125;
                        break decodeString;
                    }
                    case 164: {
                        k = 198;
                        break decodeString;
                    }
                    case 165: {
                        k = 20;
                        break decodeString;
                    }
                    case 166: {
                        k = 76;
                        break decodeString;
                    }
                    case 167: {
                        k = 177;
                        break decodeString;
                    }
                    case 168: {
                        k = 222;
                        break decodeString;
                    }
                    case 169: {
                        k = 168;
                        break decodeString;
                    }
                    case 170: {
                        k = 133;
                        break decodeString;
                    }
                    case 171: {
                        k = 248;
                        break decodeString;
                    }
                    case 172: {
                        k = 62;
                        break decodeString;
                    }
                    case 173: {
                        k = 51;
                        break decodeString;
                    }
                    case 174: {
                        k = 38;
                        break decodeString;
                    }
                    case 175: {
                        k = 50;
                        break decodeString;
                    }
                    case 176: {
                        k = 149;
                        break decodeString;
                    }
                    case 177: {
                        k = 26;
                        break decodeString;
                    }
                    case 178: {
                        k = 124;
                        break decodeString;
                    }
                    case 179: {
                        k = 131;
                        break decodeString;
                    }
                    case 180: {
                        k = 170;
                        break decodeString;
                    }
                    case 181: {
                        k = 162;
                        break decodeString;
                    }
                    case 182: {
                        k = 81;
                        break decodeString;
                    }
                    case 183: {
                        k = 98;
                        break decodeString;
                    }
                    case 184: {
                        k = 118;
                        break decodeString;
                    }
                    case 185: {
                        k = 95;
                        break decodeString;
                    }
                    case 186: {
                        k = 1;
                        break decodeString;
                    }
                    case 187: {
                        k = 82;
                        break decodeString;
                    }
                    case 188: {
                        k = 40;
                        break decodeString;
                    }
                    case 189: {
                        k = 166;
                        break decodeString;
                    }
                    case 190: {
                        k = 140;
                        break decodeString;
                    }
                    case 191: {
                        k = 67;
                        break decodeString;
                    }
                    case 192: {
                        k = 48;
                        break decodeString;
                    }
                    case 193: {
                        k = 155;
                        break decodeString;
                    }
                    case 194: {
                        k = 173;
                        break decodeString;
                    }
                    case 195: {
                        k = 112;
                        break decodeString;
                    }
                    case 196: {
                        k = 201;
                        break decodeString;
                    }
                    case 197: {
                        k = 206;
                        break decodeString;
                    }
                    case 198: {
                        k = 123;
                        break decodeString;
                    }
                    case 199: {
                        k = 174;
                        break decodeString;
                    }
                    case 200: {
                        k = 87;
                        break decodeString;
                    }
                    case 201: {
                        k = 108;
                        break decodeString;
                    }
                    case 202: {
                        k = 187;
                        break decodeString;
                    }
                    case 203: {
                        k = 8;
                        break decodeString;
                    }
                    case 204: {
                        k = 214;
                        break decodeString;
                    }
                    case 205: {
                        k = 72;
                        break decodeString;
                    }
                    case 206: {
                        k = 21;
                        break decodeString;
                    }
                    case 207: {
                        k = 226;
                        break decodeString;
                    }
                    case 208: {
                        k = 75;
                        break decodeString;
                    }
                    case 209: {
                        k = 203;
                        break decodeString;
                    }
                    case 210: {
                        k = 100;
                        break decodeString;
                    }
                    case 211: {
                        k = 19;
                        break decodeString;
                    }
                    case 212: {
                        k = 111;
                        break decodeString;
                    }
                    case 213: {
                        k = 135;
                        break decodeString;
                    }
                    case 214: {
                        k = 94;
                        break decodeString;
                    }
                    case 215: {
                        k = 109;
                        break decodeString;
                    }
                    case 216: {
                        k = 23;
                        break decodeString;
                    }
                    case 217: {
                        k = 171;
                        break decodeString;
                    }
                    case 218: {
                        k = 58;
                        break decodeString;
                    }
                    case 219: {
                        k = 251;
                        break decodeString;
                    }
                    case 220: {
                        k = 157;
                        break decodeString;
                    }
                    case 221: {
                        k = 0;
                        break decodeString;
                    }
                    case 222: {
                        k = 241;
                        break decodeString;
                    }
                    case 223: {
                        k = 30;
                        break decodeString;
                    }
                    case 224: {
                        k = 224;
                        break decodeString;
                    }
                    case 225: {
                        k = 199;
                        break decodeString;
                    }
                    case 226: {
                        k = 159;
                        break decodeString;
                    }
                    case 227: {
                        k = 228;
                        break decodeString;
                    }
                    case 228: {
                        k = 28;
                        break decodeString;
                    }
                    case 229: {
                        k = 160;
                        break decodeString;
                    }
                    case 230: {
                        k = 37;
                        break decodeString;
                    }
                    case 231: {
                        k = 54;
                        break decodeString;
                    }
                    case 232: {
                        k = 86;
                        break decodeString;
                    }
                    case 233: {
                        k = 176;
                        break decodeString;
                    }
                    case 234: {
                        k = 74;
                        break decodeString;
                    }
                    case 235: {
                        k = 101;
                        break decodeString;
                    }
                    case 236: {
                        k = 153;
                        break decodeString;
                    }
                    case 237: {
                        k = 88;
                        break decodeString;
                    }
                    case 238: {
                        k = 217;
                        break decodeString;
                    }
                    case 239: {
                        k = 136;
                        break decodeString;
                    }
                    case 240: {
                        k = 167;
                        break decodeString;
                    }
                    case 241: {
                        k = 220;
                        break decodeString;
                    }
                    case 242: {
                        k = 116;
                        break decodeString;
                    }
                    case 243: {
                        k = 138;
                        break decodeString;
                    }
                    case 244: {
                        k = 104;
                        break decodeString;
                    }
                    case 245: {
                        k = 143;
                        break decodeString;
                    }
                    case 246: {
                        k = 139;
                        break decodeString;
                    }
                    case 247: {
                        k = 49;
                        break decodeString;
                    }
                    case 248: {
                        k = 27;
                        break decodeString;
                    }
                    case 249: {
                        k = 15;
                        break decodeString;
                    }
                    case 250: {
                        k = 114;
                        break decodeString;
                    }
                    case 251: {
                        k = 12;
                        break decodeString;
                    }
                    case 252: {
                        k = 73;
                        break decodeString;
                    }
                    case 253: {
                        k = 126;
                        break decodeString;
                    }
                    case 254: {
                        k = 197;
                        break decodeString;
                    }
                    case 255: {
                        k = 63;
                        break decodeString;
                    }
                }
            }
            // Starting key for even positions: the low byte of the token minus k, wrapped into 0
            // to 255. Example: low byte 10 and k 33 give -23, which becomes 233.
            int m = (token & 0XFF) - k;
            if (m < 0) {
                m += 256;
            }
            // Starting key for odd positions: bits 8 to 15 of the token minus k, wrapped the same
            // way, so both key bytes depend on the entry's own first char.
            int n = ((token & 0XFFFF) >>> 8) - k;
            if (n < 0) {
                n += 256;
            }
            // Even and odd positions use separate running keys, and every char is decoded,
            // including the first one that chose k.
            for (int i = 0; i < a.length; i++) {
                if (i % 2 == 0) {
                    a[i] = (char) (a[i] ^ m);
                    // The key is rotated left by 5 within 8 bits and then mixed with the decoded
                    // char, so each even char depends on all earlier even chars. Example: m 1
                    // rotates to 32, which is then XORed with the decoded char.
                    m = ((m << 5 | m >>> 3) ^ a[i]) & 0XFF;
                } else {
                    a[i] = (char) (a[i] ^ n);
                    // Same update for odd positions, using n.
                    n = ((n << 5 | n >>> 3) ^ a[i]) & 0XFF;
                }
            }
            // Stored interned, so every later call for this slot returns the same instance.
            decodedStrings[slot] = new String(a).intern();
        }
        // Returns the cached text, decoded on this call or on an earlier one.
        return decodedStrings[slot];
    }
}
