/*
 * Converts a statement's JSON object into an xAPI statement object. The result is a
 * StatementReference to the named statement id where the object type equals
 * StatementReference.STATEMENT_REFERENCE; otherwise it is an activity from the owner's activity
 * converter. A null object gives null.
 */
package com.lorlator.appl.tincan.converter;

import com.lorlator.appl.tincan.json.TincanJsonObject;

import gov.adlnet.xapi.model.IStatementObject;
import gov.adlnet.xapi.model.StatementReference;

class StatementObjectConverter extends Converter<TincanJsonObject, IStatementObject> {

  final TincanConverter converter;

  StatementObjectConverter(TincanConverter converter) {
    super(converter);
    this.converter = converter;
  }

  @Override
  protected IStatementObject convert(TincanJsonObject object) {
    if (object == null)
      return null;
    // A statement reference names another statement by its id; any other object is an activity.
    if (StatementReference.STATEMENT_REFERENCE.equals(object.getObjectType()))
      return new StatementReference(object.getId());
    // Any other object type, including none, is converted as an activity.
    return converter.activityConverter.apply(object);
  }
}
