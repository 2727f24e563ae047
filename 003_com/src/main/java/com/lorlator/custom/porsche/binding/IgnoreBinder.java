/*
 * Runs a field through the normal binding flow with no effect: ValueBinder still reads the text
 * and throws if a required field is blank, but store does nothing.
 */
package com.lorlator.custom.porsche.binding;

import com.lorlator.appl.calendar.BookingPosition;
import com.lorlator.cache2.BaseCache;
import com.lorlator.cache2.FieldDescriptor;
import com.lorlator.exception.ValidationException;

/**
 * Binder that reads a field but stores nothing.
 *
 */
public class IgnoreBinder extends ValueBinder {
	
	public IgnoreBinder(boolean required) {
		super(required);
	}
	
	@Override
	public void store(BookingPosition position, Object data) throws ValidationException {
		/* intentionally, do nothing. */
	}

	@Override
	protected Object convert(FieldDescriptor<?, ?> field, boolean required, BookingPosition position, BaseCache cache, String valueToTransform) throws ValidationException {
		// For non-blank text, returning null makes bind skip store.
		return null;
	}

}
