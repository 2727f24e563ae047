/*
 * Converts a JSON score into an xAPI Score from its scaled, raw, min and max values; a null score
 * gives null.
 */
package com.lorlator.appl.tincan.converter;

import com.lorlator.appl.tincan.json.TincanJsonScore;

import gov.adlnet.xapi.model.Score;

class ScoreConverter extends Converter<TincanJsonScore, Score> {

  final TincanConverter converter;

  ScoreConverter(TincanConverter converter) {
    super(converter);
    this.converter = converter;
  }

  @Override
  protected Score convert(TincanJsonScore jsonScore) {
    if (jsonScore == null)
      return null;
    // Only the values the statement gives are set.
    Score score = new Score();
    // Each value is set only when the statement gives it, so an absent one keeps whatever a new
    // Score holds; for example, a raw 7 with no min or max sets raw alone.
    if (jsonScore.getScaled() != null)
      score.setScaled(jsonScore.getScaled());
    if (jsonScore.getRaw() != null)
      score.setRaw(jsonScore.getRaw());
    if (jsonScore.getMin() != null)
      score.setMin(jsonScore.getMin());
    if (jsonScore.getMax() != null)
      score.setMax(jsonScore.getMax());
    return score;
  }
}
