/*
 * Converts a JSON statement context into an xAPI Context. Registration, revision and language are
 * copied; context activities, instructor, team and extensions go through the owner's matching
 * converters. A null context gives null.
 */
package com.lorlator.appl.tincan.converter;

import com.lorlator.appl.tincan.json.TincanJsonContext;

import gov.adlnet.xapi.model.Context;

class ContextConverter extends Converter<TincanJsonContext, Context> {

  final TincanConverter converter;

  ContextConverter(TincanConverter converter) {
    super(converter);
    this.converter = converter;
  }

  @Override
  protected Context convert(TincanJsonContext jsonContext) {
    if (jsonContext == null)
      return null;
    Context context = new Context();
    context.setRegistration(jsonContext.getRegistration());
    context.setContextActivities(converter.contextActivitiesConverter.apply(jsonContext.getContextActivities()));
    // The instructor goes through the actor converter, so an instructor with members becomes a
    // group.
    context.setInstructor(converter.actorConverter.apply(jsonContext.getInstructor()));
    // The group converter reads members without a null check, so an absent team is skipped here.
    if (jsonContext.getTeam() != null)
      context.setTeam(converter.groupConverter.apply(jsonContext.getTeam()));
    context.setRevision(jsonContext.getRevision());
    context.setLanguage(jsonContext.getLanguage());
    context.setExtensions(converter.jsonMapConverter.apply(jsonContext.getExtensions()));
    return context;
  }
}
