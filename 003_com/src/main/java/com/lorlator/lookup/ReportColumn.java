/*
 * Contract for one report column over rows of type T fed from sources of type S. It names and
 * sizes the column, builds HTML header and footer cells, renders a row's text through a
 * NameLookup, writes values into sources or rows, and reports whether it is sortable and visible.
 */
package com.lorlator.lookup;

import com.lorlator.cache2.BaseCache;
import com.lorlator.exception.ValidationException;
import com.lorlator.dataload.loaders.LoaderDefinition;
import com.lorlator.config.context.ContextSettings;

import java.util.ResourceBundle;

import org.apache.ecs.html.TD;

public abstract interface ReportColumn<T, S>
{
  public static final String separator = "|";
  
  public abstract String getColumnName();
  
  public abstract boolean accepts(S source);
  
  public abstract void apply(S source, Object value, BaseCache cache, LoaderDefinition definition)
    throws ValidationException;
  
  public abstract int getWidth();
  
  public abstract TD createHeaderCell(ResourceBundle bundle);
  
  public abstract TD createHeaderCell(ResourceBundle bundle, ContextSettings layout);
  
  public abstract TD createFooterCell(ResourceBundle bundle);
  
  public abstract String render(T row, NameLookup lookup);
  
  public abstract boolean isSortable();
  
  public abstract void set(T row, Object value)
    throws ValidationException;
  
  public abstract boolean isVisible(ContextSettings layout);
}
