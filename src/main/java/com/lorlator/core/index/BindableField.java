package com.lorlator.core.index;

import com.lorlator.appl.ListBinder;
import com.lorlator.appl.SearchHit;

/**
 * A field of a search index that sets its own value on a search hit, reading it from the stored
 * document through the binder.
 */
public interface BindableField<F extends BindableField<F, R>, R extends SearchHit> extends FieldSpec<R> {

	/** Sets the value of this field on the hit. */
	void bind(R record, ListBinder<F, R> binder);
}
