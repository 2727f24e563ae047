/*
 * Contract over an input of type I: accepts tests an input, while execute and executeWith run
 * against a BaseCache, the latter possibly throwing ValidationException.
 */
package com.lorlator.custom.jdbc.script;

import com.lorlator.cache2.BaseCache;
import com.lorlator.exception.ValidationException;

public abstract interface Processor<T, I>
{
  public abstract String getDescription();

  public abstract boolean accepts(I input);

  public abstract int count();

  public abstract Object execute(BaseCache cache);

  public abstract Object executeWith(I input, BaseCache cache)
    throws ValidationException;
}
