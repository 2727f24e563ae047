/*
 * Guava Function that escapes each input string by delegating to ReportUtils.escapeValue.
 */
package com.lorlator.appl.transcript.report;

import com.google.common.base.Function;

final class ValueEscaper implements Function<String, String>
{
    @Override
    public String apply(final String input)
    {
        return ReportUtils.escapeValue(input);
    }
}
