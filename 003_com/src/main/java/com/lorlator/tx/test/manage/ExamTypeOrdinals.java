/*
 * Lookup table indexed by ExamType ordinal, sized to every enum constant; STANDARD_EXAM maps to 1
 * and all others stay 0.
 */
package com.lorlator.tx.test.manage;

import com.lorlator.appl.quiz.ExamType;

class ExamTypeOrdinals
{
    static final int[] ordinals = new int[ExamType.values().length];

    static
    {
        try
        {
            // Catching NoSuchFieldError lets the class still load if STANDARD_EXAM is absent.
            ordinals[ExamType.STANDARD_EXAM.ordinal()] = 1;
        }
        catch (final NoSuchFieldError ignored)
        {
        }
    }
}
