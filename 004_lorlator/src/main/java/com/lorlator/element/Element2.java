/*
 * Models JSON values as a family of subclasses in this package, built through static factories
 * that map null input to the shared NULL element and booleans to the shared TRUE and FALSE. Each
 * subclass's write appends its own text to a JsonPrinter, and nested values go through
 * writeNested, which writes the indent before the value. A single static pretty flag, read by
 * arrays and objects when they write, is shared by every element.
 */
package com.lorlator.element;

import com.lorlator.json.Indenter;
import com.lorlator.net.Response2;
import com.lorlator.resource.Fragment;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;

public abstract class Element2 extends Fragment {

  public static final Element2 TRUE = ofBoolean(true);
  public static final Element2 FALSE = ofBoolean(false);
  public static final Element2 NULL = new NullElement();

  private Element2() {}

  // Lets the subclasses in this package reach the private constructor.
  Element2(NullElement marker) {
    this();
  }

  abstract void write(JsonPrinter p) throws IOException;

  private static final String key = "".intern();

  /**
   * Static and mutable, so setPretty changes the layout of every element written afterwards, on
   * any thread.
   */
  private static boolean pretty = false;

  static void writeNested(Element2 element, JsonPrinter printer) throws IOException {
    writeElement(element, printer);
  }

  static void writeElementTo(Element2 element, final Appendable appendable)
      throws IOException {
    element.writeTo(appendable);
  }

  private final void writeTo(Appendable appendable) throws IOException {
    write(new JsonPrinter(appendable, 0, Indenter.of(key)));
  }

  public static void setPretty(boolean prettyPrint) {
    pretty = prettyPrint;
  }

  public static boolean isPretty() {
    return pretty;
  }

  public static boolean isCompact() {
    return !isPretty();
  }

  /**
   * Any IOException raised while writing is rethrown unchecked, wrapped in a RuntimeException.
   */
  public final String format(Indenter indenter) {
    try {
      StringBuilder sb = new StringBuilder();
      write(new JsonPrinter(sb, 0, indenter));
      return sb.toString();
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * The cast selects the Appendable overload; without it the call would bind to this same method
   * and recurse without end.
   */
  @Override public final void writeTo(Writer writer) throws IOException {
    writeTo((Appendable) writer);
  }

  public static Element2 of(boolean b) {
    return b ? TRUE : FALSE;
  }

  private static Element2 ofBoolean(final boolean b) {
    return new BooleanElement(b);
  }

  private static void writeElement(
      Element2 element, JsonPrinter printer) throws IOException {
    printer.appendIndent();
    element.write(printer);
  }

  /**
   * Arrays.asList wraps the array without copying it, so changes made to the array before writing
   * show up in the output.
   */
  public static Element2 ofArray(Element2... elements) {
    return ofIterable(Arrays.asList(elements));
  }

  public static Element2 ofIterable(Iterable<Element2> elements) {
    return elements == null ? NULL : new ArrayElement(elements);
  }

  public static Element2 objectOf(JsonNode... members) {
    return ofMembers(Arrays.asList(members));
  }

  public static Element2 ofMembers(Iterable<JsonNode> members) {
    return members == null ? NULL : new ObjectElement(members);
  }

  public final Response2 asStream() {
    return new StreamResponse(this);
  }

  public final Response2 asPrettyStream() {
    return new PrettyStreamResponse(this);
  }

  public static Element2 ofString(final CharSequence s) {
    if (s == null) {
      return NULL;
    }
    return new StringElement(s);
  }

  public static Element2 ofNumber(final Number number) {
    return number == null ? NULL : new NumberElement(number);
  }

}
