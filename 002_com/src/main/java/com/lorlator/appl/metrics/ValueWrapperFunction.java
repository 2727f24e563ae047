/*
 * Guava Function that turns any object into an Element2 string via String.valueOf, so null becomes
 * the text "null".
 */
package com.lorlator.appl.metrics;

import com.google.common.base.Function;
import com.lorlator.element.Element2;

class ValueWrapperFunction implements Function<Object, Element2>
{
    final CounterOwner owner;

    ValueWrapperFunction(CounterOwner owner)
    {
        this.owner = owner;
    }

    @Override
    public Element2 apply(Object o)
    {
        return Element2.ofString(String.valueOf(o));
    }
}
