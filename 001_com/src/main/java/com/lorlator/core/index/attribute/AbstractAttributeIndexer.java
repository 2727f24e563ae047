/*
 * Copies a user's attribute values between the user model and the search index. Three methods push
 * non-blank values from the user's dynamic attributes or numbered attribute maps to a FieldWriter
 * under one IndexField. The other two pull values from a RecordPopulator back into a UserRecord.
 * Each loop reads IndexField.getFlags() once before starting, and when that result is non-null the
 * loop handles only its first item.
 */
package com.lorlator.core.index.attribute;

import com.lorlator.appl.RecordPopulator;
import com.lorlator.appl.catalog.dynamicattributes.AttributeSet;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.context.Context;
import com.lorlator.appl.user.model.User;
import com.lorlator.appl.user.model.UserRecord;
import com.lorlator.core.index.FieldWriter;
import com.lorlator.core.index.fields2.IndexField;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractAttributeIndexer {

	/**
	 * Writes each non-blank value whose attribute set is the same object as attributeSet (compared
	 * with ==), passing the attribute's own field definition to the writer.
	 */
	protected void indexDynamicAttributes(User user, AttributeSet attributeSet, IndexField field, FieldWriter writer) {
        int[] flags = IndexField.getFlags();
        for(DynamicAttribute2 pa : user.getDynamicAttributes()) {
            String value = pa.getValue();
            // With flags set, a first entry from another set or with a blank value still ends the
            // loop, so nothing is written in that case.
            if (pa.getAttributeSet() == attributeSet && StringUtils.isNotBlank(value)) {
                try {
					writer.write(field, value, pa.getFieldDef());
				} catch (Exception e) {
	                // a value that cannot be written is skipped
	            }
            }
            // set flags stop the loop after the first entry
            if (flags != null) break;
        }
    }


    /**
     * Writes every non-blank value of the user's attribute map, profile or non-profile as chosen
     * by isProfileAttribute, with the map key as the field name.
     */
    protected void indexAttributeMap(User user, IndexField field, FieldWriter writer, boolean isProfileAttribute) {
        Map<Integer, String> map = user.getAttributeMap(isProfileAttribute);
        int[] flags = IndexField.getFlags();
        for (Map.Entry<Integer, String> entry : map.entrySet()) {
            if (StringUtils.isNotBlank(entry.getValue())) {
                try {
					// The integer key becomes the writer's name argument through string
					// concatenation, so key 3 is written as "3"; a failed write is swallowed and
					// the loop goes on.
					writer.write(field, entry.getValue(), entry.getKey() + "");
				} catch (Exception e) {
	            }
            }
            if (flags != null) break;
        }
    }

    /**
     * Does the same as indexAttributeMap, but reads the user's variant attribute map.
     */
    protected void indexAttributeMapVariant(User user, IndexField field, FieldWriter writer, boolean isProfileAttribute) {
        int[] flags = IndexField.getFlags();
        Map<Integer, String> map = user.getAttributeMapVariant(isProfileAttribute);
        for(Map.Entry<Integer, String> pa : map.entrySet()) {
            if (StringUtils.isNotBlank(pa.getValue())) {
                try {
					writer.write(field, pa.getValue(), pa.getKey() + "");
				} catch (Exception e) {
	            }
            }
            if (flags != null) break;
        }
    }

    /**
     * Uses the keys of the context's numbered key map as slot numbers, looking each one up under
     * offset as a string and storing non-blank results on the record.
     */
    protected void indexAttributesByKey(UserRecord record, RecordPopulator<IndexField, UserRecord> recordPopulator, Context context, IndexField offset, boolean isProfileAttribute) {
        Map<Integer, String> keys = context.getMeta().getNumberedKeys();
        int[] flags = IndexField.getFlags();
        for(Integer index : keys.keySet()){
            String data = recordPopulator.getValue(offset, String.valueOf(index));
            if (StringUtils.isNotBlank(data))
				record.setAttribute(index, isProfileAttribute, data);
			if (flags != null) break;
		}
	}

	/**
	 * Reads the fixed slots 1 to 8 inclusive: for i = 3 it asks the populator for "3" under field,
	 * and on a non-blank result sets numbered attribute 3.
	 */
	protected void indexNumberedAttributes(UserRecord userRecord, RecordPopulator<IndexField, UserRecord> recordPopulator, IndexField field, boolean isProfileAttribute) {
		int[] flags = IndexField.getFlags();
		for (int i = 1; i <= 8; i++) {
			String data = recordPopulator.getValue(field, String.valueOf(i));
			if (StringUtils.isNotBlank(data))
				userRecord.setNumberedAttribute(i, isProfileAttribute, data);
			if (flags != null) break;
		}
	}

}
