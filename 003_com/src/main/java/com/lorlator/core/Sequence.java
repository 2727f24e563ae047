package com.lorlator.core;

import com.lorlator.db.CourseSession;
import com.lorlator.db.IdentityProvider;
import com.lorlator.db.IdentitySource;

import java.io.Serializable;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stateful counter for a single sequence.
 */
public class Sequence implements IdentitySource, Serializable,
        CourseSession, IdentityProvider {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a sequence bound to the provided context and shard.
     *
     * @param generator the owning context
     * @param shardId the sequence shard identifier
     * @param messageKey the localization key for the label
     */
    Sequence(SequenceManager generator, int shardId, String messageKey) {
        this.generator = generator;
        this.counter = new AtomicLong();
        this.shardId = shardId;
        this.messageKey = messageKey;
    }

    @Override
    public String formatValue() {
        return generator.prefix + SequenceManager.numberFormat().format(next());
    }

    @Override
    public synchronized long next() {
        long v = counter.getAndIncrement();
        if (shouldPersist()) {
            SequenceManager.persist(generator);
        }
        return v;
    }

    /** Controls whether each issued value is persisted through the owning context. */
    protected boolean shouldPersist() {
        return true;
    }

    @Override
    public int nextInt() {
        return (int) next();
    }

    public final long getCounter() {
        return counter.get();
    }

    /**
     * Obtain a readable label from the messageKey.
     */
    public final String label(Locale locale) {
        return com.lorlator.util.Messages.getMessage(messageKey, locale);
    }

    @Override
    public Sequence clone() {
        Sequence s= new Sequence(generator, shardId, messageKey);
        s.counter.set(this.counter.get());
        return s;
    }

    final SequenceManager generator;

    final int shardId;
    protected final String messageKey;

    protected final AtomicLong counter;
}
