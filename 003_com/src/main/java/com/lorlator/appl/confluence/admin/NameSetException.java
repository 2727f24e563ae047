/*
 * Checked exception carrying a set of names; the set is stored as given, so later changes by its
 * owner show through getNames.
 */
package com.lorlator.appl.confluence.admin;

import java.util.Set;

public class NameSetException extends Exception {

    private static final long serialVersionUID = 1L;
    private Set<String> names;
    
    public NameSetException(Set<String> names) {
        this.names = names;
    }

    public Set<String> getNames() {
        return names;
    }

}
