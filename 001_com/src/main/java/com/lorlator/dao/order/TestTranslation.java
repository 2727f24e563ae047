/*
 * Holds the translatable text of a test, namely title, description, summary, note and a set of
 * options each with a text and a value, in slots keyed by TestKey through LocalizedItem. asMap
 * flattens these into named and prefixed keys, isValid checks a map through LanguageValidator, and
 * fillFrom writes such a map back, pairing each option text with the value that has the same
 * option id. The assertion message used by fillFrom is built at class load by the same in-place
 * XOR scheme used elsewhere in this package.
 */
package com.lorlator.dao.order;

import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.appl.language.bundle.LanguageValidator;
import com.lorlator.dao.content.LocalizedItem;
import com.lorlator.dao.content.TestKey;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.LoopFlags;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TestTranslation extends LocalizedItem<TestKey> {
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
                    // Masks cycle with period seven over positions, each position using the seed
                    // 70 XOR its mask.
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
                    // Each character is replaced in place by itself XOR (seed XOR mask).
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
            // After every position is transformed, the buffer becomes the interned message and the
            // loop ends.
            if (currentLimit <= index) {
                String decoded = new String(buffer).intern();
                int finalLimit = limit;
                ASSERT_MESSAGE = decoded;
                break;
            }
            state = 0;
        }
    }

    /**
     * All four single slots are seeded with empty strings, so each getter has a stored value
     * before any translation is applied.
     */
    public TestTranslation(String dbSchema, String billingId, String uid, boolean current, SignatureInfo signature) {
        super(dbSchema, billingId, ObjectType.TEST, uid, current, null, signature);
        setTitle("");
        setDescription("");
        setSummary("");
        setNote("");
    }


    @Override
    protected TestKey[] getFields() {
        return TestKey.fieldValues();
    }

    /**
     * Description is exported under the SUMMARY name and summary under the DETAIL name, matching
     * the slots their accessors use; the note is not exported. Each option id adds two keys,
     * ITEM_TITLE prefix plus id for its text and ITEM_VALUE prefix plus id for its value. When
     * keepGoing is false, only the first option is written.
     */
    @Override
    public LinkedHashMap<String, String> asMap() {
        int flag = LoopFlags.keepGoing() ? 1 : 0;
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put(TestKey.TITLE.descriptor().getName(), getTitle());
        map.put(TestKey.SUMMARY.descriptor().getName(), getDescription());
        map.put(TestKey.DETAIL.descriptor().getName(), getSummary());
        for (String optionId : getOptionKeys()) {
            map.put(TestKey.ITEM_TITLE.descriptor().getPrefix() + optionId, getOptionText(optionId));
            map.put(TestKey.ITEM_VALUE.descriptor().getPrefix() + optionId, getOptionValue(optionId));
            if (flag == 0) {
                break;
            }
        }
        return map;
    }

    @Override
    public boolean isValid(Map<String, String> values) {
        // The single keys and list keys are each passed twice to LanguageValidator.
        return LanguageValidator.isValidTranslation(values, TestKey.singleKeys(), TestKey.singleKeys(),
                TestKey.listKeys(), TestKey.listKeys());
    }

    @Override
    public void fillFrom(Map<String, String> values) {
        // Title and description are read directly, so a missing key sets a null value; options and
        // the DETAIL summary are picked up while scanning the entries. When stopEarly is true,
        // only the first entry is scanned.
        int flag = LoopFlags.stopEarly() ? 1 : 0;
        setTitle(values.get(TestKey.TITLE.descriptor().getName()));
        setDescription(values.get(TestKey.SUMMARY.descriptor().getName()));
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(TestKey.ITEM_TITLE.descriptor().getPrefix())) {
                String optionId = TestKey.ITEM_TITLE.descriptor().stripPrefix(key);
                String text = entry.getValue();
                // An option's value is looked up by its text key's id, so the text and value keys
                // must share the same id suffix.
                String value = values.get(TestKey.ITEM_VALUE.descriptor().getPrefix() + optionId);
                // The check runs only when assertions are enabled; otherwise a missing value is
                // stored as null.
                assert value != null : ASSERT_MESSAGE;
                putOptionText(text, optionId);
                putOptionValue(value, optionId);
            }
            if (key.equals(TestKey.DETAIL.descriptor().getName())) {
                setSummary(entry.getValue());
            }
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * putOption methods go through setValue and updateOption methods through updateValue, both
     * keyed by option id.
     */
    public void putOptionText(String text, String optionId) {
        setValue(TestKey.ITEM_TITLE, text, optionId);
    }

    public void putOptionValue(String text, String optionId) {
        setValue(TestKey.ITEM_VALUE, text, optionId);
    }

    public void updateOptionText(String companyName, String uid) {
        updateValue(TestKey.ITEM_TITLE, companyName, uid);
    }

    public void updateOptionValue(String value, String uid) {
        updateValue(TestKey.ITEM_VALUE, value, uid);
    }

    @Override
    public String getLabel() {
        return getTitle();
    }

    public String getTitle() {
        return firstValue(TestKey.TITLE);
    }

    /**
     * Single fields are all stored under this translation's own key.
     */
    public void setTitle(String title) {
        replaceValue(TestKey.TITLE, title, getKey());
    }

    public String getDescription() {
        return firstValue(TestKey.SUMMARY);
    }

    public void setDescription(String description) {
        replaceValue(TestKey.SUMMARY, description, getKey());
    }

    public String getSummary() {
        return firstValue(TestKey.DETAIL);
    }

    public void setSummary(String summary) {
        replaceValue(TestKey.DETAIL, summary, getKey());
    }

    public String getNote() {
        return firstValue(TestKey.NOTE);
    }

    public void setNote(String note) {
        replaceValue(TestKey.NOTE, note, getKey());
    }

    /**
     * Returns the stored ITEM_TITLE values, which asMap treats as option ids.
     */
    public List<String> getOptionKeys() {
        return getValues(TestKey.ITEM_TITLE);
    }

    public String getOptionText(String optionId) {
        return valueFor(TestKey.ITEM_TITLE, optionId);
    }

    public String getOptionValue(String optionId) {
        return valueFor(TestKey.ITEM_VALUE, optionId);
    }
}
