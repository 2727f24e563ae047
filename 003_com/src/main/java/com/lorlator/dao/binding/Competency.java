/*
 * Stores a competency's localized texts in the LocalizedEntity entries: a title, a description and
 * keyed items that each have a label and a note. toTextMap writes title and description under
 * their label keys, then each item under the label or note prefix followed by the item key.
 * fromMap reads the same layout back, recovering each item key by stripping the label prefix.
 * isComplete passes the map to LanguageValidator, and getPrimaryText is the title.
 */
package com.lorlator.dao.binding;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.language.bundle.LanguageValidator;
import com.lorlator.objects.ObjectType;

/**
 * Competency
 *
 */
public class Competency extends LocalizedEntity<CompetencyField> {
	private static final long serialVersionUID = 4157081183133748384L;

	public Competency(
	        final String baseId,
            final String languageTag,
	        final String name,
	        final boolean htmlText,
            final ESignature2 esign) {
        // No resource limit is given to the base entity, while the e-signature is passed on.
        super(baseId, languageTag, ObjectType.COMPETENCY, name, htmlText, null, esign);
    }

	@Override
	public LinkedHashMap<String, String> toTextMap() {
		final int mode = LocalizedEntity.getMode();
		final LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
		fields.put(CompetencyField.TITLE.getLabel().getKey(), getTitle());
		fields.put(CompetencyField.DESCRIPTION.getLabel().getKey(), getDescription());
		
		// Items are enumerated by the keys listValues returns for ITEM_LABEL, and each note is
		// fetched with the same key.
		final List<String> itemKeys = getItemKeys();
		for(final String key : itemKeys) {
			fields.put(CompetencyField.ITEM_LABEL.getLabel().getPrefix()+key, getItemLabel(key));
			fields.put(CompetencyField.ITEM_NOTE.getLabel().getPrefix()+key, getItemNote(key));
			// a non-zero mode keeps only the first item
			if(mode!=0) {
				break;
			}
		}
		
		return fields;
	}

	public String getTitle() {
		return firstValue(CompetencyField.TITLE);
	}

    public void setTitle(String title) {
		// Stored through replaceEntry with the entity's code as entry key, as every single-valued
		// setter here does.
		replaceEntry(CompetencyField.TITLE, title, getCode());
	}

	public String getDescription() {
		return firstValue(CompetencyField.DESCRIPTION);
	}

    public void setDescription(String description) {
		replaceEntry(CompetencyField.DESCRIPTION, description, getCode());
	}
	
	@Override
	public String getPrimaryText() {
		return getTitle();
	}
	
	@Override
	protected CompetencyField[] getFields() {
		return CompetencyField.allFields();
	}
	
    /*
     * Is Complete
     */
	@Override
	public boolean isComplete(final Map<String, String> booklet) {
		// The single-valued and multi-valued field sets are each given twice, once for each pair
		// of validator arguments.
		return LanguageValidator.isValidTranslation(booklet,
				CompetencyField.singleValued(), CompetencyField.singleValued(),
				CompetencyField.multiValued(), CompetencyField.multiValued());
	}

	/*
	 * From Map
	 */
	@Override
	public void fromMap(final Map<String, String> values) {
		// title
		setTitle(values.get(CompetencyField.TITLE.getLabel().getKey()));
		final int mode = LocalizedEntity.getMode();
		
		// description
		setDescription(values.get(CompetencyField.DESCRIPTION.getLabel().getKey()));
		
		// item label/notice
		for(final Map.Entry<String, String> entry : values.entrySet()) {
			// For a label key P+k, where P is the label prefix, stripPrefix yields item key k and
			// the note is read at the note prefix plus k.
			if(entry.getKey().startsWith(CompetencyField.ITEM_LABEL.getLabel().getPrefix())) {
				final String key = CompetencyField.ITEM_LABEL.getLabel().stripPrefix(entry.getKey());
				final String label = entry.getValue();
				final String notice = values.get(CompetencyField.ITEM_NOTE.getLabel().getPrefix()+key);
				// A label without a note is only caught when assertions are enabled; otherwise
				// null reaches setItemNote.
				assert notice!=null : "";
				setItemLabel(label, key);
				setItemNote(notice, key);
			}
			
			if(mode!=0) {
				break;
			}
			
		}
	}
	
	public List<String> getItemKeys() {
		return listValues(CompetencyField.ITEM_LABEL);
	}
	public String getItemLabel(String entryKey) {
		return valueFor(CompetencyField.ITEM_LABEL, entryKey);
	}
	public String getItemNote(String entryKey) {
		return valueFor(CompetencyField.ITEM_NOTE, entryKey);
	}

	/**
	 * Value comes before key in these setters, matching setEntry.
	 */
	public void setItemLabel(String entryValue, String entryKey) {
		setEntry(CompetencyField.ITEM_LABEL, entryValue, entryKey);
	}
	public void setItemNote(String entryValue, String entryKey) {
		setEntry(CompetencyField.ITEM_NOTE, entryValue, entryKey);
	}
	
	/**
	 * Appending goes through updateEntry, where the setters use setEntry.
	 */
	public void appendItemLabel(String entryValue, String entryKey) {
		updateEntry(CompetencyField.ITEM_LABEL, entryValue, entryKey);
	}
	public void appendItemNote(String entryValue, String entryKey) {
		updateEntry(CompetencyField.ITEM_NOTE, entryValue, entryKey);
	}
		
}
