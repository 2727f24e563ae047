/*
 * Keeps a Lucene index and its facet taxonomy together: each is opened on disk under the index
 * root or held in memory, and both get an initial commit before a SearcherTaxonomyManager is built
 * over them. Every write (add, delete by terms or by query, replace) takes the object's lock,
 * opens a short-lived IndexWriter, closes it when done, and then asks the manager to refresh so
 * later searches see the change. Reads go through the manager's acquire/release pair. Closing
 * shuts the manager and both directories. A small table of encoded strings is unpacked once at
 * class load and decoded on demand to supply text used elsewhere in the class.
 */
package com.lorlator.core.index;

import com.lorlator.core.Info;
import com.lorlator.util.logging.LoggerFactory;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Optional;

import org.apache.commons.io.IOUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.taxonomy.SearcherTaxonomyManager;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.lucene.index.IndexFormatTooOldException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexWriterConfig.OpenMode;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SearcherFactory;
import org.apache.lucene.store.AlreadyClosedException;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.RAMDirectory;

public class LuceneIndex implements Closeable {
    /**
     * Built once in the constructor, only after both directories hold a commit; every write method
     * refreshes it and numDocs2 borrows searchers from it.
     */
    private final SearcherTaxonomyManager searcherManager;
    /**
     * Holds the documents; every IndexWriter in this class opens on this directory.
     */
    private final Directory indexDirectory;
    /**
     * Holds the facet taxonomy, which is only written by commitAll; when no taxonomy name is given
     * it lives in memory.
     */
    private final Directory taxonomyDirectory;
    /**
     * Assigned in the static initializer after the string tables exist, from the same decodeString
     * call that openDirectory compares names against.
     */
    public static final String inMemoryName;

