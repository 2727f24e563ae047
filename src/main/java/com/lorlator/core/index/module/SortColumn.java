/*
 * Holds the sort column of learning object searches, with every name derived from its field name.
 * For title, the alternate name is "title_sort", and dynamic fields are stored as "title_" plus
 * the given name.
 */
package com.lorlator.core.index.module;

import com.lorlator.appl.IndexResult;
import com.lorlator.core.index.FieldDescriptor;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;

/**
 * The fields of the learning object index that searches sort by.
 */
public enum SortColumn implements FieldDescriptor<IndexResult>
{
	MODULE_TITLE("title");

	private final String fieldName;
	private final Set<String> recordedNames = ConcurrentHashMap.newKeySet();

	SortColumn(String fieldName)
	{
		this.fieldName = fieldName;
	}

	@Override
	public String getFieldName()
	{
		return fieldName;
	}

	@Override
	public String getAlternateFieldName()
	{
		// This matches the name IndexField.sortField writes for the title, "title" plus "_sort".
		return fieldName + "_sort";
	}

	@Override
	public String getPrefix()
	{
		return fieldName + "_";
	}

	@Override
	public Field createField(String value, String name)
	{
		return new StringField(getPrefix() + name, value, Field.Store.YES);
	}

	@Override
	public void recordFieldName(String name)
	{
		// The set is concurrent because enum constants are shared by all threads; a name that is
		// already recorded is kept only once.
		recordedNames.add(name);
	}
}
