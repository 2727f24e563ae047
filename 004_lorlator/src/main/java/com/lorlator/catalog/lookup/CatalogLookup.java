/*
 * Builds id- and name-keyed lookup tables for a set of codes and returns a lookup variant chosen
 * by the app settings. Name and label maps are taken from the access context's caches, while the
 * two code maps are filled from a certification query and a policy query, in slices of 1000 when
 * there are more than 1000 codes. Simple or reduced mode yields a basic variant; otherwise a
 * value-mapped variant also loads all catalog values, and the setup flag is bumped when no view
 * context is current.
 */
package com.lorlator.catalog.lookup;

import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.dao.appl.catalog.CatalogValueDao;
import com.lorlator.dao.appl.catalog.policy.PolicyLookup;
import com.lorlator.dao.appl.certification.CertificationDao;
import com.lorlator.config.app.AppSettings;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CatalogLookup {

    /**
     * Getters hand out these map references as stored, so a caller's changes show through this
     * lookup.
     */
    private final Map<Integer, String> idToName;
    private final Map<Integer, String> idToLabel;
    private final Map<String, String> nameToLabel;
    private final Map<Integer, String> idToCode;
    private final Map<String, String> nameToCode;
    protected final Map<String, String> nameToValue;

    private CatalogLookup(
            final Map<Integer, String> idToName,
            final Map<Integer, String> idToLabel,
            final Map<String, String> nameToLabel,
            final Map<Integer, String> idToCode,
            final Map<String, String> nameToCode,
            final Map<String, String> nameToValue) {
        this.idToName = idToName;
        this.idToLabel = idToLabel;
        this.nameToLabel = nameToLabel;
        this.idToCode = idToCode;
        this.nameToCode = nameToCode;
        this.nameToValue = nameToValue;
    }

    public Map<String, String> getNameToCode() {
        return nameToCode;
    }

    public Map<Integer, String> getIdToCode() {
        return idToCode;
    }

    public Map<Integer, String> getIdToName() {
        return idToName;
    }

    public Map<Integer, String> getIdToLabel() {
        return idToLabel;
    }

    public Map<String, String> getNameToLabel() {
        return nameToLabel;
    }

    /**
     * Each concrete variant decides how a policy name is turned into its result.
     */
    public abstract String resolve(String policyName);

    public static CatalogLookup create(
            final Connection connection,
            final AccessContext accessContext,
            final Collection<String> originalCodes,
            final AppSettings settings) {

        final Map<Integer, String> idToName = accessContext.getNameCache().getIdToNameMap();
        final Map<Integer, String> idToLabel = accessContext.getLabelCache().getIdToLabelMap();
        final Map<String, String> nameToLabel = accessContext.getLabelIndex().getNameToLabelMap();
        final Map<Integer, String> idToCode = new HashMap<Integer, String>();
        final Map<String, String> nameToCode = new HashMap<String, String>();
        // Read up front but written back only on the value-mapped path when no view context is
        // current.
        int setupFlag = SetupState.getFlag();

        // Large code sets are looked up in batches of 1000
        if (originalCodes.size() > 1000) {
            // Copied into a list because subList needs index access, which a plain Collection
            // lacks.
            List<String> codes = new ArrayList<String>(originalCodes);
            // With 2500 codes, i runs 0 to 2, giving slices 0 to 1000, 1000 to 2000 and 2000 to
            // 2500; at i = 3, 3000 is not below 2500, so the loop ends.
            for (int i = 0; i * 1000 < codes.size(); i++) {
                int from = i * 1000;
                int to = Math.min(from + 1000, codes.size());
                // putAll merges each slice, so a key returned by more than one slice keeps the
                // value from the later slice.
                idToCode.putAll(CertificationDao.loadByCodes(connection, codes.subList(from, to)));
                nameToCode.putAll(new PolicyLookup(connection).lookupByCodes(codes.subList(from, to)));
            }
        } else {
            // At most 1000 codes here, so each query gets the whole collection at once.
            idToCode.putAll(CertificationDao.loadByCodes(connection, originalCodes));
            nameToCode.putAll(new PolicyLookup(connection).lookupByCodes(originalCodes));
        }

        // Either option picks the basic variant, which skips loading all catalog values.
        if (settings.getOptions().isSimpleMode() || settings.getOptions().isReducedMode()) {
            return new BasicCatalogLookup(idToName, idToLabel, nameToLabel, idToCode, nameToCode);
        } else {
            ValueMappedCatalogLookup programLookup = new ValueMappedCatalogLookup(idToName, idToLabel, nameToLabel,
                    idToCode, nameToCode, new CatalogValueDao(connection).loadAll());
            // The flag goes up by one only when no view context is current for this thread.
            if (ViewContext.getCurrent() == null) {
                setupFlag++;
                SetupState.setFlag(setupFlag);
            }
            return programLookup;
        }
    }
}
