/*
 * Converts a decimal string into a nullable integer query parameter, one string per call.
 */
package com.lorlator.tx.test.manage;

import com.google.common.base.Function;
import com.lorlator.db.QueryParam;
import com.lorlator.db.params.NullableIntParam;

class IdParsingFunction implements Function<String, QueryParam>
{
    final PatchStep owner;

    IdParsingFunction(PatchStep owner)
    {
        this.owner = owner;
    }

    @Override
    public QueryParam apply(String value)
    {
        // parseInt rejects null, empty or non-numeric text with NumberFormatException, so no
        // parameter is built for them.
        return new NullableIntParam(Integer.parseInt(value));
    }
}
