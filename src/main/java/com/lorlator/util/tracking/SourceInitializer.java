package com.lorlator.util.tracking;

import com.lorlator.util.Pair;

/**
 * The request source of a thread that has none set: untracked.
 */
final class SourceInitializer extends ThreadLocal<Pair<TxCategory, String>>
{
    @Override
    protected Pair<TxCategory, String> initialValue()
    {
        // Each thread gets its own pair, first read untracked with an empty source name.
        return Pair.of(TxCategory.UNTRACKED, "");
    }
}
