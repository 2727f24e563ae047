/*
 * Writes job profile attributes through AttributeDao on the shared connection, after keeping only
 * the attribute ids the permission pool allows. saveJobProfileAttributes inserts every permitted
 * entry. saveChangedAttributes compares the permitted changes with the stored attributes and sorts
 * them into updates and inserts. removeAttributes deletes by id without a permission check.
 */
package com.lorlator.appl.competency.jobprofile;

import com.google.common.base.Functions;
import com.lorlator.type.ObjectType;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.dao.competency.AttributeDao;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class ProfileAttributeSaver {

    private final Connection connection;

    public ProfileAttributeSaver(Connection connection) {
        this.connection = connection;
    }

    public void saveJobProfileAttributes(Map<String, String> attrMap, PermittedObjectPool securePool,
        SignatureContext signatureLog, String jobName) {

        if (MapUtils.isEmpty(attrMap)) {
            return;
        }

        // Filters the map's keys as ids of type JOB_PROFILE_ATTRIBUTE; the identity function lets
        // each key serve directly as its own id.
        List<String> attributeIds = securePool.filterPermitted(new ArrayList<>(attrMap.keySet()), Functions.identity(),
            ObjectType.JOB_PROFILE_ATTRIBUTE);

        if (CollectionUtils.isEmpty(attributeIds)) {
            return;
        }

        // Rebuilds the map with only the permitted keys; for example, {a=1, b=2} with permitted
        // [a] becomes {a=1}.
        Map<String, String> filteredMap = attrMap.entrySet()
                                                 .stream()
                                                 .filter(entry -> isKeyInList(attributeIds, entry))
                                                 .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        if (MapUtils.isNotEmpty(filteredMap)) {
            new AttributeDao(connection).insertAttributes(jobName, filteredMap, signatureLog);
        }
    }

    public void saveChangedAttributes(String jobFamilyOfJobProfile,
        PermittedObjectPool perms,
        Map<String, String> changedAttr,
        SignatureContext signatureLog) {
        if (MapUtils.isEmpty(changedAttr)) {
            return;
        }

        Map<String, String> allUpdatedAttrs = new HashMap<>();
        Map<String, String> insertedAttrs = new HashMap<>();

        AttributeDao attrDao = new AttributeDao(connection);
        // Loads the attributes currently stored under this name, which collectAttributeChange uses
        // to tell new keys from changed ones.
        Map<String, String> allAttr = attrDao.findAttributes(jobFamilyOfJobProfile);

        List<String> attrUnderPermission = perms.filterPermitted(new ArrayList<>(changedAttr.keySet()), Functions.identity(),
            ObjectType.JOB_PROFILE_ATTRIBUTE);

        // Sorts each permitted key into the insert or update bucket; keys that were changed but
        // not permitted are dropped.
        attrUnderPermission.forEach(key -> collectAttributeChange(changedAttr, allAttr, insertedAttrs, allUpdatedAttrs,
            key));

        // Updates are written before inserts, and a bucket that is empty is skipped so no empty
        // DAO call is made.
        if (!allUpdatedAttrs.isEmpty()) {
            attrDao.updateAttributes(jobFamilyOfJobProfile, allUpdatedAttrs, signatureLog);
        }
        if (!insertedAttrs.isEmpty()) {
            attrDao.insertAttributes(jobFamilyOfJobProfile, insertedAttrs, signatureLog);
        }

    }

    public void removeAttributes(Collection<String> attrsToRemove) {
        new AttributeDao(connection).deleteAttributes(attrsToRemove);
    }

    /**
     * Decides whether one changed key goes to inserts or updates, based on whether allAttr already
     * holds that key.
     */
    private static void collectAttributeChange(Map<String, String> changedAttr, Map<String, String> allAttr,
        Map<String, String> insertAttrs, Map<String, String> allUpdatedAttrs, String key) {

        String changedValue = changedAttr.get(key);
        // Reads the shared regrade value, which controls whether a newly inserted key also goes on
        // to the value comparison below.
        String regradeValue = RegradeParams.getValue();

        if (!allAttr.containsKey(key)) {
            insertAttrs.put(key, changedValue);
            // only stops here when no regrade value is set
            if (regradeValue == null) {
                return;
            }
        }

        // For a key that is already stored, records an update only when the new value differs, so
        // unchanged values cause no write.
        String origValue = allAttr.get(key);
        if (!origValue.equals(changedValue)) {
            allUpdatedAttrs.put(key, changedValue);
        }
    }

    private static boolean isKeyInList(List<String> attributeIds, Map.Entry<String, String> entry) {
        // List.contains is a linear scan, so the filtering above costs attrMap size times the
        // permitted list size.
        return attributeIds.contains(entry.getKey());
    }

}
