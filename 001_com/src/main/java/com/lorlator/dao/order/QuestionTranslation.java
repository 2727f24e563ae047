/*
 * Holds a survey question's translatable text in slots keyed by ColumnKey, including indexed
 * entries such as options and rows, plus plain heading, subheading and points fields. toFieldMap
 * flattens the slots into prefixed string keys, isValidFieldMap checks required and excluded keys
 * through LanguageMatcher, and applyFieldMap routes each key back to an option, row or plain field
 * slot. The create methods wrap this translation in per-question-type record objects, and the
 * static helpers give same-package classes access to the private option writer and mapping
 * functions.
 */
package com.lorlator.dao.order;

import com.google.common.base.Function;
import com.google.gson.JsonObject;
import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.appl.language.field.IndexedField;
import com.lorlator.appl.language.memory.LanguageMatcher;
import com.lorlator.appl.model.Answer;
import com.lorlator.appl.model.ArticleTag;
import com.lorlator.appl.model.MetaData;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Validate;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class QuestionTranslation extends DaoUtil<ColumnKey> {

    /**
     * These three fields live outside the keyed slots, so toFieldMap and applyFieldMap never read
     * or write them.
     */
    private String heading;
    private String subheading;
    private int points;
    private static final long serialVersionUID = -4608073386640962113L;

    /**
     * A new function bound to this translation is created on each call.
     */
    private final Function<AnswerRecord, ArticleTag> articleTagFunction() {
        return new ArticleTagFunction(this);
    }

    private final Function<AnswerRecord, Answer> answerFunction() {
        return new AnswerFunction(this);
    }

    /**
     * Starts with empty TEXT and FOURTH_VALUE slots, the subheading set to the schema name passed
     * in, and one point.
     */
    public QuestionTranslation(String dbSchema, String billingId, String uid, boolean current, SignatureInfo signature) {
        super(dbSchema, billingId, ObjectType.QUESTION, uid, current, null, signature);
        setHeading("");
        setTextValue("");
        setSubheading(dbSchema);
        setPoints(1);
    }

    /**
     * The delegating constructor runs first, so loadJson sees the defaults already in place and
     * can replace them.
     */
    public QuestionTranslation(String dbSchema, String billingId, String uid, boolean current, SignatureInfo signature, JsonObject question) {
        this(dbSchema, billingId, uid, current, signature);
        loadJson(billingId, question, ColumnKey.jsonFields());
    }

    /**
     * With a nonzero continue flag, each key with a translation field is written: indexed keys
     * emit one entry per stored AnswerRecord, under the field prefix plus the record key, and are
     * skipped when they have no entries; other keys emit their single value only when present. A
     * zero flag stops after the first ColumnKey.
     */
    @Override
    public LinkedHashMap<String, String> toFieldMap() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        int flag = DaoUtil.continueFlag();
        for (ColumnKey key : ColumnKey.allFields()) {
            addKey: {
                if (key.getTranslationField() != null || flag == 0) {
                    if (key.isIndexed()) {
                        IndexedField prefix = (IndexedField) key.getTranslationField();
                        List<AnswerRecord> entries = getIndexedEntries().get(key);
                        // && binds tighter than ||, so a null list always leaves the block, and an
                        // empty one only when the flag is nonzero.
                        if (entries == null || entries.isEmpty() && flag != 0) {
                            break addKey;
                        }
                        for (AnswerRecord entry : entries) {
                            map.put(prefix.getPrefix() + entry.getKey(), entry.getText());
                            if (flag == 0) {
                                break;
                            }
                        }
                        if (flag != 0) {
                            break addKey;
                        }
                    }
                    // Reached for keys that are not indexed, or when the flag is zero; an absent
                    // value adds nothing.
                    Optional<String> entry = findValue(key);
                    if (entry.isPresent()) {
                        map.put(key.getTranslationField().getKey(), entry.get());
                    }
                }
            }
            if (flag == 0) {
                break;
            }
        }
        return map;
    }

    /**
     * Valid when LanguageMatcher accepts the required keys and indexed prefixes, and the map
     * covers none of the excluded keys.
     */
    @Override
    public boolean isValidFieldMap(Map<String, String> values) {
        if (!LanguageMatcher.validate(values, ColumnKey.requiredKeys(), Collections.emptyList(), ColumnKey.indexedPrefixes(), Collections.emptyList())) {
            return false;
        }
        return !LanguageMatcher.covers(values, ColumnKey.excludedKeys());
    }

    /**
     * Each entry is tried in turn as an option key, a row key, and then an exact match against a
     * non-indexed field key; with a nonzero flag, a matching prefix ends the entry's handling. A
     * zero flag stops after the first entry.
     */
    @Override
    public void applyFieldMap(Map<String, String> values) {
    	int flag = DaoUtil.continueFlag();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            applyEntry: {
                if (key.startsWith(ColumnKey.OPTION.getTranslationField().getPrefix())) {
                    // The prefix is stripped, so the rest of the key becomes the option id and the
                    // map value is stored against it.
                    putOption(value, ColumnKey.OPTION.getTranslationField().stripPrefix(key));
                    if (flag != 0) {
                        break applyEntry;
                    }
                }
                if (key.startsWith(ColumnKey.ROW.getTranslationField().getPrefix())) {
                    String value2 = ColumnKey.ROW.getTranslationField().stripPrefix(key);
                    putValue(ColumnKey.ROW, value, value2);
                    if (flag != 0) {
                        break applyEntry;
                    }
                }
                // Only plain, non-indexed fields are matched here, and only by exact key equality.
                for (ColumnKey fieldKey : ColumnKey.allFields()) {
                    if (fieldKey.getTranslationField() != null && !fieldKey.isIndexed()
                            && (!(fieldKey.getTranslationField() instanceof IndexedField) || flag == 0)
                            && fieldKey.getTranslationField().getKey().equals(key)) {
                        setValue(fieldKey, value, getObjectId());
                        if (flag != 0) {
                        	break;
                        }
                    }
                    if (flag == 0) {
                        break;
                    }
                }
            }
            if (flag == 0) {
            	break;
            }
        }
    }

    @Override
    public String getDisplayName() {
        return getObjectId();
    }

    @Override
    protected ColumnKey[] getFields() {
        return ColumnKey.allFields();
    }

    private void putOption(String uid, String value) {
        putValue(ColumnKey.OPTION, uid, value);
    }

    public String getHeading() {
		return heading;
	}

	public void setHeadingField(String heading) {
		this.heading = heading;
	}

	public String getSubheading() {
        return subheading;
    }

    public void setSubheading(String subheading) {
        this.subheading = subheading;
    }

	public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    /**
     * Writes the TEXT slot under the object id, which getTextValue reads; the heading field
     * changes only through setHeadingField.
     */
    public void setHeading(String s) {
        putValue(ColumnKey.TEXT, s, getObjectId());
    }

    /**
     * Writes the FOURTH_VALUE slot, which getFourthValue and buildOption read.
     */
    public void setTextValue(String value) {
        putValue(ColumnKey.FOURTH_VALUE, value, getObjectId());
    }

    public void setFirstValue(String s) {
        putValue(ColumnKey.FIRST_VALUE, s, getObjectId());
    }

    public void setSecondValue(String s) {
        putValue(ColumnKey.SECOND_VALUE, s, getObjectId());
    }

    public void setThirdValue(String s) {
        putValue(ColumnKey.THIRD_VALUE, s, getObjectId());
    }

    public String getTextValue() {
        return getValue(ColumnKey.TEXT);
    }

    public String getFirstValue() {
        return getValue(ColumnKey.FIRST_VALUE);
    }

    public String getSecondValue() {
        return getValue(ColumnKey.SECOND_VALUE);
    }

    public String getThirdValue() {
        return getValue(ColumnKey.THIRD_VALUE);
    }

    public String getFourthValue() {
        return getValue(ColumnKey.FOURTH_VALUE);
    }

    /**
     * Returns null when all four values are blank; otherwise a MetaData holding them in
     * first-to-fourth order.
     */
    public MetaData buildOption() {
        String first = getFirstValue();
        String second = getSecondValue();
        String third = getThirdValue();
        String fourth = getFourthValue();
        if (Validate.isBlank(first) && Validate.isBlank(second) && Validate.isBlank(third) && Validate.isBlank(fourth)) {
            return null;
        }
        return new MetaData(first, second, third, fourth);
    }

    /**
     * Each create method returns a new record bound to this translation, so repeated calls give
     * separate wrappers over the same stored values.
     */
    public TextFieldRecord createTextFieldRecord() {
        return new TextFieldRecord(this);
    }

    public ScaleRecord createScaleRecord() {
        return new ScaleRecord(this);
    }

    public MatrixRecord createMatrixRecord() {
        return new MatrixRecord(this);
    }

    public RangeRecord createRangeRecord() {
        return new RangeRecord(this);
    }

    public NumericRecord createNumericRecord() {
        return new NumericRecord(this);
    }

    public ChoiceRecord createChoiceRecord() {
        return new ChoiceRecord(this);
    }

    public RecordLookup createRecordLookup() {
        return new RecordLookup(this);
    }

    public MultiChoiceRecord createMultiChoiceRecord() {
        return new MultiChoiceRecord(this);
    }

    public SequenceRecord createSequenceRecord() {
        return new SequenceRecord(this);
    }

    public DescriptionRecord createDescriptionRecord() {
        return new DescriptionRecord(this);
    }

    /**
     * Package-level bridges to private members, so other classes in this package can write options
     * and obtain the mapping functions.
     */
    static void applyOption(QuestionTranslation translation, String value, String optionKey) {
        translation.putOption(value, optionKey);
    }

    static Function articleTagFunctionOf(QuestionTranslation translation) {
        return translation.articleTagFunction();
    }

    static Function answerFunctionOf(QuestionTranslation translation) {
        return translation.answerFunction();
    }
}
