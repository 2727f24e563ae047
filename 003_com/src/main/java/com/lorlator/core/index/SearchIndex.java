/*
 * Wraps a Lucene index and a facet taxonomy, each kept either on disk under a base location or in
 * memory, and lets callers count, add, delete and update documents. The constructor opens both
 * directories and makes sure each holds a commit. Only then does it build the
 * SearcherTaxonomyManager, which opens readers at once. Every write method is synchronized, opens
 * a short-lived IndexWriter that try-with-resources closes, and then refreshes the manager so
 * later acquire calls see the change. A static pool of encoded strings is decoded on demand by
 * decodeString, which supplies RAM_DIRECTORY_NAME and part of the writer description.
 */
package com.lorlator.core.index;

import com.lorlator.core.Info;
import com.lorlator.util.logging.BaseLogger;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Optional;

import org.apache.commons.io.IOUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.taxonomy.SearcherTaxonomyManager;
import org.apache.lucene.facet.taxonomy.SearcherTaxonomyManager.SearcherAndTaxonomy;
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

/**
 * The basic structure for an index 
 */
public class SearchIndex implements Closeable {
    
	/** Directory holding the search index */
    private final Directory indexDirectory;
    /** Index directory containing facet taxonomy */
    private final Directory taxonomyDirectory;
	/** Searcher manager for {@link #indexDirectory}. Additional fields are used for facets. */
	private final SearcherTaxonomyManager searcherManager;
    
    /**
     * Index or taxonomy name that makes openDirectory return an in-memory directory instead of a
     * file-system one. It is assigned at the end of the static block from pool slot 2, because
     * (-13631 ^ 0xffffcac3) & 0xffff is 0xcac1 ^ 0xcac3 = 2.
     */
    public static final String RAM_DIRECTORY_NAME;

    /** Encoded strings, decoded lazily by {@link #decodeString(int, int)} */
    private static final String[] ENCODED_STRINGS;
    /** Cache of decoded strings */
    private static final String[] DECODED_STRINGS;

