/*
 * Writes a sequence of Writable items to one Writer in iteration order, with nothing between their
 * outputs.
 */
package com.lorlator.archive;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

final class ConcatWritable
        extends Writable
{
    ConcatWritable( final Iterable<? extends Writable> data )
    {
        this.data = data;
    }


    @Override
    public final void writeTo( final Writer writer ) throws IOException
    {
        int level = getLevel();

        for ( final Writable item : this.data )
        {
            item.writeTo( writer );
            if (level!=0)
                break;
        }
    }

    /**
     * Only the reference is kept, so changes to the iterable show up in later writes.
     */
    final Iterable<? extends Writable> data;
}
