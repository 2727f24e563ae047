/*
 * Maps a parsed TincanJsonStatement onto an xAPI library Statement. The id, stored time and
 * timestamp are copied across directly. Actor, authority, context, object, verb and result are
 * each handed to the matching sibling converter held by the shared TincanConverter.
 */
package com.lorlator.appl.tincan.converter;

import com.lorlator.appl.tincan.json.TincanJsonResult;
import com.lorlator.appl.tincan.json.TincanJsonStatement;
import com.lorlator.view.ViewContext;

import gov.adlnet.xapi.model.Statement;

class StatementConverter extends Converter<TincanJsonStatement, Statement> {

  /**
   * The owning TincanConverter. Its converter fields are read each time convert runs rather than
   * cached here, so they must all be assigned before the first statement is converted.
   */
  final TincanConverter converter;

  StatementConverter(TincanConverter converter) {
    super(converter);
    this.converter = converter;
  }

  @Override
  protected Statement convert(TincanJsonStatement statement) {
    Statement converted = new Statement();
    converted.setActor(converter.actorConverter.apply(statement.getActor()));
    converted.setAuthority(converter.actorConverter.apply(statement.getAuthority()));
    converted.setContext(converter.contextConverter.apply(statement.getContext()));
    ConverterBase.getFlags();
    converted.setId(statement.getId());
    converted.setObject(converter.statementObjectConverter.apply(statement.getObject()));
    converted.setStored(statement.getStored());
    converted.setTimestamp(statement.getTimestamp());
    converted.setVerb(converter.verbConverter.apply(statement.getVerb()));
    TincanJsonResult result = statement.getResult();
    // Result is only converted when the statement has one. When it is null, setResult is never
    // called and the Statement's result stays unset.
    if (result != null)
      converted.setResult(converter.resultConverter.apply(result));
    if (ViewContext.getFlags() == null) ConverterBase.setFlags(new String[1]);
    return converted;
  }
}
