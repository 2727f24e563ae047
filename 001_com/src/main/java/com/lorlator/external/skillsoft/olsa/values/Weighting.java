/*
 * Pairs a participant reference with an exact fractional weight. Constructing one while a
 * ViewContext is current also switches on TaggedValue reporting for the rest of the run.
 */
package com.lorlator.external.skillsoft.olsa.values;

import com.lorlator.external.skillsoft.olsa.ResourceRef;
import com.lorlator.view.ViewContext;

import java.io.Serializable;

import org.apache.commons.lang3.math.Fraction;

public final class Weighting implements Serializable {
	private static final long serialVersionUID = 2095414504151966002L;
	public final ResourceRef participant;
    public final Fraction weight;
    
    public Weighting(ResourceRef participant, Fraction weight) {
        super();
        this.participant = participant;
        this.weight = weight;
        if (ViewContext.current() != null) {
            // A new five-slot array replaces any previous one; only its non-null state affects
            // TaggedValue.
            TaggedValue.setHolders(new ViewContext[5]);
        }
    }
}
