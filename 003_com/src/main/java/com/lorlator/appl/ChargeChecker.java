/*
 * Runs registration checks over a database connection and an optional ContextManager, gathering
 * every problem of one check into a set of ValidationError values and throwing them together as a
 * ConstraintViolationException. The charge checks (validateCharges, checkModuleItems and
 * checkRegistration) look for an online-payment setup with a zero fee and a positive additional
 * fee. When they find one they call collectRegistrationErrors, which reports course sessions
 * charged per registration that are not yet paid. checkItems instead merges the required items of
 * each requirement with the item's prerequisites and reports a pair that shares a module code but
 * differs in item code. Message texts come from decode, which lazily fills a per-index cache from
 * a table built once when the class loads.
 */
package com.lorlator.appl;

import com.google.common.collect.ListMultimap;
import com.lorlator.appl.allocation.ConnectionCourseSource;
import com.lorlator.appl.allocation.CourseOffering;
import com.lorlator.appl.charge.ChargeType;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.enrollment.CourseSession;
import com.lorlator.appl.enrollment.ItemChecker;
import com.lorlator.appl.enrollment.SessionRequirement;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.appl.course.CourseModuleDao;
import com.lorlator.dao.competency.NameLookup;
import com.lorlator.tx.system.ValidationError;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checks outstanding charges and conflicting requirements when registering for modules and course sessions.
 * All problems found by a check are thrown together in a {@link ConstraintViolationException}.
 */
public class ChargeChecker {

    /**
     * May be null; checkCatalogItem and isChargeable then fall back to Enrollment.findModule
     * instead of the module service.
     */
    private final ContextManager session;
    private final Connection connection;
    /**
     * Handed to ItemChecker.isSatisfied on every checkRegistration call, so whatever it holds
     * carries over between calls on the same instance and is never cleared here.
     */
    private Map<String, Set<String>> cache = new HashMap<>();
    /**
     * Filled by the static block with up to four entries; decode reads them by index.
     */
    private static final String[] encodedStrings;
    /**
     * Same length as encodedStrings; an entry stays null until decode first computes it, then
     * holds the cached result.
     */
    private static final String[] decodedStrings;

    static {
        // Reads the data as a run of chunks and turns each into one table entry. After the first
        // run is used up, the loop switches once to a second run with its own seed and first chunk
        // length, then stops. Entries are placed in order, so the two runs together may yield at
        // most four chunks.
        String[] strings = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The char literal is used as a number, so the first chunk is 36 characters long; every
        // later length is read from the data itself.
        int chunkLength = '$';
        // Starts at -1 because the loop increments before slicing, so the first chunk begins at 0.
        // Later increments step past the length character that precedes each chunk.
        int position = -1;
        int seed = 125;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            // the first character of a chunk is always unmasked
            do {
                int mask;
                // The mask cycles through seven values by position, so index 9 uses case 2. With
                // seed 125 that character is XORed with 125 ^ 3 = 126.
                switch (index % 7) {
                    case 0: mask = 75; break;
                    case 1: mask = 200; break;
                    case 2: mask = 3; break;
                    case 3: mask = 141; break;
                    case 4: mask = 123; break;
                    case 5: mask = 27; break;
                    default: mask = 29; break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            // Interned so equal entries share one instance; count advances one slot per chunk.
            strings[count++] = new String(chars).intern();
            // Moves onto the character right after the chunk, which holds the next chunk's length
            // if any data remains.
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
            } else if (!lastPart) {
                data = "";
                dataLength = data.length();
                chunkLength = '\u001d';
                position = -1;
                seed = 87;
                lastPart = true;
            } else {
                break;
            }
        }
        encodedStrings = strings;
        // Allocated empty so decode can fill it lazily; the encoded table itself is never changed
        // after this block.
        decodedStrings = new String[4];
    }

    /**
     * Keeps both references for the life of the checker; session may be null, and every lookup
     * then goes through the connection alone.
     */
    public ChargeChecker(ContextManager session, Connection connection) {
        this.session = session;
        this.connection = connection;
    }

