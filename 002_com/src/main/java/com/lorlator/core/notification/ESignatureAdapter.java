/*
 * Converts a SignatureContext to and from a JSON tree. Both directions go through one Gson
 * instance with SignatureTypeAdapter registered for that type, so reading and writing use the same
 * custom mapping.
 */
package com.lorlator.core.notification;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.esignature.SignatureTypeAdapter;
import com.lorlator.util.tracking.Lazy;

import java.util.Optional;

final class ESignatureAdapter extends Lazy<SignatureContext> {
  private final Gson gson;

  ESignatureAdapter(final String alias) {
    super(alias);
    // Built once per adapter, so every parse and serialize call reuses the same registered type
    // adapter instead of building a new Gson.
    this.gson = new GsonBuilder()
        .registerTypeAdapter(SignatureContext.class, new SignatureTypeAdapter())
        .create();
  }

  @Override
  protected SignatureContext parse(final Optional<JsonElement> intentValue) {
    // An absent value returns null without calling Gson at all.
    return intentValue.map(this::parseSignature).orElse(null);
  }

  @Override
  protected JsonElement serialize(final SignatureContext signature) {
    return this.gson.toJsonTree(signature, SignatureContext.class);
  }

  private SignatureContext parseSignature(final JsonElement intent) {
    return this.gson.fromJson(intent, SignatureContext.class);
  }
}
