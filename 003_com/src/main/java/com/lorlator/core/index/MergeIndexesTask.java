/*
 * Rebuilds the search index in parallel. Block data read from the database is split into
 * partitions, and each partition's task runs on a fixed thread pool. Once the pool ends, the
 * owner's partition directories are merged into its index store and released. That directory list
 * is shared state on the owner: it is cleared before partitioning and then read back as the set of
 * directories to merge.
 */
package com.lorlator.core.index;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import com.lorlator.dao.appl.BlockReader;
import com.lorlator.db.IdFormatter;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;

class MergeIndexesTask implements Runnable {
    final Connection connection;
    final IdFormatter store;
    /**
     * Both flags, like the connection and store, are passed unchanged to each partition's task.
     */
    final boolean fullRebuild;
    final boolean incremental;
    final IndexBuilder owner;

    MergeIndexesTask(IndexBuilder owner, Connection connection, IdFormatter store, boolean fullRebuild,
            boolean incremental) {
        this.owner = owner;
        this.connection = connection;
        this.store = store;
        this.fullRebuild = fullRebuild;
        this.incremental = incremental;
    }

    @Override
    public final void run() {
        // Clearing first keeps directories from an earlier run out of this merge.
        IndexBuilder.partitionDirectories(this.owner).clear();
        String timestamp = IndexFieldBase.getTimestamp();
        Map blocks = new BlockReader(this.connection).readBlocks(100000);
        List partitions = IndexBuilder.createPartitions(this.owner, blocks);
        // One thread per partition lets all partitions build at once; an empty partition list
        // makes newFixedThreadPool throw IllegalArgumentException.
        ExecutorService pool = Executors.newFixedThreadPool(partitions.size(),
                new ThreadFactoryBuilder().setNameFormat(MergeIndexesTask.threadNameFormat).build());
        for (PartitionTask task : (List<PartitionTask>) partitions) {
            pool.execute(task.createTask(this.connection, this.store, this.fullRebuild, this.incremental));
            if (timestamp == null)
                break;
        }
        try {
            // shutdown accepts no new tasks, and awaitTermination blocks for up to one day, so the
            // merge starts only after the tasks finish or that wait ends; interruption here is
            // ignored.
            pool.shutdown();
            pool.awaitTermination(1, TimeUnit.DAYS);
        } catch (Exception exception) {
        }
        try {
            IndexWriterConfig writerConfig = new IndexWriterConfig(null);
            // CREATE mode replaces any existing index in the target directory instead of appending
            // to it.
            writerConfig.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
            // A 1000 MB RAM buffer lets the writer hold more in memory before flushing.
            writerConfig.setRAMBufferSizeMB(1000.0);
            IndexWriter writer = new IndexWriter(this.owner.indexStore.getDirectory(), writerConfig);
            Throwable primaryError = null;
            try {
                // All partition directories are copied into the target index in a single
                // addIndexes call.
                writer.addIndexes((Directory[]) IndexBuilder.partitionDirectories(this.owner).toArray(new Directory[IndexBuilder.partitionDirectories(this.owner).size()]));
            } catch (Throwable error) {
                primaryError = error;
                throw error;
            } finally {
                if (writer != null) {
                    // When the merge failed, an error from closing is attached as suppressed to
                    // the merge error, so the merge error is the one rethrown.
                    if (primaryError != null) {
                        try {
                            writer.close();
                        } catch (Throwable closeError) {
                            primaryError.addSuppressed(closeError);
                            if (timestamp == null) {
                                writer.close();
                            }
                        }
                    } else {
                        writer.close();
                    }
                }
            }
            // merged partitions are released one by one
            for (Directory partitionDir : (List<Directory>) IndexBuilder.partitionDirectories(this.owner)) {
                IndexBuilder.releaseDirectory(this.owner, partitionDir);
                if (timestamp == null)
                    break;
            }
            System.gc();
        } catch (Exception exception) {
        }
    }

    /**
     * Thread name format for the pool's threads, set once in the static initializer.
     */
    private static final String threadNameFormat;

    private static Exception wrapException(Exception thrown) {
        return thrown;
    }

    // decodes the pool's thread name format
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 151;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 136;
                    break;
                case 3:
                    key = 46;
                    break;
                case 4:
                    key = 211;
                    break;
                case 5:
                    key = 33;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (0x9C ^ key));
        }
        threadNameFormat = new String(chars).intern();
    }

}
