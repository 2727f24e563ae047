package com.lorlator.core;

import java.io.Serializable;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import com.lorlator.db.Named;
import com.lorlator.db.NextIntSource;
import com.lorlator.db.NextValueSource;
import com.lorlator.util.LocaleMessages;

public class IdSequence implements NextIntSource, Serializable, Named, NextValueSource {
	
	private static final long serialVersionUID = 1L;
	protected final AtomicLong counter;
	final EnrollmentStatus owner;
	final int slot;
	protected final String key;

	IdSequence(EnrollmentStatus owner, int slot, String beanKey) {
		super( );
		this.owner = owner;
		this.counter = new AtomicLong( );
		this.slot = slot;
		this.key = beanKey;
	}

	@Override
	public String getName() {
		return owner.prefix + EnrollmentStatus.numberFormat( ).format( nextValue( ) );
	}

    @Override
	public synchronized long nextValue() {
		long value = counter.getAndIncrement( );
		if (shouldPersist())
			EnrollmentStatus.persistSequence( owner );
		
		return value;
	}

	protected boolean shouldPersist() {
		return true;
	}

    @Override
	public int nextInt() {
		return (int) nextValue();
	}
	
	public final long current() {
		return counter.get( );
	}
	
	public final String localize(Locale locale) {
		return LocaleMessages.getString2(key, locale);
	}
	
	@Override
	public IdSequence clone() {
		// copies the counter value; the owner is shared
		IdSequence clone = new IdSequence(owner, slot, key);
		clone.counter.set( counter.get( ) );
		return clone;
	}


}
