/*
 * Stores a test's localized title, description, duration, support contact and keyed items (each a
 * label plus a note) in the LocalizedEntity entries. The constructor seeds the four single texts
 * with empty strings. toTextMap exports title, description and duration, then each item under the
 * label and note prefixes followed by the item key, and fromMap reads that layout back. isComplete
 * defers to LanguageValidator with the single-valued and multi-valued field sets.
 */
package com.lorlator.dao.binding;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.language.bundle.LanguageValidator;
import com.lorlator.objects.ObjectType;

public class Test2 extends LocalizedEntity<TestField> {

	private static final long serialVersionUID = 3827795338954019109L;

	public Test2(
            final String baseId,
            final String languageTag,
            final String name,
            final boolean enableHtmlText,
            final ESignature2 esign) {
        // No resource limit is passed, and the e-signature goes through to the base entity.
        super(baseId, languageTag, ObjectType.TEST, name, enableHtmlText, null, esign);
        setTitle("");
        setDescription("");
        setDuration("");
        setSupportContact("");
    }

    @Override
	public LinkedHashMap<String, String> toTextMap() {
		final LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
		fields.put(TestField.TITLE.getLabel().getKey(), getTitle());
		fields.put(TestField.DESCRIPTION.getLabel().getKey(), getDescription());
		final int mode = LocalizedEntity.getMode();
		fields.put(TestField.DURATION.getLabel().getKey(), getDuration());
		
		// Item keys are those listValues returns for ITEM_LABEL, and each note is fetched with the
		// same key.
		final List<String> itemKeys = getItemKeys();
		for(final String key : itemKeys) {
			fields.put(TestField.ITEM_LABEL.getLabel().getPrefix() + key, getItemLabel(key));
			fields.put(TestField.ITEM_NOTE.getLabel().getPrefix() + key, getItemNote(key));
			// a non-zero mode keeps only the first item
			if(mode!=0) {
				break;
			}
		}
		
		return fields;
	}
	
    /*
     * Is Complete
     */	
	@Override
	public boolean isComplete(final Map<String, String> booklet) {
		// Each field set is given twice, once for each pair of validator arguments.
		return LanguageValidator.isValidTranslation(booklet,
				TestField.singleValued(), TestField.singleValued(),
				TestField.multiValued(), TestField.multiValued());
	}
	
	/*
	 * From Map
	 */	
	@Override
	public void fromMap(final Map<String, String> values) {
		// title
		setTitle(values.get(TestField.TITLE.getLabel().getKey()));
		final int mode = LocalizedEntity.getMode();
		
		// description
		setDescription(values.get(TestField.DESCRIPTION.getLabel().getKey()));
		
		// item label/notice
		for(final Map.Entry<String, String> entry : values.entrySet()) {
			// A label key P+k, where P is the label prefix, yields item key k, and its note is
			// read at the note prefix plus k.
			if(entry.getKey().startsWith(TestField.ITEM_LABEL.getLabel().getPrefix())) {
				final String key = TestField.ITEM_LABEL.getLabel().stripPrefix(entry.getKey());
				final String label = entry.getValue();
				final String notice = values.get(TestField.ITEM_NOTE.getLabel().getPrefix()+key);
				// A label without a note is only caught when assertions are enabled; otherwise
				// null reaches setItemNote.
				assert notice!=null : "";
				setItemLabel(label, key);
				setItemNote(notice, key);
			}
			
			 // Duration is picked up while walking the entries rather than by a direct lookup, so
			 // a map without it leaves the current duration in place.
			 if(entry.getKey().equals(TestField.DURATION.getLabel().getKey())) {
				setDuration(entry.getValue());
			}
			
			if(mode!=0) {
				break;
			}
		}
		
	}
	
	/**
	 * Value comes before key in these setters, as in setEntry.
	 */
	public void setItemLabel(String entryValue, String entryKey) {
		setEntry(TestField.ITEM_LABEL, entryValue, entryKey);
	}
	public void setItemNote(String entryValue, String entryKey) {
		setEntry(TestField.ITEM_NOTE, entryValue, entryKey);
	}	
	
	/**
	 * Appending goes through updateEntry, where the setters use setEntry.
	 */
	public void appendItemLabel(String entryValue, String entryKey) {
		updateEntry(TestField.ITEM_LABEL, entryValue, entryKey);
	}
	public void appendItemNote(String entryValue, String entryKey) {
		updateEntry(TestField.ITEM_NOTE, entryValue, entryKey);
	}
	
	@Override
	public String getPrimaryText() {
		return getTitle();
	}
	
	public String getTitle() {
		return firstValue(TestField.TITLE);
	}
	
	public void setTitle(String title) {
		replaceEntry(TestField.TITLE, title, getCode());
	}	

	public String getDescription() {
		return firstValue(TestField.DESCRIPTION);
	}
	
	public void setDescription(final String description) {
		replaceEntry(TestField.DESCRIPTION, description, getCode());
	}	


	public String getDuration() {
		return firstValue(TestField.DURATION);
	}

	public void setDuration(final String description) {
		replaceEntry(TestField.DURATION, description, getCode());
	}

	public String getSupportContact() {
		return firstValue(TestField.SUPPORT_CONTACT);
	}

	public void setSupportContact(final String description) {
		replaceEntry(TestField.SUPPORT_CONTACT, description, getCode());
	}
	
	public List<String> getItemKeys() {
		return listValues(TestField.ITEM_LABEL);
	}
	public String getItemLabel(String entryKey) {
		return valueFor(TestField.ITEM_LABEL, entryKey);
	}
	public String getItemNote(String entryKey) {
		return valueFor(TestField.ITEM_NOTE, entryKey);
	}
	
	@Override
	protected TestField[] getFields() {
		return TestField.allFields();
	}
    
}
