/*
 * Rebuilds a transcript search index in two phases: partition indexers built from all articles run
 * on a thread pool, then their directories are merged into the owner's single index. The owner's
 * directory list is shared state. It is cleared at the start, read after the pool finishes, merged
 * into a freshly created index, and finally registered back on the owner.
 */
package com.lorlator.core.index;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.lorlator.dao.appl.ArticleDao;
import com.lorlator.graph.ArticleQuery;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexWriterConfig.OpenMode;
import org.apache.lucene.store.Directory;

class IndexMergeTask implements Runnable {

    final Connection connection;
    final ArticleQuery options;
    final boolean reindex, compact;
    final TranscriptIndexer owner;
    /**
     * Thread name format for the pool's thread factory, computed once when the class loads.
     */
    private static final String NAME_FORMAT = decode("");

    IndexMergeTask(final TranscriptIndexer owner, final Connection connection, final ArticleQuery options, final boolean reindex,
            final boolean compact) {
        this.owner = owner;
        this.connection = connection;
        this.options = options;
        this.reindex = reindex;
        this.compact = compact;
    }

    // Reverses the per-character XOR applied to stored string constants.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 7) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 216;
                    break;
                case 2:
                    key = 162;
                    break;
                case 3:
                    key = 113;
                    break;
                case 4:
                    key = 245;
                    break;
                case 5:
                    key = 1;
                    break;
                default:
                    key = 63;
                    break;
            }
            // The key cycles with the position modulo 7 and is combined with 163; XOR is its own
            // inverse, so the same routine both encodes and decodes.
            chars[i] = (char) (chars[i] ^ (163 ^ key));
        }
        return new String(chars).intern();
    }

    @Override
    public final void run() {
        TranscriptIndexer.directoriesOf(owner).clear();
        // A non-zero snapshot means sequential mode: only the first indexer is submitted and only
        // the first directory is registered.
        final boolean parallel = BaseIndexer.snapshot() == 0;
        final Map articles = new ArticleDao(connection).findAll(100_000);
        final List<PartitionIndexer> indexers = TranscriptIndexer.tasksFor(owner, articles);

        // One thread per indexer; an empty indexer list makes newFixedThreadPool throw
        // IllegalArgumentException.
        final ExecutorService executor = Executors.newFixedThreadPool(indexers.size(), new ThreadFactoryBuilder().setNameFormat(NAME_FORMAT).build());

        for (final PartitionIndexer indexer : indexers) {
            executor.execute(indexer.create(connection, options, reindex, compact));
            if (!parallel) {
                break;
            }
        }
        try {
            executor.shutdown();
            // Waits up to a day; a timeout's false result and any exception are ignored, so the
            // merge below starts regardless.
            executor.awaitTermination(1l, TimeUnit.DAYS);
        } catch (final Exception ex) {
        }

        try {
            // CREATE mode replaces whatever index the owner's directory held.
            try (final IndexWriter writer = new IndexWriter(owner.directory.openDirectory(),
                    new IndexWriterConfig(null).setOpenMode(OpenMode.CREATE).setRAMBufferSizeMB(1_000))) {
                writer.addIndexes(TranscriptIndexer.directoriesOf(owner).toArray(new Directory[TranscriptIndexer.directoriesOf(owner).size()]));
            }
            // Each merged directory is then registered on the owner; failures here or in the merge
            // are swallowed by the outer catch.
            for (final Directory dir : TranscriptIndexer.directoriesOf(owner)) {
                TranscriptIndexer.addDirectory(owner, dir);
                if (!parallel) {
                    break;
                }
            }

            System.gc();
        } catch (final Exception ex) {
        }
    }
}
