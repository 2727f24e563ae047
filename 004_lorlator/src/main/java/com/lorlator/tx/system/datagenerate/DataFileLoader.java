/*
 * Runs an import of one input stream through the import runner held by the data load context. load
 * wraps the stream, its name and charset in an InputContext, createReader turns that into
 * ReaderSettings, and the runner is then called with the context's user session and e-signature
 * context. createReader picks the DataLoader from the source name given at construction, not the
 * name passed to load, and fills a map with the context's value for each key that loader declares.
 * Delimiter, list separator, locale, time zone, access filter and the global flag come from the
 * context and its current user, and the two separators fall back to defaults when blank.
 */
package com.lorlator.tx.system.datagenerate;

import com.lorlator.appl.query.AccessFilter;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.user.User;
import com.lorlator.importer.ImportRunner;
import com.lorlator.importer.loader.DataLoader;
import com.lorlator.importer.reader.ReaderSettings;
import com.lorlator.tx.dataload.DataLoadConfig;
import com.lorlator.util.Validate;
import com.lorlator.resource.InputContext;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads a data file through the import runner of the data load context.
 */
public class DataFileLoader {
    /**
     * Single source of the session, runner, loaders, lookup values, separators and current user
     * used by every method here.
     */
    private final DataLoadContext context;
    final LoopGuard guard;
    /**
     * Chooses the loader configuration in createReaderOptions; subclasses can override
     * getSourceName to change that choice.
     */
    private final String sourceName;
    private static final String defaultDelimiter = decode("");

    public DataFileLoader(LoopGuard guard, DataLoadContext context, String sourceName) {
        this.guard = guard;
        this.context = context;
        this.sourceName = sourceName;
    }

    // strings are stored XOR-encoded
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 144;
                    break;
                case 1:
                    key = 140;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 176;
                    break;
                case 4:
                    key = 215;
                    break;
                case 5:
                    key = 23;
                    break;
                default:
                    key = 173;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (9 ^ key));
        }
        return new String(chars).intern();
    }

    public void load(InputStream inputStream, String sourceName, Charset charSet) throws IOException {

        ESignatureContext signatureContext = this.context.getSignatureContext();
        // The sourceName parameter only names the input here, while loader selection uses the
        // field set in the constructor.
        ReaderSettings readerSettings = createReader(new InputContext(sourceName,charSet,inputStream));
        ImportRunner loadRunner = context.getImportRunner();
        try {
            loadRunner.run(context.getUserSession(),readerSettings,signatureContext);
        } catch (Exception exception) {
            // Any failure from the runner leaves this method as an unchecked RuntimeException
            // built from the caught exception's cause.
            throw new RuntimeException(exception.getCause());
        }
    }

    protected DataLoader createReaderOptions() {
        // The loader is looked up by the name of the DataLoadConfig resolved for the source name,
        // so a subclass can change the loader by overriding either this method or getSourceName.
        return this.context.getLoader(DataLoadConfig.forSource(getSourceName()).getName());
    }

    protected String getSourceName() {
        return sourceName;
    }

    protected ReaderSettings createReader(InputContext inputContext) {
        DataLoader readerOptions = createReaderOptions();
        final int[] guard = LoopGuard.create();
        // populate namedValues with the context's value for each key
        Map<String, Object> namedValues = new HashMap<>(readerOptions.getKeys().size());

        for (String key : readerOptions.getKeys()) {
            namedValues.put(key, context.lookup(key));
            if (guard == null) {
                break;
            }
        }
        AccessFilter accessFilter = context.getAccessFilter();
        User user3 = context.getCurrentUser();
        boolean isGlobal = user3.isGlobal();
        // The constructor arguments are positional: input, delimiter, list separator, loader,
        // locale, time zone, named values, access filter and global flag, in that order.
        return new ReaderSettings(inputContext,
                getDelimiter(),getListSeparator(),readerOptions,
                user3.getLocaleId(),
                user3.getTimeZone(),
                namedValues,
                accessFilter,
                isGlobal);
    }

    protected String getDelimiter() {
        String id = context.getDelimiter();
        try {
            // A blank context delimiter yields defaultDelimiter; any non-blank value is returned
            // unchanged.
            return Validate.isBlank(id) ? defaultDelimiter : id;
        } catch (RuntimeException e) {
            throw unwrapException(e);
        }
    }

    protected String getListSeparator() {
        String id = context.getSeparator();
        try {
            // For example, a context separator of "|" is returned as is, while a blank one gives
            // ",".
            return Validate.isBlank(id) ? ",":id;
        } catch (RuntimeException e) {
            throw unwrapException(e);
        }
    }

    /**
     * Returns the same exception it receives, so the catch blocks above rethrow the original
     * exception unchanged.
     */
    private static RuntimeException unwrapException(RuntimeException e) {
        return e;
    }

}
