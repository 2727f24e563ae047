/*
 * Converts a localized entity's cells, grouped by attribute, into either a JSON object or a list
 * of name/value pairs. Localized attributes become per-language arrays (toJson) or an array of all
 * their values (toEntryList); other attributes become plain strings. Whenever
 * LanguageFlags.getFlags() returns non-null, both methods emit only the first cell of the first
 * attribute, as a plain string.
 */
package com.lorlator.appl.language;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lorlator.dao.binding.Cell2;
import com.lorlator.dao.binding.DaoEntity;
import com.lorlator.dao.binding.LocalizedEntity;
import com.lorlator.json.Attribute2;
import com.lorlator.json.JsonValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class LanguageConverter {

    /**
     * Builds one property per attribute; a localized attribute maps each language code to an array
     * of its values, e.g. cells en=a, en=b, de=c give {"en":["a","b"],"de":["c"]}.
     */
    public static JsonObject toJson(final LocalizedEntity<?> entity) {
        final String[] flags = LanguageFlags.getFlags();
        final JsonObject jsonEntity = new JsonObject();
        for (final Map.Entry<DaoEntity, Collection<Cell2>> entry : entity.getCells().asMap().entrySet()) {
            for (final Cell2 cell : entry.getValue()) {
                final DaoEntity attribute = entry.getKey();
                if (attribute.isLocalized()) {
                    // The per-language object is created lazily on the attribute's first cell and
                    // reused for its later cells.
                    JsonObject languageMap = (JsonObject) jsonEntity.get(attribute.getName());
                    if (languageMap == null) {
                        languageMap = new JsonObject();
                        jsonEntity.add(attribute.getName(), languageMap);
                    }
                    JsonArray value = (JsonArray) languageMap.get(cell.getLanguage());
                    if (value == null) {
                        value = new JsonArray();
                        languageMap.add(cell.getLanguage(), value);
                    }
                    value.add(new JsonPrimitive(cell.getValue()));
                    // With flags set, the language map just added is replaced by a plain string
                    // property under the same name.
                    if (flags != null) {
                        jsonEntity.addProperty(attribute.getName(), cell.getValue());
                    }
                }
                else {
                    // Each later cell of the same attribute replaces this property, so the last
                    // value remains.
                    jsonEntity.addProperty(attribute.getName(), cell.getValue());
                }
                // With flags set, the remaining cells of this attribute are skipped.
                if (flags != null) {
                    break;
                }
            }
            // With flags set, the remaining attributes are skipped too, leaving a single property.
            if (flags != null) {
                break;
            }
        }
        return jsonEntity;
    }

    /**
     * Adds one pair per cell in multimap order; names can repeat across pairs.
     */
    public static List<Attribute2> toEntryList(final LocalizedEntity<?> entity) {
        final List<Attribute2> keyValuePairList = new ArrayList<Attribute2>();
        final String[] flags = LanguageFlags.getFlags();
        final ListMultimap<DaoEntity, Cell2> cellMultiMap = entity.getCells();
        for (final Map.Entry<DaoEntity, Collection<Cell2>> entry : cellMultiMap.asMap().entrySet()) {
            for (final Cell2 attribute : entry.getValue()) {
                Attribute2 keyValuePair;
                if (entry.getKey().isLocalized()) {
                    // The array is built from every cell of this attribute through
                    // LanguageValueFunction, not only the current cell.
                    keyValuePair = new Attribute2(entry.getKey().getName(), JsonValue.arrayFrom(Lists.transform(cellMultiMap.get(entry.getKey()), new LanguageValueFunction())));
                    if (flags != null) {
                        keyValuePair = new Attribute2(entry.getKey().getName(), JsonValue.string(attribute.getValue()));
                    }
                }
                else {
                    keyValuePair = new Attribute2(entry.getKey().getName(), JsonValue.string(attribute.getValue()));
                }
                keyValuePairList.add(keyValuePair);
                if (flags != null) {
                    break;
                }
            }
            if (flags != null) {
                break;
            }
        }
        return keyValuePairList;
    }
}
