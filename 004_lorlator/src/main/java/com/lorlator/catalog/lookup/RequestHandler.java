/*
 * Feeds an incoming input to an import runner: process packs the input, file name, a fresh result
 * holder, access filter and secure flag into a load context and runs it under the current
 * e-signature context. process returns null, and createResult supplies a new parse node.
 */
package com.lorlator.catalog.lookup;

import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.query.AccessFilter;
import com.lorlator.catalog.ImportRunner;
import com.lorlator.dataimport.ParseNode;
import com.lorlator.importer.loader.DataLoadContext;
import com.lorlator.catalog.load.DataLoadResult;
import com.lorlator.net.Response2;
import com.lorlator.resource.InputContext;
import com.lorlator.resource.Processor;

import java.io.IOException;

public final class RequestHandler implements Processor {
    private final ImportRunner context;
    private final String fileName;
    private final AccessFilter session;
    private final boolean secure;
    /**
     * Set once in the static block and passed to every load context this class builds.
     */
    private static final String sealedText;

    public RequestHandler(
            final ImportRunner context,
            final String fileName,
            final AccessFilter session,
            final boolean secure) {
        this.context = context;
        this.fileName = fileName;
        this.session = session;
        this.secure = secure;
    }

    @Override
    public Response2 process(final InputContext input) throws IOException {
        // A new holder per call; it is not kept or returned after the run.
        final DataLoadResult dataLoadResult = new DataLoadResult();
        this.context.run(new DataLoadContext(input, sealedText, this.fileName, dataLoadResult, null, null, this.session, this.secure), ESignatureContext.current());
        return null;
    }

    @Override
    public ParseNode createResult() {
        return new ParseNode();
    }

    static {
        sealedText = ("").intern();
    }
}
