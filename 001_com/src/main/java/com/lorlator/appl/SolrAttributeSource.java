/*
 * Reads attribute values from a SolrDocument, naming each field by the key's name plus an optional
 * stripped language suffix. Every field whose name starts with the key's name becomes a dynamic
 * attribute keyed by the rest of its name. readFieldValue reduces single-valued and multi-valued
 * fields alike to one string, while getValues returns all values as an array.
 */
package com.lorlator.appl;

import com.lorlator.appl.catalog.dynamicattributes.AttributeSet;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.core.index.FieldDef;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.solr.common.SolrDocument;

class SolrAttributeSource<T extends FieldDef<?>, S extends IndexResult> extends AttributeReader<T, S> {

    protected final SolrDocument document;

    protected SolrAttributeSource(SolrDocument document) {
        this.document = document;
    }

    @Override
    public String getValue(T key, String lang) {
        return StringUtils.stripToEmpty(readFieldValue(key.getName() + StringUtils.stripToEmpty(lang)));
    }

    /**
     * A missing field gives Property.emptyValue, a collection gives its first element, and any
     * other object gives its stripped String.valueOf form.
     */
    private String readFieldValue(String key) {
        Object obj = document.getFieldValue(key);
        if (obj == null) {
            return Property.emptyValue;
        } else if (obj instanceof Collection) {
            return firstValue(obj);
        } else {
            return StringUtils.stripToEmpty(String.valueOf(obj));
        }
    }

    /**
     * The first element is cast to String, and an empty collection gives null. getValue strips
     * that null to empty, but collectAttributes stores it as it is.
     */
    private String firstValue(Object obj) {
        Optional<?> first = ((Collection<?>) obj).stream().findFirst();
        return first.isPresent() ? (String) first.get() : null;
    }

    @Override
    public String getValue(T key) {
        return getValue(key, null);
    }

    @Override
    public String[] getValues(T key) {
        return getValues(key, null);
    }

    @Override
    public String[] getValues(T key, String lang) {
        Collection<Object> values = document.getFieldValues(key.getName() + StringUtils.stripToEmpty(lang));
        // A missing or empty field yields an empty array instead of null.
        String[] value = CollectionUtils.isEmpty(values) ? ArrayUtils.EMPTY_STRING_ARRAY : values.toArray(new String[0]);
        return ArrayUtils.nullToEmpty(value);
    }

    @Override
    public void collectAttributes(Map<String, DynamicAttribute2> map, AttributeSet attributeSet, T key) {
        for (String fieldName : document.getFieldNames()) {
            if (!fieldName.startsWith(key.getName())) {
                continue;
            }
            String attrKey = fieldName.substring(key.getName().length());
            String value = readFieldValue(fieldName);
            map.put(attrKey, new DynamicAttribute2(attrKey, value, attributeSet));
        }

    }
}
