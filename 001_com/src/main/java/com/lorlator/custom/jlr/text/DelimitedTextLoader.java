/*
 * Loads delimited text by submitting an OrganizationView task over the reader to an executor, with
 * this loader passed along as the task's owner. The constructor reduces the delimiter string to a
 * single character. Calling load starts the work, and it logs any execution failure together with
 * the exception instead of throwing. The message template is built once at class load, and
 * getDescriptor supplies no descriptor.
 */
package com.lorlator.custom.jlr.text;

import com.lorlator.archive.TextLoader;
import com.lorlator.core.ContextManager;
import com.lorlator.hierarchy.AsyncExecutor;
import com.lorlator.util.Validate;

import java.util.Optional;

public final class DelimitedTextLoader extends TextLoader {

    /**
     * Current position, advanced by one at a time
     */
    int cursor = 0;

    /**
     * Saved position
     */
    int mark = 0;

    private final AsyncExecutor executor;

    private final ContextManager context;

    private final com.lorlator.appl.data.DataSource source;

    private final java.util.Locale locale;

    private final String prefix;

    private final String label;

    private final char delimiter;

    /**
     * Each call builds a fresh scanner bound to this loader; nothing is cached between calls.
     */
    final com.lorlator.record.RecordScanner createScanner() {
        return new DelimitedRecordScanner( this);
    }

    final com.lorlator.record.RecordWriter createWriter() {
        return new DelimitedRecordWriter( this);
    }

    /**
     * Executor comes before context and locale before prefix here, and the delimiter arrives as a
     * String, so positional callers must follow this exact order.
     */
    public DelimitedTextLoader(final AsyncExecutor executor,
        final ContextManager context,
        final com.lorlator.appl.data.DataSource source,
        final java.util.Locale locale,
        final String prefix,
        final String delimiter,
        final String label)
    {
        this.executor = executor;
        this.context = context;
        this.source = source;
        this.locale = locale;
        this.prefix = prefix;
        // Only the first character is kept, so a delimiter of "::" is stored as ':' and any
        // further characters are ignored.
        this.delimiter = Validate.isBlank( delimiter)
            ? "".charAt( 0)
            : delimiter.charAt( 0);
        this.label = label;
    }

    @Override
    protected final void load( final java.io.Reader source) {
        // On failure the cause's message is placed into the template with String.format, and the
        // exception itself is passed to the logger so its stack trace is kept; load still returns
        // normally.
        try {
            this.executor.execute( new OrganizationView(
                this,
                source
            ), Optional.empty());
        } catch( final java.util.concurrent.ExecutionException ex) {
            com.lorlator.util.logging.AbstractLogger.getLogger().log(
                com.lorlator.util.logging.LogLevel.ERROR,
                String.format( this.errorFormat, ex.getMessage()),
                ex
            );
        }
    }

    // Error message template, kept encoded and decoded once on class load
    private static final String errorFormat;

    static {
        final char[] chars = "".toCharArray();
        // Each character is restored by XOR with 102 combined with a mask entry chosen by index
        // modulo 7, so the mask repeats every seven characters.
        final int[] mask = { 14, 143, 200, 52, 170, 16, 181 };
        int index = 0;
        do {
            chars[index] = (char) (chars[index] ^ (102 ^ mask[index % 7]));
            index++;
        } while (index < chars.length);
        errorFormat = new String(chars).intern();
    }

    /**
     * Returns null, so callers must not depend on a descriptor from this loader.
     */
    @Override
    public final com.lorlator.record.RecordDescriptor getDescriptor() {
        return null;
    }
}