    static {
        // The array holds three entries and count is the next free slot, so the pool can yield at
        // most three chunks.
        String[] strings = new String[3];
        int count = 0;
        // encoded string pool, split into chunks whose length follows each chunk
        String pool = "";
        int poolLength = pool.length();
        int chunkLength = 21;
        // Each pass first steps offset past the length char that ends the previous chunk. On the
        // first pass that step moves it from -1 to 0, so the first 21-char chunk starts at the
        // beginning of the pool.
        int offset = -1;
        while (true) {
            offset++;
            char[] chunk = pool.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                // The key depends only on position modulo 7, so chars 0, 7 and 14 share one key.
                // Each char is XORed with 17 ^ key; position 0, for example, uses 17 ^ 11 = 26.
                switch (index % 7) {
                    case 0:
                        key = 11;
                        break;
                    case 1:
                        key = 140;
                        break;
                    case 2:
                        key = 37;
                        break;
                    case 3:
                        key = 188;
                        break;
                    case 4:
                        key = 10;
                        break;
                    case 5:
                        key = 209;
                        break;
                    default:
                        key = 194;
                        break;
                }
                chunk[index] = (char) (chunk[index] ^ (17 ^ key));
                index++;
            } while (index < chunk.length);
            // Interning makes equal entries share one String instance.
            strings[count++] = new String(chunk).intern();
            // After a chunk, offset points at the char that holds the next chunk's length. If that
            // position is past the end of the pool the loop stops; otherwise the char's numeric
            // value becomes the next chunk length.
            if ((offset += chunkLength) < poolLength) {
                chunkLength = pool.charAt(offset);
                continue;
            }
            break;
        }
        ENCODED_STRINGS = strings;
        // Every slot starts null and is filled the first time decodeString asks for it.
        DECODED_STRINGS = new String[3];
        // This must run after both arrays are assigned, because decodeString reads them.
        RAM_DIRECTORY_NAME = decodeString( -13631, 12811 );
    }
    
	/**
	 * Base constructor. Initializes all structures but does not add documents. Documents have to be
	 * added using {@link #addDocuments(Iterable, boolean, Analyzer)}.
	 * @param dirLocation
	 *            directory containing index and other information needed by this index.
	 * @param indexName
	 *            name of the directory with index. May be {@link #RAM_DIRECTORY_NAME} or valid
	 *            name of directory
	 * @param taxonomyDirectory
	 *            name of directory with taxonomy
	 * @param sm
	 *            searcher factory. May be null to use default searches.
	 */
	public SearchIndex(final Info dirLocation, final String indexName, final Optional<String> taxonomyDirectory, final SearcherFactory sm) {
		// The index name is always wrapped as present, so the index is kept in memory only when
		// the name equals RAM_DIRECTORY_NAME. An empty taxonomy Optional gives an in-memory
		// taxonomy.
		this.indexDirectory = openDirectory(dirLocation, Optional.of(indexName));
		this.taxonomyDirectory = openDirectory( dirLocation, taxonomyDirectory );

		// This must come before the manager is built, because SearcherTaxonomyManager opens
		// readers on both directories immediately, and Lucene cannot open a reader on a directory
		// that has no commit.
		ensureIndex();

		try {
			// A null factory is passed through unchanged, per the constructor's contract.
			this.searcherManager = new SearcherTaxonomyManager(this.indexDirectory, this.taxonomyDirectory, sm);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Acquires a searcher snapshot, reads numDocs (which excludes deleted documents), and releases
	 * the snapshot in finally so the manager's reference count stays balanced even if reading
	 * fails. If acquire itself throws, sr stays null and nothing is released.
	 */
	public int countDocs() throws IOException {
		final SearcherTaxonomyManager manager = getSearcherManager();
		SearcherAndTaxonomy sr = null;
		try {
			sr = manager.acquire();
			return sr.searcher.getIndexReader().numDocs();
		} finally {
			if (sr != null) {
				manager.release(sr);
			}
		}
	}

	/**
	 * @return directory holding the search index
	 */
	public Directory getIndexDirectory() {
		return this.indexDirectory;
	}

	/**
	 * Anything acquired from this manager must be released to it again, as countDocs does.
	 */
	public SearcherTaxonomyManager getSearcherManager() {
		return searcherManager;
	}


	/**
	 * Adds the given documents to the index.
	 *
	 * @param overwriteCurrent
	 *            parameter controlling if current index should be cleared or not.
	 * @param analyzer
	 *            lucene {@link Analyzer} used to tokenize documents. May be null.
	 */
	public synchronized void addDocuments( final Iterable<Document> docs, final boolean overwriteCurrent, final Analyzer analyzer) throws IOException {

		// The writer lives only for this call. Closing it at the end of the try commits the added
		// documents, since IndexWriter commits on close by default, and frees the directory's
		// write lock for the next call.
		try ( IndexWriter indexWriter = openWriter(overwriteCurrent, analyzer) ) {
			indexWriter.addDocuments(docs);
		} finally {
			// Refreshing in finally runs even when adding or closing failed, so the manager picks
			// up whatever was committed. After close, maybeRefresh throws AlreadyClosedException,
			// which is swallowed here.
			try {
				if (searcherManager != null) {
					searcherManager.maybeRefresh();
				}
			} catch (final AlreadyClosedException e) {
				// already closed, nothing to refresh
			}
		}
	}

	/**
	 * Opens {@link IndexWriter} with right configuration.
	 *
	 * @param overwriteCurrent
	 *            parameter controlling if current index should be cleared or not.
	 * @param analyzer
	 *            analyzer used by the writer
	 */
	private final IndexWriter openWriter(final boolean overwriteCurrent, Analyzer analyzer) throws IOException {
		// Each call builds a new config, because Lucene does not let one IndexWriterConfig be used
		// by two writers.
		final IndexWriterConfig conf = new IndexWriterConfig(analyzer);
		// CREATE discards the existing index content when the writer commits. CREATE_OR_APPEND
		// keeps that content, and creates an index if none exists.
		if (overwriteCurrent) {
			conf.setOpenMode(OpenMode.CREATE);
		} else {
			conf.setOpenMode(OpenMode.CREATE_OR_APPEND);
		}

		return new IndexWriter(this.indexDirectory, conf);
	}

	/**
	 * Deletes documents containing any of the given terms.
	 *
	 * @param terms
	 *            terms to match
	 * @param analyzer analyzer
	 * @throws IOException
	 */
	public final synchronized void deleteDocuments( final Collection<Term> terms, final Analyzer analyzer) throws IOException {
		// A document containing any one of the terms is deleted. An empty collection yields an
		// empty array and deletes nothing.
		try ( IndexWriter indexWriter = openWriter(false, analyzer) ) {
			indexWriter.deleteDocuments(terms.toArray(new Term[terms.size()]));
		} finally {
			try {
				// The refresh follows the same pattern as addDocuments: it runs in finally, skips
				// a null manager and ignores a closed one.
				if (searcherManager != null) {
					searcherManager.maybeRefresh();
				}
			} catch (final AlreadyClosedException e) {
				// already closed, nothing to refresh
			}
		}
	}

	/**
	 * Deletes documents matching the given query.
	 *
	 * @param query
	 *            query to match
	 * @param analyzer analyzer
	 * @throws IOException
	 */
	public final synchronized void deleteDocuments( final Query query, final Analyzer analyzer) throws IOException {
		try ( IndexWriter indexWriter = openWriter(false, analyzer) ) {
			// Every document the query matches at the time the writer applies the delete is
			// removed, and the removal is committed when the writer closes.
			indexWriter.deleteDocuments(query);
		} finally {
			try {
				if (searcherManager != null) {
					searcherManager.maybeRefresh();
				}
			} catch (final AlreadyClosedException e) {
				// already closed, nothing to refresh
			}
		}
	}

	public synchronized void updateDocuments( final Collection<Term> terms, final Iterable<Document> docs, final Analyzer analyzer)throws IOException {
		try {
			// Deletes and adds share one writer and are committed together on close, so a
			// refreshed searcher sees the old documents replaced rather than only one step. A
			// document added here that itself contains one of the terms survives, because in
			// Lucene a delete applies only to documents indexed before it in the same writer.
			try ( final IndexWriter indexWriter = openWriter(false, analyzer) ) {
				indexWriter.deleteDocuments(terms.toArray(new Term[terms.size()]));
				indexWriter.addDocuments(docs);
			}
		} finally {

			try {
                if (searcherManager != null) {
                    searcherManager.maybeRefresh();
                }
            } catch (final AlreadyClosedException e) {
                // already closed, nothing to refresh
            }
        }
	}

	/**
	 * @return directory used for facets taxonomy
	 */
	Directory getTaxonomyDirectory() {
		return taxonomyDirectory;
	}

	/**
	 * Returns a file-system directory at dirLocation.v() joined with the name, unless the name is
	 * absent or equals RAM_DIRECTORY_NAME; in that case it returns a new, empty in-memory
	 * directory. An IOException from opening is rethrown unchecked because the constructor
	 * declares none.
	 */
	private Directory openDirectory(final Info dirLocation, final Optional<String> name) {
		if (name.isPresent() && !name.get().equals(RAM_DIRECTORY_NAME)) {
			try {
                return FSDirectory.open(Paths.get(dirLocation.v(), name.get()));
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
		} else {
			return new RAMDirectory();
		}
	}

	/**
	 * Opens the index in {@link #indexDirectory} once; if its format is too old, the directory is cleared.
	 * Then commits index and taxonomy.
	 */
	private void ensureIndex()  {
		try {
			// An in-memory directory is new and empty here, so there is no stored index format to
			// check.
			if (!(this.indexDirectory instanceof RAMDirectory)) {
                try {
                    final IndexWriterConfig config = new IndexWriterConfig(null);
                    config.setOpenMode(OpenMode.CREATE_OR_APPEND);
                    // Opening a writer with CREATE_OR_APPEND reads the existing segments, and that
                    // is where an outdated format surfaces as IndexFormatTooOldException.
                    try(IndexWriter writer = new IndexWriter(this.indexDirectory, config)){
                        // Registers with the default logger a listener whose text is built by
                        // describe(writer).
                        BaseLogger.getDefaultLogger().setListener(() ->describe(writer));
                    }
                } catch (final IndexFormatTooOldException e) {
                    // re-try with an empty index.
                    clearDirectory(this.indexDirectory);
                }
			}
			// This is reached both for a readable index and after an outdated one was cleared.
			// commitAll then writes a commit to each directory, which creates an empty index or
			// taxonomy where none existed.
			commitAll();
		} catch (final IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Both directories end up with at least one commit. The taxonomy writer is nested inside the
	 * index writer's block, so it is closed first.
	 */
	private void commitAll() throws IOException {
		final IndexWriterConfig config = new IndexWriterConfig(null).setOpenMode(OpenMode.CREATE_OR_APPEND);
		try (IndexWriter writer = new IndexWriter(this.indexDirectory, config)){
		    try(DirectoryTaxonomyWriter taxWriter = new DirectoryTaxonomyWriter(this.taxonomyDirectory);){
		        writer.commit();
		        taxWriter.commit();
		    }
		}
	}

	/**
	 * Deletes each file that the directory lists, including its commit files, so a later writer
	 * finds no index and starts a new one.
	 */
	private void clearDirectory(final Directory directory) throws IOException {
		for (final String file : directory.listAll()) {
			directory.deleteFile(file);
		}
	}

	@Override
    public void close() throws IOException {
        // The first pass closes in order and lets the first failure propagate. The finally block
        // then closes all three quietly, so a failure in one still leaves the others closed;
        // closeQuietly ignores a null argument.
        try {
            if (searcherManager != null)
                searcherManager.close();
            indexDirectory.close();
            taxonomyDirectory.close();
        } finally {
            IOUtils.closeQuietly(searcherManager);
            IOUtils.closeQuietly(indexDirectory);
            IOUtils.closeQuietly(taxonomyDirectory);
        }
    }

	/**
	 * If someone forgets to close this, let finalize() handle this
	 */
	@Override
	protected void finalize() throws Throwable {
		// Closes the index when the object is collected, then runs the superclass finalizer even
		// if close throws.
		try {
			close();
		} finally {
			super.finalize();
		}
	}	

	/**
	 * Builds the text the logger listener reports: the index directory's toString, then pool slot
	 * 1 (because (-13630 ^ 0xffffcac3) & 0xffff is 0xcac2 ^ 0xcac3 = 1), then the writer's
	 * document count.
	 */
	private String describe(IndexWriter writer) {
		return "" + indexDirectory + //$NON-NLS-1$
				decodeString( -13630, 2338 )+
				writer.numDocs();
	}

	/**
	 * Maps id to a pool slot, decodes that slot once and caches the result. The slot is the low 16
	 * bits of id XORed with 0xcac3, so ids -13631 and -13630 select slots 2 and 1.
	 */
	private static String decodeString( int id, int seed ){
		final int index = (id ^ 0xffffcac3) & 0xffff;
		if (DECODED_STRINGS[index] == null) {
			final char[] chars = ENCODED_STRINGS[index].toCharArray();
			final int base;
			// Only the low byte of the first encoded char is used here; it selects the base from
			// which both keys are derived together with seed.
			switch (chars[0] & 0xff) {
				case 0: base = 63; break;
				case 1: base = 218; break;
				case 2: base = 116; break;
				case 3: base = 201; break;
				case 4: base = 29; break;
				case 5: base = 14; break;
				case 6: base = 155; break;
				case 7: base = 76; break;
				case 8: base = 69; break;
				case 9: base = 49; break;
				case 10: base = 169; break;
				case 11: base = 247; break;
				case 12: base = 62; break;
				case 13: base = 202; break;
				case 14: base = 241; break;
				case 15: base = 50; break;
				case 16: base = 164; break;
				case 17: base = 11; break;
				case 18: base = 242; break;
				case 19: base = 84; break;
				case 20: base = 48; break;
				case 21: base = 110; break;
				case 22: base = 180; break;
				case 23: base = 127; break;
				case 24: base = 199; break;
				case 25: base = 66; break;
				case 26: base = 36; break;
				case 27: base = 93; break;
				case 28: base = 104; break;
				case 29: base = 136; break;
				case 30: base = 30; break;
				case 31: base = 160; break;
				case 32: base = 45; break;
				case 33: base = 165; break;
				case 34: base = 197; break;
				case 35: base = 80; break;
				case 36: base = 177; break;
				case 37: base = 12; break;
				case 38: base = 168; break;
				case 39: base = 7; break;
				case 40: base = 167; break;
				case 41: base = 223; break;
				case 42: base = 109; break;
				case 43: base = 41; break;
				case 44: base = 142; break;
				case 45: base = 128; break;
				case 46: base = 135; break;
				case 47: base = 88; break;
				case 48: base = 131; break;
				case 49: base = 28; break;
				case 50: base = 196; break;
				case 51: base = 172; break;
				case 52: base = 213; break;
				case 53: base = 92; break;
				case 54: base = 188; break;
				case 55: base = 156; break;
				case 56: base = 204; break;
				case 57: base = 246; break;
				case 58: base = 231; break;
				case 59: base = 255; break;
				case 60: base = 239; break;
				case 61: base = 53; break;
				case 62: base = 106; break;
				case 63: base = 18; break;
				case 64: base = 82; break;
				case 65: base = 89; break;
				case 66: base = 238; break;
				case 67: base = 2; break;
				case 68: base = 145; break;
				case 69: base = 207; break;
				case 70: base = 120; break;
				case 71: base = 153; break;
				case 72: base = 125; break;
				case 73: base = 148; break;
				case 74: base = 113; break;
				case 75: base = 32; break;
				case 76: base = 91; break;
				case 77: base = 198; break;
				case 78: base = 220; break;
				case 79: base = 146; break;
				case 80: base = 6; break;
				case 81: base = 138; break;
				case 82: base = 115; break;
				case 83: base = 209; break;
				case 84: base = 171; break;
				case 85: base = 140; break;
				case 86: base = 8; break;
				case 87: base = 4; break;
				case 88: base = 243; break;
				case 89: base = 34; break;
				case 90: base = 22; break;
				case 91: base = 203; break;
				case 92: base = 27; break;
				case 93: base = 166; break;
				case 94: base = 215; break;
				case 95: base = 134; break;
				case 96: base = 73; break;
				case 97: base = 96; break;
				case 98: base = 217; break;
				case 99: base = 51; break;
				case 100: base = 65; break;
				case 101: base = 219; break;
				case 102: base = 224; break;
				case 103: base = 228; break;
				case 104: base = 132; break;
				case 105: base = 0; break;
				case 106: base = 191; break;
				case 107: base = 38; break;
				case 108: base = 31; break;
				case 109: base = 81; break;
				case 110: base = 253; break;
				case 111: base = 210; break;
				case 112: base = 157; break;
				case 113: base = 70; break;
				case 114: base = 56; break;
				case 115: base = 98; break;
				case 116: base = 74; break;
				case 117: base = 101; break;
				case 118: base = 225; break;
				case 119: base = 20; break;
				case 120: base = 102; break;
				case 121: base = 60; break;
				case 122: base = 227; break;
				case 123: base = 78; break;
				case 124: base = 124; break;
				case 125: base = 40; break;
				case 126: base = 57; break;
				case 127: base = 248; break;
				case 128: base = 26; break;
				case 129: base = 212; break;
				case 130: base = 95; break;
				case 131: base = 67; break;
				case 132: base = 47; break;
				case 133: base = 16; break;
				case 134: base = 87; break;
				case 135: base = 226; break;
				case 136: base = 186; break;
				case 137: base = 151; break;
				case 138: base = 39; break;
				case 139: base = 94; break;
				case 140: base = 235; break;
				case 141: base = 86; break;
				case 142: base = 55; break;
				case 143: base = 144; break;
				case 144: base = 237; break;
				case 145: base = 221; break;
				case 146: base = 64; break;
				case 147: base = 119; break;
				case 148: base = 163; break;
				case 149: base = 230; break;
				case 150: base = 108; break;
				case 151: base = 232; break;
				case 152: base = 208; break;
				case 153: base = 133; break;
				case 154: base = 123; break;
				case 155: base = 192; break;
				case 156: base = 114; break;
				case 157: base = 193; break;
				case 158: base = 75; break;
				case 159: base = 1; break;
				case 160: base = 9; break;
				case 161: base = 100; break;
				case 162: base = 139; break;
				case 163: base = 90; break;
				case 164: base = 99; break;
				case 165: base = 158; break;
				case 166: base = 152; break;
				case 167: base = 52; break;
				case 168: base = 190; break;
				case 169: base = 175; break;
				case 170: base = 107; break;
				case 171: base = 105; break;
				case 172: base = 240; break;
				case 173: base = 244; break;
				case 174: base = 205; break;
				case 175: base = 37; break;
				case 176: base = 58; break;
				case 177: base = 176; break;
				case 178: base = 23; break;
				case 179: base = 161; break;
				case 180: base = 187; break;
				case 181: base = 249; break;
				case 182: base = 229; break;
				case 183: base = 183; break;
				case 184: base = 122; break;
				case 185: base = 206; break;
				case 186: base = 147; break;
				case 187: base = 35; break;
				case 188: base = 3; break;
				case 189: base = 181; break;
				case 190: base = 112; break;
				case 191: base = 185; break;
				case 192: base = 126; break;
				case 193: base = 83; break;
				case 194: base = 19; break;
				case 195: base = 154; break;
				case 196: base = 149; break;
				case 197: base = 24; break;
				case 198: base = 141; break;
				case 199: base = 25; break;
				case 200: base = 250; break;
				case 201: base = 85; break;
				case 202: base = 21; break;
				case 203: base = 195; break;
				case 204: base = 216; break;
				case 205: base = 174; break;
				case 206: base = 182; break;
				case 207: base = 68; break;
				case 208: base = 33; break;
				case 209: base = 245; break;
				case 210: base = 71; break;
				case 211: base = 189; break;
				case 212: base = 150; break;
				case 213: base = 178; break;
				case 214: base = 211; break;
				case 215: base = 162; break;
				case 216: base = 170; break;
				case 217: base = 59; break;
				case 218: base = 159; break;
				case 219: base = 77; break;
				case 220: base = 130; break;
				case 221: base = 236; break;
				case 222: base = 103; break;
				case 223: base = 234; break;
				case 224: base = 5; break;
				case 225: base = 46; break;
				case 226: base = 200; break;
				case 227: base = 17; break;
				case 228: base = 43; break;
				case 229: base = 251; break;
				case 230: base = 233; break;
				case 231: base = 137; break;
				case 232: base = 129; break;
				case 233: base = 121; break;
				case 234: base = 173; break;
				case 235: base = 184; break;
				case 236: base = 194; break;
				case 237: base = 117; break;
				case 238: base = 214; break;
				case 239: base = 61; break;
				case 240: base = 252; break;
				case 241: base = 72; break;
				case 242: base = 42; break;
				case 243: base = 179; break;
				case 244: base = 10; break;
				case 245: base = 44; break;
				case 246: base = 222; break;
				case 247: base = 15; break;
				case 248: base = 254; break;
				case 249: base = 97; break;
				case 250: base = 118; break;
				case 251: base = 111; break;
				case 252: base = 54; break;
				case 253: base = 79; break;
				case 254: base = 13; break;
				default: base = 143; break;
			}
			// evenKey is the low byte of seed minus base, wrapped into 0..255. For seed 12811
			// (0x320b) the low byte is 11, so a base of 63 would give 11 - 63 + 256 = 204.
			int evenKey = (seed & 0xff) - base;
			if (evenKey < 0) {
				evenKey += 256;
			}
			// oddKey uses the high byte of seed's low 16 bits instead; for seed 12811 that byte is
			// 0x32 = 50.
			int oddKey = ((seed & 0xffff) >>> 8) - base;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// even and odd positions use separate rolling keys fed by the decoded chars
			for (int i = 0; i < chars.length; i++) {
				// After a char is decoded, the key for its parity is rotated right by three bits
				// within eight bits and XORed with that decoded char. Each later char therefore
				// depends on all earlier chars of the same parity, so an entry can only be decoded
				// from its start.
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// The interned result is stored so later calls for the same id return it without
			// decoding again.
			DECODED_STRINGS[index] = new String(chars).intern();
		}
		return DECODED_STRINGS[index];
	}

}
