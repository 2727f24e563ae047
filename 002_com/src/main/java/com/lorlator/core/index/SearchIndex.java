/*
 * Wraps a Lucene search index and its facet taxonomy, each stored in a filesystem directory under
 * the configured base directory or in memory. The constructor opens both directories, makes sure
 * each holds a commit, and only then builds the SearcherTaxonomyManager that hands out paired
 * searchers and taxonomy readers. Every write method is synchronized, opens a short-lived
 * IndexWriter through openWriter, closes it, and then asks the manager to refresh so new searchers
 * see the change. Closing releases the manager before the two directories. A few strings,
 * including DEFAULT_VALUE, come from the static initializer and the cached lookup in decodeString.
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

/**
 * coordinates access to Lucene indices, vending a
 * {@link SearcherTaxonomyManager} and accepting new {@link Document}s or deletions
 * according to {@link Query}s or {@link Term}s.
 *
 */
public class SearchIndex implements Closeable {
  /**
   * Receives every document write; filesystem-backed unless the index name selects memory in
   * openDirectory.
   */
  private final Directory indexDirectory;
  /**
   * Facet taxonomy store; in memory whenever no taxonomy name is given, so its contents then exist
   * only while this object is open.
   */
  private final Directory taxonomyDirectory;
  /**
   * Built only after initIndex has committed both directories, because the manager opens readers
   * on them at construction.
   */
  private final SearcherTaxonomyManager searcherManager;
  /**
   * Assigned once in the static initializer from cached slot 0 of decodeString.
   */
  public static final String DEFAULT_VALUE;

