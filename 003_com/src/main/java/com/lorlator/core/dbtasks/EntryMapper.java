/*
 * Maps a patch step to a key/value pair: the key is the step's string form and the value is its
 * description for the report context's target.
 */
package com.lorlator.core.dbtasks;

import com.lorlator.util.Mapper;
import com.lorlator.util.Pair;

import java.util.Map;

class EntryMapper implements Mapper<PatchStep, Map.Entry<String, String> >
{

    EntryMapper( PatchStepReport c )
    {
        this.owner=c;
    }

    @Override
    public final Map.Entry<String, String> apply( PatchStep s )
    {
        return new Pair<String, String>(s.toString(),  s.describeFor( owner.context.target ));
    }

   final PatchStepReport owner;}
