/*
 * Holds the loops the attribute indexers share for moving user attribute values into index fields
 * and back. On write, the code walks the user's dynamic attributes or the plain or extended
 * attribute map and gives each non-blank value to a FieldWriter, with the attribute key as the
 * sub-key. On read, it asks the ResultPopulator for the same field under each key and stores the
 * non-blank values on the UserRecord.
 */
package com.lorlator.core.index.fields2;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.AppCache;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.core.index.FieldWriter;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class DynamicAttributeIndexer {

	protected void addDynamicAttributes(User user, AttributeType type, IndexField field, FieldWriter fieldWriter) {
		for (DynamicAttribute2 attr : user.getDynamicAttributes()) {
			String val = attr.getValue();
			// A value must match the type and also be non-blank, so a FREE_TEXT attribute whose
			// value is "  " is skipped.
			if (attr.getType() == type && StringUtils.isNotBlank(val)) {
				try {
					// If one addField call throws, the exception is dropped and the loop goes on
					// to the next attribute.
					fieldWriter.addField(field, val, attr.getKey());
				} catch (Exception e) {
				}
			}
		}
	}
	
	protected void addMapEntries(User user, IndexField field, FieldWriter fieldWriter, boolean useHash) {
		Map<Integer, String> map = user.getAttributeValues(useHash);
		for (Map.Entry<Integer, String> attr : map.entrySet()) {
			String val = attr.getValue();
			if (StringUtils.isNotBlank(val)) {
				try {
					// The Integer key becomes its decimal string, so key 3 turns into sub-key "3",
					// the same form the read side builds with String.valueOf.
					fieldWriter.addField(field, val, attr.getKey() + "");
				} catch (Exception e) {
				}
			}
		}
	}
	
	protected void addExtendedMapEntries(User user, IndexField field, FieldWriter fieldWriter, boolean useHash) {
		Map<Integer, String> map = user.getExtendedAttributeValues(useHash);
		for (Map.Entry<Integer, String> attr : map.entrySet()) {
			String val = attr.getValue();
			if (StringUtils.isNotBlank(val)) {
				try {
					fieldWriter.addField(field, val, attr.getKey() + "");
				} catch (Exception e) {
				}
			}
		}
	}
	
	protected void addIndexedValues(UserRecord userRecord, ResultPopulator<IndexField, UserRecord> rp, IndexField field, boolean multiSelect) {
		// Only keys 1 through 8 are tried, so a value written under key 9 from the plain map is
		// not read back here.
		for (int i = 1; i <= 8; i++) {
			String val = rp.getFieldValue(field, String.valueOf(i));
			if (StringUtils.isNotBlank(val)) {
				userRecord.putValue(i, multiSelect, val);
			}
		}
	}
	
	protected void addKeyedValues(UserRecord userRecord, ResultPopulator<IndexField, UserRecord> rp, AppCache appCache, IndexField field, boolean multiSelect) {
		// The keys come from the extended attributes configured in the app cache, not from a fixed
		// range, and the values go into the record's alternate slots through putAltValue.
		Map<Integer, String> attributeMap = appCache.getUserAttributeSettings().getExtendedAttributes();
		for (Integer i : attributeMap.keySet()) {
			String val = rp.getFieldValue(field, String.valueOf(i));
			if (StringUtils.isNotBlank(val)) {
				userRecord.putAltValue(i, multiSelect, val);
			}
		}
	}
}
