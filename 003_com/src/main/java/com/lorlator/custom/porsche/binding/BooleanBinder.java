/*
 * Converts a field's raw text into a Boolean for binders whose store casts the data to Boolean,
 * such as the attribute and option binders. ValueBinder.bind replaces blank text with the field's
 * empty value before convert runs, and skips store when the result is null.
 */
package com.lorlator.custom.porsche.binding;

import com.lorlator.appl.calendar.BookingPosition;
import com.lorlator.cache2.BaseCache;
import com.lorlator.cache2.FieldDescriptor;
import com.lorlator.exception.ValidationException;
import com.lorlator.util.Validate;

/**
 * Binder derived from abstract basic class for boolean values.
 */

public abstract class BooleanBinder extends ValueBinder {

	private static final String invalidValueMessage;

	static {
		// the message text is stored obfuscated and decoded at class load
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 132;
				break;
			case 1:
				mask = 74;
				break;
			case 2:
				mask = 110;
				break;
			case 3:
				mask = 229;
				break;
			case 4:
				mask = 125;
				break;
			case 5:
				mask = 185;
				break;
			default:
				mask = 11;
				break;
			}
			// Each char is XORed with 130 ^ mask, where the mask cycles through seven values by
			// index % 7; the result is interned once when the class loads.
			chars[index] = (char) (chars[index] ^ (130 ^ mask));
			index++;
		} while (index < chars.length);
		invalidValueMessage = new String(chars).intern();
	}
	
	public BooleanBinder(boolean required) {
		super(required);
	}

	@Override
	protected Object getDefaultValue() {
		return false;
	}

	@Override
	protected Object convert(FieldDescriptor<?, ?> field, boolean required, BookingPosition position, BaseCache cache, String valueToTransform) throws ValidationException {
		if ("".equals(valueToTransform)) {
			return Boolean.TRUE;
		} else if ("".equals(valueToTransform)) {
			return Boolean.FALSE;
		} else if (valueToTransform != null && !Validate.isBlank(valueToTransform)) {
			throw new ValidationException(field.getKey() + invalidValueMessage);
		}
		return null;
	}

}
