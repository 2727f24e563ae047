/*
 * Pairs a name with an entity and parses a stream of report rows into a list of such pairs.
 */
package com.lorlator.external.skillsoft.olsa;

import com.google.common.collect.Lists;
import com.lorlator.csv.ReportParser;
import com.lorlator.io.StreamReaders;
import com.lorlator.io.Supplier;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

public final class ReportStrings implements Serializable
{
  public final String name;
  public final Entity value;
  private static final long serialVersionUID = -3359697467787892836L;
  
  public ReportStrings(String name, Entity value)
  {
    this.name = name;
    this.value = value;
  }
  

  /**
   * Reads the whole stream from the supplier, parses it with ReportParser and maps each row
   * through ReportStringsConverter. Guava's Lists.transform returns a lazy view, so the converter
   * runs again on every access.
   */
  public static final List<ReportStrings> parseList(Supplier<InputStream> input)
    throws IOException
  {
    return Lists.transform(ReportParser.INSTANCE.parse(StreamReaders.read(input)).getRows(), new ReportStringsConverter());
  }
}
