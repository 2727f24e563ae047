/*
 * Computes a module's total score as its stored score plus its adjustment rate, treating an id
 * missing from either map as zero. TranscriptBuilder.populate calls it only for HOME entries.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.lorlator.appl.allocation.NumericPair;

import java.util.Map;

class ScoreSumFunction implements Function<String, Float>
{
   final Map scores;
   final Map adjustments;

   final TranscriptBuilder builder;

   ScoreSumFunction(TranscriptBuilder param1, Map param2, Map param3) { this.builder = param1; this.scores = param2; this.adjustments = param3; }

   @Override
   public final Float apply(String q)
   {
      float score = 0.0F;

      if (scores.containsKey(q))
      {
         // Example: a stored score of 80.0 and an adjustment rate of 5.0 give 85.0; an id in
         // neither map gives 0.0.
         score = ((Float)scores.get(q)).floatValue();
      }

      float adjustment = 0.0F;
      if (adjustments.containsKey(q))
      {
         adjustment = ((NumericPair)adjustments.get(q)).rate;
      }

      return adjustment + score;
   };

}
