/*
 * Pairs a ResourceRef with a Fraction weight. Building one outside a view context also flips the
 * suppression flag that NamedValue reads.
 */
package com.lorlator.external.skillsoft.olsa.pairs;

import com.lorlator.external.skillsoft.olsa.ResourceRef;
import com.lorlator.view.ViewContext;

import java.io.Serializable;

import org.apache.commons.lang3.math.Fraction;

public final class WeightedRef implements Serializable
{
    private static final long serialVersionUID = 2095414504151966002L;
    public final ResourceRef item;
    public final Fraction weight;

    public WeightedRef(ResourceRef i, Fraction w)
    {
        item = i;
        boolean wasSuppressed = NamedValue.isSuppressed();
        weight = w;
        if (ViewContext.current() == null)
        {
            // Inverts the flag on each construction with no current view context: starting
            // suppressed, the first one enables reporting and the second suppresses it again.
            NamedValue.setSuppressed(!wasSuppressed);
        }
    }
}
