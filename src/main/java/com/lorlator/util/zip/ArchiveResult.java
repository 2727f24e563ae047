package com.lorlator.util.zip;

import java.util.ArrayList;
import java.util.List;

/**
 * What came of reading or writing an archive: the messages of the entries that failed.
 */
public class ArchiveResult
{
    private final List<String> errors = new ArrayList<String>();

    /**
     * The live list: callers add their messages to it directly.
     */
    public List<String> getErrors()
    {
        return errors;
    }
}
