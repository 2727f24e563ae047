/*
 * Pairs a flag name with its PatchStep payload. parse builds a list of these from an XML source,
 * mapping each parsed record through ReportFlagsFunction.
 */
package com.lorlator.external.skillsoft.olsa;

import com.google.common.collect.Lists;
import com.lorlator.io.Streams;
import com.lorlator.io.Supplier2;
import com.lorlator.xml.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

/**
 * Report flags.
 */
public final class ReportFlags implements Serializable {
  private static final long serialVersionUID = -3359697467787892836L;
  public final String name;
  public final PatchStep payload;

  public ReportFlags(String name, PatchStep payload) {
    this.name = name;
    this.payload = payload;
  }

  /**
   * Reads the whole source into memory before parsing it. Lists.transform returns a lazy view, so
   * the function runs again on each element access and the view reflects the parsed record list.
   */
  public static final List<ReportFlags> parse(
      Supplier2<InputStream> source) throws IOException {
    List<ReportFlags> result;
    result = Lists.transform(Xml.parser.parse(Streams.read(source)).records(),
        new ReportFlagsFunction());
    return result;
  }
}
