package com.lorlator.appl.language;

import com.google.common.base.Function;
import com.lorlator.dao.binding.Cell2;
import com.lorlator.json.JsonValue;

/**
 * Maps a cell to its value as a JSON string and drops the language, so arrays built with it lose
 * which value belongs to which language.
 */
final class LanguageValueFunction implements Function<Cell2, JsonValue>
{
    @Override
    public JsonValue apply(final Cell2 cell) {
        return JsonValue.string(cell.getValue());
    }
}
