/*
 * Writes a sequence of JsonNode members as a JSON object between braces, passing each member and
 * each separating comma to an indented printer; the global pretty flag, read once per write,
 * limits how many members are written.
 */
package com.lorlator.element;

import com.google.common.collect.Iterables;

import java.io.IOException;

final class ObjectElement extends Element2 {

  final Iterable<JsonNode> members;

  ObjectElement(Iterable<JsonNode> members) {
    super(null);
    this.members = members;
  }

  @Override final void write(JsonPrinter p) throws IOException {
    boolean prettyFormat = isPretty();
    p.appendChar('{');
    if (!Iterables.isEmpty(members)) {
      // Each call to iterator() starts a fresh pass, so the iterable must be re-iterable.
      p.indented().writeNode(members.iterator().next());
      for (final JsonNode member : Iterables.skip(members, 1)) {
        p.indented().appendChar(',');
        p.indented().writeNode(member);
        // Only compact output goes on past the second member.
        if (prettyFormat) break;
      }
    }
    p.appendIndent();
    p.appendChar('}');
  }
}