    /**
     * The index name is always present, but the taxonomy name may be absent, which sends the
     * taxonomy to memory; searcherFactory is handed straight to the manager to build each
     * searcher.
     */
    public LuceneIndex( Info info, String name, Optional<String> taxonomyDirName,
                        SearcherFactory searcherFactory){
        this.indexDirectory = openDirectory(info, Optional.of(name));
        this.taxonomyDirectory = openDirectory(info, taxonomyDirName);

        // Must run before the manager is created, because the manager opens readers on both
        // directories and Lucene cannot open a reader on a directory that has no commit yet.
        this.initializeIndex();

        // The constructor declares no checked exceptions, so an IOException from opening the
        // manager is rethrown wrapped in a RuntimeException.
        try {
            this.searcherManager = new SearcherTaxonomyManager(
                    this.indexDirectory, this.taxonomyDirectory, searcherFactory);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Counts live documents in the searcher's reader. Deletions made by a write show up here only
     * after the refresh that the write methods run.
     */
    public int numDocs2() throws IOException {
        SearcherTaxonomyManager searcherMgr = this.getSearcherManager();
        SearcherTaxonomyManager.SearcherAndTaxonomy pair = null;
        try {
            pair = searcherMgr.acquire();
            return pair.searcher.getIndexReader().numDocs();
        } finally {
            // The pair is still null when acquire itself throws, and then there is nothing to
            // release; every pair that was acquired is handed back so the manager can close old
            // readers.
            if ( pair != null ) {
                searcherMgr.release( pair );
            }
        }
    }

    public Directory getIndexDirectory() {
        return this.indexDirectory;
    }

    public SearcherTaxonomyManager getSearcherManager() {
        return this.searcherManager;
    }

    /**
     * With isNewIndex set, the writer opens in CREATE mode, which replaces whatever the index held
     * before with just these documents; otherwise documents are appended. The lock keeps two
     * writers of this object from opening on one directory at the same time.
     */
    public synchronized void addDocuments(Iterable<Document> documents, boolean isNewIndex, Analyzer analyzer) throws IOException {
        // Closing the writer at the end of this block is what makes the documents durable, since
        // Lucene's default writer config commits on close; nothing else here calls commit.
        try (IndexWriter writer = this.openWriter(isNewIndex, analyzer)) {
            writer.addDocuments(documents);
        } finally {
            // The refresh runs in finally, so even a failed write lets searchers pick up whatever
            // the writer's close committed; an already-closed manager is skipped quietly.
            try {
                if (this.searcherManager != null) {
                    this.searcherManager.maybeRefresh();
                }
            } catch (AlreadyClosedException ex) {
                // Ignore: the searcher manager has already been closed.
            } catch (IOException ex) {
                // propagate hands the same exception back, so this throws the original IOException
                // from the finally block.
                throw propagate(ex);
            }
        }
    }

    /**
     * Creates a fresh config on each call because a config may be used by only one writer; the
     * analyzer applies only to documents added through the returned writer.
     */
    private final IndexWriter openWriter(boolean isNewIndex, Analyzer analyzer) throws IOException {
        IndexWriterConfig writerConfig = new IndexWriterConfig(analyzer);

        // For example, addDocuments(docs, true, a) on an index with 100 documents leaves only docs
        // after the commit, while false keeps the 100 and adds docs to them.
        if (isNewIndex) {
            writerConfig.setOpenMode(OpenMode.CREATE);
        } else {
            writerConfig.setOpenMode(OpenMode.CREATE_OR_APPEND);
        }

        return new IndexWriter(this.indexDirectory, writerConfig);
    }

    /**
     * Every document that matches any of the terms is deleted; an empty collection still opens and
     * closes a writer and still refreshes the manager.
     */
    public final synchronized void deleteByTerms(Collection<Term> terms, Analyzer analyzer) throws IOException {
        try (IndexWriter writer = this.openWriter(false, analyzer)) {
            // The collection is copied into an array because IndexWriter.deleteDocuments takes
            // varargs of Term.
            writer.deleteDocuments(terms.toArray(new Term[terms.size()]));
        } finally {
            try {
                if (this.searcherManager != null) {
                    this.searcherManager.maybeRefresh();
                }
            } catch (AlreadyClosedException ex) {
                // Ignore: the searcher manager has already been closed.
            } catch (IOException ex) {
                throw propagate(ex);
            }
        }
    }

    /**
     * Deletes every document that the query matches at the moment the writer applies it; the
     * analyzer is passed only to satisfy openWriter, since no text is analyzed here.
     */
    public final synchronized void deleteByQuery(Query query, Analyzer analyzer) throws IOException {
        try (IndexWriter writer = this.openWriter(false, analyzer)) {
            writer.deleteDocuments(query);
        } finally {
            try {
                if (this.searcherManager != null) {
                    this.searcherManager.maybeRefresh();
                }
            } catch (AlreadyClosedException ex) {
                // Ignore: the searcher manager has already been closed.
            } catch (IOException ex) {
                throw propagate(ex);
            }
        }
    }

    /**
     * The delete and the add go through one writer, which commits once on close, so a search
     * refreshed afterwards sees either the old documents or the new ones, never the deletion
     * without the additions.
     */
    public synchronized void replaceDocuments(Collection<Term> terms, Iterable<Document> documents, Analyzer analyzer) throws IOException {
        try (IndexWriter writer = this.openWriter(false, analyzer)){
            // Deletes are buffered and applied before documents added later in the same session,
            // so new documents matching these terms are not removed by it.
            writer.deleteDocuments(terms.toArray(new Term[terms.size()]));
            writer.addDocuments(documents);
        } finally {
            try {
                if (this.searcherManager != null) {
                    this.searcherManager.maybeRefresh();
                }
            } catch (AlreadyClosedException ex) {
                // Ignore: the searcher manager has already been closed.
            } catch (IOException ex) {
                throw propagate(ex);
            }
        }
    }

    /**
     * Package-private accessor; no other member of this class reads it.
     */
    Directory getTaxonomyDirectory() {
        return this.taxonomyDirectory;
    }

    // An absent name, or the in-memory name, gives a RAMDirectory
    private Directory openDirectory( Info info, Optional<String> name )  {
        // Both the index and the taxonomy go through this method, so the same name rule applies to
        // each.
        Directory indexDirectory = null;
        // A present name is placed under info's index root; the name check reuses the value cached
        // by the static initializer.
        if( name.isPresent() && !name.get().equals( decodeString(15078, 22264) ) ){
            try {
                // Paths.get joins the root and the name, so a name holding separators points to a
                // nested directory.
                final java.nio.file.Path path = Paths.get(info.getIndexRoot(), name.get());
                indexDirectory = FSDirectory.open( path );
            } catch ( IOException e ) {
                throw new RuntimeException( e );
            }
        } else {
            // A RAMDirectory starts empty and loses its content when closed, so initializeIndex
            // skips its format check and commitAll gives it its first commit.
            indexDirectory = new RAMDirectory();
        }
        return indexDirectory;
    }

    /**
     * Readies both directories so the manager can open them: on-disk indexes are checked first,
     * then both directories get a commit.
     */
    private void initializeIndex() {
        try {
            // The format check only makes sense for files left on disk by earlier runs; a new
            // RAMDirectory is always empty.
            if (!(indexDirectory instanceof RAMDirectory)) { // On-disk index only.
                // A null analyzer is enough here because this writer only opens and logs, and
                // never adds documents.
                final IndexWriterConfig writerConfig = new IndexWriterConfig(null);
                writerConfig.setOpenMode(OpenMode.CREATE_OR_APPEND);

                try (IndexWriter indexWriter = new IndexWriter(this.indexDirectory, writerConfig)) {
                    LoggerFactory.getLogger().log(() -> describe(indexWriter));
                } catch (IndexFormatTooOldException ex) {
                    // Deletes every file in the directory when the stored index is in a format
                    // this Lucene can no longer read, so the commit that follows starts a new
                    // empty index in its place.
                    this.clearDirectory(this.indexDirectory);
                }
            }

            // The commit runs for every directory type, so an empty on-disk or in-memory directory
            // gets the first commit that a reader needs.
            commitAll(); // Commit both the index and the taxonomy.
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens a writer on each directory and commits both. Committing an existing index that has no
     * pending changes leaves its documents untouched.
     */
    private void commitAll() throws IOException {
        IndexWriterConfig writerConfig = new IndexWriterConfig(null).setOpenMode(OpenMode.CREATE_OR_APPEND);

        try (IndexWriter indexWriter = new IndexWriter(this.indexDirectory, writerConfig)) {
            // The taxonomy writer opens nested inside the index writer, so it is closed first and
            // the index writer closes last.
            try (DirectoryTaxonomyWriter taxoWriter = new DirectoryTaxonomyWriter(this.taxonomyDirectory)) {

                // Both commits happen inside both try blocks, so if the index commit fails the
                // taxonomy commit is skipped and both writers still close.
                indexWriter.commit();
                taxoWriter.commit();
            }
        }
    }

    /**
     * Deletes every file that listAll reports, one at a time; an exception from any deletion stops
     * the loop and propagates to initializeIndex.
     */
    private void clearDirectory(Directory directory) throws IOException {
        for (String file : directory.listAll()) {
            directory.deleteFile(file);
        }
    }

    /**
     * Closes the manager and then both directories in order, letting the first IOException escape;
     * the finally block then closes all three again with closeQuietly so that the others are still
     * released after a failure.
     */
    @Override
    public void close() throws IOException {
        try {
            try {
                if (this.searcherManager != null) {
                    this.searcherManager.close();
                }

            } catch (IOException ex) {
                throw propagate(ex);
            }

            // The index directory is closed before the taxonomy directory, so if this close
            // throws, only the quiet close in finally reaches the taxonomy.
            this.indexDirectory.close();
            this.taxonomyDirectory.close();
        } finally {
            IOUtils.closeQuietly(this.searcherManager);
            IOUtils.closeQuietly(this.indexDirectory);
            IOUtils.closeQuietly(this.taxonomyDirectory);
        }
    }

    /**
     * Closes the index when the garbage collector finalizes the object, and still runs Object's
     * finalizer when close throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    /**
     * Builds the log line from the directory's own text, a decoded separator string and the
     * document count the writer reports.
     */
    private String describe(IndexWriter indexWriter) {
        return indexDirectory.toString() + decodeString(15076, -668) + indexWriter.numDocs();
    }

    /**
     * Returns its argument unchanged, so throw propagate(ex) throws ex itself with its type and
     * stack trace intact.
     */
    private static <T extends Throwable> T propagate(T x) {
        return x;
    }

    // Decodes one of the encoded strings and caches the result.
    static private String decodeString(int id, int key) {
        // Turns the caller's id into a slot of the string tables by XOR with a fixed constant,
        // masked to 16 bits; an id that lands outside the tables throws
        // ArrayIndexOutOfBoundsException.
        int idx = (                ((0x3AE4) ^ id) & 0xFFFF);

                // Each slot is decoded at most once while it stays cached; later calls return the
                // stored interned string.
                if (decodedStrings[idx] == null) {
                    char[] cs = encodedStrings[idx].toCharArray();
                    int seed = key;
                    // The low byte of the first encoded character picks the start key through this
                    // fixed table; that character is itself decoded by the loop below.
                    int k1 = cs[0] & 0xFF;
                    int k2 = k1;
                    // Each value 0x00 through 0xFE has its own case, and the default covers 0xFF.
                    switch (k1) {
                        case 0x00: k2 = 0xD6; break;
                        case 0x01: k2 = 0xDC; break;
                        case 0x02: k2 = 0x84; break;
                        case 0x03: k2 = 0xE3; break;
                        case 0x04: k2 = 0x40; break;
                        case 0x05: k2 = 0x9A; break;
                        case 0x06: k2 = 0x4C; break;
                        case 0x07: k2 = 0xF6; break;
                        case 0x08: k2 = 0x7E; break;
                        case 0x09: k2 = 0x89; break;
                        case 0x0A: k2 = 0x3D; break;
                        case 0x0B: k2 = 0x20; break;
                        case 0x0C: k2 = 0xA8; break;
                        case 0x0D: k2 = 0xEE; break;
                        case 0x0E: k2 = 0x5E; break;
                        case 0x0F: k2 = 0x28; break;
                        case 0x10: k2 = 0x07; break;
                        case 0x11: k2 = 0xD3; break;
                        case 0x12: k2 = 0xE4; break;
                        case 0x13: k2 = 0x6D; break;
                        case 0x14: k2 = 0xC4; break;
                        case 0x15: k2 = 0x57; break;
                        case 0x16: k2 = 0x6F; break;
                        case 0x17: k2 = 0x0C; break;
                        case 0x18: k2 = 0xE5; break;
                        case 0x19: k2 = 0x33; break;
                        case 0x1A: k2 = 0x0B; break;
                        case 0x1B: k2 = 0x83; break;
                        case 0x1C: k2 = 0xE8; break;
                        case 0x1D: k2 = 0x9B; break;
                        case 0x1E: k2 = 0xA9; break;
                        case 0x1F: k2 = 0xCD; break;
                        case 0x20: k2 = 0xA7; break;
                        case 0x21: k2 = 0x26; break;
                        case 0x22: k2 = 0xC0; break;
                        case 0x23: k2 = 0x25; break;
                        case 0x24: k2 = 0xB9; break;
                        case 0x25: k2 = 0x8D; break;
                        case 0x26: k2 = 0xFE; break;
                        case 0x27: k2 = 0x75; break;
                        case 0x28: k2 = 0x17; break;
                        case 0x29: k2 = 0x88; break;
                        case 0x2A: k2 = 0x14; break;
                        case 0x2B: k2 = 0x70; break;
                        case 0x2C: k2 = 0x0F; break;
                        case 0x2D: k2 = 0xE0; break;
                        case 0x2E: k2 = 0x82; break;
                        case 0x2F: k2 = 0x8F; break;
                        case 0x30: k2 = 0x1C; break;
                        case 0x31: k2 = 0x5A; break;
                        case 0x32: k2 = 0xA6; break;
                        case 0x33: k2 = 0xD2; break;
                        case 0x34: k2 = 0x99; break;
                        case 0x35: k2 = 0x98; break;
                        case 0x36: k2 = 0x73; break;
                        case 0x37: k2 = 0x53; break;
                        case 0x38: k2 = 0x1F; break;
                        case 0x39: k2 = 0x36; break;
                        case 0x3A: k2 = 0x22; break;
                        case 0x3B: k2 = 0x68; break;
                        case 0x3C: k2 = 0x39; break;
                        case 0x3D: k2 = 0x9F; break;
                        case 0x3E: k2 = 0x3A; break;
                        case 0x3F: k2 = 0x04; break;
                        case 0x40: k2 = 0x76; break;
                        case 0x41: k2 = 0x0D; break;
                        case 0x42: k2 = 0xE2; break;
                        case 0x43: k2 = 0x1B; break;
                        case 0x44: k2 = 0xA3; break;
                        case 0x45: k2 = 0x63; break;
                        case 0x46: k2 = 0x4D; break;
                        case 0x47: k2 = 0x7D; break;
                        case 0x48: k2 = 0x5D; break;
                        case 0x49: k2 = 0x9C; break;
                        case 0x4A: k2 = 0x69; break;
                        case 0x4B: k2 = 0x08; break;
                        case 0x4C: k2 = 0x7B; break;
                        case 0x4D: k2 = 0x66; break;
                        case 0x4E: k2 = 0x3B; break;
                        case 0x4F: k2 = 0x05; break;
                        case 0x50: k2 = 0xD7; break;
                        case 0x51: k2 = 0xA5; break;
                        case 0x52: k2 = 0x2C; break;
                        case 0x53: k2 = 0x0E; break;
                        case 0x54: k2 = 0x2B; break;
                        case 0x55: k2 = 0x7A; break;
                        case 0x56: k2 = 0x8B; break;
                        case 0x57: k2 = 0xAD; break;
                        case 0x58: k2 = 0xF3; break;
                        case 0x59: k2 = 0x54; break;
                        case 0x5A: k2 = 0x60; break;
                        case 0x5B: k2 = 0x74; break;
                        case 0x5C: k2 = 0x8E; break;
                        case 0x5D: k2 = 0x72; break;
                        case 0x5E: k2 = 0xBA; break;
                        case 0x5F: k2 = 0xB3; break;
                        case 0x60: k2 = 0x49; break;
                        case 0x61: k2 = 0x2D; break;
                        case 0x62: k2 = 0xB2; break;
                        case 0x63: k2 = 0x56; break;
                        case 0x64: k2 = 0xBC; break;
                        case 0x65: k2 = 0x29; break;
                        case 0x66: k2 = 0x01; break;
                        case 0x67: k2 = 0x8C; break;
                        case 0x68: k2 = 0xFF; break;
                        case 0x69: k2 = 0x2E; break;
                        case 0x6A: k2 = 0xFB; break;
                        case 0x6B: k2 = 0x3C; break;
                        case 0x6C: k2 = 0xC5; break;
                        case 0x6D: k2 = 0xC3; break;
                        case 0x6E: k2 = 0x21; break;
                        case 0x6F: k2 = 0x00; break;
                        case 0x70: k2 = 0xEF; break;
                        case 0x71: k2 = 0x8A; break;
                        case 0x72: k2 = 0xF7; break;
                        case 0x73: k2 = 0x23; break;
                        case 0x74: k2 = 0x5B; break;
                        case 0x75: k2 = 0x48; break;
                        case 0x76: k2 = 0x24; break;
                        case 0x77: k2 = 0xEA; break;
                        case 0x78: k2 = 0xD8; break;
                        case 0x79: k2 = 0xAF; break;
                        case 0x7A: k2 = 0xAA; break;
                        case 0x7B: k2 = 0x6C; break;
                        case 0x7C: k2 = 0xF4; break;
                        case 0x7D: k2 = 0xB7; break;
                        case 0x7E: k2 = 0x65; break;
                        case 0x7F: k2 = 0x15; break;
                        case 0x80: k2 = 0xDD; break;
                        case 0x81: k2 = 0xC9; break;
                        case 0x82: k2 = 0x51; break;
                        case 0x83: k2 = 0xCF; break;
                        case 0x84: k2 = 0xBD; break;
                        case 0x85: k2 = 0xAC; break;
                        case 0x86: k2 = 0x0A; break;
                        case 0x87: k2 = 0xD1; break;
                        case 0x88: k2 = 0x64; break;
                        case 0x89: k2 = 0x47; break;
                        case 0x8A: k2 = 0xC7; break;
                        case 0x8B: k2 = 0x35; break;
                        case 0x8C: k2 = 0x03; break;
                        case 0x8D: k2 = 0xB1; break;
                        case 0x8E: k2 = 0xDB; break;
                        case 0x8F: k2 = 0x85; break;
                        case 0x90: k2 = 0xCC; break;
                        case 0x91: k2 = 0x27; break;
                        case 0x92: k2 = 0x71; break;
                        case 0x93: k2 = 0xAE; break;
                        case 0x94: k2 = 0x7C; break;
                        case 0x95: k2 = 0x4A; break;
                        case 0x96: k2 = 0xD5; break;
                        case 0x97: k2 = 0x4E; break;
                        case 0x98: k2 = 0x6E; break;
                        case 0x99: k2 = 0xD9; break;
                        case 0x9A: k2 = 0x6A; break;
                        case 0x9B: k2 = 0xB6; break;
                        case 0x9C: k2 = 0xED; break;
                        case 0x9D: k2 = 0x06; break;
                        case 0x9E: k2 = 0xCA; break;
                        case 0x9F: k2 = 0xFD; break;
                        case 0xA0: k2 = 0x46; break;
                        case 0xA1: k2 = 0x61; break;
                        case 0xA2: k2 = 0x9D; break;
                        case 0xA3: k2 = 0x32; break;
                        case 0xA4: k2 = 0x7F; break;
                        case 0xA5: k2 = 0xD4; break;
                        case 0xA6: k2 = 0xC2; break;
                        case 0xA7: k2 = 0x79; break;
                        case 0xA8: k2 = 0x43; break;
                        case 0xA9: k2 = 0x6B; break;
                        case 0xAA: k2 = 0x1E; break;
                        case 0xAB: k2 = 0xE7; break;
                        case 0xAC: k2 = 0xF5; break;
                        case 0xAD: k2 = 0xE6; break;
                        case 0xAE: k2 = 0xA0; break;
                        case 0xAF: k2 = 0xB5; break;
                        case 0xB0: k2 = 0xFA; break;
                        case 0xB1: k2 = 0x31; break;
                        case 0xB2: k2 = 0xF8; break;
                        case 0xB3: k2 = 0x41; break;
                        case 0xB4: k2 = 0x80; break;
                        case 0xB5: k2 = 0xEC; break;
                        case 0xB6: k2 = 0x78; break;
                        case 0xB7: k2 = 0xF1; break;
                        case 0xB8: k2 = 0xEB; break;
                        case 0xB9: k2 = 0xB8; break;
                        case 0xBA: k2 = 0x30; break;
                        case 0xBB: k2 = 0xA1; break;
                        case 0xBC: k2 = 0xE9; break;
                        case 0xBD: k2 = 0xCE; break;
                        case 0xBE: k2 = 0x91; break;
                        case 0xBF: k2 = 0x81; break;
                        case 0xC0: k2 = 0xC8; break;
                        case 0xC1: k2 = 0x86; break;
                        case 0xC2: k2 = 0xB0; break;
                        case 0xC3: k2 = 0xDE; break;
                        case 0xC4: k2 = 0x96; break;
                        case 0xC5: k2 = 0x45; break;
                        case 0xC6: k2 = 0xDA; break;
                        case 0xC7: k2 = 0xC6; break;
                        case 0xC8: k2 = 0x09; break;
                        case 0xC9: k2 = 0x2F; break;
                        case 0xCA: k2 = 0x12; break;
                        case 0xCB: k2 = 0x02; break;
                        case 0xCC: k2 = 0x5C; break;
                        case 0xCD: k2 = 0xF9; break;
                        case 0xCE: k2 = 0x19; break;
                        case 0xCF: k2 = 0xAB; break;
                        case 0xD0: k2 = 0x97; break;
                        case 0xD1: k2 = 0x67; break;
                        case 0xD2: k2 = 0xF2; break;
                        case 0xD3: k2 = 0x95; break;
                        case 0xD4: k2 = 0xCB; break;
                        case 0xD5: k2 = 0x9E; break;
                        case 0xD6: k2 = 0x77; break;
                        case 0xD7: k2 = 0xBF; break;
                        case 0xD8: k2 = 0x10; break;
                        case 0xD9: k2 = 0x13; break;
                        case 0xDA: k2 = 0x4B; break;
                        case 0xDB: k2 = 0x42; break;
                        case 0xDC: k2 = 0xB4; break;
                        case 0xDD: k2 = 0xC1; break;
                        case 0xDE: k2 = 0x1A; break;
                        case 0xDF: k2 = 0xFC; break;
                        case 0xE0: k2 = 0x55; break;
                        case 0xE1: k2 = 0x3F; break;
                        case 0xE2: k2 = 0x37; break;
                        case 0xE3: k2 = 0x62; break;
                        case 0xE4: k2 = 0x94; break;
                        case 0xE5: k2 = 0xA4; break;
                        case 0xE6: k2 = 0x58; break;
                        case 0xE7: k2 = 0xF0; break;
                        case 0xE8: k2 = 0x3E; break;
                        case 0xE9: k2 = 0xA2; break;
                        case 0xEA: k2 = 0x4F; break;
                        case 0xEB: k2 = 0x92; break;
                        case 0xEC: k2 = 0xE1; break;
                        case 0xED: k2 = 0x44; break;
                        case 0xEE: k2 = 0x93; break;
                        case 0xEF: k2 = 0x34; break;
                        case 0xF0: k2 = 0x11; break;
                        case 0xF1: k2 = 0x2A; break;
                        case 0xF2: k2 = 0x90; break;
                        case 0xF3: k2 = 0xDF; break;
                        case 0xF4: k2 = 0xD0; break;
                        case 0xF5: k2 = 0x18; break;
                        case 0xF6: k2 = 0xBE; break;
                        case 0xF7: k2 = 0x38; break;
                        case 0xF8: k2 = 0xBB; break;
                        case 0xF9: k2 = 0x1D; break;
                        case 0xFA: k2 = 0x59; break;
                        case 0xFB: k2 = 0x5F; break;
                        case 0xFC: k2 = 0x50; break;
                        case 0xFD: k2 = 0x52; break;
                        case 0xFE: k2 = 0x87; break;
                        default: k2 = 0x16; break;
                    }
                    int k = k2;
                    int scrt = seed;
                    // The low byte of the caller's key minus the table value gives the key for
                    // even positions, wrapped into 0 to 255; for example, a low byte of 0x10 and a
                    // table value of 0x20 give -16, which becomes 240.
                    int scrt0 = (scrt & 0xFF) - k;
                    if (scrt0 < 0) {
                        scrt0 = scrt0 + 256;
                    }
                    // The second byte of the key, minus the same table value and wrapped the same
                    // way, gives the key for odd positions.
                    int scrt1 = ((scrt & 0xFFFF) >>> 8) - k;
                    if (scrt1 < 0) {
                        scrt1 = scrt1 + 256;
                    }

                    // Characters at even and odd positions each use their own running key, which
                    // changes after every character, so each character's result depends on the
                    // decoded characters before it in its own chain.
                    for (int i = 0; i < cs.length; i++) {
                        if ((i % 2) == 0) {
                            cs[i] = (char) (cs[i] ^ scrt0);
                            // The masked shift pair is an 8-bit right rotation by three, for
                            // example 0x01 becomes 0x20; the new key is that rotation XORed with
                            // the character just decoded.
                            scrt0 = ((((scrt0 >>> 3) | (scrt0 << 5)) ^ (int) cs[i])) & 0xFF;
                        } else {
                            cs[i] = (char) (cs[i] ^ scrt1);
                            scrt1 = ((((scrt1 >>> 3) | (scrt1 << 5)) ^ (int) cs[i])) & 0xFF;
                        }
                    }

                    // Interned, so equal decoded strings share one instance.
                    decodedStrings[idx] = new String(cs).intern();
                }

                return decodedStrings[idx];
            }

    /**
     * Parallel arrays of the same length: slot i of decodedStrings caches the decoded form of slot
     * i of encodedStrings, and both stay null until the static initializer assigns them.
     */
    static private final String[] encodedStrings, decodedStrings;
    // Unpacks the length-prefixed encoded strings.
    static {
        // Space for exactly three strings; a fourth chunk in the packed text would overflow this
        // array.
        final String[] strings = new String[3];
        int count = 0;
        String str = "";
        int length = str.length();
        // The first chunk's length is the character code of '$', which is 36; every later length
        // is read from the packed text itself.
        int key = '$';
        int index = -1;
        while(true) {
            index++;
            // The character at index is skipped as a length prefix, and the next key characters
            // are taken as the chunk.
            final char[] cs = str.substring(index, index + key).toCharArray();
            // Each character is XORed with this fixed value combined with one of seven masks,
            // chosen by its position in the chunk modulo 7.
            int k = 173;
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0: mask = 197; break;
                    case 1: mask = 153; break;
                    case 2: mask = 27; break;
                    case 3: mask = 69; break;
                    case 4: mask = 143; break;
                    case 5: mask = 242; break;
                    default: mask = 222; break;
                }
                // The XOR is undone by applying the same mask again, so this step and the encoding
                // step are the same operation.
                cs[i] = (char) (cs[i] ^ (k ^ mask));
                i++;
            } while (i < cs.length);
            strings[count++] = new String(cs).intern();
            // Moves index onto the next length character; the loop ends once that position reaches
            // or passes the end of the packed text.
            index += key;
            if (index >= length) {
                encodedStrings = strings;
                decodedStrings = new String[3];
                // Runs only after both arrays are assigned, because decodeString reads them;
                // computing this name any earlier would fail.
                inMemoryName = decodeString(15078, 22264);
                break;
            }
            // The length prefix is read as a raw character code, so each chunk can hold up to
            // 65535 characters.
            key = (int) str.charAt(index);
        }
    }
}
