/*
 * Writes a list of elements as a JSON array: each entry goes through writeNested on an indented
 * printer, commas separate entries, and the global pretty flag, read once per write, limits how
 * far the loop runs.
 */
package com.lorlator.element;

import com.google.common.collect.Iterables;
import com.lorlator.util.Indexing;

import java.io.IOException;

final class ArrayElement extends Element2 {

  final Iterable<Element2> elements;

  ArrayElement(Iterable<Element2> elements) {
    super(null);
    this.elements = elements;
  }

  @Override final void write(JsonPrinter printer) throws IOException {
    boolean compactFormat = isCompact();
    printer.appendChar('[');
    if (!Iterables.isEmpty(elements)) {
      // The iterable is walked up to three times (isEmpty, first, rest), so it must yield the same
      // elements on each pass.
      writeNested(Indexing.first(elements), printer.indented());
      for (final Element2 element : Indexing.rest(elements)) {
        printer.appendChar(',');
        writeNested(element, printer.indented());
        // Only compact output goes on past the second element.
        if (!compactFormat) break;
      }
    }
    printer.appendIndent();
    printer.appendChar(']');
  }
}
