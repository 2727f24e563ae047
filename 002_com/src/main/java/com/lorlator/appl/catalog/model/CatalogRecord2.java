/*
 * Keeps one catalog record's settings, keyed by a string, in two linked forms: a map from setting
 * name to boolean text, and boolean and String fields rebuilt from that map by syncFlags. load
 * fills the map from a database row, and save, update and remove write or drop that row through
 * QueryExecutor. The attached CatalogEntry2 list comes from loadPermitted and is written through
 * CatalogAttributeDao by saveEntries and syncEntries. SQL text and map keys come from a string
 * table that the static initializer unpacks and decode resolves on first use. Several loops and
 * writes also read or change the shared EnrollmentPolicy and ViewContext state, so call order
 * changes what happens.
 */
package com.lorlator.appl.catalog.model;

import com.lorlator.appl.catalog.CatalogEntry2;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.ContentContext;
import com.lorlator.dao.appl.catalog.CatalogAttributeDao;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.StringParam;
import com.lorlator.db.ResultSetReader;
import com.lorlator.exception.AccessException;
import com.lorlator.util.BooleanStrings;
import com.lorlator.view.ViewContext;
import com.lorlator.view.course.CatalogAttributeViews;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Two instances are equal when their setting maps match, whatever their key, description or
 * attached items are. A fresh instance has every mirrored flag false and a null title until a
 * map-changing method calls syncFlags.
 */
public class CatalogRecord2 {

    /**
     * Assigned in the static block from the string table. It is the same string that hasAnyFlag
     * and syncEntries decode inline to mark "required" entries.
     */
    public static final String REQUIRED_PREFIX;
    /**
     * Set once in the static block by decode and never changed afterwards.
     */
    public static final String ATTRIBUTE_NAME;
    /**
     * Set first in the static block, before REQUIRED_PREFIX and ATTRIBUTE_NAME. That order does
     * not matter, because each decode call fills its own cache slot.
     */
    public static final String ATTRIBUTE_KEY;

    /**
     * The authoritative setting state. The boolean fields below are only copies of it, made by
     * syncFlags. The initializer's map is thrown away because the constructor replaces it with
     * defaultValues().
     */
    private Map<String, String> values = new HashMap<String, String>();

    /**
     * Identifies the row. save passes it as the first parameter, update as the last, and load and
     * remove as the only one.
     */
    private String key;
    /**
     * Mirrors one map entry. It changes only when syncFlags runs, and save and update write it
     * back as boolean text.
     */
    private boolean flagF;
    private boolean flagG;
    private boolean flagH;
    private boolean flagI;
    private boolean flagJ;
    private boolean flagK;
    private boolean flagL;
    private boolean flagM;
    private boolean flagN;
    private boolean flagO;
    private boolean flagP;
    private boolean flagQ;
    private boolean flagR;
    private boolean flagS;
    private boolean flagT;
    private boolean flagU;
    /**
     * Read from the same map entry that checkValid removes before it checks, so an active record
     * with no other setting turned on still fails checkValid.
     */
    private boolean active;
    private boolean flagW;
    private boolean flagX;
    private boolean flagY;
    private boolean flagZ;
    private boolean flagAa;
    private boolean flagAb;
    private boolean flagAc;
    private boolean flagAd;
    private boolean flagAe;
    private boolean flagAf;
    private boolean flagAg;
    /**
     * Taken raw from the map by syncFlags, with no boolean parsing. It stays null when that map
     * key is missing, which getTitle turns into an empty string.
     */
    private String title;
    /**
     * The only persisted value kept outside the map. load reads it from column 30, so it plays no
     * part in equals, checkValid or syncFlags.
     */
    private String description;
    private String category;
    private Map<String, String> extraA;
    private Map<String, String> extraB;
    /**
     * Null until loadPermitted runs. Every method that walks it checks for null first and then
     * treats the list as empty.
     */
    private List<CatalogEntry2> permittedItems;

    /**
     * One packed entry per slot, written once by the static block. decode reads it by slot index.
     */
    private static final String[] encodedStrings;
    /**
     * Lazily filled cache, parallel to encodedStrings. A null slot means decode has not resolved
     * that entry yet.
     */
    private static final String[] decodedStrings;

