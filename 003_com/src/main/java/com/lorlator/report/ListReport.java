/*
 * Report variant with no course restriction. Each section supplies its items through itemsForList,
 * passing this report, and the base class then filters, sorts, limits and renders them.
 */
package com.lorlator.report;

import com.lorlator.core.ContextManager;
import com.lorlator.format.Formatter;

import java.sql.Connection;
import java.util.Collection;

public final class ListReport extends LearningGroupReport {

    public ListReport( ContextManager appContext, Connection connection, String query, Formatter settings ) {
        super( settings, appContext, connection, query );
    }

    final Collection<Item2> collect( ReportSection section ) {
        return section.itemsForList( this );
    }
}
