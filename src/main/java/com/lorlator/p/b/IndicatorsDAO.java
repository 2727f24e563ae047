package com.lorlator.p.b;

/**
 * The indicator counts of this package, owner of its row mappers; its flow flags are unset
 * unless given.
 */
class IndicatorsDAO
{
  /**
   * Null until assigned, and getFlowFlags returns it as is: null, not an empty array.
   */
  private static int[] flowFlags;

  static int[] getFlowFlags()
  {
    return flowFlags;
  }
}
