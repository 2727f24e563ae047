/*
 * Stands for a key with no value: it writes no XML records and maps to a JSON null under its key.
 */
package com.lorlator.api.criteria;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.lorlator.json.Attribute2;
import com.lorlator.json.JsonValue;
import com.lorlator.xml.XmlElementBuilder;

final class LiteralCondition extends Condition {

    final String key;

    LiteralCondition(String key) {

        this.key = key;
    }

    @Override
    public final ImmutableList<XmlElementBuilder> toRecords() {

        return ImmutableList.of();
    }

    @Override
    protected final Condition bind(Rule2 property) {

        // With no expression there is nothing for the rule to transform, so the same instance is
        // returned.
        return this;
    }

    @Override
    protected final ImmutableSet<String> keys() {

        return ImmutableSet.of(this.key);
    }

    @Override
    public final Attribute2 toTerm() {

        return new Attribute2(this.key, JsonValue.NULL);
    }
}
