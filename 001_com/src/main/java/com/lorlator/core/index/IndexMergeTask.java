/*
 * Runs a parallel index rebuild and merges the results into one new index. It clears the manager's
 * shared directory list, loads a map of up to 100000 entries through ApplicationQuery, and asks
 * the manager for task factories for that map. Each created task runs on its own thread in a fixed
 * pool. After the pool drains, for up to one day, the directories collected in the manager are
 * added to a directory newly created by the store, opened in CREATE mode. Each merged directory is
 * then removed from the manager.
 */
package com.lorlator.core.index;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.lorlator.hierarchy.CollectionConverter;
import com.lorlator.dao.appl.ApplicationQuery;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;

class IndexMergeTask implements Runnable {

    private static final String threadNameFormat = "".intern();
    /**
     * The source, connection and both flags are passed unchanged to every task created in run; the
     * connection is also used for the query.
     */
    final CollectionConverter source;
    final IndexManager manager;
    final boolean compact;
    final Connection connection;
    final boolean fullRebuild;

    IndexMergeTask(IndexManager indexManager, Connection connection, CollectionConverter collectionConverter, boolean fullRebuild, boolean compact) {
        this.manager = indexManager;
        this.connection = connection;
        this.source = collectionConverter;
        this.fullRebuild = fullRebuild;
        this.compact = compact;
    }

    @Override
    public final void run() {
        // The merge step adds every directory in this list, so entries left from an earlier run
        // would be merged again if it were not cleared here.
        IndexManager.getDirectories(this.manager).clear();
        ApplicationQuery applicationQuery = new ApplicationQuery(this.connection);
        Map map = applicationQuery.fetchMap(100000);
        ViewContext[] pageContexts = FieldIndexerBase.getPageContexts();
        List list = IndexManager.getTaskFactories(this.manager, map);
        // The pool size equals the number of factories, so every task gets its own thread; an
        // empty factory list makes newFixedThreadPool throw IllegalArgumentException.
        ExecutorService executorService = Executors.newFixedThreadPool(list.size(), new ThreadFactoryBuilder().setNameFormat(threadNameFormat).build());
        ViewContext[] guard = pageContexts;
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            executorService.execute(((IndexTaskFactory)iterator.next()).createTask(this.connection, this.source, this.fullRebuild, this.compact));
            if (guard == null) break;
        }
        try {
            // shutdown lets submitted tasks finish while accepting no new ones; an interrupt or
            // other exception during the wait is ignored, so the merge still runs.
            executorService.shutdown();
            executorService.awaitTermination(1L, TimeUnit.DAYS);
        }
        catch (Exception ignored) {}
        try {
            // Merge all per-task directories into a freshly created index
            IndexWriterConfig indexWriterConfig = new IndexWriterConfig(null);
            indexWriterConfig.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
            indexWriterConfig.setRAMBufferSizeMB(1000.0);
            IndexWriter indexWriter = new IndexWriter(this.manager.store.createDirectory(), indexWriterConfig);
            // This mirrors try-with-resources: if addIndexes fails, a later close failure is
            // attached as suppressed instead of replacing the first error.
            Throwable throwable = null;
            try {
                indexWriter.addIndexes((Directory[])IndexManager.getDirectories(this.manager).toArray(new Directory[IndexManager.getDirectories(this.manager).size()]));
            }
            catch (Throwable failure) {
                throwable = failure;
                throw failure;
            }
            finally {
                if (indexWriter != null) {
                    if (throwable != null) {
                        try {
                            indexWriter.close();
                        }
                        catch (Throwable closeFailure) {
                            throwable.addSuppressed(closeFailure);
                        }
                    } else {
                        indexWriter.close();
                    }
                }
            }
            // This runs only after the writer has closed successfully, so a directory is released
            // from the manager only once its content is in the new index.
            for (Directory current : (List<Directory>) IndexManager.getDirectories(this.manager)) {
                IndexManager.removeDirectory(this.manager,current);
                if (guard == null) break;
            }
            System.gc();
            return;
        }
        catch (Exception ignored) {
            return;
        }
    }

    private static Exception checkedException(Exception e) {
        return e;
    }
}
