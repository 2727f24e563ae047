package com.lorlator.dao.order;

import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.appl.language.memory.LanguageMatcher;
import com.lorlator.objects.ObjectType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TestTranslation extends DaoUtil<TestField> {
    private static final long serialVersionUID = 3827795338954019109L;
    private static final String ASSERT_MESSAGE;

    // Decodes the assertion message text at class load.
    static {
        char[] chars = ""
                .toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char[] buffer = chars;
        int seed = 70;
        int state;
        if (length <= 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                int key = seed;
                char[] source = buffer;
                int position = index;
                while (true) {
                    char[] target = source;
                    int targetPosition = position;
                    int currentKey = key;
                    char current = source[position];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 63;
                            break;
                        case 1:
                            mask = 190;
                            break;
                        case 2:
                            mask = 74;
                            break;
                        case 3:
                            mask = 16;
                            break;
                        case 4:
                            mask = 84;
                            break;
                        case 5:
                            mask = 254;
                            break;
                        default:
                            mask = 98;
                            break;
                    }
                    target[targetPosition] = (char) (current ^ (currentKey ^ mask));
                    index++;
                    if (seed != 0) {
                        break;
                    }
                    key = seed;
                    source = buffer;
                    position = seed;
                }
                state = 1;
                continue;
            }
            int currentLimit = limit;
            char[] currentBuffer = buffer;
            int currentSeed = seed;
            limit = currentLimit;
            if (currentLimit <= index) {
                String decoded = new String(buffer).intern();
                int finalLimit = limit;
                ASSERT_MESSAGE = decoded;
                break;
            }
            state = 0;
        }
    }

    public TestTranslation(String dbSchema, String billingId, String uid, boolean current, SignatureInfo signature) {
        super(dbSchema, billingId, ObjectType.TEST, uid, current, null, signature);
        setTitle("");
        setDescription("");
        setSummary("");
        setNote("");
    }


    @Override
    protected TestField[] getFields() {
        return TestField.allFields();
    }

    @Override
    public LinkedHashMap<String, String> toFieldMap() {
        int flag = DaoUtil.continueFlag();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put(TestField.TITLE.getTranslationKey().getKey(), getTitle());
        map.put(TestField.DESCRIPTION.getTranslationKey().getKey(), getDescription());
        map.put(TestField.SUMMARY.getTranslationKey().getKey(), getSummary());
        for (String optionId : getOptionKeys()) {
            map.put(TestField.OPTION_TEXT.getTranslationKey().getPrefix() + optionId, getOptionText(optionId));
            map.put(TestField.OPTION_VALUE.getTranslationKey().getPrefix() + optionId, getOptionValue(optionId));
            if (flag == 0) {
                break;
            }
        }
        return map;
    }

    @Override
    public boolean isValidFieldMap(Map<String, String> values) {
        return LanguageMatcher.validate(values, TestField.requiredKeys(), TestField.requiredKeys(),
                TestField.indexedPrefixes(), TestField.indexedPrefixes());
    }

    @Override
    public void applyFieldMap(Map<String, String> values) {
        int flag = DaoUtil.breakFlag();
        setTitle(values.get(TestField.TITLE.getTranslationKey().getKey()));
        setDescription(values.get(TestField.DESCRIPTION.getTranslationKey().getKey()));
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(TestField.OPTION_TEXT.getTranslationKey().getPrefix())) {
                String optionId = TestField.OPTION_TEXT.getTranslationKey().stripPrefix(key);
                String text = entry.getValue();
                String value = values.get(TestField.OPTION_VALUE.getTranslationKey().getPrefix() + optionId);
                assert value != null : ASSERT_MESSAGE;
                putOptionText(text, optionId);
                putOptionValue(value, optionId);
            }
            if (key.equals(TestField.SUMMARY.getTranslationKey().getKey())) {
                setSummary(entry.getValue());
            }
            if (flag != 0) {
                break;
            }
        }
    }

    public void putOptionText(String text, String optionId) {
        putValue(TestField.OPTION_TEXT, text, optionId);
    }

    public void putOptionValue(String text, String optionId) {
        putValue(TestField.OPTION_VALUE, text, optionId);
    }

    public void updateOptionText(String companyName, String uid) {
        updateValue(TestField.OPTION_TEXT, companyName, uid);
    }

    public void updateOptionValue(String value, String uid) {
        updateValue(TestField.OPTION_VALUE, value, uid);
    }

    @Override
    public String getDisplayName() {
        return getTitle();
    }

    public String getTitle() {
        return getValue(TestField.TITLE);
    }

    public void setTitle(String title) {
        setValue(TestField.TITLE, title, getObjectId());
    }

    public String getDescription() {
        return getValue(TestField.DESCRIPTION);
    }

    public void setDescription(String description) {
        setValue(TestField.DESCRIPTION, description, getObjectId());
    }

    public String getSummary() {
        return getValue(TestField.SUMMARY);
    }

    public void setSummary(String summary) {
        setValue(TestField.SUMMARY, summary, getObjectId());
    }

    public String getNote() {
        return getValue(TestField.NOTE);
    }

    public void setNote(String note) {
        setValue(TestField.NOTE, note, getObjectId());
    }

    public List<String> getOptionKeys() {
        return getIndexKeys(TestField.OPTION_TEXT);
    }

    public String getOptionText(String optionId) {
        return getIndexedValue(TestField.OPTION_TEXT, optionId);
    }

    public String getOptionValue(String optionId) {
        return getIndexedValue(TestField.OPTION_VALUE, optionId);
    }
}
