/*
 * Resolves every file and temp lookup to a single directory. Both resolveFile and resolveTemp
 * ignore their arguments and return the File that FileCopier.getFile gives for the class-level
 * NAME.
 */
package com.lorlator.archive;

import java.io.File;

public final class DefaultFileResolver
        implements ViewMapper {

    /**
     * The host, docid and isCreation arguments have no effect on the result.
     */
    @Override
    public final File resolveFile( String host, String docid, boolean isCreation )
    {
        return defaultRoot();
    }


    /**
     * Nothing is cached here, so FileCopier.getFile runs again on every lookup.
     */
    private static final File defaultRoot()
    {
        return FileCopier.getFile( NAME );
    }


    @Override
    public final File resolveTemp( String host, String scheme, boolean isViewMode )
    {
        return defaultRoot();
    }

    /**
     * Set once in the static block and interned; it is the only input to the directory lookup.
     */
    private static final String NAME;

    static
    {
        // decode the XOR-masked constant
        char[] chars = "".toCharArray();
        int index = 0;
        do
        {
            int key;
            switch ( index % 7 )
            {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 201;
                    break;
                case 3:
                    key = 228;
                    break;
                case 4:
                    key = 244;
                    break;
                case 5:
                    key = 33;
                    break;
                default:
                    key = 227;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (113 ^ key));
            index++;
        }
        while ( index < chars.length );
        NAME = new String( chars ).intern();
    }

}
