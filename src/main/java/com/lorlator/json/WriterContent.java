package com.lorlator.json;

/**
 * A JSON value sent as the body of an answer, in UTF-8: the same as {@link ReaderContent}.
 */
final class WriterContent extends ReaderContent {

  /**
   * Adds nothing: the content type and the output are those of ReaderContent.
   */
  WriterContent(final JsonValue value) { super(value); }
}
