package com.lorlator.appl.metrics;

import com.google.common.base.Function;
import com.lorlator.json.JsonElement2;

class ValueWrapperFunction implements Function<Object, JsonElement2>
{
    final CounterOwner owner;

    ValueWrapperFunction(CounterOwner owner)
    {
        this.owner = owner;
    }

    @Override
    public JsonElement2 apply(Object o)
    {
        return JsonElement2.appendText(String.valueOf(o));
    }
}
