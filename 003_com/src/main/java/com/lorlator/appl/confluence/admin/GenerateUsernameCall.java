/*
 * Builds a username not yet taken in Confluence from a base name: it lowercases the base, strips
 * matches of stripPattern, then appends a rising counter, and while the shared array is null it
 * keeps going until both ConfluenceAdmin.findUser and ConfluenceAdmin.isReserved pass. No session
 * token is involved; the lookups go through ConfluenceAdmin directly. How far the search goes
 * depends on the array from AdminException.getFlags, read once at the start of call.
 */
package com.lorlator.appl.confluence.admin;

import com.atlassian.confluence.rpc.AuthenticationFailedException;
import com.atlassian.confluence.rpc.InvalidSessionException;
import com.atlassian.confluence.rpc.NotPermittedException;
import com.atlassian.confluence.rpc.RemoteException;

class GenerateUsernameCall implements RemoteCall<String> {
    
    private static final String stripPattern = decode("");
    
    final ConfluenceAdmin service;
    final String baseName;
    
    GenerateUsernameCall(ConfluenceAdmin service, String baseName) {
        this.service = service;
        this.baseName = baseName;
    }

    /** Decodes an obfuscated string constant. */
    private static String decode(String s) {
        // Same scheme as the decoder in CreateUserCall, with its own seven keys and fixed value.
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 229;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 64;
                    break;
                case 4:
                    key = 129;
                    break;
                case 5:
                    key = 242;
                    break;
                default:
                    key = 218;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (206 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Returns the first name built from the base name (plus a counter) that
     * belongs to no existing user and is not reserved.
     */
    @Override
    public String call() throws NotPermittedException,
                                                            InvalidSessionException,
                                                            AuthenticationFailedException,
                                                            RemoteException,
                                                            java.rmi.RemoteException, AdminException {

        // The counter starts at 1 and is shared by both checks, so suffixes never repeat within
        // one call.
        int i = 1;
        int[] flags = AdminException.getFlags();
        // replaceAll treats stripPattern as a regular expression; a null baseName throws
        // NullPointerException here.
        String trimmedName = baseName.toLowerCase().replaceAll(stripPattern, "");
    
        String name = trimmedName;
        boolean found = false;
        // With flags null, the outer loop repeats until a name passes both checks. Example: base
        // "Ann" with users "ann" and "ann1" existing gives "ann2"; if "ann2" is reserved, the name
        // becomes "ann3" and the continue sends it back through findUser.
        while (!found) {
            while (service.findUser(name) != null) {
                name = trimmedName + String.valueOf(i++);
                // When the shared array is non-null, at most one suffix is tried per check and the
                // loop ends after its first pass, so the final name is not looked up again.
                if (flags != null) {
                    break;
                }
            }
            
            if (ConfluenceAdmin.isReserved(service, name)) {
                name = trimmedName + String.valueOf(i++);
                if (flags == null) {
                    continue;
                }
            }
            found = true;
        }
    
        return name;
    }

    
}
