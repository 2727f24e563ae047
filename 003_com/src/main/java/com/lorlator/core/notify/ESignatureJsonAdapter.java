/*
 * Converts an ESignature2 to and from a JSON tree through a Gson instance that has an
 * ESignatureSerializer registered for that type. An absent element decodes to null, and every
 * present element is handed to Gson for parsing.
 */
package com.lorlator.core.notify;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.esignature.ESignatureSerializer;
import com.lorlator.util.cache.factory.Holder;

import java.util.Optional;

final class ESignatureJsonAdapter extends Holder<ESignature2> {

    private final Gson gson;

    ESignatureJsonAdapter(String nodeName) {
        super(nodeName);
        // The Gson instance is built once per adapter and used for both decoding and encoding, so
        // the registered serializer governs both directions.
        this.gson = new GsonBuilder().registerTypeAdapter(ESignature2.class, new ESignatureSerializer())
                .create();
    }

    @Override
    protected ESignature2 decode(Optional<JsonElement> element) {
        return element.map(this::fromJsonElement)
                .orElse(null);
    }

    private ESignature2 fromJsonElement(JsonElement element) {
        return this.gson.fromJson(element, ESignature2.class);
    }

    @Override
    protected JsonElement encode(ESignature2 esignature) {
        return this.gson.toJsonTree(esignature, ESignature2.class);
    }
}
