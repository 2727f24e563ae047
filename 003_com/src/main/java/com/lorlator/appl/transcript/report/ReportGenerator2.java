/*
 * Base for report generators that turn incoming content into a rendered result through an
 * HttpClient2 engine. open is the entry point and calls render. render packs the content, a
 * class-wide key, the generator's fixed settings and the subclass's options and format into a
 * DataLoadRequest and executes it. Subclasses supply createOptions and getFormat, and both are
 * consulted again on every render.
 */
package com.lorlator.appl.transcript.report;

import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.cache2.HttpClient2;
import com.lorlator.cache2.RenderResult;
import com.lorlator.cache2.ResponseState;
import com.lorlator.dataload.DataFormat;
import com.lorlator.dataload.loaders.DataLoadRequest;
import com.lorlator.cache2.loaders.ReportOptions;
import com.lorlator.io.Opener;
import com.lorlator.core.ContextManager;

import java.util.HashMap;

public abstract class ReportGenerator2 implements Opener
{

    /**
     * Set once by the static initializer below when the class loads, then shared by the requests
     * of every instance.
     */
    private static final String key;
    final protected ContextManager app;
    protected final HttpClient2 engineFactory;
    /**
     * Created once per generator; newState hands back this same object on every call rather than a
     * fresh one.
     */
    private final ResponseState context;
    private final String name, outputPath;
    private final boolean quoted;
    private final AccessChecker formatter;
    private String template;

    protected ReportGenerator2(ContextManager app, String name, String template, String outputPath, HttpClient2 engineFactory, AccessChecker formatter,
                               boolean quoted)
    {
        super();
        this.context = new ResponseState();
        this.app = app;
        this.name = name;
        this.template = template;
        this.outputPath = outputPath;
        this.engineFactory = engineFactory;
        this.formatter = formatter;
        this.quoted = quoted;
    }

    @Override
    public ResponseState newState()
    {
        return this.context;
    }

    @Override
    public final com.lorlator.net.Content open(com.lorlator.io.Content content)
    {
        // Final so subclasses cannot change the delegation; only the content part of the render
        // result is returned.
        return render(content).content;
    }

    RenderResult render(final com.lorlator.io.Content content)
    {

        // A new DataLoadRequest is built on each call, with a fresh empty map, so nothing in that
        // map carries over between renders.
        DataLoadRequest request = new DataLoadRequest(content, key, name, createOptions(), outputPath,
                template, new HashMap<String, String>(), formatter,
                quoted, getFormat());

        // The signature comes from the config of the same engine factory that executes the
        // request.
        return this.engineFactory.execute(request, ESignature.of(this.engineFactory.config));

    }

    protected abstract ReportOptions createOptions();

    protected abstract DataFormat getFormat();

    static
    {
        // Decode the obfuscated key string.
        String s = "";

        char[] charArray = s.toCharArray();

        int i = 0;
        do
        {

            // Each character's position modulo 7 picks one of seven values, which is XOR-ed into
            // the character together with 120.
            int type = i % 7;
            // This local int shadows the static key field inside the loop; the field itself is
            // assigned only after the loop ends.
            int key = 0;

            switch (type)
            {
                case 0:
                    key = 140;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 112;
                    break;
                case 4:
                    key = 148;
                    break;
                case 5:
                    key = 233;
                    break;
                default:
                    key = 24;
            }

            charArray[i] = (char) (charArray[i] ^ key ^ 120);
            i++;
        }
        while (i < charArray.length);

        key = new String(charArray).intern();
    }


}
