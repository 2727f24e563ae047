package com.lorlator.userfilter;

import com.lorlator.view.PageContext;

import netscape.ldap.LDAPException;

/**
 * General exception class for LDAP Authentication related issues.
 */
public class LdapAuthException extends LDAPException {

    private static final long serialVersionUID = 1L;
    private static PageContext[] sharedHandles;

    /**
     * Default constructor.
     */
    public LdapAuthException() {
        super();

    }

    /**
     * General constructor for an LdapAuthException
     * 
     * @param message
     *            The message.
     */
    public LdapAuthException(String message) {
        super(message);
    }

    public static void setSharedHandles(PageContext[] sharedHandles) {
        LdapAuthException.sharedHandles = sharedHandles;
    }

    public static PageContext[] getSharedHandles() {
        return sharedHandles;
    }

    static {
        if (getSharedHandles()==null) {
            setSharedHandles(new PageContext[1]);
        }
    }

}
