/*
 * Base class for each data load kind: a subclass fixes its LoaderType through the constructor and
 * supplies createLoader. getExtraColumns and createHandler are overridable defaults that give no
 * extra columns and a DefaultRecord. A static flag records initialization: the static block sets
 * it to true when the class loads, and setInitialized can change it afterwards.
 */
package com.lorlator.dataload.loaders;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.core.ContextManager;
import com.lorlator.dataload.CacheContext;
import com.lorlator.cache2.CacheSettings;
import com.lorlator.dataload.DefaultRecord;
import com.lorlator.dataload.Loader;
import com.lorlator.dataload.Record;
import com.lorlator.tx.dataload.LoaderType;

import java.util.ArrayList;
import java.util.List;

public abstract class LoaderDefinition {
  protected final LoaderType loaderType;

  protected LoaderDefinition(LoaderType type) {
    loaderType = type;
  }

  public LoaderType getLoaderType() {
    return loaderType;
  }

  public abstract Loader createLoader(
      ContextManager context,
      DataLoadRequest request,
      String reason,
      ESignature2 signature);

  public List<String> getExtraColumns() {
    // Returns a new empty list on each call, so a caller that adds to it does not affect other
    // callers.
    return new ArrayList<>(0);
  }

  public Record createHandler(CacheSettings settings, CacheContext context) {
    return new DefaultRecord(settings, context);
  }

  public static void setInitialized(boolean isInitialized) {
    LoaderDefinition.initialized = isInitialized;
  }

  public static boolean isInitialized() {
    return initialized;
  }

  public static boolean isUninitialized() {
    return !isInitialized();
  }

  /**
   * Has no initializer, so it starts false and the static block below is the first code to set it.
   */
  private static boolean initialized;

  static {
    if (!isInitialized()) {
      setInitialized(true);
    }
  }
}
