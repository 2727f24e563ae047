/*
 * Base for item sources that produce items only when the context's activity id is among the
 * allowed keys. Otherwise buildItems returns an empty list without calling the subclass.
 */
package com.lorlator.appl.tincan;

import com.google.common.collect.Lists;

import java.util.List;

public abstract class SelectiveListSource extends AbstractItemSource {

  public SelectiveListSource(ActivityContext context) {
    super(context, true, false);
  }

  @Override
  public List<TincanAction2> buildItems() {
    List<TincanAction2> items = Lists.newArrayList();
    // Allowed keys are fetched on every call, so a subclass may derive them from current settings.
    if (!getAllowedKeys().contains(getCourseContext().getActivityId()))
      return items;

    populateItems(items);
    return items;
  } 
  
  protected abstract void populateItems(List<TincanAction2> items);
  
  @Override
  public ActivityContext getCourseContext() {return (ActivityContext) courseContext;}
}
