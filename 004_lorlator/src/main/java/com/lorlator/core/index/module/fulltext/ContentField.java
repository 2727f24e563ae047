/*
 * Turns the file attached to a catalog entry into plain text with a Tika-based extractor and
 * indexes it under CONTENT as both a searchable and a stored field. collectValue later copies that
 * value from the result binder onto the result item's content. If extraction throws, the error is
 * logged and null is returned, which FieldHandler.addToDocument treats as no value for the Lucene
 * document.
 */
package com.lorlator.core.index.module.fulltext;

import com.google.common.cache.Cache;
import com.google.common.io.ByteSource;
import com.lorlator.appl.ListBinder;
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.core.text.TikaTextExtractor;
import com.lorlator.storage.FieldOptions;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.tika.exception.TikaException;
import org.xml.sax.SAXException;

public class ContentField extends FieldHandler {
    private static final String logPrefix;

    @Override
    protected FieldName getFieldType() {
        return FieldName.CONTENT;
    }

    @Override
    protected boolean isStored() {
        return true;
    }

    @Override
    protected String extractValue(CatalogEntry input) {
        // Stays null when extraction throws, while an entry with no file yields an empty string.
        // The Lucene path in FieldHandler skips a null value but still adds a field for the empty
        // string.
        String content = null;
        Pair<ByteSource, FieldOptions> fileHandle = input.getFile();
        if (fileHandle != null) {
            try {
                InputStream is = fileHandle.first.openStream();
                TikaTextExtractor tte = new TikaTextExtractor();
                // Passes the content type from the file's options to the extractor along with the
                // opened stream.
                content = tte.extractText(fileHandle.second.getContentType(), is);
            } catch (IOException | SAXException | TikaException e) {
                LoggerFactory.getLogger().error(logPrefix + e);
            }
        } else {
            content = "";
        }
        return content;
    }

    @Override
    void collectValue(SearchResultItem result, ListBinder<FieldName, SearchResultItem> resultBinder, Map<FieldName, Cache<String, String>> cMap, AccessContext accessCtx) {
        // Copies the CONTENT value bound for this result onto the item's content property.
        result.setContent(resultBinder.getValue(getFieldType()));
    }

    static {
        // XOR-decodes the string constant with a rotating key
        char[] str = "".toCharArray();
        int length = str.length;
        // Each character is XORed with 249 XOR a key picked by its position modulo 7, so the seven
        // keys repeat every seven characters. Interning then gives the canonical instance kept as
        // the log prefix.
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 223;
                    break;
                case 1:
                    key = 243;
                    break;
                case 2:
                    key = 175;
                    break;
                case 3:
                    key = 178;
                    break;
                case 4:
                    key = 153;
                    break;
                case 5:
                    key = 243;
                    break;
                default:
                    key = 115;
                    break;
            }
            str[i] = (char) (str[i] ^ (249 ^ key));
        }
        String str2 = new String(str).intern();
        logPrefix = str2;
    }
}
