/*
 * Turns one pair of an id and its e-signature settings into the 39 positional string parameters of
 * one statement row. The row holds the value of 19 setting keys, then the meaning of those same 19
 * keys, then the id. Because the class is a Guava Function, callers get one array per input pair,
 * for example through a lazy transform over a list of pairs.
 */
package com.lorlator.appl.organization;

import com.google.common.base.Function;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.esignature.SettingEntry;
import com.lorlator.db.params.StringParam;
import com.lorlator.db.QueryParam;
import com.lorlator.util.Pair;

import java.util.Map;

class ESignatureRowFunction implements Function<Pair<String, Map<ESignatureConfig, SettingEntry>>, QueryParam[]> {

    ESignatureRowFunction(AccessibleIdCollector accessibleIdCollector) {
        super();
        this.accessibleIdCollector = accessibleIdCollector;
    }

    final AccessibleIdCollector accessibleIdCollector;

    /**
     * Each of the 19 keys must be present in the map. An absent key makes get return null, and the
     * getValue or getMeaning call that follows throws NullPointerException, so a partly filled map
     * aborts the whole row.
     */
    @Override
    public final QueryParam[] apply(final Pair<String, Map<ESignatureConfig, SettingEntry>> input) {

        // The id comes first in the pair but is placed last in the returned array.
        final String rid = input.first;
        final Map<ESignatureConfig, SettingEntry> value = input.second;

        // Parameter order must match the statement's placeholders one for one: positions 1 to 19
        // hold values, 20 to 38 hold meanings, and 39 holds the id. The meaning block starts with
        // COURSE_CSV_LOADER, while the value block lists it eighteenth. Adding or moving a key
        // therefore means editing both blocks, each at its own position.
        return new QueryParam[] {

                new StringParam(value.get(ESignatureConfig.PROGRAM_CSV_LOADER).getValue()),
                new StringParam(value.get(ESignatureConfig.WITHDRAW_COURSE).getValue()),
                new StringParam(value.get(ESignatureConfig.CATALOG_EDITOR).getValue()),
                new StringParam(value.get(ESignatureConfig.COURSE_LAUNCH).getValue()),
                new StringParam(value.get(ESignatureConfig.STRUCTURED_COURSE_IMPORTER).getValue()),
                new StringParam(value.get(ESignatureConfig.COURSE_FINISH).getValue()),
                new StringParam(value.get(ESignatureConfig.EXAM_LAUNCH).getValue()),
                new StringParam(value.get(ESignatureConfig.QUESTION_STATUS_CHANGE).getValue()),
                new StringParam(value.get(ESignatureConfig.QUESTION_IMPORTER).getValue()),
                new StringParam(value.get(ESignatureConfig.MANUAL_GRADING_OF_ANSWER).getValue()),
                new StringParam(value.get(ESignatureConfig.TRANSCRIPT_MODIFICATION).getValue()),
                new StringParam(value.get(ESignatureConfig.CATALOG_EDITOR_TRANSCRIPT).getValue()),
                new StringParam(value.get(ESignatureConfig.TRANSCRIPT_ATTENDANCE_DETAILS).getValue()),
                new StringParam(value.get(ESignatureConfig.TRANSCRIPT_WIZARD).getValue()),
                new StringParam(value.get(ESignatureConfig.EXTERNAL_TRAINING_RECORD).getValue()),
                new StringParam(value.get(ESignatureConfig.CERTIFICATION_UPDATE_DELETE).getValue()),
                new StringParam(value.get(ESignatureConfig.CERTIFICATION_AWARD_DELETE).getValue()),
                new StringParam(value.get(ESignatureConfig.COURSE_CSV_LOADER).getValue()),
                new StringParam(value.get(ESignatureConfig.EQUIVALENCY).getValue()),

                new StringParam(value.get(ESignatureConfig.COURSE_CSV_LOADER).getMeaning()),
                new StringParam(value.get(ESignatureConfig.PROGRAM_CSV_LOADER).getMeaning()),
                new StringParam(value.get(ESignatureConfig.WITHDRAW_COURSE).getMeaning()),
                new StringParam(value.get(ESignatureConfig.CATALOG_EDITOR).getMeaning()),
                new StringParam(value.get(ESignatureConfig.COURSE_LAUNCH).getMeaning()),
                new StringParam(value.get(ESignatureConfig.STRUCTURED_COURSE_IMPORTER).getMeaning()),
                new StringParam(value.get(ESignatureConfig.COURSE_FINISH).getMeaning()),
                new StringParam(value.get(ESignatureConfig.EXAM_LAUNCH).getMeaning()),
                new StringParam(value.get(ESignatureConfig.QUESTION_STATUS_CHANGE).getMeaning()),
                new StringParam(value.get(ESignatureConfig.QUESTION_IMPORTER).getMeaning()),
                new StringParam(value.get(ESignatureConfig.MANUAL_GRADING_OF_ANSWER).getMeaning()),
                new StringParam(value.get(ESignatureConfig.TRANSCRIPT_MODIFICATION).getMeaning()),
                new StringParam(value.get(ESignatureConfig.CATALOG_EDITOR_TRANSCRIPT).getMeaning()),
                new StringParam(value.get(ESignatureConfig.TRANSCRIPT_ATTENDANCE_DETAILS).getMeaning()),
                new StringParam(value.get(ESignatureConfig.TRANSCRIPT_WIZARD).getMeaning()),
                new StringParam(value.get(ESignatureConfig.EXTERNAL_TRAINING_RECORD).getMeaning()),
                new StringParam(value.get(ESignatureConfig.CERTIFICATION_UPDATE_DELETE).getMeaning()),
                new StringParam(value.get(ESignatureConfig.CERTIFICATION_AWARD_DELETE).getMeaning()),
                new StringParam(value.get(ESignatureConfig.EQUIVALENCY).getMeaning()),

                new StringParam(rid)};
    }
}
