package com.lorlator.custom.ccs.newreports.userattributes;

/**
 * A value of a planning attribute a user has: the key of the attribute's column and the label shown.
 */
final class AttributeValue {

  final String key;
  final String label;

  /**
   * Both values are final and are stored as given.
   */
  AttributeValue(final String key, final String label) {
    this.key = key;
    this.label = label;
  }
}
