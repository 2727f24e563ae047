package com.lorlator.appl.tincan.statement.convert;

import com.google.common.base.Function;

public abstract class ConverterFunction<T,R> implements Function<T,R> {

	final StateGuard owner;
	
	
	protected ConverterFunction(StateGuard owner) {
		this.owner = owner;
	}
	
	
	protected abstract R convert(T input);


	/**
	 * Wraps any failure of the conversion in an {@link XapiStateException} owned by the holder.
	 */
	@Override
	public final R apply(T input) throws XapiStateException {
		try {
			return convert(input);
		} catch(Exception x) {
			throw new XapiStateException(owner, x.getMessage(), x);
		}
	}
	
}
