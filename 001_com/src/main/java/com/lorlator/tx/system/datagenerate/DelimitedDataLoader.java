/*
 * Imports a delimited input stream through the importer and target that a Restriction supplies.
 * load wraps the stream in a SourceInput, and createReader builds the request from settings, bound
 * lookup values, the access evaluator and the user's locale, time zone and enabled flag. Settings
 * come from the DataLoadHelper config under sourceName. Separator and delimiter fall back to
 * defaults when the source returns blank values.
 */
package com.lorlator.tx.system.datagenerate;

import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.filter.AccessEvaluator;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.archive.SourceInput;
import com.lorlator.importing.Importer;
import com.lorlator.importing.model.ImportRequest;
import com.lorlator.importing.model.ImportSettings;
import com.lorlator.tx.dataload.DataLoadHelper;
import com.lorlator.util.Validate;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class DelimitedDataLoader {
    private final String sourceName;

    private final Restriction dataSource;

    final Condition parent;

    /**
     * Fallback used by getSeparator, set once by the static initializer when the class loads.
     */
    private static final String defaultSeparator;

    static  {
        // Decode the default separator
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            chars[i] = (char) (chars[i] ^ (232 ^ (i % 7 == 0 ? 161 : i % 7 == 1 ? 49 : i % 7 == 2 ? 114 : i % 7 == 3 ? 91 : i % 7 == 4 ? 179 : i % 7 == 5 ? 40 : 99)));
            i++;
        } while (i < chars.length);
        defaultSeparator = new String(chars).intern();
    }

    public DelimitedDataLoader(Condition parent, Restriction source, String sourceName) {
        this.parent = parent;
        this.dataSource = source;
        this.sourceName = sourceName;
    }

    /**
     * Any exception from importData is rethrown unchecked, wrapping only its cause, so the wrapper
     * has no cause when the caught exception had none.
     */
    public void load(InputStream input, String name, Charset encoding) throws IOException {
        final ESignatureHelper eSignatureHelper = this.dataSource.getESignatureHelper();
        SourceInput file = new SourceInput(name, encoding, input);
        final ImportRequest request  = createReader(file);

        final Importer importer = this.dataSource.getImporter();

        try {
            importer.importData(this.dataSource.getTarget(), request, eSignatureHelper);
        } catch (final Exception e) {
            throw new RuntimeException(e.getCause());
        }
    }

    /**
     * Finds the loader config registered under the source name and has the data source turn it
     * into import settings.
     */
    protected ImportSettings getSettings() {
            return this.dataSource.buildSettings(DataLoadHelper.forName(
                getSourceName()).getConfig());
    }

    protected String getSourceName() {
        return this.sourceName;
    }

    /**
     * Each call reads the settings, lookups, access evaluator and user from the data source again.
     */
    protected ImportRequest createReader(SourceInput sourceInput) {
        int state = Condition.state();
            //Get the settings and their field names
        ImportSettings settings = getSettings();
        //Map each field name to the value looked up for it
        Map<String, Object> boundObjects = new HashMap<String, Object>(
                settings.getFieldNames().size());

        for (String fieldName : settings.getFieldNames()) {
            boundObjects.put(fieldName, this.dataSource.lookup(fieldName));
            // A zero state stops after the first field
            if (state == 0) {
                break;
            }
        }

        final AccessEvaluator filter = this.dataSource.getAccessEvaluator();

        //Get localization/timezone data
        final UserAssignment user = this.dataSource.getUser();
        // The user's enabled flag becomes the request's final argument.
        final boolean executionContext = user.isEnabled();

        return new ImportRequest(sourceInput,
                getSeparator(),
                getDelimiter(),
                settings,
                user.getLocale(),
                user.getTimeZone(),
                boundObjects,
                filter,
                executionContext);
    }

    protected String getSeparator() {
        try {
            String separator = this.dataSource.readSeparator();
            // A whitespace-only separator from the source yields defaultSeparator instead.
            return Validate.isBlank(separator) ? defaultSeparator : separator;
        } catch(RuntimeException e) {
            throw unwrap(e);
        }
    }

    protected String getDelimiter() {
        try {
            String delimiter = this.dataSource.readDelimiter();
           // A blank delimiter becomes a comma, so "  " yields ",".
           return Validate.isBlank(delimiter) ? "," : delimiter;
        } catch(RuntimeException e) {
            throw unwrap(e);
        }

    }

    /**
     * Returns its argument unchanged, so both getters rethrow the original RuntimeException.
     */
    private static RuntimeException unwrap(RuntimeException exception) {
        return exception;
    }

}
