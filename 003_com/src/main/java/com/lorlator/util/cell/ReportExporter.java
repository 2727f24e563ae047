/*
 * Contract for exporters that turn request parameters and a TableData into Content. Each exporter
 * also exposes a title, a list of Scope fields and the ContentType of what it generates.
 */
package com.lorlator.util.cell;

import com.lorlator.api.scope.Scope;
import com.lorlator.net.Content;

import java.util.List;
import java.util.Map;

import javax.mail.internet.ContentType;

public interface ReportExporter
{
    Content generate(Map<String, String[]> params, TableData tableData);

    String getTitle();

    List<Scope> getFields();

    ContentType getContentType();
}
