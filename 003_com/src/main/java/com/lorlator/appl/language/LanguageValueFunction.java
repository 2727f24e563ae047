/*
 * Guava function mapping a text cell to a JSON string of its value, used for localized value
 * arrays.
 */
package com.lorlator.appl.language;

import com.google.common.base.Function;
import com.lorlator.dao.binding.TextCell;
import com.lorlator.json.JsonValue;

final class LanguageValueFunction implements Function<TextCell, JsonValue>
{
    @Override
    public JsonValue apply(final TextCell cell) {
        return JsonValue.string(cell.getValue());
    }
}
