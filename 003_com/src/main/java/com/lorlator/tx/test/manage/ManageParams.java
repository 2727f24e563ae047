/*
 * Request state whose fields default to zero, null and mode "0". loadText fills text by resolving
 * a key and looking up the matching entry.
 */
package com.lorlator.tx.test.manage;

import com.lorlator.appl.language.BookingSource;
import com.lorlator.appl.quiz.PaginationException;
import com.lorlator.appl.quiz.TextLookup;

public final class ManageParams
{
    public int count = 0;
    public int index = 0;
    public String key = null;
    public String text = null;
    public int status = 0;
    public String mode = "0";
    public String label = null;

    public void loadText(TextLookup lookup, BookingSource source, String key, boolean flag, String suffix)
            throws PaginationException
    {
        // The key is resolved through the booking source first, then looked up together with the
        // suffix; the found entry's text replaces any earlier value.
        this.text = lookup.find(source.resolve(key), suffix).getText();
    }
}
