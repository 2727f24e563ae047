/*
 * Fills the item list with a ProgramScoreUpdater, but only for activity ids listed in the course
 * settings.
 */
package com.lorlator.appl.tincan;

import java.util.List;
import java.util.Set;

public class ProgramItemProvider extends SelectiveListSource {

  public ProgramItemProvider(ActivityContext context) {super(context);}

  @Override
  protected void populateItems(List<TincanAction2> items) {
    new ProgramScoreUpdater(this, getCourseContext()).applyActions(items);
  }
  
  @Override
  protected Set<String> getAllowedKeys() {
    // These settings decide whether the base class's buildItems fills anything at all.
    return courseContext.getSettings().getActivityIds();
  }
}
