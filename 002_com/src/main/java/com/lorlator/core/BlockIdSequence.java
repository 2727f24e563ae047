/*
 * Hands out ids from blocks reserved through a SequenceStore. When the counter sits on a multiple
 * of step, refill reserves a new block, stores the block's end through a PersistTask and moves the
 * counter into the block. The base class's per-call persistence is turned off, so storage is
 * written once per block.
 */
package com.lorlator.core;

import java.util.Optional;
import java.util.concurrent.ExecutionException;

public class BlockIdSequence extends IdSequence {

	private static final long serialVersionUID = -8607778232278457405L;
	private final int step;
	final SequenceStore owner2;

	BlockIdSequence(SequenceStore owner, int slot, String beanKey, int step) {
		super( owner, slot, beanKey );
		this.owner2 = owner;
		this.step = step;
	}

	@Override
	public synchronized long nextValue() {
		refill( );
		
		return super.nextValue( );
	}

	@Override
	protected boolean shouldPersist() {
		return false;
	}
	
	@Override
	public final BlockIdSequence clone() {
		// copies the counter value; the owner is shared
		BlockIdSequence clone = new BlockIdSequence(owner2, slot, key, step);
		clone.counter.set( counter.get( ) );
		return clone;
	}
	
	/**
	 * Rounds current()+200 up to the next multiple of step. For example, current 10 with step 64
	 * gives 210, remainder 18, result 192+64=256.
	 */
	protected long nextAligned() {
		long next = current( ) + 200;
		
		if (next % step == 0)
			return next;
		
		return next - (next % step) + step;
	}

	// reserves a new block of ids whenever the counter reaches a block boundary
	private void refill() {
		if (counter.get( ) % step != 0)
			return;

		// With step 50, a counter of 0 triggers a reservation. A preValue of 100 stores 150 and
		// sets the counter to 101, and no refill happens again until the counter reaches 150.
		long preValue = SequenceStore.reserve( owner2, slot, step ).preValue( );
		persist( advance(preValue) );
		counter.set(preValue + 1);
	}

	private void persist(long value) {
		try {
			owner2.executor.runQuery(new PersistTask(this, slot, value), Optional.empty( ) );
		} catch (ExecutionException e) {
			// Execution failures leave as unchecked exceptions that carry the underlying cause.
			throw new RuntimeException(e.getCause( ));
		}		
	}

	private long advance(long preValue) {
		return preValue + step;
	}
	
}
