/*
 * Holds a catalog scope plus an optional name and term as query criteria for loading and counting
 * catalog items. Blank strings are stored as null, so blank and missing values compare and hash
 * alike.
 */
package com.lorlator.appl.catalog.listing;

import com.lorlator.util.Validate;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CatalogFilter {

    private final CatalogScope type;

    private final String name;

    private final String term;

    public CatalogFilter(CatalogScope type, String name, String term) {
        this.type = type;
        // Turning blank values into null is what lets a filter built from blank request values
        // equal one built with nulls.
        this.name = (!Validate.isBlank(name)) ? name : null;
        this.term = (!Validate.isBlank(term)) ? term : null;
    }

    public CatalogScope getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getTerm() {
        return term;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal filters get equal hash codes
        // and can serve as map keys.
        return new HashCodeBuilder(101, 137)
                .append(type)
                .append(name)
                .append(term)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        // An exact class match rather than instanceof keeps equality symmetric if a subclass adds
        // fields.
        if (obj.getClass() != getClass())
            return false;
        CatalogFilter rhs = (CatalogFilter)obj;
        return new EqualsBuilder()
                .append(type, rhs.type)
                .append(name, rhs.name)
                .append(term, rhs.term)
                .isEquals();
    }
}
