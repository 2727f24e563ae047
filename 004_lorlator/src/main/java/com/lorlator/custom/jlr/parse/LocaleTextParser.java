/*
 * Hands each reader to a task executor as one task built from this parser and the reader, and logs
 * any ExecutionException at error level with the exception attached. The executor, context, host,
 * locale, source name, delimiter and label are fixed at construction, and the two int counters
 * start at zero. createResult returns null. The private handler and callback methods each build a
 * factory bound to this parser. The error message format is built once by the static initializer
 * when the class loads.
 */
package com.lorlator.custom.jlr.parse;

import com.lorlator.util.Validate;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.graph.TaskExecutor;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.resource.ReaderProcessor;
import com.lorlator.dataimport.ParseNode;
import com.lorlator.parsing.EventHandler;
import com.lorlator.parsing.EventCallback;

import java.io.Reader;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

public final class LocaleTextParser extends ReaderProcessor
{
    private final TaskExecutor executor;
    private final ContextManager context;
    private final AccessContext host;
    private final Locale locale;
    private final String sourceName;
    private final char delimiter;
    private final String sourceLabel;

    private int position = 0;
    private int line = 0;

    static private final String errorFormat;

    public LocaleTextParser(TaskExecutor executor,
                            ContextManager context,
                            AccessContext host,
                            Locale locale,
                            String sourceName,
                            String delimiter,
                            String sourceLabel)
    {
        this.executor = executor;
        this.context = context;
        this.host = host;
        this.locale = locale;
        this.sourceName = sourceName;
        // Only the first character of a non-blank delimiter is kept, so ";;" and ";" give the same
        // delimiter.
        this.delimiter = Validate.isBlank(delimiter) ? "".charAt(0) : delimiter.charAt(0);
        this.sourceLabel = sourceLabel;
    }

    @Override
    public final ParseNode createResult()
    {
        return null;
    }

    @Override
    protected final void consume(Reader reader)
    {
        try
        {
            // The task gets this instance with the reader, and Optional.empty() fills the
            // executor's second argument.
            executor.execute(new ReaderTaskA(this, reader), Optional.empty());
        }
        catch (ExecutionException ex)
        {
            // Failures are logged, not rethrown, so consume returns normally. The message is put
            // into errorFormat by String.format, and the exception is passed on for its stack
            // trace.
            LoggerFactory.getLogger().log(LogLevel.ERROR, String.format(errorFormat, ex.getMessage()), ex);
        }
    }

    private final EventHandler createHandler()
    {
        return new HandlerFactoryA(this);
    }

    private final EventCallback createCallback()
    {
        return new CallbackFactoryA(this);
    }
    // Decodes the XOR-masked constant.
    static {
        String name = ""
                .intern();
        {
            char[] data = name.toCharArray();
            for (int index = 0, limit = (data.length); (index < limit); index += 1) {
                char c = data[index];
                // Each char is XORed with 197 and with a second value chosen by index % 7, so the
                // mask repeats every seven characters. At index 0 the second value is 24, and at
                // index 7 it is 24 again.
                data[index] = ((char) (c ^ 197 ^ (((index % 7 < 2) ? (((index % 7 < 1) ? 24 : 172)) : ((index % 7 < 3) ? 148 : ((index % 7 < 5) ? (((index % 7 < 4) ? 179 : 52)) : (((index % 7 < 6) ? 166 : 227))))))));
            }
            // errorFormat is final, so this is its only assignment, made once per class load.
            errorFormat = new String(data).intern();
        }
    }
}
