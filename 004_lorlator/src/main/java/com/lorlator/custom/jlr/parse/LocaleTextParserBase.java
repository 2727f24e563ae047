/*
 * Handles a reader the same way as the final parser, but this class can be extended and its
 * createResult and consume can be overridden. The reader is paired with this parser as a
 * ReaderTaskB and run on the executor. An ExecutionException is logged as errorFormat followed by
 * the exception's message. The delimiter arrives as a char and is stored unchanged. The seven
 * configuration fields are fixed at construction, and the error prefix is built once in the static
 * initializer.
 */
package com.lorlator.custom.jlr.parse;

import com.lorlator.util.logging.LoggerFactory;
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

public class LocaleTextParserBase extends ReaderProcessor
{
    private final ContextManager context;
    private final TaskExecutor executor;
    private final AccessContext host;
    private final String name;
    private final Locale locale;
    private final char delimiter;
    private final String sourceLabel;

    private int position = 0;
    private int line = 0;

    static private final String errorFormat;

    public LocaleTextParserBase(ContextManager context,
                                TaskExecutor executor,
                                AccessContext host,
                                String name,
                                Locale locale,
                                char delimiter,
                                String sourceLabel)
    {
        this.context = context;
        this.executor = executor;
        this.host = host;
        this.name = name;
        this.locale = locale;
        this.delimiter = delimiter;
        this.sourceLabel = sourceLabel;
    }

    /**
     * This is not final here, so subclasses may replace the null result with a real node.
     */
    @Override
    public ParseNode createResult()
    {
        return null;
    }

    @Override
    protected void consume(Reader reader)
    {
        try
        {
            executor.execute(new ReaderTaskB(this, reader), Optional.empty());
        }
        catch (ExecutionException ex)
        {
            // errorFormat is used as a plain prefix joined to the message, not as a format
            // pattern. The exception object is not passed to the logger, so no stack trace is
            // recorded.
            LoggerFactory.getLogger().error(errorFormat + ex.getMessage());
        }
    }

    private final EventHandler createHandler()
    {
        return new HandlerFactoryB(this);
    }

    private final EventCallback createCallback()
    {
        return new CallbackFactoryB(this);
    }

    // Decodes the XOR-masked constant.
    static {
        String name = ""
                .intern();
        {
            char[] data = name.toCharArray();
            for (int index = 0, limit = (data.length); (index < limit); index += 1) {
                char c = data[index];
                // The XOR uses 247 and a second value picked by index % 7, so the mask repeats
                // every seven characters. At index 2 that value is 199.
                data[index] = ((char) (c ^ 247 ^ (((index % 7 < 2) ? (((index % 7 < 1) ? 17 : 152)) : ((index % 7 < 3) ? 199 : ((index % 7 < 5) ? (((index % 7 < 4) ? 254 : 43)) : (((index % 7 < 6) ? 214 : 173))))))));
            }
            // The decoded text is interned and assigned to the final field exactly once, before
            // any instance runs consume.
            errorFormat = new String(data).intern();
        }
    }
}