    /**
     * Validates the charge status of a course during registration.
     *
     * <p>If the course uses {@link ChargeType#ONLINE_PAYMENT}, has no fee and an additional fee above zero,
     * the unpaid per-registration charges of its course sessions are reported.</p>
     *
     * @param offering the course being registered for.
     * @throws ConstraintViolationException if unpaid registration charges exist.
     */
    public void validateCharges(CourseOffering offering) throws ConstraintViolationException {
        // A set, so errors that compare equal are reported only once.
        final Set<ValidationError> uniqueErrors = new HashSet<>();
        // All three tests must hold. The charge type is resolved with a null context, while both
        // fees use the session. Example: fee 0 and additional fee 25 lead to the session check;
        // fee 10 skips it whatever the additional fee is.
        if (ChargeType.ONLINE_PAYMENT == offering.resolveChargeType(null, connection)
                && offering.getFee(session, connection).getCost().amount == 0
                && offering.getAdditionalFee(session, connection).getCost().amount > 0) {
            collectRegistrationErrors(offering.getCourseCode(), uniqueErrors);
        }
        // With nothing collected the method returns normally; otherwise every error goes out in
        // one exception.
        if(!uniqueErrors.isEmpty()) {
            throw new ConstraintViolationException(uniqueErrors);
        }
    }

    /**
     * Looks up all sessions of the course through ConnectionCourseSource and adds one error per
     * unpaid session charged per registration, giving the course code and session title. It only
     * adds to the caller's set and never throws; its callers decide whether to throw.
     */
    private void collectRegistrationErrors(final String courseCode, final Set<ValidationError> uniqueErrors) {
        ListMultimap multimap = new ConnectionCourseSource(this.connection).findByCourseCode(courseCode);
        // Returns with no errors added when the multimap gives no values.
        if (multimap.values() == null) {
            return;
        }
        // The multimap is raw, so this cast relies on its values being CourseSession objects.
        for(CourseSession session : (Collection<CourseSession>) multimap.values()) {
            // Requirements are loaded before the charge type is resolved, so the session is fully
            // populated when it is asked.
            session.loadRequirements(this.connection);
            // The loop variable hides the session field, so this.session is needed here to pass
            // the ContextManager rather than the CourseSession.
            if (ChargeType.CHARGED_PER_REGISTRATION == session.resolveChargeType(this.session, connection) && !session.isPaid()) {
                uniqueErrors.add(new ValidationError(decode(18510, -7481), courseCode, session.getTitle()));
            }
        }
    }

    /**
     * Lets each item of a container module run its checks against this checker.
     *
     * @param enrollment the module being added to the cart.
     * @throws ConstraintViolationException thrown if a constraint is violated.
     */
    public void visitModule(final Enrollment enrollment) throws ConstraintViolationException {
      // Only containers are walked; any other enrollment returns at once with no check and no
      // exception.
      if (enrollment instanceof CourseContainer) {

          for (com.lorlator.appl.CourseItem item : enrollment.getItems().values()) {
              // Each item receives this checker, so any exception thrown from its callback leaves
              // the loop and reaches the caller, and later items are not visited.
              item.accept(this);
          }
      }
    }

