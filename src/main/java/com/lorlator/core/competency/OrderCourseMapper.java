package com.lorlator.core.competency;

import com.google.common.base.Function;
import com.lorlator.appl.catalog.model2.Order;
import com.lorlator.util.cache.AbstractTask;

/**
 * The course an equivalency rule targets: the course its courses stand in for.
 */
public class OrderCourseMapper implements Function<Order, String> {

	final AbstractTask job;

	public OrderCourseMapper(AbstractTask job) {
		this.job = job;
	}

	@Override
	public String apply(Order rule) {
		// The target is the order's customer code; the job plays no part in it.
		return rule.getCustomerCode();
	}
}
