package com.lorlator.core.index;

import java.util.function.Supplier;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexableField;

/**
 * Kinds of fields the indexers add to a document besides the fields of the index itself.
 */
public enum FieldKind {

	/** A string made by the indexer from a value (a copy under another name), indexed as the given type. */
	GENERATED_STRING_FIELD;

	/** The field of this kind holding the value, indexed as the type given and stored or not as asked. */
	public IndexableField createField(final String name, final FieldType type, final Field.Store store, final String value) {
		// The given type is copied, because setting stored on a frozen shared type such as
		// StringField's would throw.
		final FieldType fieldType = new FieldType(type);
		fieldType.setStored(store == Field.Store.YES);
		// Frozen so the type cannot change once a field holds it.
		fieldType.freeze();
		return new Field(name, value, fieldType);
	}

	/** The field of this kind holding the value of the field the supplier names, as one term, stored or not as asked. */
	public IndexableField createField(final String name, final Supplier<String> source, final Field.Store store, final String value) {
		// Indexed as one untokenized term; StringField's not-stored type is only the base, and
		// storing follows store alone.
		return createField(name, StringField.TYPE_NOT_STORED, store, value);
	}
}
