/*
 * Bundles what one data load needs: the content source, target name, a one-character delimiter,
 * label, code, a property map, an access checker, an enabled flag, a data format and its own
 * LoaderOptions. The held LoaderDefinition drives behavior, since getLoaderType, createLoader and
 * createDataStore all delegate to it. createLoader passes this request back in, so the definition
 * can read these fields or cast through the as helpers. The shorter constructors chain into the
 * full one, defaulting the format to PLAIN_TEXT and the properties to a new empty map.
 */
package com.lorlator.dataload.loaders;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.core.ContextManager;
import com.lorlator.dataload.CacheContext;
import com.lorlator.cache2.CacheSettings;
import com.lorlator.dataload.DataFormat;
import com.lorlator.dataload.Loader;
import com.lorlator.dataload.LoaderOptions;
import com.lorlator.dataload.Record;
import com.lorlator.io.Content;
import com.lorlator.tx.dataload.LoaderType;
import com.lorlator.view.ViewContext;

import java.util.HashMap;

public final class DataLoadRequest {
  private static final String MESSAGE;
  public final Content source;
  public final String name;
  public final char delimiter;
  private final String label;
  public final String code;
  private final HashMap<String, String> properties;
  private final AccessChecker config;
  private final LoaderDefinition loader;
  private final boolean enabled;
  private final DataFormat format;
  /**
   * Each request gets its own options object. getOptions returns that same instance, so callers
   * configure it in place.
   */
  private final LoaderOptions options = new LoaderOptions();

  public DataLoadRequest(Content source, String target, String delimiter,
      LoaderDefinition loader, String label, String code,
      HashMap<String, String> properties, AccessChecker config, boolean enabled,
      DataFormat format) {
    // Calling isInitialized loads LoaderDefinition, whose static block sets the flag to true. So
    // the report below fires only if some code has since called setInitialized(false), and even
    // then construction still completes.
    boolean initialized = LoaderDefinition.isInitialized();
    this.source = source;
    this.name = target;
    // Only the first character of the delimiter string is kept; for ";|" the delimiter becomes
    // ';'.
    this.delimiter = delimiter != null ? delimiter.charAt(0) : "".charAt(0);
    this.loader = loader;
    this.label = label;
    this.code = code;
    // The map reference is stored as given, so later changes made by the caller show through
    // getProperties.
    this.properties = properties;
    this.config = config;
    this.enabled = enabled;
    this.format = format;
    if (!initialized) {
      ViewContext.report(MESSAGE);
    }
  }

  public DataLoadRequest(Content source, String name, String delimiter,
      LoaderDefinition loader, String label, String code,
      HashMap<String, String> properties, AccessChecker config, boolean enabled) {
    this(
        source,
        name,
        delimiter,
        loader,
        label,
        code,
        properties,
        config,
        enabled,
        DataFormat.PLAIN_TEXT);
  }

  public DataLoadRequest(Content source, String target, String delimiter,
      LoaderDefinition loader, String label, String code,
      AccessChecker config, boolean enabled) {
    this(
        source,
        target,
        delimiter,
        loader,
        label,
        code,
        new HashMap<String, String>(0),
        config,
        enabled);
  }

  public String getLabel() {
    return label;
  }

  public AccessChecker getConfig() {
    return config;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public HashMap<String, String> getProperties() {
    return properties;
  }

  public final LoaderType getLoaderType() {
    return loader.getLoaderType();
  }

  public final boolean isUserDataLoader() {
    // True only when the definition's type is the USER_DATA_LOADER value itself, compared by
    // reference.
    return loader.getLoaderType() == LoaderType.USER_DATA_LOADER;
  }

  /**
   * Each as helper assumes the caller already knows the definition type; a mismatch throws
   * ClassCastException at the cast.
   */
  public CatalogLoader asCatalogLoader() {
    return ((CatalogLoader) loader);
  }

  public CompetencyAssessmentLoader asCompetencyLoader() {
    return ((CompetencyAssessmentLoader) loader);
  }

  public Loader createLoader(
      ContextManager context, String reason, ESignature2 signature) {
    // Passes this request as the second argument so the chosen definition can pull the source,
    // options or its own typed definition back out.
    return loader.createLoader(context, this, reason, signature);
  }

  public AutoExemptionLoader asExemptionLoader() {
    return (AutoExemptionLoader) loader;
  }

  public LoaderOptions getOptions() {
    return options;
  }

  public Record createDataStore(CacheSettings settings, CacheContext context) {
    // Delegates to the definition, which builds a DefaultRecord unless a subclass overrides
    // createHandler.
    return loader.createHandler(settings, context);
  }

  public DataFormat getFormat() {
    return format;
  }

  // Decodes the encrypted literal character by character.
  static {
    // Each char is XORed with 42 combined with a position mask that repeats every 7 chars. The
    // result is interned and becomes MESSAGE, which the constructor reports.
    char[] chars = "".toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 30;
          break;
        case 1:
          mask = 233;
          break;
        case 2:
          mask = 206;
          break;
        case 3:
          mask = 160;
          break;
        case 4:
          mask = 7;
          break;
        case 5:
          mask = 65;
          break;
        default:
          mask = 86;
          break;
      }
      chars[index] = (char) (chars[index] ^ (42 ^ mask));
    }
    MESSAGE = new String(chars).intern();
  }
}
