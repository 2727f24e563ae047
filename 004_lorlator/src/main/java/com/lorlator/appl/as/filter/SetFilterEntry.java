/*
 * Filters export entries by set membership: apply derives the entry's key through ProgramLookup
 * and reports whether allowedKeys contains it.
 */
package com.lorlator.appl.as.filter;

import com.lorlator.appl.as.ExportEntry;
import com.lorlator.tx.comp.ProgramLookup;
import com.lorlator.util.ParameterFactory;

import java.util.Set;

class SetFilterEntry implements ParameterFactory<ExportEntry, Boolean>
{
    final FilterOwner owner;
    /**
     * Raw set, so membership uses the key's equals against whatever elements were supplied.
     */
    final Set allowedKeys;

    SetFilterEntry(FilterOwner owner, Set allowedKeys)
    {
        this.owner = owner;
        this.allowedKeys = allowedKeys;
    }

    @Override
    public final Boolean apply(ExportEntry entry)
    {
        return allowedKeys.contains(ProgramLookup.entryKey(entry));
    }
}
