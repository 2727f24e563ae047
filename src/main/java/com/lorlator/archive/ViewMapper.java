package com.lorlator.archive;

import java.io.File;

/**
 * Maps a host and a document to the directory its files are kept in, and to the directory its
 * temporary files are written to.
 */
public interface ViewMapper
{
    File resolveFile( String host, String docid, boolean isCreation );

    /**
     * The temporary directory is chosen by host and scheme, not by document.
     */
    File resolveTemp( String host, String scheme, boolean isViewMode );
}
