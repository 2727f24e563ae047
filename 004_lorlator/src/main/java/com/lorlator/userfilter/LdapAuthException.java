package com.lorlator.userfilter;

import com.lorlator.view.ViewContext;

import netscape.ldap.LDAPException;

/**
 * General exception class for LDAP Authentication related issues.
 */
public class LdapAuthException extends LDAPException {

    private static final long serialVersionUID = 1L;
    private static ViewContext[] sharedHandles;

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

    public static void setSharedHandles(ViewContext[] sharedHandles) {
        LdapAuthException.sharedHandles = sharedHandles;
    }

    public static ViewContext[] getSharedHandles() {
        return sharedHandles;
    }

    static {
        if (getSharedHandles()==null) {
            setSharedHandles(new ViewContext[1]);
        }
    }

}
