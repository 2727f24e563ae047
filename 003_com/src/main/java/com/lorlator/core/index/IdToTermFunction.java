/*
 * Guava function that maps an id string to a Lucene term on the context's field, with the value in
 * catalog id form.
 */
package com.lorlator.core.index;

import com.google.common.base.Function;

import com.lorlator.core.index.field.CatalogIdIndexField;

import org.apache.lucene.index.Term;

class IdToTermFunction implements Function<String, Term> {
    final FieldContext source;

    IdToTermFunction( FieldContext context) {
        this.source = context;
    }

    @Override
    public Term apply(String id) {
        // Integer.parseInt throws NumberFormatException for non-numeric or out-of-range ids, so
        // each id must be a decimal int.
        return new Term(this.source.fieldName(),
                CatalogIdIndexField.formatCatalogId(Integer.parseInt(id)));
    }
}