    // Unpacks the string table: each chunk is prefixed by its length and XOR-masked with the block key.
    static {
        // Sized to match decodedStrings. If the packed data held more chunks than this, the store
        // at count++ would throw during class initialization.
        String[] strings = new String[42];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first chunk only. Each later length is read from the character that
        // follows the previous chunk.
        char chunkLength = '\u001f';
        // Starts one before the data because the loop increments it before every read. After a
        // chunk, position lands on the next length character, and the increment then steps past
        // it.
        int position = -1;
        int blockKey = 229;
        boolean secondBlock = false;
        // Runs over two packed blocks in turn. Each block has its own starting chunk length and
        // XOR key, and secondBlock ends the loop after the second block is used up.
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every 7 characters within a chunk and restarts at index 0 for
                // each new chunk, so a character's mask depends on its place in its chunk.
                switch (index % 7) {
                    case 0:
                        mask = 255;
                        break;
                    case 1:
                        mask = 176;
                        break;
                    case 2:
                        mask = 214;
                        break;
                    case 3:
                        mask = 114;
                        break;
                    case 4:
                        mask = 236;
                        break;
                    case 5:
                        mask = 29;
                        break;
                    default:
                        mask = 213;
                        break;
                }
                // The block key and the positional mask combine into one XOR value. XOR is its own
                // inverse, so this step reverses whatever masking produced the packed text.
                chars[index] = (char) (chars[index] ^ (blockKey ^ mask));
                index++;
            } while (index < chars.length);
            // The result still needs the second pass in decode. The intern call makes identical
            // entries share one String instance.
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            // More data remains in this block, so the character at position gives the next chunk's
            // length.
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // Resets everything for the second block: fresh data, a new first-chunk length,
            // position back to -1 and a different key. Chunks keep filling the same strings array
            // after those of the first block.
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0010';
            position = -1;
            blockKey = 6;
            secondBlock = true;
        }
        // Both tables must be assigned before the three decode calls below, because decode reads
        // encodedStrings and writes decodedStrings.
        encodedStrings = strings;
        decodedStrings = new String[42];
        ATTRIBUTE_KEY = decode(-27815, 25848);
        REQUIRED_PREFIX = decode(-27796, 28596);
        ATTRIBUTE_NAME = decode(-27819, 20581);
    }

    /**
     * Sets up default boolean text for every known setting but does not call syncFlags, so the
     * mirrored fields keep their Java defaults (false, title null) until a later load, put, setAll
     * or restoreDefaults.
     */
    public CatalogRecord2(String key) {
        this.key = key;
        this.values = defaultValues();
    }

    /**
     * Changes only the key used by later database calls. It does not reload the map, the
     * description or the attached items already held.
     */
    public final void setKey(String argKey) {
        this.key = argKey;
    }

    /**
     * These getters return the copies made by the last syncFlags run. Direct edits through
     * getValues do not show up here until the map is synced again.
     */
    public final boolean isFlagF() { return flagF; }
    public final boolean isFlagG() { return flagG; }
    public final boolean isFlagH() { return flagH; }
    public final boolean isFlagI() { return flagI; }
    public final boolean isFlagJ() { return flagJ; }
    public final boolean isFlagK() { return flagK; }
    public final boolean isFlagL() { return flagL; }
    public final boolean isFlagM() { return flagM; }
    public final boolean isFlagN() { return flagN; }
    public final boolean isFlagO() { return flagO; }
    public final boolean isFlagP() { return flagP; }
    public final boolean isFlagQ() { return flagQ; }
    public final boolean isFlagR() { return flagR; }
    public final boolean isFlagS() { return flagS; }
    public final boolean isFlagT() { return flagT; }
    public final boolean isFlagU() { return flagU; }

    /**
     * Returns the flagAd field. In this group each getter's letter differs from its field: isFlagA
     * reads flagAa, isFlagB flagAb and isFlagE flagAe.
     */
    public boolean isFlagD() { return flagAd; }

    public boolean isFlagW() { return flagW; }
    public boolean isFlagX() { return flagX; }
    public boolean isFlagA() { return flagAa; }
    public boolean isFlagB() { return flagAb; }
    public boolean isFlagE() { return flagAe; }

    /**
     * Here isFlagF2 reads flagAf, isFlagG2 flagAg and isFlagC flagAc, while isFlagZ and isFlagY
     * read the fields of the same letter.
     */
    public boolean isFlagZ() { return flagZ; }
    public boolean isFlagY() { return flagY; }
    public boolean isFlagF2() { return flagAf; }
    public boolean isFlagG2() { return flagAg; }
    public boolean isFlagC() { return flagAc; }

    /**
     * Returns the live map, not a copy. A caller's puts change equals and checkValid at once, but
     * reach the boolean fields and save only after something calls syncFlags.
     */
    public final Map<String, String> getValues() {
        return values;
    }

    /**
     * Copies the map so the two removals below leave this record untouched. The result is true
     * when any other setting holds the boolean-true text, or else when hasPermittedItem finds a
     * qualifying attached item. For example, a map with only the active entry set true and no
     * attached items returns false.
     */
    public final boolean checkValid() {
        Map<String, String> clone = new HashMap<String, String>();
        clone.putAll(values);
        // Removes the entry that syncFlags reads into active.
        clone.remove(decode(-27833, -6040));
        // Removes the entry that syncFlags reads into title, so a title string can never count as
        // a turned-on setting.
        clone.remove(decode(-27795, -3681));
        // containsValue compares against the exact text BooleanStrings.format(true) gives. A
        // stored value that parses as true but is spelled differently does not count here.
        if (!clone.containsValue(BooleanStrings.format(true)) && !hasPermittedItem()) {
            return false;
        }
        return true;
    }

    /**
     * Returns true for the first attached item that is either assigned or required. When
     * EnrollmentPolicy.isInitializedStatic() is false, it stops with false at the first item that
     * is neither, and never looks at the rest. A null list gives false.
     */
    private boolean hasPermittedItem() {
        boolean validEmpty = EnrollmentPolicy.isInitializedStatic();
        if (permittedItems != null) {
            for (CatalogEntry2 item : permittedItems) {
                if (item.isAssigned() || item.isRequired()) {
                    return true;
                } else {
                    if (!validEmpty) {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public final boolean isActive() {
        return active;
    }

    /**
     * Changes the field only, not the map. The next put, setAll, restoreDefaults or load runs
     * syncFlags and overwrites it from the map's active entry.
     */
    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns an empty string instead of null, so callers can concatenate or compare without a
     * null check. getDescription and getCategory make no such substitution.
     */
    public final String getTitle() {
        if (title == null) {
            return "";
        }
        return title;
    }

    /**
     * Like setActive, this does not touch the map, so a later syncFlags run resets title to the
     * map's entry. save and update write whatever the field holds at that moment.
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getDescription() {
        return description;
    }

    /**
     * Kept only in this field and written as the last value parameter of save and update. load
     * resets it from column 30.
     */
    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getCategory() {
        return category;
    }

    /**
     * category is not read or written by load, save, update or equals, so changes here are not
     * persisted by this class.
     */
    public final void setCategory(String category) {
        this.category = category;
    }

    public final Map<String, String> getExtraA() {
        return extraA;
    }

    public final Map<String, String> getExtraB() {
        return extraB;
    }

    /**
     * Looks for a setting flagged as required whose base setting is also on, and falls back to
     * hasBookedItem when none is found. Keys are visited in HashMap order, so when
     * EnrollmentPolicy.isInitializedStatic() is false only the first key in that order is
     * examined.
     */
    public final boolean hasAnyFlag() {
        boolean empty = EnrollmentPolicy.isInitializedStatic();
        boolean response = false;
        for (String k : values.keySet()) {
            // a prefixed key counts only when both it and its base key are set
            if (k.startsWith(decode(-27796, 28596))
                    && BooleanStrings.parse(values.get(k.replace(decode(-27796, 28596), "")))
                    && BooleanStrings.parse(values.get(k))) {
                response = true;
                // With the policy flag true, the loop stops at the first match. It cannot change
                // the outcome, since response only ever goes from false to true.
                if (empty) {
                    break;
                }
            }
            if (!empty) {
                break;
            }
        }
        // Attached items count only when no map entry matched, so a matching setting skips the
        // item walk altogether.
        if (!response) {
            response = hasBookedItem();
        }
        return response;
    }

    /**
     * Returns true when an attached item is marked required, and ignores the assigned flag that
     * hasPermittedItem also accepts. When EnrollmentPolicy.isInitializedStatic() is false, only
     * the first item is checked before the loop breaks. A null list gives false.
     */
    private boolean hasBookedItem() {
        boolean natural = EnrollmentPolicy.isInitializedStatic();
        if (permittedItems != null) {
            for (CatalogEntry2 p : permittedItems) {
                if (p.isRequired()) {
                    return true;
                }
                if (!natural) {
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Writes this record's key and field values through QueryExecutor with 31 positional
     * parameters and returns the count it reports. It uses the fields, not the map, so unsynced
     * map edits are not written.
     */
    public final int save(Connection connection) {
        // Read before the write so the value can be flipped afterwards.
        boolean load = EnrollmentPolicy.isInitialized();
        String query = decode(-27826, -32751);
        // The order is the key, then 27 setting flags, then active, title and description. It must
        // match the placeholder order of the decoded statement, and load's column order 1 to 30
        // follows the same sequence after the key.
        int result = QueryExecutor.executeUpdate(
                decode(-27828, -21274), connection, query,
                new StringParam(key),
                new StringParam(BooleanStrings.format(flagF)),
                new StringParam(BooleanStrings.format(flagG)),
                new StringParam(BooleanStrings.format(flagH)),
                new StringParam(BooleanStrings.format(flagI)),
                new StringParam(BooleanStrings.format(flagJ)),
                new StringParam(BooleanStrings.format(flagK)),
                new StringParam(BooleanStrings.format(flagL)),
                new StringParam(BooleanStrings.format(flagM)),
                new StringParam(BooleanStrings.format(flagN)),
                new StringParam(BooleanStrings.format(flagO)),
                new StringParam(BooleanStrings.format(flagP)),
                new StringParam(BooleanStrings.format(flagQ)),
                new StringParam(BooleanStrings.format(flagR)),
                new StringParam(BooleanStrings.format(flagS)),
                new StringParam(BooleanStrings.format(flagT)),
                new StringParam(BooleanStrings.format(flagU)),
                new StringParam(BooleanStrings.format(flagW)),
                new StringParam(BooleanStrings.format(flagX)),
                new StringParam(BooleanStrings.format(flagY)),
                new StringParam(BooleanStrings.format(flagZ)),
                new StringParam(BooleanStrings.format(flagAa)),
                new StringParam(BooleanStrings.format(flagAb)),
                new StringParam(BooleanStrings.format(flagAc)),
                new StringParam(BooleanStrings.format(flagAd)),
                new StringParam(BooleanStrings.format(flagAe)),
                new StringParam(BooleanStrings.format(flagAf)),
                new StringParam(BooleanStrings.format(flagAg)),
                new StringParam(BooleanStrings.format(active)),
                new StringParam(title),
                new StringParam(description)
        );
        // When no view context is current, the shared policy flag is set to the opposite of its
        // value on entry. That changes how load, setAll and syncEntries behave on later calls
        // anywhere that reads this flag.
        if (ViewContext.getCurrent() == null) {
            EnrollmentPolicy.setInitialized(!load);
        }
        return result;
    }

    /**
     * Reads one row for key, copies columns 1 to 29 as text into the map, reads column 30 into
     * description, then rebuilds the fields with syncFlags. The statement and result set are
     * closed in finally blocks whether the read succeeds or throws.
     */
    public void load(Connection connection) throws SQLException {
        // Captured before the query. When it is true, a row that was found is still rejected with
        // AccessException after its values have been copied.
        boolean restored = EnrollmentPolicy.isInitialized();
        String query = decode(-27827, -6260);
        PreparedStatement statement = connection.prepareStatement(query);
        try {
            // The statement's only parameter. A null key reaches the driver here unless the caller
            // came through findRecord, which rejects null first.
            statement.setString(1, key);
            ResultSet resultSet = statement.executeQuery();
            try {
                if (resultSet.next()) {
                    // Column positions follow the order of the flag fields in syncFlags (F to U,
                    // then W, X, Y, Z, Aa to Ag). Column 28 feeds active and column 29 feeds
                    // title.
                    values.put(decode(-27836, 12701), resultSet.getString(1));
                    values.put(decode(-27829, 9617), resultSet.getString(2));
                    values.put(decode(-27818, -15710), resultSet.getString(3));
                    values.put(decode(-27809, -2802), resultSet.getString(4));
                    values.put(decode(-27834, 12828), resultSet.getString(5));
                    values.put(decode(-27794, -637), resultSet.getString(6));
                    values.put(decode(-27838, -15013), resultSet.getString(7));
                    values.put(decode(-27824, 23792), resultSet.getString(8));
                    values.put(decode(-27830, 897), resultSet.getString(9));
                    values.put(decode(-27831, -7561), resultSet.getString(10));
                    values.put(decode(-27825, 1474), resultSet.getString(11));
                    values.put(decode(-27811, 15452), resultSet.getString(12));
                    values.put(decode(-27799, 16943), resultSet.getString(13));
                    values.put(decode(-27797, 22243), resultSet.getString(14));
                    values.put(decode(-27810, -21817), resultSet.getString(15));
                    values.put(decode(-27807, -13654), resultSet.getString(16));
                    values.put(decode(-27821, -31983), resultSet.getString(17));
                    values.put(decode(-27813, 13224), resultSet.getString(18));
                    values.put(decode(-27822, 13893), resultSet.getString(19));
                    values.put(decode(-27817, 17061), resultSet.getString(20));
                    values.put(decode(-27812, 14704), resultSet.getString(21));
                    values.put(decode(-27823, 29824), resultSet.getString(22));
                    values.put(decode(-27837, -16256), resultSet.getString(23));
                    values.put(decode(-27793, -24963), resultSet.getString(24));
                    values.put(decode(-27816, 10938), resultSet.getString(25));
                    values.put(decode(-27820, -5471), resultSet.getString(26));
                    values.put(decode(-27839, -26784), resultSet.getString(27));
                    values.put(decode(-27833, -6040), resultSet.getString(28));
                    values.put(decode(-27795, -3681), resultSet.getString(29));
                    // Read through ResultSetReader instead of straight from getString, and kept
                    // out of the map.
                    description = ResultSetReader.readString(resultSet, 30);
                    // The map has already been overwritten at this point, but throwing here skips
                    // syncFlags. The map and the boolean fields then differ until something syncs
                    // them.
                    if (restored) {
                        throw new AccessException();
                    }
                } else {
                    // no row for this key
                    throw new AccessException();
                }
            } finally {
                resultSet.close();
            }
        } finally {
            statement.close();
        }
        // Runs only after both resources are closed and only when no exception was thrown, so the
        // fields always match a fully read row.
        syncFlags();
    }

    /**
     * Rewrites the row for key with the current field values and returns the count QueryExecutor
     * reports. The parameter list matches save's except that the key comes last.
     */
    public final int update(Connection connection) {
        // Read before the write and checked after it.
        boolean keyBack = EnrollmentPolicy.isInitializedStatic();
        String query = decode(-27835, -10473);
        int result = QueryExecutor.executeUpdate(
                decode(-27800, 5406),
                connection,
                query,
                new StringParam(BooleanStrings.format(flagF)),
                new StringParam(BooleanStrings.format(flagG)),
                new StringParam(BooleanStrings.format(flagH)),
                new StringParam(BooleanStrings.format(flagI)),
                new StringParam(BooleanStrings.format(flagJ)),
                new StringParam(BooleanStrings.format(flagK)),
                new StringParam(BooleanStrings.format(flagL)),
                new StringParam(BooleanStrings.format(flagM)),
                new StringParam(BooleanStrings.format(flagN)),
                new StringParam(BooleanStrings.format(flagO)),
                new StringParam(BooleanStrings.format(flagP)),
                new StringParam(BooleanStrings.format(flagQ)),
                new StringParam(BooleanStrings.format(flagR)),
                new StringParam(BooleanStrings.format(flagS)),
                new StringParam(BooleanStrings.format(flagT)),
                new StringParam(BooleanStrings.format(flagU)),
                new StringParam(BooleanStrings.format(flagW)),
                new StringParam(BooleanStrings.format(flagX)),
                new StringParam(BooleanStrings.format(flagY)),
                new StringParam(BooleanStrings.format(flagZ)),
                new StringParam(BooleanStrings.format(flagAa)),
                new StringParam(BooleanStrings.format(flagAb)),
                new StringParam(BooleanStrings.format(flagAc)),
                new StringParam(BooleanStrings.format(flagAd)),
                new StringParam(BooleanStrings.format(flagAe)),
                new StringParam(BooleanStrings.format(flagAf)),
                new StringParam(BooleanStrings.format(flagAg)),
                new StringParam(BooleanStrings.format(active)),
                new StringParam(title),
                new StringParam(description),
                new StringParam(key)
        );
        // When the static policy check is false, the shared ViewContext arguments are replaced
        // with a fresh five-element array of nulls after every update.
        if (!keyBack) {
            ViewContext.setArguments(new String[5]);
        }
        return result;
    }

    /**
     * Stores assigned attached items under childKey: each one gets childKey as owner and the
     * current user's id as modifier, then CatalogAttributeDao inserts it. Items that are not
     * assigned are skipped. context.getUser() is used only when an assigned item is found.
     */
    public void saveEntries(Connection connection, ContentContext context, String childKey) {
        boolean revert = EnrollmentPolicy.isInitializedStatic();
        CatalogAttributeDao tracker = new CatalogAttributeDao(connection);
        if (permittedItems != null) {
            for (CatalogEntry2 p : permittedItems) {
                if (p.isAssigned()) {
                    p.setOwnerKey(childKey);
                    p.setModifiedBy(context.getUser().getId());
                    tracker.insert(p);
                }
                // When the static policy check is false, the loop ends after the first item,
                // whether or not that item was assigned.
                if (!revert) {
                    break;
                }
            }
        }
    }

    /**
     * Brings the stored entries in line with a form selection. Ids in selectedIds mark items to
     * keep, and ids in requiredIds carry the REQUIRED_PREFIX text in front of the item id. Both
     * sets must be non-null whenever the attached list is non-empty.
     */
    public void syncEntries(Connection connection, ContentContext context, Set<String> selectedIds, Set<String> requiredIds) {
        // Decides whether the continue and break statements below take effect, so it shapes the
        // whole loop.
        boolean restored = EnrollmentPolicy.isInitialized();
        CatalogAttributeDao dao = new CatalogAttributeDao(connection);
        if (permittedItems != null) {
            for (CatalogEntry2 p : permittedItems) {
                final boolean addFlag = selectedIds.contains(p.getId());
                // Builds the same prefixed form that hasAnyFlag checks for. An id of "x" is
                // required only when requiredIds holds the prefix followed by "x".
                final boolean requiredFlag = requiredIds.contains(decode(-27796, 28596) + p.getId());
                if (addFlag) {
                    // An item that is selected and already assigned only gets its required mark
                    // updated in place.
                    if (p.isAssigned()) {
                        p.setRequired(requiredFlag);
                        dao.update(p);
                        if (!restored) {
                            // With the policy flag false, handling ends here. With it true, the
                            // update also falls through to the insert below and then to the
                            // removal step.
                            continue;
                        }
                    }
                    // A newly selected item is marked assigned and required as requested, stamped
                    // with the current user's id and inserted. addFlag is always true here.
                    p.setAssigned(addFlag);
                    p.setRequired(requiredFlag);
                    p.setModifiedBy(context.getUser().getId());
                    dao.insert(p);
                    if (!restored) {
                        continue;
                    }
                }
                // Reached for unselected items, and for selected ones when the policy flag is
                // true. An assigned item has both marks cleared before the DAO delete.
                if (p.isAssigned()) {
                    p.setAssigned(false);
                    p.setRequired(false);
                    dao.delete(p);
                }
                // With the policy flag true, only the first attached item is handled.
                if (restored) {
                    break;
                }
            }
        }
    }

    /**
     * Runs the decoded statement with key as its only parameter and returns the count
     * QueryExecutor reports. The attached-item rows are left in place, and deleteRecord removes
     * those separately.
     */
    public final int remove(Connection connection) {
        String query = decode(-27814, -6382);
        return QueryExecutor.executeUpdate(
                decode(-27832, -6983), connection,
                query,
                new StringParam(key)
        );
    }

    /**
     * Writes the default text over every default key but leaves other keys as they are, including
     * prefixed required keys and the entry syncFlags reads into title. The fields are then rebuilt
     * so they match.
     */
    public final void restoreDefaults() {
        values.putAll(defaultValues());
        syncFlags();
    }

    /**
     * Sets each named key to the boolean-true text and then resyncs. When
     * EnrollmentPolicy.isInitialized() is true, only childKeys[0] is set. An empty array just
     * resyncs, and a null array throws.
     */
    public final void setAll(String[] childKeys) {
        boolean unique = EnrollmentPolicy.isInitialized();
        for (int i = 0; i < childKeys.length; i++) {
            values.put(childKeys[i], BooleanStrings.format(true));
            if (unique) {
                break;
            }
        }
        syncFlags();
    }

    /**
     * Accepts any key, including ones that syncFlags never reads. Every call rebuilds all mirrored
     * fields, so earlier setActive or setTitle changes are replaced by map contents.
     */
    public final void put(String key, String value) {
        values.put(key, value);
        syncFlags();
    }

    /**
     * Rebuilds every mirrored field from the map by a fixed key for each field. Keys missing from
     * the map reach BooleanStrings.parse as null. title is copied as raw text and may become null.
     */
    private final void syncFlags() {
        flagF = BooleanStrings.parse(values.get(decode(-27836, 12701)));
        flagG = BooleanStrings.parse(values.get(decode(-27829, 9617)));
        flagH = BooleanStrings.parse(values.get(decode(-27818, -15710)));
        flagI = BooleanStrings.parse(values.get(decode(-27809, -2802)));
        flagJ = BooleanStrings.parse(values.get(decode(-27834, 12828)));
        flagK = BooleanStrings.parse(values.get(decode(-27794, -637)));
        flagL = BooleanStrings.parse(values.get(decode(-27838, -15013)));
        flagM = BooleanStrings.parse(values.get(decode(-27824, 23792)));
        flagN = BooleanStrings.parse(values.get(decode(-27830, 897)));
        flagO = BooleanStrings.parse(values.get(decode(-27831, -7561)));
        flagP = BooleanStrings.parse(values.get(decode(-27825, 1474)));
        flagQ = BooleanStrings.parse(values.get(decode(-27811, 15452)));
        flagR = BooleanStrings.parse(values.get(decode(-27799, 16943)));
        flagS = BooleanStrings.parse(values.get(decode(-27797, 22243)));
        flagT = BooleanStrings.parse(values.get(decode(-27810, -21817)));
        flagU = BooleanStrings.parse(values.get(decode(-27807, -13654)));
        flagAd = BooleanStrings.parse(values.get(decode(-27793, -24963)));
        flagW = BooleanStrings.parse(values.get(decode(-27821, -31983)));
        flagX = BooleanStrings.parse(values.get(decode(-27813, 13224)));
        flagAa = BooleanStrings.parse(values.get(decode(-27812, 14704)));
        flagAb = BooleanStrings.parse(values.get(decode(-27823, 29824)));
        flagAe = BooleanStrings.parse(values.get(decode(-27816, 10938)));
        flagZ = BooleanStrings.parse(values.get(decode(-27817, 17061)));
        flagY = BooleanStrings.parse(values.get(decode(-27822, 13893)));
        flagAf = BooleanStrings.parse(values.get(decode(-27820, -5471)));
        flagAg = BooleanStrings.parse(values.get(decode(-27839, -26784)));
        flagAc = BooleanStrings.parse(values.get(decode(-27837, -16256)));
        active = BooleanStrings.parse(values.get(decode(-27833, -6040)));
        title = values.get(decode(-27795, -3681));
    }

    /**
     * Loads without a permission pool and passes null on to loadPermitted.
     */
    public static final CatalogRecord2 findRecord(Connection connection, String key) {
        return findRecord(connection, key, null);
    }

    /**
     * Builds a record for key, loads its row and then its attached items, in that order, so the
     * items are fetched only when the row exists. SQLException is wrapped in RuntimeException.
     * AccessException from load passes through unwrapped, since load declares only SQLException.
     */
    public static final CatalogRecord2 findRecord(Connection connection, String key, PermittedObjectPool pool) {
        try {
            // Stops a null key before any database work, with a decoded message.
            if (key == null) {
                throw new NullPointerException(decode(-27808, 16152));
            }
            CatalogRecord2 r = new CatalogRecord2(key);
            r.load(connection);
            r.loadPermitted(connection, pool);
            return r;
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Writes a record built straight from the constructor: every flag false, title and description
     * null, and nothing loaded from the database first.
     */
    public static final void saveRecord(Connection connection, String key) {
        new CatalogRecord2(key).save(connection);
    }

    /**
     * Removes the record row first, then all attribute rows stored under the same key. Whether
     * both steps commit together depends on the connection's transaction settings.
     */
    public static final void deleteRecord(Connection connection, String key) {
        new CatalogRecord2(key).remove(connection);
        new CatalogAttributeDao(connection).deleteByKey(key);
    }

    /**
     * Returns a new map each call, so callers may change it freely. It holds 28 setting keys set
     * to the boolean-false text, including the active entry, plus one more key, not read by
     * syncFlags, set to an empty string. The title entry is not among them.
     */
    private final Map<String, String> defaultValues() {
        Map<String, String> response = new HashMap<String, String>();

        response.put(decode(-27836, 12701), BooleanStrings.format(false));
        response.put(decode(-27829, 9617), BooleanStrings.format(false));
        response.put(decode(-27818, -15710), BooleanStrings.format(false));
        response.put(decode(-27809, -2802), BooleanStrings.format(false));
        response.put(decode(-27834, 12828), BooleanStrings.format(false));
        response.put(decode(-27794, -637), BooleanStrings.format(false));
        response.put(decode(-27838, -15013), BooleanStrings.format(false));
        response.put(decode(-27824, 23792), BooleanStrings.format(false));
        response.put(decode(-27830, 897), BooleanStrings.format(false));
        response.put(decode(-27831, -7561), BooleanStrings.format(false));
        response.put(decode(-27825, 1474), BooleanStrings.format(false));
        response.put(decode(-27811, 15452), BooleanStrings.format(false));
        response.put(decode(-27799, 16943), BooleanStrings.format(false));
        response.put(decode(-27797, 22243), BooleanStrings.format(false));
        response.put(decode(-27810, -21817), BooleanStrings.format(false));
        response.put(decode(-27807, -13654), BooleanStrings.format(false));
        response.put(decode(-27793, -24963), BooleanStrings.format(false));

        response.put(decode(-27821, -31983), BooleanStrings.format(false));
        response.put(decode(-27813, 13224), BooleanStrings.format(false));
        response.put(decode(-27812, 14704), BooleanStrings.format(false));
        response.put(decode(-27823, 29824), BooleanStrings.format(false));
        response.put(decode(-27816, 10938), BooleanStrings.format(false));
        response.put(decode(-27817, 17061), BooleanStrings.format(false));
        response.put(decode(-27822, 13893), BooleanStrings.format(false));
        response.put(decode(-27820, -5471), BooleanStrings.format(false));
        response.put(decode(-27839, -26784), BooleanStrings.format(false));
        response.put(decode(-27837, -16256), BooleanStrings.format(false));
        response.put(decode(-27833, -6040), BooleanStrings.format(false));

        // Because this key is missing from syncFlags, its value affects only equals and
        // checkValid's containsValue test.
        response.put(decode(-27840, -9574), "");
        return response;
    }

    /**
     * Compares only the setting maps. Records with different keys, descriptions or attached items
     * are equal when their maps match.
     */
    @Override
    public final boolean equals(Object other) {
        if (other instanceof CatalogRecord2) {
            CatalogRecord2 record = (CatalogRecord2) other;
            return values.equals(record.values);
        }
        return false;
    }

    /**
     * Replaces any earlier list with the one CatalogAttributeViews loads for the current key. pool
     * may be null, as findRecord's two-argument form passes.
     */
    public void loadPermitted(Connection c, PermittedObjectPool pool) {
        permittedItems = CatalogAttributeViews.getInstance().loadAttributes(c, key, pool);
    }

    /**
     * Returns null unless checkValid passes. Otherwise it copies into a new CatalogContext only
     * the values whose matching flag is on, and always copies commonValue. For example, with only
     * flagS and flagF on, the result holds flagSValue, flagFValue and commonValue.
     */
    public final CatalogContext toBean(CatalogFieldValues bean) {
        if (checkValid()) {
            CatalogContext out = new CatalogContext();
            // Only the final getters isFlagF to isFlagU are checked, so the settings read by
            // isFlagW, isFlagA and the rest of that group never affect the output.
            if (isFlagS()) out.setFlagSValue(bean.flagSValue);
            if (isFlagT()) out.setFlagTValue(bean.flagTValue);
            if (isFlagQ()) out.setFlagQValue(bean.flagQValue);

            if (isFlagP()) out.setFlagPValue(bean.flagPValue);

            if (isFlagR()) out.setFlagRValue(bean.flagRValue);
            if (isFlagF()) out.setFlagFValue(bean.flagFValue);
            if (isFlagJ()) out.setFlagJValue(bean.flagJValue);
            if (isFlagG()) out.setFlagGValue(bean.flagGValue);

            if (isFlagH()) out.setFlagHValue(bean.flagHValue);
            if (isFlagO()) out.setFlagOValue(bean.flagOValue);
            if (isFlagI()) out.setFlagIValue(bean.flagIValue);
            if (isFlagM()) out.setFlagMValue(bean.flagMValue);
            if (isFlagN()) out.setFlagNValue(bean.flagNValue);

            if (isFlagU()) out.setFlagUValue(bean.flagUValue);

            if (isFlagK()) out.setFlagKValue(bean.flagKValue);

            if (isFlagL()) out.setFlagLValue(bean.flagLValue);

            // Copied whatever the flags say, so a valid record always carries the shared value.
            out.setCommonValue(bean.commonValue);
            return out;
        } else {
            return null;
        }
    }

    /**
     * Returns the live list, or null before loadPermitted. Changes to its items affect later
     * saveEntries and syncEntries calls.
     */
    public List<CatalogEntry2> getPermittedItems() {
        return permittedItems;
    }

    // Decodes and caches one entry of the string table; the seed supplies the two rolling XOR keys.
    private static String decode(int index, int seed) {
        // Turns the caller's index into a table slot using the low 16 bits of an XOR. The slot
        // must lie within the 42-entry tables, or the array reads below throw.
        int slot = (index ^ 0xffff9348) & 0xffff;
        // Each slot is decoded once. Later calls return the cached interned string without running
        // the table lookup or the key steps again.
        if (decodedStrings[slot] == null) {
            char[] data = encodedStrings[slot].toCharArray();
            int offset;
            // The low 8 bits of the entry's first character choose an offset from this table. The
            // default branch covers the one remaining value, 0xFF.
            switch (data[0] & 255) {
                case 0x00:
                    offset = 175;
                    break;
                case 0x01:
                    offset = 29;
                    break;
                case 0x02:
                    offset = 48;
                    break;
                case 0x03:
                    offset = 44;
                    break;
                case 0x04:
                    offset = 195;
                    break;
                case 0x05:
                    offset = 27;
                    break;
                case 0x06:
                    offset = 145;
                    break;
                case 0x07:
                    offset = 199;
                    break;
                case 0x08:
                    offset = 201;
                    break;
                case 0x09:
                    offset = 162;
                    break;
                case 0x0A:
                    offset = 250;
                    break;
                case 0x0B:
                    offset = 110;
                    break;
                case 0x0C:
                    offset = 84;
                    break;
                case 0x0D:
                    offset = 64;
                    break;
                case 0x0E:
                    offset = 211;
                    break;
                case 0x0F:
                    offset = 83;
                    break;
                case 0x10:
                    offset = 206;
                    break;
                case 0x11:
                    offset = 233;
                    break;
                case 0x12:
                    offset = 248;
                    break;
                case 0x13:
                    offset = 125;
                    break;
                case 0x14:
                    offset = 133;
                    break;
                case 0x15:
                    offset = 18;
                    break;
                case 0x16:
                    offset = 214;
                    break;
                case 0x17:
                    offset = 254;
                    break;
                case 0x18:
                    offset = 240;
                    break;
                case 0x19:
                    offset = 14;
                    break;
                case 0x1A:
                    offset = 89;
                    break;
                case 0x1B:
                    offset = 73;
                    break;
                case 0x1C:
                    offset = 243;
                    break;
                case 0x1D:
                    offset = 255;
                    break;
                case 0x1E:
                    offset = 117;
                    break;
                case 0x1F:
                    offset = 153;
                    break;
                case 0x20:
                    offset = 21;
                    break;
                case 0x21:
                    offset = 171;
                    break;
                case 0x22:
                    offset = 210;
                    break;
                case 0x23:
                    offset = 70;
                    break;
                case 0x24:
                    offset = 177;
                    break;
                case 0x25:
                    offset = 52;
                    break;
                case 0x26:
                    offset = 81;
                    break;
                case 0x27:
                    offset = 12;
                    break;
                case 0x28:
                    offset = 49;
                    break;
                case 0x29:
                    offset = 95;
                    break;
                case 0x2A:
                    offset = 130;
                    break;
                case 0x2B:
                    offset = 202;
                    break;
                case 0x2C:
                    offset = 220;
                    break;
                case 0x2D:
                    offset = 121;
                    break;
                case 0x2E:
                    offset = 155;
                    break;
                case 0x2F:
                    offset = 11;
                    break;
                case 0x30:
                    offset = 116;
                    break;
                case 0x31:
                    offset = 168;
                    break;
                case 0x32:
                    offset = 22;
                    break;
                case 0x33:
                    offset = 142;
                    break;
                case 0x34:
                    offset = 60;
                    break;
                case 0x35:
                    offset = 10;
                    break;
                case 0x36:
                    offset = 225;
                    break;
                case 0x37:
                    offset = 237;
                    break;
                case 0x38:
                    offset = 180;
                    break;
                case 0x39:
                    offset = 50;
                    break;
                case 0x3A:
                    offset = 187;
                    break;
                case 0x3B:
                    offset = 112;
                    break;
                case 0x3C:
                    offset = 54;
                    break;
                case 0x3D:
                    offset = 57;
                    break;
                case 0x3E:
                    offset = 67;
                    break;
                case 0x3F:
                    offset = 108;
                    break;
                case 0x40:
                    offset = 113;
                    break;
                case 0x41:
                    offset = 122;
                    break;
                case 0x42:
                    offset = 55;
                    break;
                case 0x43:
                    offset = 253;
                    break;
                case 0x44:
                    offset = 56;
                    break;
                case 0x45:
                    offset = 212;
                    break;
                case 0x46:
                    offset = 178;
                    break;
                case 0x47:
                    offset = 8;
                    break;
                case 0x48:
                    offset = 77;
                    break;
                case 0x49:
                    offset = 33;
                    break;
                case 0x4A:
                    offset = 15;
                    break;
                case 0x4B:
                    offset = 119;
                    break;
                case 0x4C:
                    offset = 169;
                    break;
                case 0x4D:
                    offset = 74;
                    break;
                case 0x4E:
                    offset = 93;
                    break;
                case 0x4F:
                    offset = 61;
                    break;
                case 0x50:
                    offset = 146;
                    break;
                case 0x51:
                    offset = 188;
                    break;
                case 0x52:
                    offset = 161;
                    break;
                case 0x53:
                    offset = 99;
                    break;
                case 0x54:
                    offset = 244;
                    break;
                case 0x55:
                    offset = 229;
                    break;
                case 0x56:
                    offset = 120;
                    break;
                case 0x57:
                    offset = 144;
                    break;
                case 0x58:
                    offset = 219;
                    break;
                case 0x59:
                    offset = 156;
                    break;
                case 0x5A:
                    offset = 136;
                    break;
                case 0x5B:
                    offset = 30;
                    break;
                case 0x5C:
                    offset = 246;
                    break;
                case 0x5D:
                    offset = 88;
                    break;
                case 0x5E:
                    offset = 4;
                    break;
                case 0x5F:
                    offset = 224;
                    break;
                case 0x60:
                    offset = 131;
                    break;
                case 0x61:
                    offset = 75;
                    break;
                case 0x62:
                    offset = 191;
                    break;
                case 0x63:
                    offset = 87;
                    break;
                case 0x64:
                    offset = 141;
                    break;
                case 0x65:
                    offset = 3;
                    break;
                case 0x66:
                    offset = 97;
                    break;
                case 0x67:
                    offset = 139;
                    break;
                case 0x68:
                    offset = 166;
                    break;
                case 0x69:
                    offset = 2;
                    break;
                case 0x6A:
                    offset = 9;
                    break;
                case 0x6B:
                    offset = 71;
                    break;
                case 0x6C:
                    offset = 170;
                    break;
                case 0x6D:
                    offset = 186;
                    break;
                case 0x6E:
                    offset = 41;
                    break;
                case 0x6F:
                    offset = 19;
                    break;
                case 0x70:
                    offset = 118;
                    break;
                case 0x71:
                    offset = 176;
                    break;
                case 0x72:
                    offset = 69;
                    break;
                case 0x73:
                    offset = 94;
                    break;
                case 0x74:
                    offset = 247;
                    break;
                case 0x75:
                    offset = 104;
                    break;
                case 0x76:
                    offset = 126;
                    break;
                case 0x77:
                    offset = 43;
                    break;
                case 0x78:
                    offset = 59;
                    break;
                case 0x79:
                    offset = 228;
                    break;
                case 0x7A:
                    offset = 111;
                    break;
                case 0x7B:
                    offset = 215;
                    break;
                case 0x7C:
                    offset = 149;
                    break;
                case 0x7D:
                    offset = 174;
                    break;
                case 0x7E:
                    offset = 105;
                    break;
                case 0x7F:
                    offset = 32;
                    break;
                case 0x80:
                    offset = 37;
                    break;
                case 0x81:
                    offset = 129;
                    break;
                case 0x82:
                    offset = 198;
                    break;
                case 0x83:
                    offset = 51;
                    break;
                case 0x84:
                    offset = 163;
                    break;
                case 0x85:
                    offset = 24;
                    break;
                case 0x86:
                    offset = 189;
                    break;
                case 0x87:
                    offset = 147;
                    break;
                case 0x88:
                    offset = 160;
                    break;
                case 0x89:
                    offset = 205;
                    break;
                case 0x8A:
                    offset = 28;
                    break;
                case 0x8B:
                    offset = 53;
                    break;
                case 0x8C:
                    offset = 172;
                    break;
                case 0x8D:
                    offset = 26;
                    break;
                case 0x8E:
                    offset = 103;
                    break;
                case 0x8F:
                    offset = 58;
                    break;
                case 0x90:
                    offset = 218;
                    break;
                case 0x91:
                    offset = 154;
                    break;
                case 0x92:
                    offset = 184;
                    break;
                case 0x93:
                    offset = 185;
                    break;
                case 0x94:
                    offset = 232;
                    break;
                case 0x95:
                    offset = 7;
                    break;
                case 0x96:
                    offset = 165;
                    break;
                case 0x97:
                    offset = 17;
                    break;
                case 0x98:
                    offset = 20;
                    break;
                case 0x99:
                    offset = 72;
                    break;
                case 0x9A:
                    offset = 0;
                    break;
                case 0x9B:
                    offset = 1;
                    break;
                case 0x9C:
                    offset = 194;
                    break;
                case 0x9D:
                    offset = 124;
                    break;
                case 0x9E:
                    offset = 181;
                    break;
                case 0x9F:
                    offset = 92;
                    break;
                case 0xA0:
                    offset = 13;
                    break;
                case 0xA1:
                    offset = 98;
                    break;
                case 0xA2:
                    offset = 197;
                    break;
                case 0xA3:
                    offset = 31;
                    break;
                case 0xA4:
                    offset = 39;
                    break;
                case 0xA5:
                    offset = 128;
                    break;
                case 0xA6:
                    offset = 207;
                    break;
                case 0xA7:
                    offset = 173;
                    break;
                case 0xA8:
                    offset = 143;
                    break;
                case 0xA9:
                    offset = 42;
                    break;
                case 0xAA:
                    offset = 127;
                    break;
                case 0xAB:
                    offset = 34;
                    break;
                case 0xAC:
                    offset = 193;
                    break;
                case 0xAD:
                    offset = 164;
                    break;
                case 0xAE:
                    offset = 106;
                    break;
                case 0xAF:
                    offset = 213;
                    break;
                case 0xB0:
                    offset = 183;
                    break;
                case 0xB1:
                    offset = 115;
                    break;
                case 0xB2:
                    offset = 242;
                    break;
                case 0xB3:
                    offset = 182;
                    break;
                case 0xB4:
                    offset = 78;
                    break;
                case 0xB5:
                    offset = 192;
                    break;
                case 0xB6:
                    offset = 65;
                    break;
                case 0xB7:
                    offset = 196;
                    break;
                case 0xB8:
                    offset = 234;
                    break;
                case 0xB9:
                    offset = 40;
                    break;
                case 0xBA:
                    offset = 190;
                    break;
                case 0xBB:
                    offset = 96;
                    break;
                case 0xBC:
                    offset = 148;
                    break;
                case 0xBD:
                    offset = 204;
                    break;
                case 0xBE:
                    offset = 100;
                    break;
                case 0xBF:
                    offset = 150;
                    break;
                case 0xC0:
                    offset = 80;
                    break;
                case 0xC1:
                    offset = 85;
                    break;
                case 0xC2:
                    offset = 179;
                    break;
                case 0xC3:
                    offset = 91;
                    break;
                case 0xC4:
                    offset = 63;
                    break;
                case 0xC5:
                    offset = 25;
                    break;
                case 0xC6:
                    offset = 90;
                    break;
                case 0xC7:
                    offset = 134;
                    break;
                case 0xC8:
                    offset = 23;
                    break;
                case 0xC9:
                    offset = 152;
                    break;
                case 0xCA:
                    offset = 157;
                    break;
                case 0xCB:
                    offset = 66;
                    break;
                case 0xCC:
                    offset = 68;
                    break;
                case 0xCD:
                    offset = 86;
                    break;
                case 0xCE:
                    offset = 238;
                    break;
                case 0xCF:
                    offset = 239;
                    break;
                case 0xD0:
                    offset = 203;
                    break;
                case 0xD1:
                    offset = 227;
                    break;
                case 0xD2:
                    offset = 251;
                    break;
                case 0xD3:
                    offset = 132;
                    break;
                case 0xD4:
                    offset = 36;
                    break;
                case 0xD5:
                    offset = 217;
                    break;
                case 0xD6:
                    offset = 62;
                    break;
                case 0xD7:
                    offset = 167;
                    break;
                case 0xD8:
                    offset = 241;
                    break;
                case 0xD9:
                    offset = 46;
                    break;
                case 0xDA:
                    offset = 151;
                    break;
                case 0xDB:
                    offset = 235;
                    break;
                case 0xDC:
                    offset = 226;
                    break;
                case 0xDD:
                    offset = 79;
                    break;
                case 0xDE:
                    offset = 140;
                    break;
                case 0xDF:
                    offset = 159;
                    break;
                case 0xE0:
                    offset = 35;
                    break;
                case 0xE1:
                    offset = 109;
                    break;
                case 0xE2:
                    offset = 249;
                    break;
                case 0xE3:
                    offset = 123;
                    break;
                case 0xE4:
                    offset = 222;
                    break;
                case 0xE5:
                    offset = 252;
                    break;
                case 0xE6:
                    offset = 231;
                    break;
                case 0xE7:
                    offset = 137;
                    break;
                case 0xE8:
                    offset = 102;
                    break;
                case 0xE9:
                    offset = 216;
                    break;
                case 0xEA:
                    offset = 6;
                    break;
                case 0xEB:
                    offset = 200;
                    break;
                case 0xEC:
                    offset = 223;
                    break;
                case 0xED:
                    offset = 82;
                    break;
                case 0xEE:
                    offset = 209;
                    break;
                case 0xEF:
                    offset = 245;
                    break;
                case 0xF0:
                    offset = 76;
                    break;
                case 0xF1:
                    offset = 107;
                    break;
                case 0xF2:
                    offset = 230;
                    break;
                case 0xF3:
                    offset = 16;
                    break;
                case 0xF4:
                    offset = 101;
                    break;
                case 0xF5:
                    offset = 138;
                    break;
                case 0xF6:
                    offset = 47;
                    break;
                case 0xF7:
                    offset = 208;
                    break;
                case 0xF8:
                    offset = 135;
                    break;
                case 0xF9:
                    offset = 5;
                    break;
                case 0xFA:
                    offset = 45;
                    break;
                case 0xFB:
                    offset = 221;
                    break;
                case 0xFC:
                    offset = 38;
                    break;
                case 0xFD:
                    offset = 236;
                    break;
                case 0xFE:
                    offset = 158;
                    break;
                default:
                    offset = 114;
                    break;
            }
            final int o = offset;
            // Bits 8 to 15 of the seed minus the offset, wrapped into 0 to 255. With a seed whose
            // high byte is 0x12 and an offset of 0x20, 18 - 32 = -14 becomes 242.
            int upper = ((seed & 65535) >>> 8) - o;
            if (upper < 0) upper += 256;
            // Bits 0 to 7 of the seed go through the same subtract-and-wrap, giving the key for
            // even positions.
            int lower = (seed & 255) - o;
            if (lower < 0) lower += 256;
            int half = 0;

            // Even positions use lower and odd positions use upper, and the first character is
            // transformed as well. Each key then rotates right by 3 within 8 bits and is XORed
            // with the character just produced, so the text must be processed front to back. For
            // example, a key of 0x01 rotates to 0x20 before that XOR.
            for (int i = 0; i < data.length - 0; i++) {
                half = i % 2;
                switch (half) {
                    case 0:
                        data[i] = (char) (data[i] ^ lower);
                        lower = ((lower >>> 3 | lower << 5) ^ data[i]) & 255;
                        break;
                    default:
                        data[i] = (char) (data[i] ^ upper);
                        upper = ((upper >>> 3 | upper << 5) ^ data[i]) & 255;
                        break;
                }
            }

            // Interned and stored, so every later call for this index returns the same instance.
            decodedStrings[slot] = new String(data).intern();
        }
        return decodedStrings[slot];
    }
}
