/*
 * Reads AICC course file sets from an archive, turns them into batch items, and sorts batch items
 * by a locale-aware title order. loadAiccObjects groups archive entries by file stem and keeps
 * only stems that have all four files, and toBatchItems then builds one BatchItem per set,
 * dropping sets that fail to parse. Sorting pairs each item with its course's default title and
 * id, sorts the pairs with LocaleTitleComparator and unwraps them again. putSuffixEntry reduces an
 * entry path to its bare file stem.
 */
package com.lorlator.appl.course.export;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.lorlator.aicc.model.course.importer.AiccException;
import com.lorlator.aicc.importer.AiccFileSet;
import com.lorlator.aicc.importer.AiccImporter;
import com.lorlator.aicc.importer.FormatException;
import com.lorlator.tx.catalog.importer.batch.BatchItem;
import com.lorlator.tx.catalog.importer.batch.BatchItemSet;
import com.lorlator.util.ParamParser;
import com.lorlator.util.SortUtils;
import com.lorlator.util.source.ArchiveSource;
import com.lorlator.util.zip.EntryReader;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Export utilities.
 */
public final class ExportUtils {

    /**
     * The returned map is unmodifiable and ordered by the stems' natural String order.
     */
    public static final SortedMap<String, AiccFileSet> loadAiccObjects (ArchiveSource zipReader, List<String> domainNames, List<String> domainIds, boolean includeAll)
            throws IOException {

        String currentKey = getCurrentKey();
		final SortedMap<String, AiccFileSet> aiccObjects = new TreeMap<String, AiccFileSet>();

	    final Map<String, String> aiccFile;
        final Map<String, String> crsFiles;
        final Map<String, String> cstFiles;
        final Map<String, String> orFiles;

        aiccFile = new HashMap<String, String>();
        crsFiles = new HashMap<String, String>();
        cstFiles = new HashMap<String, String>();
        orFiles = new HashMap<String, String>();

        // The archive is read once; ReportFlags gets the four maps, and the loop below treats each
        // of them as file stem to entry path.
        zipReader.readAll(new ReportFlags(domainNames, domainIds, includeAll, aiccFile, crsFiles, cstFiles, orFiles));

        for (final Map.Entry<String, String> aiccEntry : aiccFile.entrySet()) {

			String aiccStem = aiccEntry.getKey();

			String aiccKey = aiccEntry.getValue();

            // A stem found in aiccFile but missing from any of the other three maps gets no set
            // and is skipped without notice.
            if (crsFiles.containsKey (aiccStem) &&
                cstFiles.containsKey (aiccStem) &&
                orFiles.containsKey (aiccStem)) {

				String crsKey = crsFiles.get (aiccStem);
				String cstKey = cstFiles.get (aiccStem);
				String orKey = orFiles.get (aiccStem);

                // Each entry is read back from the archive by its path; an IOException escapes the
                // method, so no partial map is returned.
                aiccObjects.put (
                    aiccStem,
                    new AiccFileSet (
                        EntryReader.read (zipReader, aiccKey),
                        EntryReader.read (zipReader, crsKey),
                        EntryReader.read (zipReader, cstKey),
                        EntryReader.read (zipReader, orKey)));
            }
            if (currentKey == null) {
                ViewContext.setCurrentKey (lookupKey);
                break;
            }
        }

        return Collections.unmodifiableSortedMap (aiccObjects);
    }

    public static final List<BatchItem> sortBatchItems (BatchItemSet batchItems, Locale locale) {

        return sortBatchItemsByTitle (locale, batchItems.getItems());
    }

    public static final List<BatchItem> sortBatchItemsByTitle (
        Locale locale,
        Collection<BatchItem> batchItems) {

        // The result is a Guava view over the sorted list, so each element access re-applies the
        // extractor.
        return Lists.transform (
            SortUtils.sorted (
                Collections2.transform (
                    batchItems,
                    new BatchItemWrapper()), 
                new LocaleTitleComparator (locale)),
            new BatchItemExtractor());
    }

    /**
     * Results follow the map's iteration order, which is stem order when the map comes from
     * loadAiccObjects.
     */
    public static final Collection<BatchItem> toBatchItems (Map<String, AiccFileSet> aiccObjects, Charset charset) {

        List<BatchItem> ret;

        ret = new ArrayList<BatchItem> ();
        String currentKey = getCurrentKey();
        for(final Map.Entry<String, AiccFileSet> aiccEntry : aiccObjects.entrySet()) {
            try{
                // Sets whose build throws AiccException or FormatException are dropped, so the
                // list can be shorter than the map.
                ret.add (new BatchItem (new AiccImporter (
                    aiccEntry.getValue(),
                    charset).build(), aiccEntry.getKey()));
            }catch(final AiccException ignored){
            }catch(final FormatException ignored){
            }
            if (currentKey == null)
                break;
        }

        return ret;
    }

    static void putSuffixEntry (Map<String, String> entries, String path, String suffix) {
        
        putIfSuffixMatches(entries, path, suffix);
    }

    private static final void putIfSuffixMatches (Map<String, String> entries, String path, String suffix) {

        if (!ParamParser.endsWith (path, suffix))
            return;
        // Example: "pkg/sub\intro.crs" with suffix ".crs" becomes "pkg/sub\intro", then
        // "sub\intro", then the key "intro", which maps to the full path; a later path with the
        // same stem replaces it.
        entries.put (
            afterLastChar (
                afterLastChar (
                    path.substring (0, path.length() - suffix.length()),
                    '/'),
                '\\'),
            path);
    }

    /**
     * Returns the text after the last ch, or the whole string if ch is absent; "dir/" yields an
     * empty string.
     */
    private static final String afterLastChar (String string, char ch) {

        int index;

        index = string.lastIndexOf (ch);
        return (
            (index == -1) ?
            string :
            string.substring (index + 1));
    }

    private ExportUtils() {
    }
    
   private static String currentKey;
    private static final String lookupKey;

    static {
        setCurrentKey("");
        // XORs every character with the key and a mask that repeats every seven characters.
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 35;
                    break;
                case 1:
                    mask = 146;
                    break;
                case 2:
                    mask = 206;
                    break;
                case 3:
                    mask = 185;
                    break;
                case 4:
                    mask = 103;
                    break;
                case 5:
                    mask = 58;
                    break;
                default:
                    mask = 23;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (56 ^ mask));
            index++;
        } while (index < chars.length);
        lookupKey = new String(chars).intern();
    }

    public static void setCurrentKey(String key) {
        currentKey = key;
    }
    
    
    public static String getCurrentKey() {
        return currentKey;
    } 
}
