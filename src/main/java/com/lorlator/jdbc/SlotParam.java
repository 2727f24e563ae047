package com.lorlator.jdbc;

/**
 * A slot number parameter: bound as an int, like {@link IntParam}.
 */
final class SlotParam extends IntParam {

  /**
   * No checks of its own; any int is bound as it is.
   */
  SlotParam(int value) {
    super(value);
  }
}
