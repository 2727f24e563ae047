/*
 * Indexes the text extracted from an item's attached content under CONTENT, adding both the normal
 * field and the term-level field. When hits are read back, the classified CONTENT value becomes
 * the hit's description. Extraction opens the stored bytes and passes them, with the stored file
 * name, to TextExtractor. IO, SAX and Tika failures are logged with errorPrefix instead of being
 * thrown.
 */
package com.lorlator.core.index.module.hit;

import com.google.common.cache.Cache;
import com.google.common.io.ByteSource;
import com.lorlator.appl.AttributeApplier;
import com.lorlator.appl.catalog.CatalogItem;
import com.lorlator.core.ContextManager;
import com.lorlator.core.extract.TextExtractor;
import com.lorlator.storage.StoredFile;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.tika.exception.TikaException;
import org.xml.sax.SAXException;

public class ContentField extends AbstractField {
    @Override
    void applyTo(CatalogSearchHit searchHit, AttributeApplier<DynamicAttributeMapper, CatalogSearchHit> classifier, Map<DynamicAttributeMapper, Cache<String, String>> classificationMap, ContextManager appContext) {
        // The classifier supplies the stored CONTENT value, so a hit's description is its
        // extracted document text.
        searchHit.setDescription(classifier.getValue(getField()));
    }

    @Override
    protected DynamicAttributeMapper getField() {
        return DynamicAttributeMapper.CONTENT;
    }

    @Override
    protected String extractValue(CatalogItem item) {
        String value = null;
        Pair<ByteSource, StoredFile> pair = item.getContent();
        // There are three outcomes: with no content the result is an empty string, which is still
        // indexed; a successful extraction gives the text; and an extraction failure leaves null,
        // so addTo skips the field entirely.
        if (pair != null) {
            try {
                final InputStream in = pair.first.openStream();
                value = new TextExtractor().extractText(pair.second.getFileName(), in);
            } catch (IOException | SAXException | TikaException e) {
                LoggerFactory.getLogger().error(errorPrefix + e);
            }
        } else {
            value = "";
        }
        return value;
    }

    @Override
    protected boolean isTermIndexed() {
        return true;
    }

    /**
     * Prefix for the extraction error log line, built once by the static initializer below.
     */
    private static final String errorPrefix;

    static {
        // decodes the stored literal
        char[] chars = ""
                .toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 118;
                    break;
                case 2:
                    mask = 61;
                    break;
                case 3:
                    mask = 28;
                    break;
                case 4:
                    mask = 114;
                    break;
                case 5:
                    mask = 114;
                    break;
                default:
                    mask = 229;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (237 ^ mask));
            index++;
        } while (index < chars.length);
        errorPrefix = new String(chars).intern();
    }
}
