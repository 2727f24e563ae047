package com.lorlator.custom.porsche.binding;

import com.lorlator.appl.calendar.BookingPosition;
import com.lorlator.exception.ValidationException;

/**
 * Binder that stores a boolean option value on the booking position.
 */
public class BooleanOptionBinder extends BooleanBinder {

	public BooleanOptionBinder(boolean required) {
		super(required);
	}

	@Override
	public void store(BookingPosition position, Object data) throws ValidationException {
		position.setOptionFlag((Boolean) data);
	}

}
