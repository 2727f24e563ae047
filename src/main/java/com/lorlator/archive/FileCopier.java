package com.lorlator.archive;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Plain file operations: the file of a path, copying a file to a stream, deleting a file.
 */
public final class FileCopier
{
    private FileCopier()
    {
    }

    public static File getFile( final String path )
    {
        return new File( path );
    }

    public static void copy( final File source, final OutputStream out )
            throws IOException
    {
        // Files.copy writes the whole file to out and leaves out open; closing it is the caller's
        // job.
        Files.copy( source.toPath(), out );
    }

    public static boolean delete( final File file )
    {
        // Failure is reported as false, not as an exception, so callers must check the result.
        return file.delete();
    }
}