    /**
     * Checks each live requirement of a course session. Container requirements must be satisfied
     * according to ItemChecker, which shares this checker's cache. For other requirements, an
     * unpaid session charged per registration is reported when isChargeable says the item cannot
     * be charged that way. Errors from all requirements are thrown together at the end.
     */
    public void checkRegistration(CourseSession courseSession) throws ConstraintViolationException {
        final Set<ValidationError> uniqueErrors = new HashSet<>();
        // A null requirement list means nothing is checked and no exception is thrown.
        if(courseSession.getRequirements() != null) {
            for(SessionRequirement item : courseSession.getRequirements()) {
                // Deleted requirements and those without an item id are ignored, so they can
                // neither fail nor pass the check.
                if(item.isDeleted() || item.getItemId() == null) {
                    continue;
                }
                // Loads the enrollment once per requirement; the result picks exactly one of the
                // two branches below.
                boolean container = Enrollment.load(connection, item.getEnrollmentId()) instanceof CourseContainer;
                if(container && !ItemChecker.isSatisfied(connection, courseSession.getCourseId(), item.getEnrollmentId(), cache)) {
                    // Reports the item id with the session title when the container's condition is
                    // not met.
                    uniqueErrors.add(new ValidationError(decode(18511, -12723), item.getItemId(), courseSession.getTitle()));
                }
                // Reads the session's stored charge type directly, unlike
                // collectRegistrationErrors, which resolves it through the context.
                if(!container && ChargeType.CHARGED_PER_REGISTRATION == courseSession.getChargeType() && !courseSession.isPaid()) {
                    // The enrollment id is passed as the module code and the item id as the course
                    // code to find the item inside that module.
                    if(!isChargeable(item.getEnrollmentId(), item.getItemId())) {
                        // Uses the same message key as collectRegistrationErrors but passes the
                        // session title first and the item id second.
                        uniqueErrors.add(new ValidationError(decode(18510, -7481), courseSession.getTitle(), item.getItemId()));
                    }
                }
            }
        }
        if(!uniqueErrors.isEmpty()) {
            throw new ConstraintViolationException(uniqueErrors);
        }
    }

    /**
     * Checks each non-removed item of a non-container enrollment. An item set to
     * USE_MODULE_SETTING takes its charge type and fees from the enrollment; any other item uses
     * its own. An online-payment item with zero fee and a positive additional fee makes the
     * enrollment's sessions be checked for unpaid registration charges.
     */
    public void checkModuleItems(final Enrollment enrollment) throws ConstraintViolationException {
        final Set<ValidationError> uniqueErrors = new HashSet<>();
        // Containers and enrollments with a null item map skip the whole block, including the
        // throw below, so they always return normally.
        if(enrollment.getItems() != null && !(enrollment instanceof CourseContainer)) {
            for(com.lorlator.appl.CourseItem item : enrollment.getItems().values()) {
                if(item.isRemoved()) {
                    continue;
                }
                ChargeType chargeType;
                Fee fee;
                Fee additionalFee;
                // For example, an item marked USE_MODULE_SETTING inside a module set to
                // ONLINE_PAYMENT is judged by the module's fee and additional fee, not its own.
                if (ChargeType.USE_MODULE_SETTING == item.getChargeType()) {
                    chargeType = enrollment.getChargeType();
                    fee = enrollment.getFee(session, connection);
                    additionalFee = enrollment.getAdditionalFee(session, connection);
                } else {
                    chargeType = item.getChargeType();
                    fee = item.getItemFee();
                    additionalFee = item.getItemAdditionalFee();
                }
                if (ChargeType.ONLINE_PAYMENT == chargeType) {
                    if (fee.getCost().amount == 0 && additionalFee.getCost().amount > 0) {
                        // Runs once for every qualifying item with the same enrollment code;
                        // repeats land in the same set.
                        collectRegistrationErrors(enrollment.getCode(), uniqueErrors);
                    }
                }
            }
            if (!uniqueErrors.isEmpty()) {
                throw new ConstraintViolationException(uniqueErrors);
            }
        }
    }

    /**
     * Driver method for {@link ChargeChecker#checkItems(Enrollment, boolean)}.
     *
     * @param moduleCode the code of the module being registered for.
     * @param down       the value to pass through to the check items method.
     * @throws ConstraintViolationException to pass through to the caller.
     */
    public void checkCatalogItem(String moduleCode, boolean down) throws ConstraintViolationException {
        // Uses the context's module service when a context exists, otherwise the static finder on
        // the connection.
        if (session != null) {
            checkItems(session.getModuleService().getModule(connection, moduleCode), down);
        } else {
            checkItems(Enrollment.findModule(connection, moduleCode), down);
        }
    }


