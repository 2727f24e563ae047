/*
 * Contract for objects that describe themselves, plainly or for a database type and locale.
 */
package com.lorlator.dao;

import com.lorlator.hierarchy.DatabaseType;

import java.util.Locale;

public interface Describable
{
    String getDescription();

    String describe(DatabaseType dbt, Locale esl);
}
