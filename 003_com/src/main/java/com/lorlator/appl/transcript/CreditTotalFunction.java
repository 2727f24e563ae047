/*
 * Gives the credit total for a code as its score plus its credit ratio, with a missing map entry
 * counting as zero. Example: score 2.5 and ratio 0.5 give 3.0. A code found in neither map gives
 * 0.0. The raw map values are cast to Float and CountAndRatio.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.lorlator.appl.allocation.CountAndRatio;

import java.util.Map;

class CreditTotalFunction implements Function<String, Float>
{
    CreditTotalFunction(TranscriptLoader loader, Map scoresByCode, Map creditsByCode)
    {
        ste = loader;
        scores = scoresByCode;
        credits = creditsByCode;
    }

    @Override
    public final Float apply(String tr)
    {
        float base = scores.containsKey(tr) ? ((Float) scores.get(tr)).floatValue() : 0.0F;
        float ratio = credits.containsKey(tr) ? ((CountAndRatio) credits.get(tr)).ratio :
            0.0F;
        return Float.valueOf(ratio + base);
    }

    final Map scores;
    final Map credits;
    final TranscriptLoader ste;
}
