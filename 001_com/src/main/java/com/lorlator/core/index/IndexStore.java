package com.lorlator.core.index;

import com.lorlator.core.Info;
import com.lorlator.util.logging.AbstractLogger;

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
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SearcherFactory;
import org.apache.lucene.store.AlreadyClosedException;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.RAMDirectory;

public class IndexStore implements Closeable {

	private final Directory dataDirectory;
	private final Directory taxonomyDirectory;
	private final SearcherTaxonomyManager searcherManager;
	public final static String DEFAULT_LABEL;

	public IndexStore(Info info, String directory, Optional<String> taxonomyDirectory, SearcherFactory searchProviderFactory) {
		this.dataDirectory = openDirectory(info, Optional.of(directory));
		this.taxonomyDirectory = openDirectory(info, taxonomyDirectory);
		this.ensureIndex();
		
		try {
			this.searcherManager = new SearcherTaxonomyManager(dataDirectory, this.taxonomyDirectory, searchProviderFactory);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Counts the documents in the index.
	 * @return Number of documents in the index.
	 * @throws IOException if an I/O error occurs during the count operation.
	 */
	public int countDocs() throws IOException {
		SearcherTaxonomyManager manager = this.getSearcherManager();
		SearcherTaxonomyManager.SearcherAndTaxonomy ref = null;
		try {
			ref = manager.acquire();
			return ref.searcher.getIndexReader().numDocs();
		} finally {
			if (ref != null) {
				manager.release(ref);
			}
		}
	}

	/**
	 * Returns the Lucene directory storing the index.
	 *
	 * <p>The directory is the physical storage location of the index. It may be an
	 * in-memory directory or a file system directory.
	 */
	public Directory getDirectory() { return this.dataDirectory; }

	/**
	 * Returns the manager used to acquire searchers over the index and its taxonomy.
	 */
	public SearcherTaxonomyManager getSearcherManager() { return this.searcherManager; }

	/**
	 * Adds the specified documents to the index.
	 *
	 * @param documents The documents to add.
	 * @throws IOException If an I/O error occurs while adding documents.
	 */
	public synchronized void addDocuments(Iterable<Document> documents, boolean create, Analyzer analyzer) throws IOException {
		try {
			try (IndexWriter writer = openWriter(create, analyzer)) {
				writer.addDocuments(documents);
			}
		} finally {
			if (this.searcherManager != null) {
				try {
					this.searcherManager.maybeRefresh();
				} catch (AlreadyClosedException ignored) {
					/* */
				}
			}
		}
	}

	/**
	 * Creates and returns a new {@link IndexWriter} for this index.
	 * <p>
	 * If the {@code create} flag is set to {@code true}, a new index will be
	 * created, overwriting any existing index data. Otherwise, an existing index
	 * is opened for appending, or a new one is created if none exists.
	 *
	 * @param create {@code true} to create a new index, {@code false} to open an existing index.
	 * @param analyzer The analyzer used for indexing documents.
	 * @return A new {@link IndexWriter} instance configured with the specified settings.
	 * @throws IOException If an I/O error occurs while opening the index writer.
	 */
	private final IndexWriter openWriter(boolean create, Analyzer analyzer) throws IOException {
		IndexWriterConfig indexWriterConfig = new IndexWriterConfig(analyzer);
		if (create) {
			indexWriterConfig.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
		} else {
			indexWriterConfig.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
		}
		return new IndexWriter(this.dataDirectory, indexWriterConfig);
	}

	/**
	 * Deletes documents from the index based on the provided collection of terms.
	 *
	 * @param terms A collection of terms used to delete documents from the index.
	 *              Any document matching one or more of these terms will be deleted.
	 */
	public final synchronized void deleteTerms(Collection<Term> terms, Analyzer analyzer)
			throws IOException {

		try (IndexWriter writer = this.openWriter(false, analyzer)) {
			writer.deleteDocuments(terms.toArray(new Term[terms.size()]));
		} finally {
			if (this.searcherManager != null) {
				try {
					this.searcherManager.maybeRefresh();
				} catch (AlreadyClosedException ignored) {
					/* */
				}
			}
		}
	}

	/**
	 * Deletes documents from the index based on the provided query.
	 *
	 * @param query A Lucene query used to delete matching documents.
	 */
	public final synchronized void deleteQuery(Query query, Analyzer analyzer) throws IOException {
		try (IndexWriter writer = this.openWriter(false, analyzer)) {
			writer.deleteDocuments(query);
		} finally {
			if (this.searcherManager != null) {
				try {
					this.searcherManager.maybeRefresh();
				} catch (AlreadyClosedException ignored) {
					/* */
				}
			}
		}
	}

	/**
	 * Replaces documents from the index based on the provided collection of terms.
	 *
	 * @param terms A collection of terms used to delete documents from the index.
	 *              Any document matching one or more of these terms will be deleted.
	 * @param documents The documents to add.
	 */
	public synchronized void replaceDocuments(Collection<Term> terms, Iterable<Document> documents, Analyzer analyzer)
			throws IOException {

		try (IndexWriter writer = this.openWriter(false, analyzer)) {
			writer.deleteDocuments(terms.toArray(new Term[terms.size()]));
			writer.addDocuments(documents);
		} finally {
			if (this.searcherManager != null) {
				try {
					this.searcherManager.maybeRefresh();
				} catch (AlreadyClosedException ignored) {
					/* */
				}
			}
		}
	}

	/**
	 * Provides access to the taxonomy directory used for faceting.
	 */
	Directory getTaxonomyDirectory() { return taxonomyDirectory; }

	private Directory openDirectory(Info info, Optional<String> directory) {
		if (!directory.isPresent()) {
			return new RAMDirectory();
		} else {
			if (directory.get().equals(decodeString(-4847, -11758))) {
				return new RAMDirectory();
			} else {
				try {
					return FSDirectory.open(Paths.get(info.getRootPath(), directory.get()));
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * Ensures the index is compatible with the current codec and committed.
	 *
	 * <p>A file system index whose format is too old is cleared. Afterwards both
	 * the index and the taxonomy are committed.
	 *
	 * @throws RuntimeException if the index cannot be accessed or reset
	 */
	private void ensureIndex() {
		try {
			if (this.dataDirectory instanceof RAMDirectory) {
				// No need to reset a RAMDirectory
			} else {
				IndexWriterConfig indexWriterConfig = new IndexWriterConfig(null);
				indexWriterConfig.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
				try (IndexWriter writer = new IndexWriter(dataDirectory, indexWriterConfig)) {
					AbstractLogger.getLogger().execute(() -> describe(writer));
				} catch (IndexFormatTooOldException e) {
					this.clearDirectory(dataDirectory);
				}
			}
			commitAll();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void commitAll() throws IOException {
		IndexWriterConfig indexWriterConfig = (new IndexWriterConfig(null)).setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
		try (IndexWriter writer = new IndexWriter(dataDirectory, indexWriterConfig); DirectoryTaxonomyWriter writer2 = new DirectoryTaxonomyWriter(taxonomyDirectory)) {
			writer.commit();
			writer2.commit();
		}
	}

	/**
	 * Removes all files from the specified directory.
	 *
	 * @param dir the directory to clear
	 * @throws IOException if a file cannot be deleted
	 */
	private void clearDirectory(Directory dir) throws IOException {
		for (String file : dir.listAll()) {
			dir.deleteFile(file);
		}
	}

	@Override
	public void close() throws IOException {
		try {
			if (this.searcherManager != null) {
				this.searcherManager.close();
			}
			dataDirectory.close();
			taxonomyDirectory.close();
		} finally {
			// Use IOUtils to ensure all resources are closed
			IOUtils.closeQuietly(this.searcherManager);
			IOUtils.closeQuietly(this.dataDirectory);
			IOUtils.closeQuietly(this.taxonomyDirectory);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			this.close();
		} finally {
			super.finalize();
		}
	}

	private String describe(IndexWriter writer) {
		return this.dataDirectory.toString() + decodeString(-4846, -19736) + writer.numDocs();
	}

	private final static String[] encodedStrings;
	private final static String[] decodedStrings;

	// Unpacks the encoded string table used by decodeString.
	static {
		String[] strings = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = 21;
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + partLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0: key = 107;
					break;
				case 1: key = 147;
					break;
				case 2: key = 72;
					break;
				case 3: key = 81;
					break;
				case 4: key = 100;
					break;
				case 5: key = 71;
					break;
				default: key = 75;
					break;
				}
				chars[index] = (char) (chars[index] ^ (43 ^ key));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			if ((offset += partLength) >= packedLength) {
				break;
			}
			partLength = packed.charAt(offset);
		}
		encodedStrings = strings;
		decodedStrings = new String[3];
		DEFAULT_LABEL = decodeString(-4848, 18198);
	}

	private static String decodeString(int page, int shift) {
		page = ((page ^ 0xFFFFED10) & 0xFFFF);
		if (decodedStrings[page] == null) {
			char[] charArray = encodedStrings[page].toCharArray();
			int shift1 = 0;
			switch(((int)charArray[shift1 = 0]) & 0xFF) {
			case 0: shift1 = 190;
				break;
			case 1: shift1 = 121;
				break;
			case 2: shift1 = 76;
				break;
			case 3: shift1 = 139;
				break;
			case 4: shift1 = 143;
				break;
			case 5: shift1 = 94;
				break;
			case 6: shift1 = 129;
				break;
			case 7: shift1 = 97;
				break;
			case 8: shift1 = 74;
				break;
			case 9: shift1 = 150;
				break;
			case 10: shift1 = 111;
				break;
			case 11: shift1 = 234;
				break;
			case 12: shift1 = 77;
				break;
			case 13: shift1 = 163;
				break;
			case 14: shift1 = 101;
				break;
			case 15: shift1 = 225;
				break;
			case 16: shift1 = 87;
				break;
			case 17: shift1 = 9;
				break;
			case 18: shift1 = 222;
				break;
			case 19: shift1 = 70;
				break;
			case 20: shift1 = 39;
				break;
			case 21: shift1 = 21;
				break;
			case 22: shift1 = 195;
				break;
			case 23: shift1 = 83;
				break;
			case 24: shift1 = 102;
				break;
			case 25: shift1 = 92;
				break;
			case 26: shift1 = 99;
				break;
			case 27: shift1 = 186;
				break;
			case 28: shift1 = 25;
				break;
			case 29: shift1 = 58;
				break;
			case 30: shift1 = 106;
				break;
			case 31: shift1 = 226;
				break;
			case 32: shift1 = 230;
				break;
			case 33: shift1 = 200;
				break;
			case 34: shift1 = 56;
				break;
			case 35: shift1 = 240;
				break;
			case 36: shift1 = 134;
				break;
			case 37: shift1 = 161;
				break;
			case 38: shift1 = 208;
				break;
			case 39: shift1 = 158;
				break;
			case 40: shift1 = 64;
				break;
			case 41: shift1 = 43;
				break;
			case 42: shift1 = 185;
				break;
			case 43: shift1 = 46;
				break;
			case 44: shift1 = 104;
				break;
			case 45: shift1 = 72;
				break;
			case 46: shift1 = 155;
				break;
			case 47: shift1 = 36;
				break;
			case 48: shift1 = 211;
				break;
			case 49: shift1 = 188;
				break;
			case 50: shift1 = 38;
				break;
			case 51: shift1 = 40;
				break;
			case 52: shift1 = 80;
				break;
			case 53: shift1 = 0;
				break;
			case 54: shift1 = 171;
				break;
			case 55: shift1 = 221;
				break;
			case 56: shift1 = 52;
				break;
			case 57: shift1 = 5;
				break;
			case 58: shift1 = 107;
				break;
			case 59: shift1 = 223;
				break;
			case 60: shift1 = 177;
				break;
			case 61: shift1 = 45;
				break;
			case 62: shift1 = 24;
				break;
			case 63: shift1 = 27;
				break;
			case 64: shift1 = 85;
				break;
			case 65: shift1 = 149;
				break;
			case 66: shift1 = 154;
				break;
			case 67: shift1 = 98;
				break;
			case 68: shift1 = 50;
				break;
			case 69: shift1 = 123;
				break;
			case 70: shift1 = 44;
				break;
			case 71: shift1 = 110;
				break;
			case 72: shift1 = 61;
				break;
			case 73: shift1 = 33;
				break;
			case 74: shift1 = 119;
				break;
			case 75: shift1 = 62;
				break;
			case 76: shift1 = 252;
				break;
			case 77: shift1 = 84;
				break;
			case 78: shift1 = 35;
				break;
			case 79: shift1 = 118;
				break;
			case 80: shift1 = 26;
				break;
			case 81: shift1 = 197;
				break;
			case 82: shift1 = 88;
				break;
			case 83: shift1 = 78;
				break;
			case 84: shift1 = 184;
				break;
			case 85: shift1 = 11;
				break;
			case 86: shift1 = 250;
				break;
			case 87: shift1 = 93;
				break;
			case 88: shift1 = 219;
				break;
			case 89: shift1 = 108;
				break;
			case 90: shift1 = 210;;
				break;
			case 91: shift1 = 7;
				break;
			case 92: shift1 = 153;
				break;
			case 93: shift1 = 51;
				break;
			case 94: shift1 = 86;
				break;
			case 95: shift1 = 247;
				break;
			case 96: shift1 = 193;
				break;
			case 97: shift1 = 3;
				break;
			case 98: shift1 = 23;
				break;
			case 99: shift1 = 165;
				break;
			case 100: shift1 = 207;
				break;
			case 101: shift1 = 2;
				break;
			case 102: shift1 = 137;
				break;
			case 103: shift1 = 199;
				break;
			case 104: shift1 = 189;
				break;
			case 105: shift1 = 13;
				break;
			case 106: shift1 = 241;
				break;
			case 107: shift1 = 151;
				break;
			case 108: shift1 = 69;
				break;
			case 109: shift1 = 132;
				break;
			case 110: shift1 = 8;
				break;
			case 111: shift1 = 116;
				break;
			case 112: shift1 = 81;
				break;
			case 113: shift1 = 249;
				break;
			case 114: shift1 = 253;
				break;
			case 115: shift1 = 19;
				break;
			case 116: shift1 = 95;
				break;
			case 117: shift1 = 168;
				break;
			case 118: shift1 = 202;
				break;
			case 119: shift1 = 28;
				break;
			case 120: shift1 = 238;
				break;
			case 121: shift1 = 71;
				break;
			case 122: shift1 = 10;
				break;
			case 123: shift1 = 173;
				break;
			case 124: shift1 = 34;
				break;
			case 125: shift1 = 159;
				break;
			case 126: shift1 = 212;
				break;
			case 127: shift1 = 227;
				break;
			case 128: shift1 = 228;
				break;
			case 129: shift1 = 147;
				break;
			case 130: shift1 = 29;
				break;
			case 131: shift1 = 167;
				break;
			case 132: shift1 = 254;
				break;
			case 133: shift1 = 138;
				break;
			case 134: shift1 = 16;
				break;
			case 135: shift1 = 136;
				break;
			case 136: shift1 = 53;
				break;
			case 137: shift1 = 20;
				break;
			case 138: shift1 = 128;
				break;
			case 139: shift1 = 232;
				break;
			case 140: shift1 = 148;
				break;
			case 141: shift1 = 112;
				break;
			case 142: shift1 = 17;
				break;
			case 143: shift1 = 42;
				break;
			case 144: shift1 = 125;
				break;
			case 145: shift1 = 243;
				break;
			case 146: shift1 = 145;
				break;
			case 147: shift1 = 114;
				break;
			case 148: shift1 = 18;
				break;
			case 149: shift1 = 220;
				break;
			case 150: shift1 = 216;
				break;
			case 151: shift1 = 30;
				break;
			case 152: shift1 = 166;
				break;
			case 153: shift1 = 170;
				break;
			case 154: shift1 = 141;
				break;
			case 155: shift1 = 22;
				break;
			case 156: shift1 = 194;
				break;
			case 157: shift1 = 245;
				break;
			case 158: shift1 = 142;
				break;
			case 159: shift1 = 231;
				break;
			case 160: shift1 = 48;
				break;
			case 161: shift1 = 174;
				break;
			case 162: shift1 = 206;
				break;
			case 163: shift1 = 90;
				break;
			case 164: shift1 = 124;
				break;
			case 165: shift1 = 32;
				break;
			case 166: shift1 = 175;
				break;
			case 167: shift1 = 131;
				break;
			case 168: shift1 = 182;
				break;
			case 169: shift1 = 178;
				break;
			case 170: shift1 = 57;
				break;
			case 171: shift1 = 224;
				break;
			case 172: shift1 = 198;
				break;
			case 173: shift1 = 181;
				break;
			case 174: shift1 = 117;
				break;
			case 175: shift1 = 127;
				break;
			case 176: shift1 = 68;
				break;
			case 177: shift1 = 15;
				break;
			case 178: shift1 = 79;
				break;
			case 179: shift1 = 203;
				break;
			case 180: shift1 = 242;
				break;
			case 181: shift1 = 63;
				break;
			case 182: shift1 = 217;
				break;
			case 183: shift1 = 218;
				break;
			case 184: shift1 = 12;
				break;
			case 185: shift1 = 89;
				break;
			case 186: shift1 = 130;
				break;
			case 187: shift1 = 14;
				break;
			case 188: shift1 = 246;
				break;
			case 189: shift1 = 140;
				break;
			case 190: shift1 = 73;
				break;
			case 191: shift1 = 144;
				break;
			case 192: shift1 = 209;
				break;
			case 193: shift1 = 235;
				break;
			case 194: shift1 = 105;
				break;
			case 195: shift1 = 233;
				break;
			case 196: shift1 = 204;
				break;
			case 197: shift1 = 120;
				break;
			case 198: shift1 = 215;
				break;
			case 199: shift1 = 196;
				break;
			case 200: shift1 = 115;
				break;
			case 201: shift1 = 214;
				break;
			case 202: shift1 = 65;
				break;
			case 203: shift1 = 229;
				break;
			case 204: shift1 = 152;
				break;
			case 205: shift1 = 135;
				break;
			case 206: shift1 = 1;
				break;
			case 207: shift1 = 41;
				break;
			case 208: shift1 = 113;
				break;
			case 209: shift1 = 251;
				break;
			case 210: shift1 = 100;
				break;
			case 211: shift1 = 6;
				break;
			case 212: shift1 = 47;
				break;
			case 213: shift1 = 109;
				break;
			case 214: shift1 = 180;
				break;
			case 215: shift1 = 66;
				break;
			case 216: shift1 = 179;
				break;
			case 217: shift1 = 162;
				break;
			case 218: shift1 = 201;
				break;
			case 219: shift1 = 237;
				break;
			case 220: shift1 = 31;
				break;
			case 221: shift1 = 126;
				break;
			case 222: shift1 = 160;
				break;
			case 223: shift1 = 205;
				break;
			case 224: shift1 = 133;
				break;
			case 225: shift1 = 54;
				break;
			case 226: shift1 = 49;
				break;
			case 227: shift1 = 156;
				break;
			case 228: shift1 = 255;
				break;
			case 229: shift1 = 236;
				break;
			case 230: shift1 = 60;
				break;
			case 231: shift1 = 187;
				break;
			case 232: shift1 = 82;
				break;
			case 233: shift1 = 91;
				break;
			case 234: shift1 = 191;
				break;
			case 235: shift1 = 4;
				break;
			case 236: shift1 = 169;
				break;
			case 237: shift1 = 192;
				break;
			case 238: shift1 = 55;
				break;
			case 239: shift1 = 164;
				break;
			case 240: shift1 = 146;
				break;
			case 241: shift1 = 183;
				break;
			case 242: shift1 = 96;
				break;
			case 243: shift1 = 122;
				break;
			case 244: shift1 = 244;
				break;
			case 245: shift1 = 103;
				break;
			case 246: shift1 = 59;
				break;
			case 247: shift1 = 157;
				break;
			case 248: shift1 = 37;
				break;
			case 249: shift1 = 75;
				break;
			case 250: shift1 = 67;
				break;
			case 251: shift1 = 239;
				break;
			case 252: shift1 = 172;
				break;
			case 253: shift1 = 213;
				break;
			case 254: shift1 = 248;
				break;
			default: shift1 = 176;
				break;
			}
			int key1 = shift1;
			int key2 = key1;
			shift1 = shift;
			shift = (((shift1 & 0xFF) - (0xFF & key1)) + 256) % 256;
			key1 = ((((shift1 & 0xFFFF) >>> 8) - (0xFF & key2)) + 256) % 256;
			for (shift1 = 0; shift1 < charArray.length; ++shift1) {
				if (shift1 % 2 == 0) {
					charArray[shift1] = ((char)(charArray[shift1] ^ shift));
					shift = ((shift >>> 3 | shift << 5) ^ charArray[shift1]) & 0xFF;
				} else {
					charArray[shift1] = ((char)(charArray[shift1] ^ key1));
					key1 = ((key1 >>> 3 | key1 << 5) ^ charArray[shift1]) & 0xFF;
				}
			}
			decodedStrings[page] = new String(charArray).intern();
		}
		return decodedStrings[page];
	}
}