  /**
   * The order is required: directories first, then initIndex to guarantee a commit in each, then
   * the manager. Any IOException is rethrown unchecked, so a failed construction leaves no usable
   * instance.
   */
  public SearchIndex(
      final Info info,
      final String index,
      final Optional<String> taxonomy,
      final SearcherFactory factory) {
    // The index name is always present here, so only the name comparison in openDirectory can make
    // this an in-memory directory.
    this.indexDirectory = openDirectory(info, Optional.of(index));
    this.taxonomyDirectory = openDirectory(info, taxonomy);
    // Without this commit step the manager below could fail on a fresh, empty directory.
    initIndex();
    try {
      this.searcherManager =
          new SearcherTaxonomyManager(
              this.indexDirectory,
              this.taxonomyDirectory,
              factory);
    } catch (final IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Counts live documents as seen by the most recently refreshed searcher; writes not yet picked
   * up by maybeRefresh are not counted.
   */
  public int countDocs() throws IOException {
    final SearcherTaxonomyManager manager = this.getSearcherManager();
    SearcherTaxonomyManager.SearcherAndTaxonomy st = null;

    int ret;
    try {
      // Every acquire must be matched by a release, or the reader it pins stays open; the null
      // check in the finally block covers an acquire that throws.
      st = manager.acquire();
      ret = st.searcher.getIndexReader().numDocs();
    } finally {
      if (st != null) {
        manager.release(st);
      }

    }

    return ret;
  }

  /**
   * Returns the shared directory itself; closing it from outside also breaks this instance.
   */
  public Directory getIndexDirectory() {
    return this.indexDirectory;
  }

  /**
   * @return controller for refreshing and closing
   *         {@link org.apache.lucene.search.IndexSearcher}s of the current index.
   */
  public SearcherTaxonomyManager getSearcherManager() {
    // Callers that acquire from this manager must release what they get, as countDocs does.
    return this.searcherManager;
  }

  /**
   * With replace true the writer opens in CREATE mode, so existing index documents are dropped
   * before docs are added; false appends. The lock on this instance keeps two of these methods
   * from opening competing writers at once.
   */
  public synchronized void addDocuments(final Iterable<Document> docs, final boolean replace, final Analyzer analyzer) throws IOException {
    // Closing the writer at the end of try-with-resources commits the added documents before the
    // refresh in finally runs.
    try (IndexWriter writer = this.openWriter(replace, analyzer)) {
      writer.addDocuments(docs);
    } finally {
      // The refresh runs even when the write fails, so searchers still pick up anything the writer
      // did commit.
      if (searcherManager != null) {
        try {
          // An already closed manager is not an error here; the write has already been committed
          // to the directory.
          searcherManager.maybeRefresh();
        } catch (AlreadyClosedException e) {
          // the manager is already closed, nothing to refresh
        }
      }
    }
  }

  /**
   * A new writer per call, never cached: CREATE for replace, otherwise CREATE_OR_APPEND, which
   * also creates an index if none exists yet.
   */
  private final IndexWriter openWriter(final boolean replace, final Analyzer analyzer) throws IOException {
    final IndexWriterConfig config = new IndexWriterConfig(analyzer);
    if (replace) {
      config.setOpenMode(OpenMode.CREATE);
    } else {
      config.setOpenMode(OpenMode.CREATE_OR_APPEND);
    }
    return new IndexWriter(this.indexDirectory, config);
  }

  /**
   * Removes every document that contains any of the given terms; an empty collection opens and
   * closes a writer without deleting anything.
   */
  public final synchronized void deleteTerms(final Collection<Term> ids, final Analyzer analyzer) throws IOException {
    try (IndexWriter writer = this.openWriter(false, analyzer)) {
      // The array is sized from the collection, so every term is passed in a single delete call.
      writer.deleteDocuments(ids.toArray(new Term[ids.size()]));
    } finally {
      if (this.searcherManager != null) {
        try {
          searcherManager.maybeRefresh();
        } catch (AlreadyClosedException e) {
          // the manager is already closed, nothing to refresh
        }
      }
    }
  }

  /**
   * Removes every document matching the query, committed when the writer closes, then refreshes
   * like the other write methods.
   */
  public final synchronized void deleteQuery(final Query query, final Analyzer analyzer) throws IOException {
    try (IndexWriter writer = this.openWriter(false, analyzer)) {
      writer.deleteDocuments(query);
    } finally {
      if (this.searcherManager != null) {
        try {
          searcherManager.maybeRefresh();
        } catch (AlreadyClosedException e) {
          // the manager is already closed, nothing to refresh
        }
      }
    }
  }

  /**
   * Deletes by term and then adds through one writer and one commit, so the manager's next refresh
   * sees the old and new documents swapped together rather than a gap between them.
   */
  public synchronized void replaceDocuments(final Collection<Term> ids, final Iterable<Document> updates, final Analyzer analyzer) throws IOException {
    try (IndexWriter writer = this.openWriter(false, analyzer)) {
      // Deletes run first; Lucene applies them only to documents already in the index, so the
      // updates added next are not removed even if they carry the same terms.
      writer.deleteDocuments(ids.toArray(new Term[ids.size()]));
      writer.addDocuments(updates);
    } finally {
      if (this.searcherManager != null) {
        try {
          searcherManager.maybeRefresh();
        } catch (AlreadyClosedException e) {
          // the manager is already closed, nothing to refresh
        }
      }
    }
  }

  /**
   * Package-private access to the taxonomy store, for code in this package.
   */
  Directory getTaxonomyDirectory() {
    return taxonomyDirectory;
  }

  /**
   * An absent name, or a name equal to the string in cached slot 2, gives an in-memory directory;
   * any other name becomes a folder under the base directory from info. For example num -17658 is
   * 0xFFFFBB06, and XOR with 0xFFFFBB04 gives slot 2.
   */
  private Directory openDirectory(final Info info, final Optional<String> name) {
    try {
      if ((!name.isPresent()) || (name.get().equals(decodeString(-17658, -28813)))) {
        return new RAMDirectory();
      }
      // The name is resolved relative to info.getIndexBaseDir().
      return FSDirectory.open(Paths.get(info.getIndexBaseDir(), name.get()));
    } catch (final IOException e) {
      // Wrapped unchecked because the constructor that calls this declares no exceptions.
      throw new RuntimeException(e);
    }
  }

  /**
   * In-memory directories are always new and empty, so only filesystem indexes are probed for an
   * existing, readable format before the commit step.
   */
  private void initIndex() {
    try {
      if (!(indexDirectory instanceof RAMDirectory)) {
        // Opening a writer is the probe: an index format too old to read throws here. The null
        // analyzer is acceptable because this writer adds nothing.
        try (IndexWriter writer = new IndexWriter(indexDirectory, new IndexWriterConfig(null).setOpenMode(OpenMode.CREATE_OR_APPEND))) {
          // Logs the directory and its document count at debug level.
          LoggerFactory.getLogger().debug(describeIndex(writer));
        } catch (IndexFormatTooOldException e) {
          // index written in a format too old to open: wipe it
          clearDirectory(indexDirectory);
        }
      }
      // Runs for both directory kinds, so even a brand-new or just-wiped index ends up with a
      // commit the manager can open.
      commit();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Opens one writer on each directory and commits both, creating an empty index or taxonomy if
   * none exists; try-with-resources closes both even if a commit throws.
   */
  private void commit() throws IOException {
    try (final IndexWriter indexWriter = new IndexWriter(indexDirectory, new IndexWriterConfig(null).setOpenMode(OpenMode.CREATE_OR_APPEND)); final DirectoryTaxonomyWriter taxonomyWriter = new DirectoryTaxonomyWriter(taxonomyDirectory)) {
      indexWriter.commit();
      taxonomyWriter.commit();
    }
  }

  /**
   * Deletes every file the directory lists, leaving an empty directory the next writer can create
   * a fresh index in.
   */
  private void clearDirectory(final Directory d) throws IOException {
    for (final String f :d.listAll())
      d.deleteFile(f);
  }

  @Override
  public void close() throws IOException {
    // Closes the manager before the directories, since its readers still read from them.
    try {
      if (searcherManager != null) {
        searcherManager.close();
      }
      indexDirectory.close();
      taxonomyDirectory.close();
    } finally {
      // Runs after the block above succeeds or fails, trying each resource again while suppressing
      // exceptions, so one failing close does not leave the others open.
      IOUtils.closeQuietly(searcherManager);
      IOUtils.closeQuietly(indexDirectory);
      IOUtils.closeQuietly(taxonomyDirectory);
    }
  }

  @Override
  protected void finalize() throws Throwable {
    // Calls close on garbage collection as a last resort; explicit close remains the expected
    // path.
    try {
      close();
    } finally {
      super.finalize();
    }
  }

  /**
   * Builds the debug line: directory description, the string in cached slot 1, and the writer's
   * document count.
   */
  private String describeIndex(IndexWriter writer) {
    return indexDirectory.toString() + decodeString(-17659, -21715) + writer.numDocs();
  }

  static {
    // Three slots, the same size as decodedStrings; decodeString only ever asks for slots 0, 1 and
    // 2 here.
    final String[] encoded = new String[3];
    int idx = 0;

    final String res = "";
    final int n = res.length();
    // Length of the first chunk; each later chunk's length is read from the single char that comes
    // before it.
    int bytes = 21;
    // Starts at -1 so the increment at the top of the loop lands on 0 for the first chunk and
    // skips the length char for each later one.
    int offset = -1;
    while (true) {
      offset++;
      final char[] data = res.substring(offset, offset + bytes).toCharArray();
      final int xor = 223;

      for (int i = 0; i < data.length; i++) {
        int c;

        // The mask depends on position mod 7. Combined with 223, position 6 of each cycle gets 223
        // ^ 223 = 0 and stays unchanged; the other six positions are XORed with a nonzero value.
        switch (i % 7) {
          case 0:
            c = 172;
            break;

          case 1:
            c = 32;
            break;

          case 2:
            c = 190;
            break;

          case 3:
            c = 206;
            break;

          case 4:
            c = 205;
            break;

          case 5:
            c = 103;
            break;

          default:
            c = 223;
            break;
        }

        // Each char is XORed with xor ^ c, so applying the same step twice would restore the
        // input.
        data[i] = (char) (data[i] ^ (xor ^ c));
      }

      // Interned and stored in order, so the chunk number becomes the slot index used by
      // decodeString.
      encoded[idx++] = new String(data).intern();

      // each following chunk is prefixed by its length
      if ((offset += bytes) < n) {
        // The char at the new offset is read as the length of the next chunk.
        bytes = res.charAt(offset);
        continue;
      }
      break;
    }
    // Both arrays have to be assigned before DEFAULT_VALUE below, because decodeString reads them.
    encodedStrings = encoded;
    // Empty cache; each slot is filled the first time decodeString asks for it.
    decodedStrings = new String[3];
    // Slot 0 again: -17660 is 0xFFFFBB04, and XOR with the same constant gives 0.
    DEFAULT_VALUE = decodeString(-17660, -16379);
  }

  /**
   * Returns the string for slot index derived from num, computing it once and caching it. key
   * supplies two starting byte masks; the first char of the stored chunk picks an offset from a
   * 256-entry table.
   */
  private static String decodeString(final int num, final int key) {
    // Only the low 16 bits of the XOR count, so num values that differ only in their upper bits
    // map to the same slot.
    final int index = (num ^ 0xffffbb04) & 0xffff;

    // A null entry means the slot has not been computed yet; after that the cached string is
    // returned as is.
    if (decodedStrings[index] == null) {
      final char[] data = encodedStrings[index].toCharArray();
      // Uses the low byte of the first char only, so the switch below always lands on one of 256
      // cases.
      final int index2 = data[0] & 0xff;
      int dual0 = 0;

      switch (index2) {
        case 0:
          dual0 = 58;
          break;
        case 1:
          dual0 = 35;
          break;
        case 2:
          dual0 = 191;
          break;
        case 3:
          dual0 = 37;
          break;
        case 4:
          dual0 = 214;
          break;
        case 5:
          dual0 = 125;
          break;
        case 6:
          dual0 = 145;
          break;
        case 7:
          dual0 = 144;
          break;
        case 8:
          dual0 = 86;
          break;
        case 9:
          dual0 = 210;
          break;
        case 10:
          dual0 = 5;
          break;
        case 11:
          dual0 = 176;
          break;
        case 12:
          dual0 = 154;
          break;
        case 13:
          dual0 = 101;
          break;
        case 14:
          dual0 = 160;
          break;
        case 15:
          dual0 = 163;
          break;
        case 16:
          dual0 = 159;
          break;
        case 17:
          dual0 = 54;
          break;
        case 18:
          dual0 = 115;
          break;
        case 19:
          dual0 = 242;
          break;
        case 20:
          dual0 = 146;
          break;
        case 21:
          dual0 = 151;
          break;
        case 22:
          dual0 = 236;
          break;
        case 23:
          dual0 = 32;
          break;
        case 24:
          dual0 = 143;
          break;
        case 25:
          dual0 = 140;
          break;
        case 26:
          dual0 = 135;
          break;
        case 27:
          dual0 = 131;
          break;
        case 28:
          dual0 = 233;
          break;
        case 29:
          dual0 = 120;
          break;
        case 30:
          dual0 = 16;
          break;
        case 31:
          dual0 = 100;
          break;
        case 32:
          dual0 = 82;
          break;
        case 33:
          dual0 = 231;
          break;
        case 34:
          dual0 = 91;
          break;
        case 35:
          dual0 = 123;
          break;
        case 36:
          dual0 = 158;
          break;
        case 37:
          dual0 = 171;
          break;
        case 38:
          dual0 = 80;
          break;
        case 39:
          dual0 = 15;
          break;
        case 40:
          dual0 = 22;
          break;
        case 41:
          dual0 = 166;
          break;
        case 42:
          dual0 = 184;
          break;
        case 43:
          dual0 = 220;
          break;
        case 44:
          dual0 = 102;
          break;
        case 45:
          dual0 = 118;
          break;
        case 46:
          dual0 = 248;
          break;
        case 47:
          dual0 = 205;
          break;
        case 48:
          dual0 = 247;
          break;
        case 49:
          dual0 = 97;
          break;
        case 50:
          dual0 = 13;
          break;
        case 51:
          dual0 = 59;
          break;
        case 52:
          dual0 = 75;
          break;
        case 53:
          dual0 = 169;
          break;
        case 54:
          dual0 = 90;
          break;
        case 55:
          dual0 = 68;
          break;
        case 56:
          dual0 = 2;
          break;
        case 57:
          dual0 = 132;
          break;
        case 58:
          dual0 = 98;
          break;
        case 59:
          dual0 = 17;
          break;
        case 60:
          dual0 = 221;
          break;
        case 61:
          dual0 = 148;
          break;
        case 62:
          dual0 = 225;
          break;
        case 63:
          dual0 = 111;
          break;
        case 64:
          dual0 = 30;
          break;
        case 65:
          dual0 = 4;
          break;
        case 66:
          dual0 = 72;
          break;
        case 67:
          dual0 = 223;
          break;
        case 68:
          dual0 = 42;
          break;
        case 69:
          dual0 = 1;
          break;
        case 70:
          dual0 = 88;
          break;
        case 71:
          dual0 = 192;
          break;
        case 72:
          dual0 = 142;
          break;
        case 73:
          dual0 = 127;
          break;
        case 74:
          dual0 = 49;
          break;
        case 75:
          dual0 = 66;
          break;
        case 76:
          dual0 = 217;
          break;
        case 77:
          dual0 = 178;
          break;
        case 78:
          dual0 = 23;
          break;
        case 79:
          dual0 = 117;
          break;
        case 80:
          dual0 = 46;
          break;
        case 81:
          dual0 = 139;
          break;
        case 82:
          dual0 = 252;
          break;
        case 83:
          dual0 = 215;
          break;
        case 84:
          dual0 = 27;
          break;
        case 85:
          dual0 = 255;
          break;
        case 86:
          dual0 = 3;
          break;
        case 87:
          dual0 = 119;
          break;
        case 88:
          dual0 = 12;
          break;
        case 89:
          dual0 = 20;
          break;
        case 90:
          dual0 = 107;
          break;
        case 91:
          dual0 = 39;
          break;
        case 92:
          dual0 = 186;
          break;
        case 93:
          dual0 = 56;
          break;
        case 94:
          dual0 = 99;
          break;
        case 95:
          dual0 = 235;
          break;
        case 96:
          dual0 = 190;
          break;
        case 97:
          dual0 = 103;
          break;
        case 98:
          dual0 = 34;
          break;
        case 99:
          dual0 = 122;
          break;
        case 100:
          dual0 = 204;
          break;
        case 101:
          dual0 = 152;
          break;
        case 102:
          dual0 = 227;
          break;
        case 103:
          dual0 = 157;
          break;
        case 104:
          dual0 = 188;
          break;
        case 105:
          dual0 = 147;
          break;
        case 106:
          dual0 = 105;
          break;
        case 107:
          dual0 = 47;
          break;
        case 108:
          dual0 = 170;
          break;
        case 109:
          dual0 = 85;
          break;
        case 110:
          dual0 = 237;
          break;
        case 111:
          dual0 = 108;
          break;
        case 112:
          dual0 = 209;
          break;
        case 113:
          dual0 = 79;
          break;
        case 114:
          dual0 = 229;
          break;
        case 115:
          dual0 = 61;
          break;
        case 116:
          dual0 = 167;
          break;
        case 117:
          dual0 = 60;
          break;
        case 118:
          dual0 = 224;
          break;
        case 119:
          dual0 = 29;
          break;
        case 120:
          dual0 = 124;
          break;
        case 121:
          dual0 = 83;
          break;
        case 122:
          dual0 = 92;
          break;
        case 123:
          dual0 = 10;
          break;
        case 124:
          dual0 = 202;
          break;
        case 125:
          dual0 = 179;
          break;
        case 126:
          dual0 = 11;
          break;
        case 127:
          dual0 = 121;
          break;
        case 128:
          dual0 = 182;
          break;
        case 129:
          dual0 = 213;
          break;
        case 130:
          dual0 = 189;
          break;
        case 131:
          dual0 = 74;
          break;
        case 132:
          dual0 = 18;
          break;
        case 133:
          dual0 = 21;
          break;
        case 134:
          dual0 = 38;
          break;
        case 135:
          dual0 = 244;
          break;
        case 136:
          dual0 = 136;
          break;
        case 137:
          dual0 = 76;
          break;
        case 138:
          dual0 = 181;
          break;
        case 139:
          dual0 = 197;
          break;
        case 140:
          dual0 = 250;
          break;
        case 141:
          dual0 = 172;
          break;
        case 142:
          dual0 = 230;
          break;
        case 143:
          dual0 = 126;
          break;
        case 144:
          dual0 = 239;
          break;
        case 145:
          dual0 = 187;
          break;
        case 146:
          dual0 = 50;
          break;
        case 147:
          dual0 = 251;
          break;
        case 148:
          dual0 = 198;
          break;
        case 149:
          dual0 = 164;
          break;
        case 150:
          dual0 = 185;
          break;
        case 151:
          dual0 = 70;
          break;
        case 152:
          dual0 = 89;
          break;
        case 153:
          dual0 = 57;
          break;
        case 154:
          dual0 = 6;
          break;
        case 155:
          dual0 = 216;
          break;
        case 156:
          dual0 = 31;
          break;
        case 157:
          dual0 = 104;
          break;
        case 158:
          dual0 = 149;
          break;
        case 159:
          dual0 = 194;
          break;
        case 160:
          dual0 = 226;
          break;
        case 161:
          dual0 = 200;
          break;
        case 162:
          dual0 = 228;
          break;
        case 163:
          dual0 = 234;
          break;
        case 164:
          dual0 = 8;
          break;
        case 165:
          dual0 = 193;
          break;
        case 166:
          dual0 = 249;
          break;
        case 167:
          dual0 = 201;
          break;
        case 168:
          dual0 = 196;
          break;
        case 169:
          dual0 = 25;
          break;
        case 170:
          dual0 = 93;
          break;
        case 171:
          dual0 = 183;
          break;
        case 172:
          dual0 = 161;
          break;
        case 173:
          dual0 = 81;
          break;
        case 174:
          dual0 = 203;
          break;
        case 175:
          dual0 = 94;
          break;
        case 176:
          dual0 = 84;
          break;
        case 177:
          dual0 = 7;
          break;
        case 178:
          dual0 = 43;
          break;
        case 179:
          dual0 = 208;
          break;
        case 180:
          dual0 = 199;
          break;
        case 181:
          dual0 = 26;
          break;
        case 182:
          dual0 = 174;
          break;
        case 183:
          dual0 = 52;
          break;
        case 184:
          dual0 = 232;
          break;
        case 185:
          dual0 = 175;
          break;
        case 186:
          dual0 = 195;
          break;
        case 187:
          dual0 = 113;
          break;
        case 188:
          dual0 = 44;
          break;
        case 189:
          dual0 = 9;
          break;
        case 190:
          dual0 = 33;
          break;
        case 191:
          dual0 = 28;
          break;
        case 192:
          dual0 = 134;
          break;
        case 193:
          dual0 = 62;
          break;
        case 194:
          dual0 = 51;
          break;
        case 195:
          dual0 = 153;
          break;
        case 196:
          dual0 = 155;
          break;
        case 197:
          dual0 = 67;
          break;
        case 198:
          dual0 = 212;
          break;
        case 199:
          dual0 = 112;
          break;
        case 200:
          dual0 = 24;
          break;
        case 201:
          dual0 = 53;
          break;
        case 202:
          dual0 = 96;
          break;
        case 203:
          dual0 = 245;
          break;
        case 204:
          dual0 = 14;
          break;
        case 205:
          dual0 = 63;
          break;
        case 206:
          dual0 = 36;
          break;
        case 207:
          dual0 = 73;
          break;
        case 208:
          dual0 = 87;
          break;
        case 209:
          dual0 = 141;
          break;
        case 210:
          dual0 = 254;
          break;
        case 211:
          dual0 = 64;
          break;
        case 212:
          dual0 = 95;
          break;
        case 213:
          dual0 = 78;
          break;
        case 214:
          dual0 = 156;
          break;
        case 215:
          dual0 = 211;
          break;
        case 216:
          dual0 = 45;
          break;
        case 217:
          dual0 = 19;
          break;
        case 218:
          dual0 = 207;
          break;
        case 219:
          dual0 = 133;
          break;
        case 220:
          dual0 = 65;
          break;
        case 221:
          dual0 = 150;
          break;
        case 222:
          dual0 = 240;
          break;
        case 223:
          dual0 = 222;
          break;
        case 224:
          dual0 = 165;
          break;
        case 225:
          dual0 = 109;
          break;
        case 226:
          dual0 = 55;
          break;
        case 227:
          dual0 = 77;
          break;
        case 228:
          dual0 = 218;
          break;
        case 229:
          dual0 = 106;
          break;
        case 230:
          dual0 = 246;
          break;
        case 231:
          dual0 = 138;
          break;
        case 232:
          dual0 = 40;
          break;
        case 233:
          dual0 = 173;
          break;
        case 234:
          dual0 = 116;
          break;
        case 235:
          dual0 = 180;
          break;
        case 236:
          dual0 = 168;
          break;
        case 237:
          dual0 = 130;
          break;
        case 238:
          dual0 = 253;
          break;
        case 239:
          dual0 = 41;
          break;
        case 240:
          dual0 = 69;
          break;
        case 241:
          dual0 = 48;
          break;
        case 242:
          dual0 = 241;
          break;
        case 243:
          dual0 = 243;
          break;
        case 244:
          dual0 = 219;
          break;
        case 245:
          dual0 = 137;
          break;
        case 246:
          dual0 = 162;
          break;
        case 247:
          dual0 = 71;
          break;
        case 248:
          dual0 = 114;
          break;
        case 249:
          dual0 = 110;
          break;
        case 250:
          dual0 = 128;
          break;
        case 251:
          dual0 = 177;
          break;
        case 252:
          dual0 = 206;
          break;
        case 253:
          dual0 = 238;
          break;
        case 254:
          dual0 = 0;
          break;
        // Reached only for 255, the one low-byte value with no explicit case.
        default:
          dual0 = 129;
          break;
      }
      // The same table value is subtracted from both bytes of key below.
      int dual1 = dual0;
      // The mask for even positions starts from key's low byte minus the table value, wrapped into
      // 0 to 255. For example 0x10 minus 0x30 is -32, and adding 256 gives 224.
      int dual2 = key & 0xff;

      dual2 -= dual1;
      if (dual2 < 0) {
        dual2 += 256;
      }

      // The mask for odd positions uses the second byte of key, bits 8 to 15, with the same
      // subtraction and wrap.
      dual1 = ((key & 0xffff) >>> 8) - dual1;
      if (dual1 < 0) {
        dual1 += 256;
      }

      // Every char is transformed, including the first one that chose the table entry.
      for (int i = 0; i < data.length; i++) {
        // Even and odd positions use separate masks, so each mask changes only every other char.
        if (i % 2 == 0) {
          data[i] = (char) (data[i] ^ dual2);
          // An 8-bit rotate right by 3: a value of 1 becomes 32, because the low bit moves to bit
          // 5.
          dual2 = ((dual2 >>> 3) | (dual2 << (8 - 3))) & 0xff;
          // The mask then absorbs the char just produced, so each output depends on all earlier
          // chars of the same parity and the chars must be processed in order.
          dual2 = (dual2 ^ data[i]) & 0xff;
        } else {
          data[i] = (char) (data[i] ^ dual1);
          dual1 = ((dual1 >>> 3) | (dual1 << (8 - 3))) & 0xff;
          dual1 = (dual1 ^ data[i]) & 0xff;
        }
      }

      // Cached so the mask chain runs only once per slot.
      decodedStrings[index] = new String(data).intern();
    }

    // Holds, by slot index, the strings that decodeString has already computed.
    return decodedStrings[index];
  }

  // ~--- fields
  // ---------------------------------------------------------------

  private static final String[] encodedStrings;
  /**
   * Holds the computed strings, filled lazily and indexed like encodedStrings.
   */
  private static final String[] decodedStrings;
}
