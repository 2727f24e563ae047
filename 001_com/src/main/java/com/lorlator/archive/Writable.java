/*
 * Base for objects that render themselves as text into a Writer. toString captures that output
 * through a StringWriter, and concat joins several of them into one. All users share a static
 * level that starts at zero. getFlag maps level zero to 61 and any other level to 0. ZipExtractor
 * raises the level after writing an entry while a view context is present.
 */
package com.lorlator.archive;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public abstract class Writable
{
    protected Writable() {

    }

    public abstract void writeTo( Writer writer ) throws IOException;


    @Override
    public final String toString()
    {
        final StringWriter string = new StringWriter();
        try {
            this.writeTo( string );
            return string.toString();
        }
        catch ( IOException e )
        {
            // StringWriter does not throw IOException, so one can only come from the subclass's
            // writeTo; it is wrapped because toString cannot declare checked exceptions.
            throw new RuntimeException( e );
        }
    }


    public static final Writable concat( Iterable<? extends Writable> data )
    {
        return new ConcatWritable( data );
    }

    private static int level;

    static
    {
        if ( getLevel() != 0 )
        {
            setLevel( 8 );
        }
    }

    public static void setLevel( int level )
    {
        Writable.level = level;
    }

    public static int getLevel()
    {
        return level;
    }

    public static int getFlag()
    {
        int level = getLevel();
        if ( level == 0 )
        {
            return 61;
        }
        return 0;
    }
}
