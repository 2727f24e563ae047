package com.lorlator.custom.porsche.binding;

import com.lorlator.appl.calendar.BookingPosition;
import com.lorlator.cache2.BaseCache;
import com.lorlator.cache2.FieldDescriptor;
import com.lorlator.exception.ValidationException;

import org.apache.commons.lang3.StringUtils;

/**
 * Base class for field binders. The value of a field can be fetched by the
 * fetchValue(FieldDescriptor, BookingPosition, BaseCache) method. Subclasses
 * convert the raw text of a field and store the result on a booking position.
 */

public abstract class ValueBinder {

	private static final String blankMessage;
	private boolean required;

	static {
		// the message text is stored obfuscated and decoded at class load
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 204;
				break;
			case 1:
				mask = 165;
				break;
			case 2:
				mask = 153;
				break;
			case 3:
				mask = 130;
				break;
			case 4:
				mask = 28;
				break;
			case 5:
				mask = 207;
				break;
			default:
				mask = 230;
				break;
			}
			chars[index] = (char) (chars[index] ^ (93 ^ mask));
			index++;
		} while (index < chars.length);
		blankMessage = new String(chars).intern();
	}
	
	public ValueBinder(boolean required) {
		this.required = required;
	}

	/**
	 * Fetches the value of the field and stores it on the position.
	 * Validation exceptions are passed to the caller.
	 * @param position Booking object that receives the value.
	 * @param cache Cache the raw text is taken from.
	 * @throws ValidationException
	 */
	public void bind(FieldDescriptor<?, ?> field, BookingPosition position, BaseCache cache) throws ValidationException {
		Object data = resolveValue(field, getRequired(), position, cache);
		try {
			// a null value is not stored
			if (data != null) 
				store(position, data);
		} catch (ValidationException ve) {
			throw toBindingError(ve);
		}
	}

	public boolean getRequired() {
		return required;
	}

	/**
	 * Priority of this processing step.
	 * @return  Integer value as processing priority.
	 */
	public int getPriority() {
		return Integer.MAX_VALUE;
	}

	protected Object getDefaultValue() {
		return null;
	}
	
	private Object resolveValue(FieldDescriptor<?, ?> field, boolean required, BookingPosition position, BaseCache cache) throws ValidationException {
		String valueToTransform = fetchRawText(field, required, cache);      
		try {
			if (StringUtils.isBlank(valueToTransform))
				return field.getEmptyValue();
		} catch (ValidationException ve) {
			throw toBindingError(ve);
		}
		return convert(field, required, position, cache, valueToTransform);
	}

	protected Object fetchValue(FieldDescriptor<?, ?> field, BookingPosition position, BaseCache cache) throws ValidationException {
		return resolveValue(field, getRequired(), position, cache);
	}

	private String fetchRawText(FieldDescriptor<?, ?> field, boolean required, BaseCache cache) throws ValidationException {
		String valueToTransform = cache.transform(field.getKey());      
		if (!required || !StringUtils.isBlank(valueToTransform)) 
			return valueToTransform;
		throw new ValidationException(field.getKey() + blankMessage);
	}

	protected abstract Object convert(FieldDescriptor<?, ?>field, boolean required, BookingPosition position, BaseCache cache, String valueToTransform) throws ValidationException;

	public abstract void store(BookingPosition position, Object data) throws ValidationException;

	/**
	 * Maps a validation error raised while binding; returns it unchanged.
	 */
	private static ValidationException toBindingError(ValidationException ex) {
		return ex;
	}
	
}
