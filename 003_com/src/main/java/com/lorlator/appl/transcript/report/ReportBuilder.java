/*
 * Fluent builder that collects settings for an XML report generator; each setter stores one value
 * and returns the same builder so calls can be chained. build hands the builder to
 * XmlReportGenerator, which reads the collected values through the static package-private
 * accessors instead of public getters. Fields that are never set stay null or false, except the
 * delimiter, which starts as a comma.
 */
package com.lorlator.appl.transcript.report;

import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.cache2.HttpClient2;
import com.lorlator.core.ContextManager;

public class ReportBuilder
{
    private ContextManager app;
    /**
     * Default used when setDelimiter is never called; calling setDelimiter with null replaces it
     * with null.
     */
    private String delimiter = ",";
    private String header;
    private String footer;
    private HttpClient2 factory;
    private AccessChecker formatter;
    private boolean quoted;
    private boolean includeHeader;
    private boolean includeFooter;

    public ReportBuilder setApp(ContextManager app)
    {
        this.app = app;
        return this;
    }

    public ReportBuilder setDelimiter(String delimiter)
    {
        this.delimiter = delimiter;
        return this;
    }

    public ReportBuilder setHeader(String header)
    {
        this.header = header;
        return this;
    }

    public ReportBuilder setFactory(HttpClient2 factory)
    {
        this.factory = factory;
        return this;
    }

    public ReportBuilder setFooter(String footer)
    {
        this.footer = footer;
        return this;
    }

    public ReportBuilder setQuoted(boolean quoted)
    {
        this.quoted = quoted;
        return this;
    }

    public ReportBuilder setFormatter(AccessChecker formatter)
    {
        this.formatter = formatter;
        return this;
    }

    public ReportBuilder setIncludeHeader(boolean includeHeader)
    {
        this.includeHeader = includeHeader;
        return this;
    }

    public ReportBuilder setIncludeFooter(boolean includeFooter)
    {
        this.includeFooter = includeFooter;
        return this;
    }

    /**
     * Each call creates a new generator from the values set so far; settings changed afterwards do
     * not reach generators already built, because the constructor copies them out.
     */
    public XmlReportGenerator build()
    {
        return new XmlReportGenerator(this, null);
    }

    /**
     * Static accessors that take the builder as an argument keep these values out of the public
     * API while leaving them readable within the package.
     */
    static ContextManager getApp(final ReportBuilder builder)
    {
        return builder.app;
    }

    static String getDelimiter(final ReportBuilder builder)
    {
        return builder.delimiter;
    }

    static String getHeader(final ReportBuilder builder)
    {
        return builder.header;
    }

    static String getFooter(final ReportBuilder builder)
    {
        return builder.footer;
    }

    static HttpClient2 getFactory(final ReportBuilder builder)
    {
        return builder.factory;
    }

    static AccessChecker getFormatter(final ReportBuilder builder)
    {
        return builder.formatter;
    }

    static boolean isQuoted(final ReportBuilder builder)
    {
        return builder.quoted;
    }

    static boolean isIncludeHeader(final ReportBuilder builder)
    {
        return builder.includeHeader;
    }

    static boolean isIncludeFooter(final ReportBuilder builder)
    {
        return builder.includeFooter;
    }
}