    /**
     * For each non-removed item, or only the selected ones when down is false, each active
     * requirement's required items are merged with the item's prerequisites and their own required
     * items. The merged list is then scanned for a conflicting pair. At most one pair is reported
     * per requirement, and all reports from the whole enrollment are thrown together.
     */
    public void checkItems(Enrollment enrollment, final boolean down) throws ConstraintViolationException {
        final Set<ValidationError> uniqueErrors = new HashSet<>();
        Map<String, com.lorlator.appl.CourseItem> items = enrollment.getItems();
        if (items != null) {
            for (com.lorlator.appl.CourseItem item : items.values()) {
                // down = true checks every non-removed item; false limits the check to items the
                // user selected.
                if (!item.isRemoved() && (down || item.isSelected())) {
                    for (CourseItem requirement : CourseModuleDao.getRequirements(connection, enrollment.getCode(), item.getCode(), true)) {
                        if (!requirement.isInactive()) {
                            //collect the items required by the requirement.
                            List<CourseItem> requiredItemTests = CourseModuleDao.getRequiredItems(connection, requirement.getModuleCode(), requirement.getItemCode());
                            //add the items required by the prerequisites of the item. It may not have prerequisites
                            List<CourseItem> prerequisiteRequirements = new ArrayList<>();
                            // Without prerequisites only the requirement's own required items are
                            // scanned for conflicts.
                            if (item.getPrerequisites() != null) {
                                //merge the prerequisites into the required items, replacing matching entries
                                addUniqueItems(item.getPrerequisites(), requiredItemTests);
                                for (CourseItem prerequisiteRequirement : item.getPrerequisites()) {
                                    if (!prerequisiteRequirement.isInactive()) {
                                        // Parent codes are set on the prerequisite object so that
                                        // entries derived from it can be matched by removeMatching
                                        // through their parent codes.
                                        prerequisiteRequirement.setParentModuleCode(item.getModuleCode());
                                        prerequisiteRequirement.setParentItemCode(item.getCode());
                                        prerequisiteRequirements.addAll(
                                                CourseModuleDao.getRequiredItems(connection, prerequisiteRequirement.getModuleCode(), prerequisiteRequirement.getItemCode())
                                        );
                                    }
                                }
                                // Appended after the merge, so these entries skip the
                                // replace-and-dedupe step and can still form a conflicting pair.
                                requiredItemTests.addAll(prerequisiteRequirements);
                            }
                            //check requirements for a conflicting pair.
                            List<CourseItem> dupes = findConflictingPair(requiredItemTests);
                            // Null means every module code in the list maps to a single item code.
                            if (dupes != null) {
                                // Both items are loaded first so their catalog flag, type name and
                                // formatted name reflect stored data.
                                dupes.get(0).load(connection);
                                dupes.get(1).load(connection);
                                CatalogDao catalogDao = new CatalogDao(connection);
                                // Index 0 and 1 follow the order of dupes. An item whose code is
                                // already a catalog code is used as is; otherwise the code is
                                // looked up through CatalogDao.
                                String[] code = new String[]{
                                        dupes.get(0).isCatalogCode() ? dupes.get(0).getItemCode() : catalogDao.lookupCatalogCode(dupes.get(0).getItemCode()),
                                        dupes.get(1).isCatalogCode() ? dupes.get(1).getItemCode() : catalogDao.lookupCatalogCode(dupes.get(1).getItemCode())
                                };
                                //Report the conflicting pair.
                                uniqueErrors.add(
                                        new ValidationError(decode(18508, 29909),
                                                dupes.get(0).getTypeName(), dupes.get(0).formatName(code[0]),
                                                dupes.get(1).getTypeName(), dupes.get(1).formatName(code[1])
                                        )
                                );
                            }
                        }
                    }
                }
            }
        }
        if(!uniqueErrors.isEmpty()) {
            throw new ConstraintViolationException(uniqueErrors);
        }
    }
    /**
     * Adds each active item to the unique list unless it replaced a matching entry or is already present.
     *
     * @param items1  the items to add to the unique list.
     * @param unique the current unique items.
     */
    private void addUniqueItems(List<CourseItem> items1, List<CourseItem> unique)  {
        // Order matters: inactive items are skipped, an item that rewrote an existing entry is not
        // added again, and any other item is added only if no equal entry is in the list.
        for(CourseItem item : items1) {
            if(item.isInactive()) {
                continue;
            }
            if(replaceDuplicate(item, unique)) {
                continue;
            }
            if(!unique.contains(item)) {
                unique.add(item);
            }
        }
    }
    /**
     * Checks if a unit matching the item but with another item code exists; if so, removes the entries
     * belonging to that unit and gives the unit the item's code.
     *
     * @param item  the item to test
     * @param units the list of units to validate with.
     * @return true if a matching unit was replaced, false otherwise.
     */
    private boolean replaceDuplicate(CourseItem item, List<CourseItem> units) {
        // Only the first matching unit with a different item code is changed; a match with the
        // same item code does not stop the search and leads to a false result.
        for (CourseItem unit : units) {
            if (unit.matches(item)) {
                if (!unit.getItemCode().equals(item.getItemCode())) {
                    // Removes the unit's derived entries while it still has its old item code,
                    // because removeMatching compares parent codes against that code.
                    removeMatching(unit, units);
                    unit.setItemCode(item.getItemCode());
                    // Returns at once after changing the list, so the for-each loop never advances
                    // over the changed list.
                    return true;
                }
            }
        }
        // False leaves the caller to decide by plain equality whether the item is added.
        return false;
    }

