/*
 * Loads character text by handing the reader to an executor as a background row-building task,
 * with this loader passed along as the task's owner. Construction only stores the collaborators
 * and settings. Calling load starts the work, and an execution failure is logged rather than
 * thrown to the caller. The error prefix is built once when the class loads, and getDescriptor
 * supplies no descriptor.
 */
package com.lorlator.custom.jlr.text;

import com.lorlator.archive.TextLoader;
import com.lorlator.core.ContextManager;
import com.lorlator.hierarchy.AsyncExecutor;

import java.util.Optional;

public class CharTextLoader extends TextLoader {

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

    /**
     * Each call builds a fresh scanner bound to this loader; nothing is cached, so two calls give
     * two separate scanners.
     */
    final com.lorlator.record.RecordScanner createScanner() {
        return new CharRecordScanner( this);
    }

    final com.lorlator.record.RecordWriter createWriter() {
        return new CharRecordWriter( this);
    }

    private final String prefix;

    private final java.util.Locale locale;

    private final char delimiter;

    private final String label;

    public CharTextLoader(
            final ContextManager context,
            final AsyncExecutor executor,
            final com.lorlator.appl.data.DataSource source,
            final String prefix,
            final java.util.Locale locale,
            final char delimiter,
            final String label)
    {
        this.context = context;
        this.executor = executor;
        this.source = source;
        this.prefix = prefix;
        this.locale = locale;
        this.delimiter = delimiter;
        this.label = label;
    }

    /**
     * The task is submitted with an empty option; if execution fails, the cause's message is
     * appended to the error prefix and logged, and load returns normally.
     */
    @Override
    protected void load( final java.io.Reader source) {
        try {
            this.executor.execute( new RowBuilder(
                this,
                source
            ), Optional.empty());
        } catch( final java.util.concurrent.ExecutionException ex) {
            com.lorlator.util.logging.AbstractLogger.getLogger().error(
                this.errorFormat + ex.getMessage()
            );
        }
    }

    // Error message prefix, kept encoded and decoded once on class load
    private static final String errorFormat;

    static {
        // Each character is restored by XOR with 96 combined with a mask entry chosen by index
        // modulo 7, so the eighth character reuses the first mask entry.
        final char[] chars = "".toCharArray();
        final int[] mask = { 143, 48, 69, 212, 118, 115, 28 };
        int index = 0;
        do {
            chars[index] = (char) (chars[index] ^ (96 ^ mask[index % 7]));
            index++;
        } while (index < chars.length);
        errorFormat = new String(chars).intern();
    }

    /**
     * Returns null, so callers must not depend on a descriptor from this loader.
     */
    @Override
    public com.lorlator.record.RecordDescriptor getDescriptor() {
        return null;
    }

}
