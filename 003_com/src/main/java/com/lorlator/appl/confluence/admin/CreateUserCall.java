/*
 * Creates a Confluence user from an application User and returns true once the remote addUser
 * succeeds. The constructor stores the service, token, user record, full name and email; call
 * builds a RemoteUser from them and pairs it with a password from CouponCodes.generate, keyed by
 * the class-level seed. The password is neither returned nor stored, so this call does not expose
 * it to its caller. Confluence RemoteException failures become an AdminException tagged
 * FAIL_CREATE_USER.
 */
package com.lorlator.appl.confluence.admin;

import com.atlassian.confluence.rpc.AuthenticationFailedException;
import com.atlassian.confluence.rpc.InvalidSessionException;
import com.atlassian.confluence.rpc.NotPermittedException;
import com.atlassian.confluence.rpc.RemoteException;
import com.atlassian.confluence.rpc.soap.beans.RemoteUser;
import com.lorlator.util.CouponCodes;
import com.lorlator.appl.user.User;

class CreateUserCall implements RemoteCall<Boolean> {
    final ConfluenceAdmin service;
    final String token;
    final User userInfo;
    final String fullName;
    final String email;
    
    /**
     * Computed once when the class is initialized and shared by every instance.
     */
    private static final String seed = decode("");
    
    CreateUserCall(ConfluenceAdmin service, String token, User userInfo, String fullName, String email) {
        this.service = service;
        this.token = token;
        this.userInfo = userInfo;
        this.fullName = fullName;
        this.email = email;
    }

    /** Decodes an obfuscated string constant. */
    private static String decode(String s) {
        // Each character is XORed with a per-position key that repeats every seven characters,
        // combined with a fixed value; the result is interned.
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 163;
                    break;
                case 2:
                    key = 171;
                    break;
                case 3:
                    key = 87;
                    break;
                case 4:
                    key = 19;
                    break;
                case 5:
                    key = 19;
                    break;
                default:
                    key = 252;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (212 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
    
    @Override
    public Boolean call() throws NotPermittedException,
                                                   InvalidSessionException,
                                                   AuthenticationFailedException,
                                                   RemoteException, AdminException, java.rmi.RemoteException {
        try {
            // The user's id serves as the RemoteUser's first argument and null fills the fourth; a
            // null userInfo throws NullPointerException before any remote request is made.
            ConfluenceAdmin.client(service).addUser(token, new RemoteUser(userInfo.getId(), fullName, email, null), CouponCodes.generate(8, seed));
            return true;
        } catch (RemoteException re) {
            throw new AdminException(re, AdminError.FAIL_CREATE_USER);
        }
    }
}
