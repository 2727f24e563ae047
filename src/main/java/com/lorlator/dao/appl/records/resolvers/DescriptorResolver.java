package com.lorlator.dao.appl.records.resolvers;

import com.lorlator.appl.attributes.Descriptor;

import java.util.List;

/**
 * A resolver that hands a value binder the descriptors of the record, in order.
 */
public interface DescriptorResolver extends Resolver {

	/**
	 * The record's descriptors, in the order the binder fills them.
	 */
	List<Descriptor> descriptors();
}
