/*
 * Keeps a counter shared across threads for one slot of a SequenceManager and returns its values
 * as longs, ints or prefixed formatted strings. Each next() takes the value before incrementing
 * and then asks the manager to persist, unless a subclass turns that off through shouldPersist.
 */
package com.lorlator.core;

import java.io.Serializable;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import com.lorlator.db.CourseSession;
import com.lorlator.db.IdentityProvider;
import com.lorlator.db.IdentitySource;
import com.lorlator.util.LocaleMessages;

public class IdSequence implements IdentitySource, Serializable, CourseSession, IdentityProvider {
	
	private static final long serialVersionUID = 1L;
	protected final AtomicLong counter;
	final SequenceManager owner;
	final int slot;
	protected final String key;

	IdSequence(SequenceManager owner, int slot, String beanKey) {
		super( );
		this.owner = owner;
		this.counter = new AtomicLong( );
		this.slot = slot;
		this.key = beanKey;
	}

	@Override
	public String formatValue() {
		return owner.prefix + SequenceManager.numberFormat( ).format( next( ) );
	}

    @Override
	public synchronized long next() {
		long value = counter.getAndIncrement( );
		if (shouldPersist())
			SequenceManager.persist( owner );
		
		return value;
	}

	protected boolean shouldPersist() {
		return true;
	}

    @Override
	public int nextInt() {
		// The cast truncates values beyond the int range.
		return (int) next();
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
