/*
 * Flattens one organization level's e-signature settings into a 39-parameter row. The row holds
 * the getValue() of nineteen ESignatureConfig entries, then the rethrow() of the same nineteen
 * entries, then the organization-level id last. Parameters bind by position, so this order has to
 * match the placeholders of the statement that consumes the row.
 */
package com.lorlator.appl.organization;

import com.google.common.base.Function;
import com.lorlator.appl.esignature.ConfigValue;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.database.StringParam;
import com.lorlator.db.QueryParam;
import com.lorlator.util.Pair;

import java.util.Map;

/**
 * An instance can map many pairs, because apply keeps no state between calls and builds a new
 * array each time.
 */
class SignatureRowFunction implements Function<Pair<String, Map<ESignatureConfig, ConfigValue>>, QueryParam[]> {

    final OrganizationAccessRule owner;

    SignatureRowFunction(OrganizationAccessRule owner) {
        this.owner = owner;
    }

    /**
     * Each slot wraps one string from the map in a new StringParam. The array length is therefore
     * fixed at 39 whatever the values hold.
     */
    @Override
    public final QueryParam[] apply(final Pair<String, Map<ESignatureConfig, ConfigValue>> current) {
        // The id is used only once, as the final parameter.
        final String orgLevelId = current.first;
        // All nineteen keys must be present. A missing key makes get return null, and the
        // following getValue() or rethrow() call throws NullPointerException, so no row is
        // produced.
        final Map<ESignatureConfig, ConfigValue> configMap = current.second;
        // Both groups hold the same nineteen keys in almost the same order, except
        // COURSE_CSV_LOADER. It is eighteenth in the getValue() group but opens the rethrow()
        // group. So positions 1 to 19 run from PROGRAM_CSV_LOADER to EQUIVALENCY, positions 20 to
        // 38 run from COURSE_CSV_LOADER to EQUIVALENCY, and position 39 is the id. Adding or
        // removing a key in either group shifts every later position.
        return new QueryParam[]{
                new StringParam(configMap.get(ESignatureConfig.PROGRAM_CSV_LOADER).getValue()),
                new StringParam(configMap.get(ESignatureConfig.WITHDRAW_COURSE).getValue()),
                new StringParam(configMap.get(ESignatureConfig.CATALOG_EDITOR).getValue()),
                new StringParam(configMap.get(ESignatureConfig.COURSE_LAUNCH).getValue()),
                new StringParam(configMap.get(ESignatureConfig.STRUCTURED_COURSE_IMPORTER).getValue()),
                new StringParam(configMap.get(ESignatureConfig.COURSE_FINISH).getValue()),
                new StringParam(configMap.get(ESignatureConfig.EXAM_LAUNCH).getValue()),
                new StringParam(configMap.get(ESignatureConfig.QUESTION_STATUS_CHANGE).getValue()),
                new StringParam(configMap.get(ESignatureConfig.QUESTION_IMPORTER).getValue()),
                new StringParam(configMap.get(ESignatureConfig.MANUAL_GRADING_OF_ANSWER).getValue()),
                new StringParam(configMap.get(ESignatureConfig.TRANSCRIPT_MODIFICATION).getValue()),
                new StringParam(configMap.get(ESignatureConfig.CATALOG_EDITOR_TRANSCRIPT).getValue()),
                new StringParam(configMap.get(ESignatureConfig.TRANSCRIPT_ATTENDANCE_DETAILS).getValue()),
                new StringParam(configMap.get(ESignatureConfig.TRANSCRIPT_WIZARD).getValue()),
                new StringParam(configMap.get(ESignatureConfig.EXTERNAL_TRAINING_RECORD).getValue()),
                new StringParam(configMap.get(ESignatureConfig.CERTIFICATION_UPDATE_DELETE).getValue()),
                new StringParam(configMap.get(ESignatureConfig.CERTIFICATION_AWARD_DELETE).getValue()),
                new StringParam(configMap.get(ESignatureConfig.COURSE_CSV_LOADER).getValue()),
                new StringParam(configMap.get(ESignatureConfig.EQUIVALENCY).getValue()),
                new StringParam(configMap.get(ESignatureConfig.COURSE_CSV_LOADER).rethrow()),
                new StringParam(configMap.get(ESignatureConfig.PROGRAM_CSV_LOADER).rethrow()),
                new StringParam(configMap.get(ESignatureConfig.WITHDRAW_COURSE).rethrow()),
                new StringParam(configMap.get(ESignatureConfig.CATALOG_EDITOR).rethrow()),
                new StringParam(configMap.get(ESignatureConfig.COURSE_LAUNCH).rethrow()),
                new StringParam(configMap.get(ESignatureConfig.STRUCTURED_COURSE_IMPORTER).rethrow()),
                new StringParam(configMap.get(ESignatureConfig.COURSE_FINISH).rethrow()),
                new StringParam(configMap.get(ESignatureConfig.EXAM_LAUNCH).rethrow()),
                new StringParam(configMap.get(ESignatureConfig.QUESTION_STATUS_CHANGE).rethrow()),
                new StringParam(configMap.get(ESignatureConfig.QUESTION_IMPORTER).rethrow()),
                new StringParam(configMap.get(ESignatureConfig.MANUAL_GRADING_OF_ANSWER).rethrow()),
                new StringParam(configMap.get(ESignatureConfig.TRANSCRIPT_MODIFICATION).rethrow()),
                new StringParam(configMap.get(ESignatureConfig.CATALOG_EDITOR_TRANSCRIPT).rethrow()),
                new StringParam(configMap.get(ESignatureConfig.TRANSCRIPT_ATTENDANCE_DETAILS).rethrow()),
                new StringParam(configMap.get(ESignatureConfig.TRANSCRIPT_WIZARD).rethrow()),
                new StringParam(configMap.get(ESignatureConfig.EXTERNAL_TRAINING_RECORD).rethrow()),
                new StringParam(configMap.get(ESignatureConfig.CERTIFICATION_UPDATE_DELETE).rethrow()),
                new StringParam(configMap.get(ESignatureConfig.CERTIFICATION_AWARD_DELETE).rethrow()),
                new StringParam(configMap.get(ESignatureConfig.EQUIVALENCY).rethrow()),
                new StringParam(orgLevelId)
        };
    }
}
