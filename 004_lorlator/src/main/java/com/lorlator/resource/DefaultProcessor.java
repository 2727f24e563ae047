/*
 * Imports a named input through an ImportRunner. process wraps the InputContext, a fixed resource
 * key, the configured path, a fresh DataCollector, the access filter and the compress flag into a
 * DataLoadContext, then runs the sink with a signature context built from the sink's own settings
 * and returns that run's response. The ContextManager given to the constructor is not stored.
 * createResult hands out a new empty ParseNode on each call.
 */
package com.lorlator.resource;

import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.query.AccessFilter;
import com.lorlator.core.ContextManager;
import com.lorlator.dataimport.ImportRunner;
import com.lorlator.dataimport.ParseNode;
import com.lorlator.dataimport.load.DataCollector;
import com.lorlator.importer.loader.DataLoadContext;
import com.lorlator.net.Response2;

import java.io.IOException;

public class DefaultProcessor implements Processor {
    private ImportRunner sink;
    private String name;
    private AccessFilter session;
    boolean compress;
    /**
     * Computed once at class initialization and passed as the second DataLoadContext argument on
     * every call to process.
     */
    private final static String resourceKey = decode("");

    public DefaultProcessor(final ContextManager pluginManager, final ImportRunner sink,
                            final String path, final AccessFilter session, final boolean compress) {
        this.sink = sink;
        this.name = path;
        this.session = session;
        this.compress = compress;
    }

    /**
     * Reverses the XOR encoding of an obfuscated string literal.
     */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int index = 0;
        // input of at most one character is decoded before the bounds check
        boolean checkBounds = chars.length > 1;
        while (true) {
            if (checkBounds && chars.length <= index) {
                break;
            }
            final int key;
            // Same scheme as the resolver's decode with its own table: seven keys chosen by index
            // mod 7, each char XORed with 223 XOR the key.
            switch (index % 7) {
                case 0:
                    key = 183;
                    break;
                case 1:
                    key = 139;
                    break;
                case 2:
                    key = 142;
                    break;
                case 3:
                    key = 235;
                    break;
                case 4:
                    key = 231;
                    break;
                case 5:
                    key = 156;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (223 ^ key));
            index++;
            checkBounds = true;
        }
        return new String(chars).intern();
    }

    @Override
    public Response2 process(final InputContext ctx) throws IOException {
        // A new collector on each call keeps the data of separate process calls apart.
        final DataCollector buffer = new DataCollector();
        final DataLoadContext iCtx = new DataLoadContext(ctx, resourceKey, name, buffer, null, null, session, compress);
        return sink.run(iCtx, ESignatureContext.of(sink.signatureSettings)).response;
    }

    @Override
    public ParseNode createResult() {
        return new ParseNode();
    }
}
