/*
 * Filters export records by set membership: apply derives the record's key through ProgramLookup
 * and answers TRUE only when allowedKeys contains it, otherwise FALSE.
 */
package com.lorlator.appl.as.filter;

import com.lorlator.appl.as.ExportRecord;
import com.lorlator.tx.comp.ProgramLookup;
import com.lorlator.util.ParameterFactory;

import java.util.Set;

class SetFilterRecord implements ParameterFactory<ExportRecord, Boolean>
{
    final FilterOwner owner;
    final Set allowedKeys;

    SetFilterRecord(FilterOwner owner, Set allowedKeys)
    {
        this.owner = owner;
        this.allowedKeys = allowedKeys;
    }

    @Override
    public final Boolean apply(ExportRecord record)
    {
        // The Boolean constants are returned directly instead of boxing the contains result.
        if (allowedKeys.contains(ProgramLookup.recordKey(record))) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}
