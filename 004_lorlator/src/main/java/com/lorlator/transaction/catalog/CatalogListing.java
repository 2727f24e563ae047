/*
 * Builds catalog listings and stores a catalog permission record. Plain listings map every row
 * through CatalogEntryMapper with one enabled flag. Permission-aware listings fetch two sets of
 * permitted ids, let AccessibleCatalogEntryMapper enable items from the second set, then drop
 * items found in neither set through CatalogItemFilter. saveCatalogEntry writes a record into the
 * session and saves the config only after the access checker permits the path, and adds an error
 * otherwise.
 */
package com.lorlator.transaction.catalog;

import com.lorlator.appl.ConfigUtil;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.db.RowMapper;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.FunctionAdapters;
import com.lorlator.util.ListFilters;
import com.lorlator.util.permission.PermissionRecord;
import com.lorlator.view.catalog.CatalogItem;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

public class CatalogListing
{
    /**
     * Set once in the static initializer; it is the text of the error that saveCatalogEntry adds
     * to the config.
     */
    private static final String errorMessage;

    public static void saveCatalogEntry(Connection connection, String path, String label, ConfigUtil confg, com.lorlator.security.ObjectType objectType, String permissionKey) {
        String[] flags = SetCatalogEditor.controlFlags();
        // When the path is not permitted, nothing is stored and only the error is added.
        if (confg.getSession().getAccessChecker().isPermitted(connection, path, objectType)) {
            final PermissionRecord p = new PermissionRecord(permissionKey);
            p.setPath(path);
            p.setLabel(label);
            p.setObjectType(objectType);
            confg.getSession().putRecord(permissionKey, p);
            confg.save();
            // with flags set, the error is reported even after saving
            if (flags == null) return;
        }
        confg.addError(new ErrorMessage(CatalogListing.errorMessage));
    }

    /**
     * Lists catalog entries.
     *
     * @param dao db access
     * @return list of catalog entries
     */
    public List<CatalogItem> listCatalogItems(Connection connection, com.lorlator.dao.appl.course.CatalogDao<?> dao, boolean showMetadata) {
        // Each row is mapped with createEntryMapper, so every returned item has showMetadata as
        // its enabled state.
        return dao.query(connection, createEntryMapper(showMetadata));
    }

    /**
     * Lists catalog entries.
     *
     * @param dao        catalog DAO
     * @param user       user whose permissions apply
     * @param objectType object type the permissions are looked up for
     * @return list of catalog entries
     */
    public List<CatalogItem> listPermittedItems(PermissionManager permissionMgr, Connection connection, com.lorlator.dao.appl.course.CatalogDao<?> dao, com.lorlator.appl.user.User user, com.lorlator.security.ObjectType objectType) {
        // The two id sets come from getPermittedIds called with 1 and 2; the second set also
        // decides which mapped items are enabled.
        final Set<String> readableItems = permissionMgr.getPermittedIds(connection, objectType, 1);
        final Set<String> executableItems = permissionMgr.getPermittedIds(connection, objectType, 2);
        // Example for a non-admin: an id only in the first set is kept but disabled, and an id
        // only in the second set is kept and enabled. An id in neither set is dropped, while an
        // admin gets every row, enabled.
        return ListFilters.filter(dao.query(connection, createAccessMapper(user, executableItems)), FunctionAdapters.adapt(new CatalogItemFilter(this, user, readableItems, executableItems)));
    }

    public static RowMapper<CatalogItem> createEntryMapper(boolean showContradictions) {
        return new CatalogEntryMapper(showContradictions);
    }

    public static RowMapper<CatalogItem> createAccessMapper(com.lorlator.appl.user.User user, final Set<String> creatableItems) {
        return new AccessibleCatalogEntryMapper(user, creatableItems);
    }
    static {
        // error message text, decoded by a rotating XOR
        final char[] chars = "".toCharArray();
        int i = 0;
        do {
            final int key;
            switch (i % 7) {
                case 0:
                    key = 190;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 77;
                    break;
                case 4:
                    key = 204;
                    break;
                case 5:
                    key = 94;
                    break;
                default:
                    key = 228;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (241 ^ key));
            i++;
        } while (i < chars.length);
        errorMessage = new String(chars).intern();
    }
}
