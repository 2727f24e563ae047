/*
 * Exception carrying an immutable list of error messages, which localizeErrors turns, in list
 * order, into filter specs holding each message's localized text and no name-value pairs.
 */
package com.lorlator.appl.course.approval;

import com.google.common.collect.ImmutableList;
import com.lorlator.api.filter.FilterSpec;
import com.lorlator.net.NameValuePair;
import com.lorlator.util.ErrorMessage;

import java.util.Iterator;
import java.util.Locale;

public final class ValidationErrorException
	extends Exception {
	private static final long serialVersionUID = 6249621223568472517L;
	public final ImmutableList<ErrorMessage> errors;

	public ValidationErrorException(ImmutableList<ErrorMessage> errors) {
		this.errors = errors;
	}

	public final ImmutableList<FilterSpec> localizeErrors(Locale locale) {
		ImmutableList.Builder<FilterSpec> builder = ImmutableList.builder();
		int[] iterationGuard = ApprovalStep.getFlowFlags();
		Iterator<ErrorMessage> iterator = this.errors.iterator();
		while (iterator.hasNext()) {
			builder.add(FilterSpec.ofNamed(((ErrorMessage) iterator.next()).localize(locale), new NameValuePair[0]));
			// With no flow flags, only the first error is converted. An empty list always yields
			// an empty result.
			if (iterationGuard == null) {
				break;
			}
		}
		return builder.build();
	}
}
