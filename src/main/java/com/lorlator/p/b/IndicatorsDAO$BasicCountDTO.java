package com.lorlator.p.b;

/**
 * A name with its count.
 */
class IndicatorsDAO$BasicCountDTO
{
  /**
   * Both fields are final, so the object never changes after construction.
   */
  final String name;
  final int count;

  IndicatorsDAO$BasicCountDTO(String name, int count)
  {
    this.name = name;
    this.count = count;
  }
}
