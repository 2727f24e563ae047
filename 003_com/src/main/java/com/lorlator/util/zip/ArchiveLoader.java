package com.lorlator.util.zip;

import com.lorlator.util.io.ZipReader;

import java.io.IOException;

public interface ArchiveLoader<T>
{
    public T load(ZipReader reader) throws IOException;
}
