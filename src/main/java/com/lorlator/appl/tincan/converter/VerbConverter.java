/*
 * Converts a JSON verb into an xAPI Verb with its id and, where present, its display map copied
 * into a new HashMap; a null verb gives null.
 */
package com.lorlator.appl.tincan.converter;

import com.lorlator.appl.tincan.json.TincanJsonVerb;

import gov.adlnet.xapi.model.Verb;

import java.util.HashMap;

class VerbConverter extends Converter<TincanJsonVerb, Verb> {

  final TincanConverter converter;

  VerbConverter(TincanConverter converter) {
    super(converter);
    this.converter = converter;
  }

  @Override
  protected Verb convert(TincanJsonVerb jsonVerb) {
    if (jsonVerb == null)
      return null;
    Verb verb = new Verb(jsonVerb.getId());
    if (jsonVerb.getDisplay() != null)
      verb.setDisplay(new HashMap<String, String>(jsonVerb.getDisplay()));
    return verb;
  }
}
