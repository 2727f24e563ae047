package com.lorlator.dao.appl.records.binding;

/**
 * The context a binder runs in while it moves submitted values into a record. Binders that
 * need nothing beyond the values and the record ignore it.
 */
public interface BindingContext {
}
