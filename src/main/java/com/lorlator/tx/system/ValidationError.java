package com.lorlator.tx.system;

import com.lorlator.util.ErrorMessage;

import java.util.Arrays;
import java.util.Objects;

/**
 * One failed validation of an item: a message key and the values (item names, codes) formatted
 * into it. Two errors with the same key and values are the same error.
 */
public class ValidationError extends ErrorMessage
{
	private static final long serialVersionUID = 1L;

	private final String key;
	private final Object[] values;

	public ValidationError(String messageKey, Object... values)
	{
		super(messageKey, values);
		this.key = messageKey;
		// Null values become an empty array, so equals and hashCode need no null check on them.
		this.values = values == null ? new Object[0] : values;
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof ValidationError))
			return false;
		ValidationError that = (ValidationError) other;
		// Arrays.equals compares element by element; nested arrays compare by identity.
		return Objects.equals(key, that.key) && Arrays.equals(values, that.values);
	}

	@Override
	public int hashCode()
	{
		return 31 * Objects.hashCode(key) + Arrays.hashCode(values);
	}
}