    /**
     * Removes the items whose parent is the filter item from units.
     *
     * @param filter the item whose children are removed.
     * @param units  the list to remove the children from.
     */
    private void removeMatching(CourseItem filter, List<CourseItem> units) {
        // Walks from the end so that removals do not shift the positions still to be visited.
        for (int i = units.size() - 1; i >= 0; i--) {
            CourseItem item = units.get(i);
            // Compares the entry's parent codes with the filter's own module and item codes, so
            // only entries recorded as derived from that unit are removed.
            if (item.getParentModuleCode().equals(filter.getModuleCode()) && item.getParentItemCode().equals(filter.getItemCode())) {
                units.remove(item);
            }
        }
    }

    /**
     * Finds the first two items with the same module code but different item codes.
     *
     * @param items the flat list of items to check.
     * @return the conflicting pair, or null if there is none.
     */
    private List<CourseItem> findConflictingPair(List<CourseItem> items) {
        // Checks each pair in list order and returns as soon as it finds one. Example: for [A/x,
        // B/y, A/z] the pass with i = 0 skips itself and B, then returns [A/x, A/z].
        List<CourseItem> dupes = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            CourseItem first = items.get(i);
            // j starts at i, so each item is first compared with itself; its item codes are equal,
            // so that pair never counts.
            for (int j = i; j < items.size(); j++) {
                CourseItem second = items.get(j);
                if (first.getModuleCode().equals(second.getModuleCode())) {
                    if (!first.getItemCode().equals(second.getItemCode())) {
                        dupes.add(first);
                        dupes.add(second);
                        return dupes;
                    }
                }
            }
        }
        // Reached for an empty list or when no module code maps to two item codes.
        return null;
    }

    /**
     * Determines whether the item of a module may be charged per registration.
     *
     * @param moduleCode the code of the module containing the item.
     * @param courseCode the course key.
     * @return false if the item uses ChargeType.ONLINE_PAYMENT with no fee and an additional fee above zero;
     *         true otherwise, also when the item or its charges cannot be resolved.
     */
    private boolean isChargeable(String moduleCode, String courseCode) {
        //Look the module up through the session when there is one.
        Enrollment module;
        // Same lookup choice as checkCatalogItem: the module service when a context exists,
        // otherwise the static finder.
        if(session != null) {
            module = session.getModuleService().getModule(connection, moduleCode);
        } else {
            module = Enrollment.findModule(connection, moduleCode);
        }
        // Called before the try block, so a null module throws out of this method instead of being
        // caught below.
        com.lorlator.appl.CourseItem item = module.getItem(courseCode);
        try {
            // A null item, or a null returned by the charge or fee calls, raises
            // NullPointerException here; it is caught, logged and treated as chargeable.
            if (item.resolveChargeType(session, connection) == ChargeType.ONLINE_PAYMENT) {
                // The additional fee is read first; the base fee is read only when the additional
                // fee is above zero.
                if (item.getAdditionalFee(session, connection).getCost().amount > 0 && item.getFee(session, connection).getCost().amount == 0) {
                    return false;
                }
            }
        } catch (NullPointerException e) {
            // Logs at debug level with the module and course codes appended, then falls through to
            // return true.
            BaseLogger.getDefaultLogger().debug(decode(18509, 30433) + moduleCode + "" + courseCode + "");
        }
        return true;
    }

    /**
     * Returns true if the related item has a name in the job profile lookup, or differs from the course code
     * and is recognised by the course id mapper.
     *
     * @param connection  the connection to test with.
     * @param courseCode  the code of the course being edited.
     * @param relatedItemCode the code of the item to check.
     * @return true if the relatedItemCode counts as a related course.
     */
    public static final boolean isRelatedCourse(Connection connection, String courseCode, String relatedItemCode) {
        // A non-blank name from the lookup is enough, even when the item code equals the course
        // code.
        if (!Validate.isBlank(NameLookup.resolve(connection, relatedItemCode))) {
            return true;
        }
        // Without a name, the item must differ from the course being edited; example: courseCode
        // C1 and relatedItemCode C1 give false even if the mapper knows C1.
        if (!courseCode.equals(relatedItemCode) && CourseIdMapper.isCourse(connection, relatedItemCode)) {
            return true;
        }
        return false;
    }

    /**
     * Turns an id into a table index and returns the cached text for it, computing it on first
     * use. The four ids used in this class, 18508 to 18511, map to indexes 0 to 3 through the XOR
     * below.
     */
    private static String decode(int id, int key) {
        int index = (id ^ 0x484c) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int shift;
            // The low byte of the entry's first character selects a shift from a fixed table of
            // 256 values.
            switch (chars[0] & 0xff) {
                case 0: shift = 78; break;
                case 1: shift = 156; break;
                case 2: shift = 15; break;
                case 3: shift = 175; break;
                case 4: shift = 0; break;
                case 5: shift = 95; break;
                case 6: shift = 159; break;
                case 7: shift = 65; break;
                case 8: shift = 79; break;
                case 9: shift = 2; break;
                case 10: shift = 215; break;
                case 11: shift = 171; break;
                case 12: shift = 134; break;
                case 13: shift = 86; break;
                case 14: shift = 212; break;
                case 15: shift = 87; break;
                case 16: shift = 161; break;
                case 17: shift = 194; break;
                case 18: shift = 240; break;
                case 19: shift = 163; break;
                case 20: shift = 192; break;
                case 21: shift = 146; break;
                case 22: shift = 108; break;
                case 23: shift = 225; break;
                case 24: shift = 51; break;
                case 25: shift = 116; break;
                case 26: shift = 49; break;
                case 27: shift = 18; break;
                case 28: shift = 90; break;
                case 29: shift = 73; break;
                case 30: shift = 128; break;
                case 31: shift = 46; break;
                case 32: shift = 185; break;
                case 33: shift = 246; break;
                case 34: shift = 251; break;
                case 35: shift = 186; break;
                case 36: shift = 250; break;
                case 37: shift = 91; break;
                case 38: shift = 235; break;
                case 39: shift = 66; break;
                case 40: shift = 223; break;
                case 41: shift = 210; break;
                case 42: shift = 24; break;
                case 43: shift = 123; break;
                case 44: shift = 174; break;
                case 45: shift = 227; break;
                case 46: shift = 60; break;
                case 47: shift = 109; break;
                case 48: shift = 234; break;
                case 49: shift = 255; break;
                case 50: shift = 11; break;
                case 51: shift = 247; break;
                case 52: shift = 31; break;
                case 53: shift = 202; break;
                case 54: shift = 75; break;
                case 55: shift = 243; break;
                case 56: shift = 141; break;
                case 57: shift = 22; break;
                case 58: shift = 33; break;
                case 59: shift = 143; break;
                case 60: shift = 169; break;
                case 61: shift = 139; break;
                case 62: shift = 238; break;
                case 63: shift = 124; break;
                case 64: shift = 58; break;
                case 65: shift = 119; break;
                case 66: shift = 121; break;
                case 67: shift = 224; break;
                case 68: shift = 21; break;
                case 69: shift = 56; break;
                case 70: shift = 137; break;
                case 71: shift = 84; break;
                case 72: shift = 178; break;
                case 73: shift = 103; break;
                case 74: shift = 36; break;
                case 75: shift = 48; break;
                case 76: shift = 198; break;
                case 77: shift = 55; break;
                case 78: shift = 102; break;
                case 79: shift = 131; break;
                case 80: shift = 34; break;
                case 81: shift = 190; break;
                case 82: shift = 138; break;
                case 83: shift = 167; break;
                case 84: shift = 89; break;
                case 85: shift = 77; break;
                case 86: shift = 69; break;
                case 87: shift = 168; break;
                case 88: shift = 140; break;
                case 89: shift = 105; break;
                case 90: shift = 117; break;
                case 91: shift = 228; break;
                case 92: shift = 221; break;
                case 93: shift = 129; break;
                case 94: shift = 193; break;
                case 95: shift = 145; break;
                case 96: shift = 177; break;
                case 97: shift = 133; break;
                case 98: shift = 19; break;
                case 99: shift = 82; break;
                case 100: shift = 219; break;
                case 101: shift = 81; break;
                case 102: shift = 155; break;
                case 103: shift = 126; break;
                case 104: shift = 136; break;
                case 105: shift = 209; break;
                case 106: shift = 43; break;
                case 107: shift = 93; break;
                case 108: shift = 184; break;
                case 109: shift = 205; break;
                case 110: shift = 199; break;
                case 111: shift = 80; break;
                case 112: shift = 183; break;
                case 113: shift = 237; break;
                case 114: shift = 74; break;
                case 115: shift = 71; break;
                case 116: shift = 217; break;
                case 117: shift = 44; break;
                case 118: shift = 151; break;
                case 119: shift = 94; break;
                case 120: shift = 6; break;
                case 121: shift = 42; break;
                case 122: shift = 158; break;
                case 123: shift = 63; break;
                case 124: shift = 113; break;
                case 125: shift = 101; break;
                case 126: shift = 180; break;
                case 127: shift = 252; break;
                case 128: shift = 120; break;
                case 129: shift = 32; break;
                case 130: shift = 100; break;
                case 131: shift = 70; break;
                case 132: shift = 248; break;
                case 133: shift = 9; break;
                case 134: shift = 132; break;
                case 135: shift = 245; break;
                case 136: shift = 13; break;
                case 137: shift = 61; break;
                case 138: shift = 142; break;
                case 139: shift = 160; break;
                case 140: shift = 211; break;
                case 141: shift = 127; break;
                case 142: shift = 76; break;
                case 143: shift = 226; break;
                case 144: shift = 187; break;
                case 145: shift = 236; break;
                case 146: shift = 7; break;
                case 147: shift = 118; break;
                case 148: shift = 16; break;
                case 149: shift = 112; break;
                case 150: shift = 54; break;
                case 151: shift = 179; break;
                case 152: shift = 244; break;
                case 153: shift = 97; break;
                case 154: shift = 147; break;
                case 155: shift = 230; break;
                case 156: shift = 213; break;
                case 157: shift = 157; break;
                case 158: shift = 30; break;
                case 159: shift = 52; break;
                case 160: shift = 242; break;
                case 161: shift = 29; break;
                case 162: shift = 165; break;
                case 163: shift = 67; break;
                case 164: shift = 182; break;
                case 165: shift = 254; break;
                case 166: shift = 45; break;
                case 167: shift = 3; break;
                case 168: shift = 149; break;
                case 169: shift = 92; break;
                case 170: shift = 14; break;
                case 171: shift = 188; break;
                case 172: shift = 206; break;
                case 173: shift = 181; break;
                case 174: shift = 154; break;
                case 175: shift = 4; break;
                case 176: shift = 59; break;
                case 177: shift = 53; break;
                case 178: shift = 153; break;
                case 179: shift = 5; break;
                case 180: shift = 110; break;
                case 181: shift = 144; break;
                case 182: shift = 229; break;
                case 183: shift = 220; break;
                case 184: shift = 231; break;
                case 185: shift = 106; break;
                case 186: shift = 23; break;
                case 187: shift = 39; break;
                case 188: shift = 197; break;
                case 189: shift = 41; break;
                case 190: shift = 170; break;
                case 191: shift = 208; break;
                case 192: shift = 172; break;
                case 193: shift = 114; break;
                case 194: shift = 122; break;
                case 195: shift = 107; break;
                case 196: shift = 253; break;
                case 197: shift = 37; break;
                case 198: shift = 47; break;
                case 199: shift = 115; break;
                case 200: shift = 216; break;
                case 201: shift = 207; break;
                case 202: shift = 72; break;
                case 203: shift = 201; break;
                case 204: shift = 25; break;
                case 205: shift = 28; break;
                case 206: shift = 233; break;
                case 207: shift = 222; break;
                case 208: shift = 189; break;
                case 209: shift = 164; break;
                case 210: shift = 125; break;
                case 211: shift = 68; break;
                case 212: shift = 27; break;
                case 213: shift = 111; break;
                case 214: shift = 204; break;
                case 215: shift = 195; break;
                case 216: shift = 85; break;
                case 217: shift = 88; break;
                case 218: shift = 150; break;
                case 219: shift = 239; break;
                case 220: shift = 98; break;
                case 221: shift = 10; break;
                case 222: shift = 218; break;
                case 223: shift = 232; break;
                case 224: shift = 241; break;
                case 225: shift = 35; break;
                case 226: shift = 249; break;
                case 227: shift = 152; break;
                case 228: shift = 96; break;
                case 229: shift = 176; break;
                case 230: shift = 8; break;
                case 231: shift = 148; break;
                case 232: shift = 40; break;
                case 233: shift = 26; break;
                case 234: shift = 166; break;
                case 235: shift = 1; break;
                case 236: shift = 130; break;
                case 237: shift = 99; break;
                case 238: shift = 214; break;
                case 239: shift = 57; break;
                case 240: shift = 196; break;
                case 241: shift = 20; break;
                case 242: shift = 135; break;
                case 243: shift = 162; break;
                case 244: shift = 191; break;
                case 245: shift = 104; break;
                case 246: shift = 64; break;
                case 247: shift = 12; break;
                case 248: shift = 38; break;
                case 249: shift = 203; break;
                case 250: shift = 62; break;
                case 251: shift = 50; break;
                case 252: shift = 83; break;
                case 253: shift = 17; break;
                case 254: shift = 173; break;
                default: shift = 200; break;
            }
            // Subtracts the shift from the key's low byte and wraps into 0..255; for example a low
            // byte of 10 with shift 30 gives -20, then 236.
            int evenKey = (key & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // Same derivation from the key's second byte, used for characters at odd positions.
            int oddKey = ((key & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions each use their own key. After each character that key is
            // rotated right by three bits within a byte and XORed with the result, so each output
            // depends on earlier characters of the same parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Cached and interned, so later calls with the same id skip the loop and return the
            // same instance.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

}
