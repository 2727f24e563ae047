package com.lorlator.custom.porsche.binding;

import com.lorlator.appl.calendar.BookingPosition;
import com.lorlator.exception.ValidationException;

/**
 * Binder that stores a boolean attribute value on the booking position.
 */
public class BooleanAttributeBinder extends BooleanBinder {

	public BooleanAttributeBinder(boolean required) {
		super(required);
	}

	@Override
	public void store(BookingPosition position, Object data) throws ValidationException {
		position.setAttributeFlag((Boolean) data);
	}

}
