/*
 * Wraps a copied zip entry to give its name with the platform's separators, to treat names ending
 * in '/' as directories, and to hash by name alone.
 */
package com.lorlator.util.zip;

import java.io.File;
import java.util.zip.ZipEntry;

import org.apache.commons.io.FilenameUtils;

public class NormalizedZipEntry extends ZipEntry 
{
    public NormalizedZipEntry(ZipEntry entry)
    {
        super(entry);
    }
    
	public String getSystemName()
	{
		final String name = super.getName();
		return FilenameUtils.separatorsToSystem(name);
	}
    
    
	@Override
	public int hashCode()
	{
		// Only the name feeds the hash, so entries with equal names hash alike.
		return getName().hashCode();
	}
	
	@Override
    public boolean isDirectory()
    {
        // True only when the name ends with the zip separator character '/'.
        return getName().endsWith("/");
    }
}
