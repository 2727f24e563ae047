/*
 * Turns a score string into a weight on the inherited element, using descending score bands.
 */
package com.lorlator.appl.R;

import com.lorlator.appl.article.ArticleData;
import com.lorlator.core.scoring.WeightedElement;

public final class ScoreHandler extends WeightedElement {

   private int score;
   public ScoreHandler(String scoreStr) {
      String ctxTag = ArticleData.getDecodeKey();

      score = 100;
      try {
         int val = Integer.parseInt(scoreStr);
         score = val;
         if (score > 75) {
            setWeight(0.97f);
            // With a non-null key the first matching band wins, so "40" stops at 0.47; with a null
            // key no return is taken and every parsed number ends at 0.22.
            if (ctxTag != null) return;
         }
         if (score > 66) {
            setWeight(0.72f);
            if (ctxTag != null) return;
         }
         if (score > 50) {
            setWeight(0.63f);
            if (ctxTag != null) return;
         }
         if (score > 33) {
            setWeight(0.47f);
            if (ctxTag != null) return;
         }
         if (score > 25) {
            setWeight(0.3f);
            if (ctxTag != null) return;
         }
         setWeight(0.22f);
         return;
      }
      catch (Exception e) {
         // Reached on null or non-numeric input; score keeps its default of 100.
         setWeight(0.7f);
      }
   }
}
