/*
 * Receives content from a URL, a servlet request body or a JMS bytes message. Each one is turned
 * into a File through a FileSource, passed to processFile, and the file is deleted afterwards. The
 * URL path downloads the file, while the request and message paths go through ArchiveBuilder by
 * way of loadFromStream.
 */
package com.lorlator.core;

import com.lorlator.net.ActionResult;
import com.lorlator.net.Content;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.jms.BytesMessage;
import javax.jms.Message;
import javax.servlet.ServletRequest;

class UploadedFileHandler implements ActionResult {
    final ActionPageFactory owner;
    /**
     * Used as the message text when a message payload fails to load; it is set once in the static
     * initializer.
     */
    private static final String loggerName;

    static
    {
        char[] codeletters = "".toCharArray();
        int limit = codeletters.length;

        // each character is xor-ed with the seed and a key picked by its position
        int i = 0;
        int k = 198;
        do
        {
            codeletters[i] = (char) (codeletters[i] ^ (k ^ ((i % 7 == 6) ? 219 : (i % 7 == 5) ? 176 : (i % 7 == 4) ? 73 : (i % 7 == 3) ? 178 : (i % 7 == 2) ? 216 : (i % 7 == 1) ? 156 : (i % 7 == 0) ? 61 : i % 7)));
            ++i;
        }
        while (i < limit);
        loggerName = new String(codeletters).intern();
    }

    UploadedFileHandler(ActionPageFactory owner)
    {
        this.owner = owner;
    }
    @Override
    public final Content loadFromUrl(URL url) throws IOException
    {
        // An IOException from the download propagates to the caller; on success the caller
        // receives null, not a Content.
        processSource(new UrlFileSource(this, url));

        return null;
    }
    @Override
    public final void processFile(File file)
    {
    }
    @Override
    public final Content loadFromRequest(ServletRequest servletRequest) throws IOException
    {
        // Consumes the request body; like loadFromUrl, it returns null after processing.
        loadFromStream(servletRequest.getInputStream());

        return null;
    }
    private final void processSource(FileSource fileSource) throws IOException
    {
        // If createFile throws, no file exists yet, so the try/finally below covers only
        // processFile.
        File file = fileSource.createFile();
        try
        {
            processFile(file);
        }
        finally
        {
            // Runs whether or not processFile throws, so the file is removed on both paths.
            file.delete();
        }
    }
    private final void loadFromStream(InputStream stream) throws IOException
    {
        processSource(new StreamFileSource(this, stream));
    }
    public final void onMessage(Message message)
    {
        // Messages of any other type are skipped without logging.
        if (message instanceof BytesMessage)
        {
            try
            {
                loadFromStream(ActionPageFactory.openMessageStream((BytesMessage) message));
            }
            catch (IOException iOException)
            {
                // onMessage declares no checked exceptions, so read failures are logged as
                // warnings and swallowed instead of propagating.
                BaseLogger.getDefaultLogger().log(LogLevel.WARNING, loggerName,
                    iOException);
            }
        }
    }
}
