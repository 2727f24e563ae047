/*
 * Implements the NULL element, which writes only the tail string through appendText.
 */
package com.lorlator.element;

import java.io.IOException;

final class NullElement extends Element2 {

  private static final String tail = "".intern();

  NullElement() {
    super(null);
  }

  @Override final void write(JsonPrinter p) throws IOException {
    p.appendText(tail);
  }
}
