/*
 * Defines how an archive source is turned into a value of type T.
 */
package com.lorlator.util.archive;

import com.lorlator.util.source.ArchiveSource;

import java.io.IOException;

public interface ArchiveReader<T> 
{
	T read(ArchiveSource archive) throws IOException;
}
