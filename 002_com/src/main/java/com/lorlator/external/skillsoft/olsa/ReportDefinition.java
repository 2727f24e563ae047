/*
 * Serializable pair of a report name and its PostAction. A parser turns a record-based text source
 * into a list of these definitions.
 */
package com.lorlator.external.skillsoft.olsa;

import com.google.common.collect.Lists;
import com.lorlator.io.InputSupplier;
import com.lorlator.io.InputSuppliers;
import com.lorlator.parse.RecordParsers;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

public final class ReportDefinition implements Serializable {
    private static final long serialVersionUID = -3359697467787892836L;
    public final String name;
    public final PostAction definition;

    public ReportDefinition(String name, PostAction definition) {
        this.name = name;
        this.definition = definition;
    }

    public final static List<ReportDefinition> parseReports(InputSupplier<InputStream> src) throws IOException {
        // Lists.transform returns a lazy view. ConditionTerm converts each parsed record when that
        // element is read, not once up front.
        return Lists.transform(RecordParsers.DEFAULT.parse(InputSuppliers.asReader(src)).getRecords(), new ConditionTerm());
    }
}
