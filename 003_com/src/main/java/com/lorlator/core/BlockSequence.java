package com.lorlator.core;

import java.util.Optional;
import java.util.concurrent.ExecutionException;

public class BlockSequence extends Sequence {

    private static final long serialVersionUID = -8607778232278457405L;

    /**
     * Creates a block-backed sequence instance.
     *
     * @param generator the owning generator
     * @param shardId the shard identifier
     * @param labelKey the label resource key
     * @param blockSize the number of values reserved per block
     */
    BlockSequence(SequenceAllocator generator, int shardId, String labelKey, int blockSize) {
        super(generator, shardId, labelKey);

        this.allocator = generator;
        this.blockSize = blockSize;
    }

    @Override
    public synchronized long next() {
        this.reserveBlock();
        return super.next();
    }

    /**
     * When assigning block based sequences locally and only
     * reserving blocks, we do not need to perform intermediate
     * writes at the completion of each assignment.
     */
    @Override
    protected boolean shouldPersist() {
        return false;
    }

    /**
     * Creates a detached copy of this block sequence preserving its current counter.
     */
    @Override
    public final BlockSequence clone() {

        BlockSequence s = new BlockSequence(allocator, shardId, messageKey, blockSize);
        s.counter.set(this.counter.get());
        return s;
    }

    /**
     * Returns the counter plus 200, rounded up to the next
     * block boundary.
     */
    protected long peek() {

        long counterLookAhead = this.getCounter() + 200;
        long remainder = counterLookAhead % this.blockSize;
        boolean boundary = remainder == 0;
        if (boundary)
            return counterLookAhead;

        long correction = this.blockSize - remainder;
        counterLookAhead += correction;
        return counterLookAhead;
    }

    /**
     * Reserve the next block for this sequence.
     */
    private void reserveBlock() {

        boolean notAtLimit = (this.counter.get() % this.blockSize) != 0;
        if (notAtLimit)
            return;

        long result = (SequenceAllocator.addToCounter(allocator, this.shardId,
                Long.valueOf(this.blockSize)).preValue());
        long nextBlock = this.plusBlockSize(result);
        this.saveBlock(nextBlock);
        this.counter.set(result + 1);
    }

    /**
     * Stores the given counter value for this sequence's shard.
     */
    private void saveBlock(long counterValue) {

        ResetCounterTask w = new ResetCounterTask(this, this.shardId, counterValue);
        try {
            this.allocator.executor.execute(w, Optional.empty());

        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    /**
     * Adds one block size to the given counter value.
     */
    private long plusBlockSize(long value) {
        return value + blockSize;
    }

    /**
     * The number of values reserved per block.
     */
    private final int blockSize;
    final SequenceAllocator allocator;

}
