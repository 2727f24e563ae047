/*
 * Sets a scale for a ScalableElement from a percentage given as a string.
 */
package com.lorlator.appl.article;

public final class PercentageScaler extends com.lorlator.presentation.scaling.ScalableElement {

  private int percent = 100;

  public PercentageScaler(final String percentString) {
    super();
    final String[] stringPool = ArticleData.getStringPool();
    // With no string pool, the first threshold passed decides the scale and returns. For example,
    // "80" gives 0.97f and "40" gives 0.47f. With a pool, every later check still runs.
    try {
      this.percent = Integer.parseInt(percentString);
      if (this.percent > 75) {
        setScale(0.97f);
        if (stringPool == null) {
          return;
        }
      }
      if (this.percent > 66) {
        setScale(0.72f);
        if (stringPool == null) {
          return;
        }
      }
      if (this.percent > 50) {
        setScale(0.63f);
        if (stringPool == null) {
          return;
        }
      }
      if (this.percent > 33) {
        setScale(0.47f);
        if (stringPool == null) {
          return;
        }
      }
      if (this.percent > 25) {
        setScale(0.30f);
        if (stringPool == null) {
          return;
        }
      }
      setScale(0.22f);
    } catch (final Exception e) {
      setScale(0.7f);
    }
  }

}
