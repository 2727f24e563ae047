/*
 * Chooses a name not yet used among the stored names of a given type. The static initializer
 * builds the listing query once at class load, and uniqueName runs that query, then checks the
 * requested name and numbered variants against the results.
 */
package com.lorlator.dao;

import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.graph.ParamType;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

public class UniqueNames
{
    /**
     * Assigned only by the static initializer and shared by every uniqueName call.
     */
    private static final String listQuery;

    static 
    {
        final char _figaro[] = "".toCharArray();

        for (int i = 0; _figaro.length > i; ++i)
        {
            final int key;

            switch (i % 7)
            {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 177;
                    break;
                case 2:
                    key = 237;
                    break;
                case 3:
                    key = 183;
                    break;
                case 4:
                    key = 163;
                    break;
                case 5:
                    key = 235;
                    break;
                default:
                    key = 207;
                    break;
            }

            // Each character is XORed with '|' and a key that cycles through seven values by
            // position, so index 7 reuses the key of index 0.
            _figaro[i] ^= '|' ^ key;
        }

        listQuery = new String(_figaro).intern();
    }

    /**
     * Returns newName if no existing name matches it case-insensitively,
     * otherwise the first name built from pattern with a counter starting at 2 that is free.
     */
    public static final String uniqueName(Connection db, String newName, String pattern, String type)
    {
        // The type argument is bound to the query as a string parameter.
        final java.util.List<String> names = QueryRunner.<String>queryForList(listQuery, db, type, ParamType.STRING);
        final ViewContext[] contexts = ResultMapper.pageContexts();
        final Set<String> existing = new HashSet<>(names);

        if (existing.contains(newName.toLowerCase()))
        {
            int attempt = 2;

            do
            {
                // MessageFormat fills pattern's {0} placeholder with attempt, so "Copy {0}" with
                // attempt 2 gives "Copy 2".
                String nameTry = MessageFormat.format(pattern, attempt);
                
                if (!existing.contains(nameTry.toLowerCase()))
                {
                    return nameTry;
                }

                ++attempt;
            }
            while (contexts != null);
        }
        
        return newName;
    }
}
