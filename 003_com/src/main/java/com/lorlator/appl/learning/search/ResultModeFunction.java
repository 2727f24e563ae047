package com.lorlator.appl.learning.search;

import com.google.common.base.Function;
import com.lorlator.appl.allocation.Module;

class ResultModeFunction
        implements Function<String, Module>
{
  final ModuleTypeFilter owner;
  private static final String sentinelValue = (new String("")).intern();

  ResultModeFunction(ModuleTypeFilter owner)
  {
    this.owner = owner;
  }

  @Override
  public Module apply(String s)
  {
    // the sentinel maps to a fixed module, any other label is looked up
    return sentinelValue.equals(s) ? Module.NONE : Module.fromLabel(s);
  }
}
