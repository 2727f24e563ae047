package com.lorlator.appl.transcript.report;

/**
 * Helpers for the values written into delimited reports.
 */
final class ReportUtils
{
    private ReportUtils()
    {
    }

    /**
     * Returns the value as a report field: null becomes empty, and a value holding a delimiter,
     * a quote or a line break is quoted, its quotes doubled.
     */
    static String escapeValue(final String value)
    {
        if (value == null)
        {
            return "";
        }
        // Values holding none of comma, semicolon, tab, quote, CR or LF go out as they are: abc
        // stays abc.
        if (value.indexOf(',') < 0 && value.indexOf(';') < 0 && value.indexOf('\t') < 0
                && value.indexOf('"') < 0 && value.indexOf('\n') < 0 && value.indexOf('\r') < 0)
        {
            return value;
        }
        // Example: a"b becomes "a""b" inside surrounding quotes.
        return '"' + value.replace("\"", "\"\"") + '"';
    }
}
