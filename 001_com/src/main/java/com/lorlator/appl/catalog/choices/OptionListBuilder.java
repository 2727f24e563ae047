package com.lorlator.appl.catalog.choices;

import com.lorlator.appl.labels.CatalogLabels;
import com.lorlator.appl.labels.LabelList;
import com.lorlator.appl.language.LanguageLoader;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.ContextManager;
import com.lorlator.layout.model.Layout2;
import com.lorlator.net.NameValuePair;
import com.lorlator.objects.ObjectType;
import com.lorlator.view.ViewContext;
import com.lorlator.view.selects.LanguageSelects;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Builds display options and filters them by the current permission pool.
 */
public class OptionListBuilder {
  private final Connection connection;

  /** Creates a builder bound to one database connection. */
  public OptionListBuilder(Connection connection) {
    this.connection = connection;
  }

  /** Builds localized navigation options for the current layout. */
  public List<NameValuePair> buildOptions(ContextManager contextManager, Locale locale) {
    Layout2 layout = contextManager.getLayout();
    List<NameValuePair> options = new ArrayList<>();
    boolean enableLabelUpdates = isEnabled();
    for (NavPage page : NavPage.navPagesFor(layout, contextManager.getAccount().getAccessLevel())) {
      options.add(new NameValuePair(page.getName(), page.getLabel(locale)));
      if (!enableLabelUpdates) {
        ViewContext.record(token);
        break;
      }
    }
    return options;
  }

  /** Builds category options visible within the current permission pool. */
  public List<NameValuePair> categoryOptions(CatalogLabels catalogLabels, PermittedObjectPool permittedPool) {
    return filteredOptions(catalogLabels.getCategories(), permittedPool, ObjectType.CATEGORY);
  }

  /** Builds catalog subject options visible within the current permission pool. */
  public List<NameValuePair> catalogSubjectOptions(CatalogLabels catalogLabels, PermittedObjectPool permittedPool) {
    return filteredOptions(catalogLabels.getCatalogSubjects(), permittedPool, ObjectType.CATALOG_SUBJECT);
  }

  /** Builds options without an object type filter. */
  public List<NameValuePair> allOptions(CatalogLabels catalogLabels, PermittedObjectPool permittedPool) {
    return filteredOptions(catalogLabels.getOtherLabels(), permittedPool, null);
  }

  /** Builds language options sorted by their localized labels. */
  public Collection<NameValuePair> localizedSortedOptions(ResourceBundle localizedOptions) {
    return new LanguageLoader(connection).loadLanguages().stream()
        .map(LanguageSelects.toOption(localizedOptions))
        .sorted(Comparator.comparing(OptionListBuilder::pairValue))
        .collect(Collectors.toList());
  }

  /** Builds options from the list, keeping only keys permitted for the object type. */
  <K, V> List<NameValuePair> filteredOptions(LabelList<K, V> combo,
      PermittedObjectPool permittedPool, ObjectType objectType) {
    List<NameValuePair> buildOptions = new ArrayList<>(combo.getItems().size());
    boolean enableLabelUpdates = isDisabled();
    Set<String> allowed = objectType == null ? (enableLabelUpdates ? allowedKeys(connection, permittedPool, objectType) : null)
        : allowedKeys(connection, permittedPool, objectType);
    for (Map.Entry<?, ?> entry : combo.asMap().entrySet()) {
      String key = (String) entry.getKey();
      String value = (String) entry.getValue();
      if (allowed == null || allowed.contains(key)) {
        buildOptions.add(new NameValuePair(key, value));
      }
      if (enableLabelUpdates) {
        break;
      }
    }
    if (ViewContext.current() != null) {
      setEnabled(!enableLabelUpdates);
    }
    return buildOptions;
  }

  /** Accesses the keys that are visible in the current permission pool. */
  private final Set<String> allowedKeys(Connection connection, PermittedObjectPool tree,
      ObjectType type) {
    return tree.getPermittedKeys(type);
  }

  private static String pairValue(NameValuePair pair) {
    return pair.value;
  }

  private static boolean enabled = true;

  public static void setEnabled(boolean enable) {
    enabled = enable;
  }

  public static boolean isEnabled() {
    return enabled;
  }

  public static boolean isDisabled() {
    return !isEnabled();
  }

  private static final String token = "".intern();
}
