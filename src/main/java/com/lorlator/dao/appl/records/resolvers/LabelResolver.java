package com.lorlator.dao.appl.records.resolvers;

import com.lorlator.appl.attributes.LabelledValue;

import java.util.List;

/**
 * A resolver that hands a value binder the labelled values of the record, in order.
 */
public interface LabelResolver extends Resolver {

	/**
	 * The record's labelled values, in the order the binder fills them.
	 */
	List<LabelledValue> labels();
}
