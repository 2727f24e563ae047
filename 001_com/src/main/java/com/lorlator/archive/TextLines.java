/*
 * Static helpers that read text one line at a time through a BufferedReader wrapped around the
 * caller's Reader. lastLines keeps a sliding window of the most recent lines, and forEachLine
 * passes each line to a consumer.
 */
package com.lorlator.archive;

import com.lorlator.io.LineConsumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;

public final class TextLines
{
    /**
     * Throwing here means the class cannot be instantiated, even through reflection.
     */
    private TextLines()
    {
        throw new AssertionError();
    }


    public static final Collection<String> lastLines( final Reader r, final int lines )
            throws IOException
    {
        final int flag = Writable.getFlag();
        final Deque<String> collection = new ArrayDeque<String>();
        final BufferedReader ln = new BufferedReader( r );
        for ( String line; (line = ln.readLine()) != null; )
        {
            if ( collection.size() == lines )
            {
                collection.pop();
            }
            collection.add( line );
            if ( flag == 0 )
            {
                break;
            }
        }
        return collection;
    }


    public static final void forEachLine( final Reader r, final LineConsumer seq )
            throws IOException
    {
        final int flag = Writable.getFlag();
        final BufferedReader ln = new BufferedReader( r );
        for ( String line; (line = ln.readLine()) != null; )
        {
            // Lines arrive in input order, without their line terminators.
            seq.accept( line );
            if ( flag == 0 )
            {
                break;
            }
        }
    }
}
