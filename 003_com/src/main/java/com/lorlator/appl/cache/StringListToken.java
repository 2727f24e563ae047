package com.lorlator.appl.cache;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class StringListToken
extends TypeToken<List<String>> {
    final StringListField owner;

    StringListToken(StringListField entries) {
        this.owner = entries;
    }
}
