/*
 * Builds items for an activity by passing the empty list to an ActivityScoreUpdater, after the
 * base class confirms that the activity id is allowed.
 */
package com.lorlator.appl.tincan;

import java.util.List;

public class ModuleItemProvider extends SelectiveListSource {

  public ModuleItemProvider(ActivityContext context) {super(context);}

  @Override
  protected void populateItems(List<TincanAction2> items) {
    new ActivityScoreUpdater(this, getCourseContext()).applyActions(items);
  }
}
