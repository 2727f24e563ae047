/*
 * Defines a fixed set of navigation items as singleton subclasses of an abstract base, plus static
 * helpers that look items up by id or name, filter them by permission and visibility, sort them by
 * localized label, and render them as HTML spans, select lists and options. The static block first
 * fills the string table that decodeString reads, then builds the item constants, the listed,
 * enabled and restricted sets and the two shared functions, so anything that needs those values
 * must run after class initialization. Items are compared by reference: equals and hashCode keep
 * Object's identity, and the group tests use ==. Loops over allItems also check getFlags(), and
 * stop after the first item whenever that array is null.
 */
package com.lorlator.appl.allocation;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.lorlator.appl.Course;
import com.lorlator.servlet.xml.ResourcesXmlService;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.LabelValue;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.CalendarFactory;
import com.lorlator.appl.settings.Permission;
import com.lorlator.api.criteria.Expression;
import com.lorlator.api.criteria.SingleCondition;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.exception.AccessException;
import com.lorlator.view.ViewContext;
import com.lorlator.util.KeyValue;
import com.lorlator.graph.ParamType;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.StringParam;
import com.lorlator.db.params.JdbcExecutor;
import com.lorlator.ui.HtmlHelper;

import java.io.Serializable;
import java.sql.Connection;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;

/**
 * Every instance is built once in the static block and held in a constant. Subclasses supply ids,
 * flags and content, while the static members here decide grouping, lookup and rendering.
 */
public abstract class NavItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Filled in the static block with DASHBOARD, REPORTS, SEARCH, SETTINGS, USERS and ALERTS.
     * isListed tests membership by identity.
     */
    private static final List<NavItem> listedItems;

    /**
     * Holds each item whose isEnabled returned true while the class loaded. BasicItem.isVisibleTo
     * consults it for items that are not alwaysVisible, so adding or removing an item here at run
     * time changes where that item appears.
     */
    public static final Set<NavItem> enabledItems;
    /**
     * Holds ADMIN, SUPPORT and GUEST after class load. isPinned, and through it
     * BasicItem.isLocked, read it.
     */
    public static final Set<NavItem> restrictedItems;

    /**
     * Prefix that BasicItem puts before an item's name to form both its resource key and its path.
     */
    public static final String dirName;

    /**
     * Default access set for every item. hasAnyAccess intersects the caller's permissions with it,
     * so unless a subclass overrides getRequiredAccess, a caller needs LEARNING_PLUS to reach any
     * item.
     */
    private final Set<Permission> requiredAccess = EnumSet.of(Permission.LEARNING_PLUS);

    /**
     * The code each subclass passes in. fromCode matches on it, and BasicItem uses it as id, group
     * and the tail of the resource key and path.
     */
    public final String name;
    /**
     * When true, BasicItem.isVisibleTo skips the enabledItems check and getVisibility returns
     * DYNAMIC. Among the shown items, only HomeItem sets it.
     */
    public final boolean alwaysVisible;
    /**
     * When true, getVisibility returns ALWAYS_DISABLED before anything else, and
     * BasicItem.isEnabled returns false. BasicItem always passes false.
     */
    private final boolean alwaysDisabled;

    /**
     * All item constants are assigned in the static block. allItems lists every one of them, in
     * its own order.
     */
    public static final NavItem HOME;
    public static final NavItem REPORTS;
    public static final NavItem ALERTS;
    public static final NavItem SEARCH;
    public static final NavItem DASHBOARD;
    public static final NavItem SETTINGS;
    public static final NavItem USERS;
    public static final NavItem ADMIN;
    public static final NavItem GUEST;
    public static final NavItem OPERATOR;
    public static final NavItem SUPPORT;
    public static final NavItem AUDIT;
    public static final NavItem EXPORT;
    public static final NavItem ARCHIVE;
    public static final NavItem BACKUP;
    public static final NavItem MONITOR;
    public static final NavItem PROFILE;
    public static final NavItem LOG;
    public static final NavItem TAGS;
    public static final NavItem HELP;
    public static final NavItem LICENSE;

    /**
     * Ids of ADMIN, SETTINGS, GUEST, SUPPORT and HELP. isFeatured returns true only for these.
     */
    public static final String[] keysToCheck;
    /**
     * Public, non-final and assigned at the end of the static block, so code that reads it during
     * class initialization sees null, and callers may replace it later.
     */
    public static Function<NavItem, Pair<String, LabelValue>> detailFunction;
    public static Function<NavItem, String> labelFunction;

    /**
     * Only subclasses construct items. The static block is the single place where they are
     * created.
     */
    protected NavItem(String name, boolean alwaysVisible, boolean alwaysDisabled) {
        this.name = name;
        this.alwaysVisible = alwaysVisible;
        this.alwaysDisabled = alwaysDisabled;
    }

    /**
     * The static block calls this on every item before restrictedItems is filled and before the
     * two functions are assigned, so an override that reads those would see them empty or null.
     */
    protected abstract boolean isEnabled();

    protected Set<Permission> getRequiredAccess() {
        return requiredAccess;
    }

    public abstract boolean isAdminOnly();

    public abstract boolean isReadOnly();

    /**
     * Copies the caller's set so that retainAll cannot change it. EnumSet.copyOf needs a non-empty
     * collection unless the argument is itself an EnumSet, and a null set throws. Example:
     * {LEARNING_PLUS, another} against the default {LEARNING_PLUS} leaves {LEARNING_PLUS}, so the
     * result is true.
     */
    public final boolean hasAnyAccess(Set<Permission> permissions) {
        EnumSet<Permission> common = EnumSet.copyOf(permissions);
        common.retainAll(getRequiredAccess());
        return !common.isEmpty();
    }

    /**
     * listDefaultOn collects the ids of items returning true. None of the shown subclasses
     * override this, so that list is empty for them.
     */
    public boolean isSticky() {
        return false;
    }


    public abstract boolean isLicensed();

    public abstract boolean isPrivileged();

    public abstract boolean isAdvanced();

    public abstract boolean isVisibleTo(ContextSettings context);

    public abstract boolean isInternal();

    public abstract boolean isBeta();

    public abstract Course buildForm(String contextId, ContextSettings context);

    /**
     * Loads forms in a batch with a one-element list, then picks out the entry keyed by the same
     * username.
     */
    public Course loadForm(Connection connection, String username) {
        return Course.loadAll(connection, Lists.newArrayList(new String[] { username })).get(username);
    }

    public abstract String getResourceKey();

    public abstract String getId();

    public abstract String getPath();

    abstract String getGroup();

    public abstract boolean isLocked();

    public abstract boolean isFlagged();

    /**
     * Default with no help text. Callers must handle null unless a subclass overrides this.
     */
    public String getHelpText() {
        return null;
    }

    /**
     * Looks up the item's resource key in the given locale. Sorting, select options, spans and
     * toApiItem all take their text from here.
     */
    public final String getLabel(Locale locale) {
        return LocaleMessages.getString2(getResourceKey(), locale);
    }

  /**
   * Starts from accessibleItems, sorts that array by label in the locale, then keeps items whose
   * id is in keys, or every item when keys is null. Example: keys ["help"] yields one entry for
   * HELP, if the caller may access it. The label is fetched through fromKey(key), which returns
   * the same item. While flags are null, the access skip is off, every item is kept, and the loop
   * ends after the first item.
   */
  public static final List<KeyValue> listItems(Locale locale, List<String> keys, Set<Permission> permissions, ContextSettings context) {
    List<KeyValue> items = new ArrayList<>();
    NavItem[] all = accessibleItems(context, permissions);
    Arrays.sort(all, new LocaleSorter(locale));
    for (NavItem item : all) {
            if (!item.hasAnyAccess(permissions) && getFlags() != null)
                continue;
            String key = item.getId();
            if ((keys == null || keys.indexOf(key) != -1 || getFlags() == null)) {
                KeyValue kv = new KeyValue(null, null);
                kv.key = key;
                kv.value = fromKey(key).getLabel(locale);
                items.add(kv);
            }
            if (getFlags() == null)
                break;
    }
    return items;
  }

    /**
     * Runs a single-string query with contextKey as its only parameter. A null result gives
     * absent. Any other value goes through fromKey, which throws IllegalArgumentException for an
     * id that matches no item rather than returning null, so that case does not come back as
     * absent.
     */
    public static final Optional<NavItem> findOptional(Connection connection, String contextKey) {
        String key = QueryExecutor.queryForString(decodeString(-25522, -30723), connection, decodeString(-25509, -16176), ParamType.STRING,
                        new StringParam(contextKey));
        if (key == null)
            return Optional.absent();
        return Optional.fromNullable(fromKey(key));
    }

    /**
     * Same lookup as findOptional, but an absent result becomes an AccessException whose message
     * ends with the context key.
     */
    public static final NavItem fetch(Connection connection, String contextKey) {
        Optional<NavItem> item = findOptional(connection, contextKey);
        if (item.isPresent())
            return item.get();
        throw new AccessException(decodeString(-25529, 18997) + contextKey + "");
    }

    /**
     * Shorthand for styleClass(type, false).
     */
    public final String styleClass(String type) {
        return styleClass(type, false);
    }

    /**
     * A table prefix followed by the item's group. For BasicItem the group is its name, so each
     * item gets a class of its own.
     */
    public final String getCssClass() {
        return decodeString(-25510, -28197) + getGroup();
    }

  /**
   * The span's class is a table prefix plus the CSS class, with type and a space inserted when
   * type is not empty. type must not be null, since isEmpty is called on it.
   */
  public final Span createSpan(Locale locale, String type, boolean useInnerSpan) {
    String label = getLabel(locale);
    Span span = new Span();
    if (type.isEmpty()) {
      span.setClass(decodeString(-25518, -17629) + getCssClass());
    } else {
      span.setClass(decodeString(-25518, -17629) + type + " " + getCssClass());
    }
    // In wrapper mode the label becomes visible text beside the icon span, inside an outer span,
    // and the inner span gets no title. Otherwise the label goes into the title and one more
    // attribute, and the single span is returned.
    if (useInnerSpan) {
      Span wrapper = new Span();
      wrapper.setClass(decodeString(-25513, -2991));
      wrapper.addElement(span);
      wrapper.addElement(label);
      return wrapper;
    }
    span.setTitle(label);
    span.addAttribute(decodeString(-25508, -11683), label);
    return span;
  }

    /**
     * Delegates with this item's group, so the result differs between items only by group.
     */
    public final String styleClass(String type, boolean includeSiblings) {
        return buildStyleClass(type, getGroup(), includeSiblings);
    }

    /**
     * Builds the style for a fixed group taken from the string table instead of an item's group.
     */
    public static final String wrapStyle(String prefix) {
        return buildStyle(prefix, decodeString(-25514, -18943));
    }

    public static final String buildStyle(String prefix, String group) {
        return buildStyleClass(prefix, group, false);
    }

  /**
   * The base is a table prefix, the group and, when includeSiblings is set, an extra table piece.
   * The trailing modifier is one of two table entries picked by the same flag, so both parts
   * change together.
   */
  public static final String buildStyleClass(String prefix, String group, boolean includeSiblings) {
    String base = decodeString(-25507, 23199) + group + (includeSiblings ? decodeString(-25531, -16238) : "");
    String mod = decodeString(
      includeSiblings ? -25534 : -25530,
      includeSiblings ? 24741 : 30565
    );
    return joinStyle(prefix, base, mod);
  }

    /**
     * Plain concatenation: prefix, a table separator, base, then suffix. An empty prefix still
     * leaves the separator at the front.
     */
    public static final String joinStyle(String prefix, String base, String suffix) {
        return prefix + decodeString(-25516, 4986) + base + "" + suffix;
    }

    /**
     * Returns the id, so the string form of an item is exactly what fromKey accepts back.
     */
    @Override
    public final String toString() {
        return getId();
    }

    /**
     * Final and identity-based. Since each item exists once, the == checks in the group tests and
     * equals always agree.
     */
    @Override
    public final boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    /**
     * Searches allItems in order by id. A null key throws NullPointerException before the search,
     * and an id with no match throws IllegalArgumentException naming the key. While flags are
     * null, only the first entry (DASHBOARD) is checked.
     */
    public static final NavItem fromKey(String key) {
        if (key == null)
            throw new NullPointerException(decodeString(-25532, 22768));
        for (NavItem item : allItems()) {
            if (item.getId().equals(key))
                return item;
            if (getFlags() == null)
                break;
        }
        throw new IllegalArgumentException(decodeString(-25536, -5825) + key + "");
    }

    /**
     * Matches on the name field instead of getId; for BasicItem these are the same. A null code
     * does not throw NullPointerException, because name.equals(null) is false, so it ends in
     * IllegalArgumentException like any unknown code.
     */
    public static final NavItem fromCode(String code) {
        for (NavItem item : allItems()) {
            if (item.name.equals(code))
                return item;
            if (getFlags() == null)
                break;
        }
        throw new IllegalArgumentException(decodeString(-25535, 26872) + code + "");
    }

    /**
     * Enabled items get a fresh calendar factory bound to the given zone and locale. Disabled
     * items return the caller's factory unchanged.
     */
    public final CalendarFactory wrapFormatter(CalendarFactory d, TimeZone zone, Locale locale) {
        return isEnabled() ? new TimeZoneFormatter(this, zone, locale) : d;
    }

    /**
     * Its last argument reaches buildSelectBase as includeEmpty, and includeAdmin is always false
     * there. So this variant can add the empty choice but never the forced ADMIN option.
     */
    public static final Element buildSelectWithOptions(ContextSettings context, NavItem selected, Locale locale, Set<Permission> permissions, boolean includeAdmin) {
        return buildSelectBase(context, selected, locale, false, permissions, includeAdmin);
    }

    /**
     * Forwards includeAdmin as is and never adds the empty choice.
     */
    public static final Element buildSelect(ContextSettings context, NavItem selected, Locale locale, boolean includeAdmin, Set<Permission> permissions) {
        return buildSelectBase(context, selected, locale, includeAdmin, permissions, false);
    }

  /**
   * Options are appended in this order: optional empty choice, optional ADMIN, then the filtered
   * items sorted with primary items first.
   */
  private static final Element buildSelectBase(ContextSettings context, NavItem selected, Locale locale, boolean includeAdmin, Set<Permission> permissions, boolean includeEmpty) {
    NavItem[] filtered = accessibleItems(context, permissions);
    Arrays.sort(filtered, new ElementSorter(locale));
    Select select = new Select(decodeString(-25512, -25519));
    select.setID(decodeString(-25505, 4076));
    // The empty choice is marked selected only when no item is selected.
    if (includeEmpty) {
      select.addElement(HtmlHelper.createOption(
        decodeString(-25511, 25733),
        LocaleMessages.getString2(decodeString(-25515, -15836), locale),
        selected == null
      ));
    }
    // The ADMIN option is always marked selected. While flags are non-null, the method returns
    // right after adding it, so that select holds only ADMIN, plus the empty choice if one was
    // added.
    if (includeAdmin) {
      select.addElement(HtmlHelper.createOption(
        ADMIN.getId(),
        ADMIN.getLabel(locale),
        true
      ));
      if (getFlags() != null) return select;
    }
    // Items come from accessibleItems and are already visible, so the isVisibleTo check repeats
    // that test. An item is selected only when it is the same instance as selected.
    for (NavItem item : filtered) {
      if (!item.isVisibleTo(context)) {
        continue;
      }
      select.addElement(HtmlHelper.createOption(
        item.getId(),
        item.getLabel(locale),
        item == selected
      ));
      if (getFlags() == null) break;
    }
    return select;
  }

    /**
     * Keeps allItems order and requires both some shared permission and visibility. Each call
     * returns a new array, so callers may sort it in place.
     */
    public static final NavItem[] accessibleItems(ContextSettings context, Set<Permission> permissions) {
        List<NavItem> items = CollectionUtil.filter(Arrays.asList(allItems()), new AccessFilter(permissions, context));
        return items.<NavItem>toArray(new NavItem[items.size()]);
    }

    /**
     * True only for an item whose class is also a ViewContext. None of the shown subclasses are.
     */
    public final boolean isAlternate() {
        return this instanceof ViewContext;
    }

    /**
     * Linear match of the id against keysToCheck. While flags are null, only the first key is
     * compared.
     */
    public final boolean isFeatured() {
        for (String s : keysToCheck) {
            if (getId().equals(s))
                return true;
            if (getFlags() == null)
                break;
        }
        return false;
    }

    /**
     * Reads one key from the bundle. A blank value, or a value equal to the key text itself, gives
     * false. A non-numeric value is logged and leaves value at 0, so it also gives false. Example:
     * "2" gives true and "0" gives false. ResourceBundle.getString throws MissingResourceException
     * when the key is absent.
     */
    public final boolean isEnabledIn(ResourceBundle bundle) {
        int value = 0;
        String flagText = bundle.getString(decodeString(-25533, 12876));
        if (Validate.isBlank(flagText) || flagText.equals(decodeString(-25533, 12876)))
            return false;
        try {
            value = Integer.parseInt(flagText);
        } catch (NumberFormatException e) {
            LoggerFactory.getLogger().log(LogLevel.ERROR, decodeString(-25517, -15965), e);
        }
        return !Integer.valueOf(0).equals(value);
    }

    /**
     * Ids of sticky items, in allItems order.
     */
    public static final List<String> listDefaultOn() {
        List<String> items = Lists.newArrayList();
        for (NavItem item : allItems()) {
            if (item.isSticky())
                items.add(item.getId());
            if (getFlags() == null)
                break;
        }
        return items;
    }

    /**
     * Returns a new array on each call, so sorting by a caller never disturbs other callers. This
     * order also decides which item fromKey and fromCode meet first.
     */
    public static final NavItem[] allItems() {
        return new NavItem[] { DASHBOARD, REPORTS, SEARCH, ADMIN, LOG, ARCHIVE, AUDIT, SETTINGS, TAGS, USERS, EXPORT, HELP, HOME, BACKUP, MONITOR, PROFILE, LICENSE, ALERTS, GUEST, OPERATOR, SUPPORT };
    }

    /**
     * Visibility only, with no permission check, in allItems order.
     */
    public static final NavItem[] visibleItems(ContextSettings context) {
        List<NavItem> items = CollectionUtil.filter(Arrays.asList(allItems()), new VisibleFilter(context));
        return items.<NavItem>toArray(new NavItem[items.size()]);
    }

  /**
   * Unlike the select builders, this takes labels straight from the given bundle and keeps
   * allItems order without sorting. A null selectedValue selects no option, because equals(null)
   * is false.
   */
  public static final List<Option> buildOptions(ResourceBundle bundle, ContextSettings context, Set<Permission> permissions, String selectedValue) {
    List<Option> options = new ArrayList<>();
    NavItem[] items = accessibleItems(context, permissions);
    for (NavItem item : items) {
      options.add(new Option()
        .setValue(item.getId())
        .setSelected(item.getId().equals(selectedValue))
        .addElement(bundle.getString(item.getResourceKey()))
      );
      if (getFlags() == null) break;
    }
    return options;
  }

  /**
   * Fixed membership test. BasicItem.isAdvanced uses it.
   */
  public static final boolean isWorkspaceItem(NavItem item) {
    return (
      item == EXPORT ||
      item == ARCHIVE ||
      item == BACKUP ||
      item == MONITOR ||
      item == PROFILE ||
      item == GUEST ||
      item == OPERATOR ||
      item == LOG ||
      item == TAGS ||
      item == HELP
    );
  }

    /**
     * Collects the ids of privileged items in allItems order and joins them with
     * CollectionUtil.join. For BasicItems these are ADMIN, GUEST and SUPPORT.
     */
    public static final String joinEditable() {
        List<String> items = new ArrayList<>();
        for (NavItem item : allItems()) {
            if (item.isPrivileged())
                items.add(item.getId());
            if (getFlags() == null)
                break;
        }
        return "" + CollectionUtil.join(items) + "";
    }

    /**
     * Licensed items are those isOptional rejects. For BasicItems this gives ADMIN then LICENSE,
     * in allItems order.
     */
    public static final String joinLicensed() {
        List<String> items = new ArrayList<>();
        for (NavItem item : allItems()) {
            if (item.isLicensed())
                items.add(item.getId());
            if (getFlags() == null)
                break;
        }
        return "" + CollectionUtil.join(items) + "";
    }

  /**
   * BasicItem.isReadOnly uses this set, and EditableFilter drops these items from filteredItems.
   */
  public static final boolean isReportItem(NavItem item) {
    return (
      item == EXPORT ||
      item == ARCHIVE ||
      item == BACKUP ||
      item == MONITOR ||
      item == PROFILE ||
      item == OPERATOR ||
      item == LOG ||
      item == TAGS ||
      item == HELP ||
      item == LICENSE
    );
  }

  /**
   * Used by BasicItem.isAdminOnly and by isAllowedFor.
   */
  public static final boolean isAdminItem(NavItem item) {
    return (
      item == EXPORT ||
      item == ARCHIVE ||
      item == ADMIN ||
      item == GUEST ||
      item == OPERATOR ||
      item == SUPPORT ||
      item == BACKUP ||
      item == MONITOR ||
      item == PROFILE ||
      item == LOG ||
      item == TAGS ||
      item == HELP ||
      item == LICENSE ||
      item == AUDIT
    );
  }

  /**
   * Same members as isAdminItem, except that HOME is added and AUDIT is left out.
   */
  public static final boolean isStandardItem(NavItem item) {
    return (
      item == HOME ||
      item == EXPORT ||
      item == ARCHIVE ||
      item == ADMIN ||
      item == GUEST ||
      item == OPERATOR ||
      item == SUPPORT ||
      item == BACKUP ||
      item == MONITOR ||
      item == PROFILE ||
      item == LOG ||
      item == TAGS ||
      item == HELP ||
      item == LICENSE
    );
  }

    /**
     * This gives exactly the admin items without AUDIT.
     */
    public static boolean isStandardNonHome(NavItem item) {
        return (item != HOME && isStandardItem(item));
    }

  /**
   * Fixed membership test over HOME, ADMIN, GUEST and SUPPORT.
   */
  public static final boolean isSpecialItem(NavItem item) {
    return (
      item == HOME ||
      item == ADMIN ||
      item == GUEST ||
      item == SUPPORT
    );
  }

    /**
     * Visible items that are not read-only, so every isReportItem member is dropped.
     */
    public static final NavItem[] filteredItems(ContextSettings context) {
        List<NavItem> items = CollectionUtil.filter(Arrays.asList(allItems()), new EditableFilter(context));
        return items.<NavItem>toArray(new NavItem[items.size()]);
    }

    /**
     * Builds a new fixed-size list on each call. isAdmin tests membership in it.
     */
    public static final List<NavItem> adminItems() {
        return Arrays.<NavItem>asList(new NavItem[] { ADMIN, SUPPORT, GUEST });
    }

    public boolean isAdmin() {
        return adminItems().contains(this);
    }

    /**
     * Null-safe: null is never pinned, without touching the synchronized set.
     */
    public static final boolean isPinned(NavItem item) {
        return (item != null) ? restrictedItems.contains(item) : false;
    }

    public abstract ElementContainer buildContent(ViewContext renderContext, Connection connection, Course course, String firstValue, String secondValue, String thirdValue, String fourthValue, String fifthValue, JdbcExecutor contentBuilder);

    /**
     * Membership in the six items added to listedItems at class load.
     */
    public boolean isListed() {
        return listedItems.contains(this);
    }

    public boolean isCollapsible() {
        return false;
    }

    /**
     * For BasicItems isPrivileged means ADMIN, GUEST or SUPPORT, so the root-level items are those
     * three plus OPERATOR.
     */
    public final boolean isRootLevel() {
        return (isPrivileged() || this == GUEST || this == OPERATOR || this == ADMIN);
    }

    /**
     * Id 0 is always false. Other ids are true for privileged items and OPERATOR only. Example: id
     * 5 gives true on GUEST and false on HOME.
     */
    public boolean isEnabledFor(int id) {
        return (id == 0) ? false : (isPrivileged() ? true : ((this == OPERATOR)));
    }

    public static boolean isPrimary(NavItem item) {
        return (item == ADMIN || item == GUEST || item == SUPPORT);
    }

    /**
     * Builds an expression of two conditions: one on the type that ResourcesXmlService gives for
     * this id, one on the localized label.
     */
    public final Expression toApiItem(Locale locale) {
        return Expression.ofTerms(new SingleCondition(decodeString(-25521, 20853), ResourcesXmlService.type(getId()).value()),
                new SingleCondition(decodeString(-25506, -4312), getLabel(locale)));
    }

    /**
     * Every item except LICENSE and ADMIN is optional. BasicItem.isLicensed negates this.
     */
    public static final boolean isOptional(NavItem item) {
        return (item != LICENSE && item != ADMIN);
    }

    /**
     * Prints each item's name, a separator from the table and its resource type, one line per
     * item.
     */
    public static void main(String[] args) {
        for (NavItem item : allItems()) {
            System.out.println(item.name + decodeString(-25519, 18407) + ResourcesXmlService.type(item.getId()).value());
            if (getFlags() == null)
                break;
        }
    }

    public static final boolean isGuestLike(NavItem item) {
        return (item == GUEST || item == OPERATOR);
    }

    /**
     * Checks in order: alwaysDisabled wins, then alwaysVisible gives DYNAMIC, then privileged
     * items give DYNAMIC only when validate is set, and everything else is HIDDEN. Example: HOME
     * gives DYNAMIC, ADMIN with validate false gives HIDDEN.
     */
    public final Visibility getVisibility(boolean validate) {
        return this.alwaysDisabled ? Visibility.ALWAYS_DISABLED : (this.alwaysVisible ? Visibility.DYNAMIC : ((isPrivileged() && validate) ? Visibility.DYNAMIC : Visibility.HIDDEN));
    }

    public boolean isAvailableInMenu() {
        return true;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Admin items plus USERS. equals is identity, so this matches the USERS constant only.
     */
    public static final boolean isAllowedFor(NavItem item) {
        return (isAdminItem(item) || USERS.equals(item));
    }

  /**
   * Set to a five-element array in the static block. The code here reads only whether it is null.
   */
  private static int[] flags;
  /**
   * The table of encoded strings built in the static block. decodeString reads one slot per id.
   */
  private static final String[] encodedStrings;
  /**
   * Per-slot memo for decodeString. A slot stays null until it is first asked for.
   */
  private static final String[] decodedCache;

    static {
    // Room for 26 table entries. count advances by one per chunk across both runs.
    String[] decoded = new String[26];
    int count = 0;
    setFlags(new int[5]);
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\r';
    // position starts at -1 because each pass increments it first. The first chunk therefore
    // begins at 0 with the preset length, and later passes skip the length character.
    int position = -1;
    int key = 65;
    boolean lastPart = false;

    // two runs of length-prefixed chunks, each masked with its own key
    while (true) {
      position++;
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // Each character is XORed with key ^ mask, where the mask cycles through seven values by
        // its index within the chunk. Index 7 reuses the mask of index 0.
        switch (index % 7) {
          case 0: mask = 77; break;
          case 1: mask = 104; break;
          case 2: mask = 51; break;
          case 3: mask = 13; break;
          case 4: mask = 4; break;
          case 5: mask = 141; break;
          default: mask = 193;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);

      decoded[count++] = new String(chars).intern();

      // After a chunk, the character at position gives the next chunk's length. When the run is
      // used up, the second run begins with its own key and starting length, and lastPart ends the
      // loop after that run.
      position += chunkLength;
      if (position < encodedLength) {
        chunkLength = encoded.charAt(position);
        continue;
      }
      if (lastPart) {
        break;
      }
      encoded = "";
      encodedLength = "".length();
      chunkLength = '\u001c';
      position = -1;
      key = 44;
      lastPart = true;
    }

      // The table and cache must exist before this decodeString call for dirName. Items are built
      // only after both, because their later lookups depend on them.
      encodedStrings = decoded;
      decodedCache = new String[26];
      dirName = decodeString(-25520, 10318);
      listedItems = new ArrayList<>();
      enabledItems = Collections.synchronizedSet(new HashSet<>());
      restrictedItems = Collections.synchronizedSet(new HashSet<>());

      HOME     = new HomeItem();
      REPORTS  = new ReportsItem();
      ALERTS   = new AlertsItem();
      SEARCH   = new SearchItem();
      DASHBOARD= new DashboardItem();
      SETTINGS = new SettingsItem();
      USERS    = new UsersItem();
      ADMIN    = new AdminItem();
      GUEST    = new GuestItem();
      OPERATOR = new OperatorItem();
      SUPPORT  = new SupportItem();
      AUDIT    = new AuditItem();
      EXPORT   = new ExportItem();
      ARCHIVE  = new ArchiveItem();
      BACKUP   = new BackupItem();
      MONITOR  = new MonitorItem();
      PROFILE  = new ProfileItem();
      LOG      = new LogItem();
      TAGS     = new TagItem();
      HELP     = new HelpItem();
      LICENSE  = new LicenseItem();

      // Needs the items already built, since it calls getId on them.
      keysToCheck = new String[] {
        ADMIN.getId(), SETTINGS.getId(), GUEST.getId(),
        SUPPORT.getId(), HELP.getId()
      };

      listedItems.add(DASHBOARD);
      listedItems.add(REPORTS);
      listedItems.add(SEARCH);
      listedItems.add(SETTINGS);
      listedItems.add(USERS);
      listedItems.add(ALERTS);

      // Calls isEnabled on each item while the class is still initializing. The AccessException is
      // rethrown unchanged, because rethrow returns its argument. Every BasicItem passes the
      // check, since none is alwaysDisabled.
      for (NavItem item : allItems()) {
        try {
          if (item.isEnabled())
            enabledItems.add(item);
        } catch (AccessException wrapped) { throw rethrow(wrapped); }
      }
      restrictedItems.add(ADMIN);
      restrictedItems.add(SUPPORT);
      restrictedItems.add(GUEST);

      detailFunction = new DetailFunction();
      labelFunction  = new LabelFunction();
  }

    /**
     * Public. Passing null changes every loop that checks getFlags: searches look only at the
     * first item, and listItems stops skipping inaccessible items.
     */
    public static void setFlags(int[] flags) {
        NavItem.flags = flags;
    }

    public static int[] getFlags() {
        return flags;
    }

    /**
     * Returns its argument so that the caller can write throw rethrow(e) as a statement.
     */
    private static RuntimeException rethrow(RuntimeException wrapped) {
        return wrapped;
    }

    /**
     * The slot is the low 16 bits of obfValue XOR 0xFFFF9C56. Example: -25522 is 0xFFFF9C4E, and
     * XOR gives 0x18, slot 24. The cache is keyed only by slot, so the seed of the first call for
     * a slot decides the cached text.
     */
    private static String decodeString(int obfValue, int seed) {
        // cache slot for this id
        int realIndex = (obfValue ^ 0xFFFF9C56) & 0xFFFF;
        if (decodedCache[realIndex] == null) {
            // per-string key taken from the first character
            char[] arr = encodedStrings[realIndex].toCharArray();
            // The low byte of the first stored character picks a per-string value from a fixed
            // 256-entry substitution table.
            int baseMask = (arr[0] & 0xFF);
            switch (baseMask) {
                case 0:   baseMask = 150; break;
                case 1:   baseMask = 225; break;
                case 2:   baseMask = 188; break;
                case 3:   baseMask = 77;  break;
                case 4:   baseMask = 146; break;
                case 5:   baseMask = 140; break;
                case 6:   baseMask = 124; break;
                case 7:   baseMask = 112; break;
                case 8:   baseMask = 5;   break;
                case 9:   baseMask = 110; break;
                case 10:  baseMask = 231; break;
                case 11:  baseMask = 132; break;
                case 12:  baseMask = 172; break;
                case 13:  baseMask = 130; break;
                case 14:  baseMask = 126; break;
                case 15:  baseMask = 182; break;
                case 16:  baseMask = 179; break;
                case 17:  baseMask = 27;  break;
                case 18:  baseMask = 170; break;
                case 19:  baseMask = 149; break;
                case 20:  baseMask = 16;  break;
                case 21:  baseMask = 108; break;
                case 22:  baseMask = 40;  break;
                case 23:  baseMask = 75;  break;
                case 24:  baseMask = 95;  break;
                case 25:  baseMask = 19;  break;
                case 26:  baseMask = 82;  break;
                case 27:  baseMask = 137; break;
                case 28:  baseMask = 163; break;
                case 29:  baseMask = 215; break;
                case 30:  baseMask = 242; break;
                case 31:  baseMask = 80;  break;
                case 32:  baseMask = 239; break;
                case 33:  baseMask = 62;  break;
                case 34:  baseMask = 227; break;
                case 35:  baseMask = 25;  break;
                case 36:  baseMask = 200; break;
                case 37:  baseMask = 81;  break;
                case 38:  baseMask = 175; break;
                case 39:  baseMask = 198; break;
                case 40:  baseMask = 167; break;
                case 41:  baseMask = 47;  break;
                case 42:  baseMask = 136; break;
                case 43:  baseMask = 116; break;
                case 44:  baseMask = 99;  break;
                case 45:  baseMask = 17;  break;
                case 46:  baseMask = 138; break;
                case 47:  baseMask = 0;   break;
                case 48:  baseMask = 174; break;
                case 49:  baseMask = 43;  break;
                case 50:  baseMask = 145; break;
                case 51:  baseMask = 11;  break;
                case 52:  baseMask = 101; break;
                case 53:  baseMask = 222; break;
                case 54:  baseMask = 202; break;
                case 55:  baseMask = 205; break;
                case 56:  baseMask = 187; break;
                case 57:  baseMask = 66;  break;
                case 58:  baseMask = 203; break;
                case 59:  baseMask = 190; break;
                case 60:  baseMask = 134; break;
                case 61:  baseMask = 159; break;
                case 62:  baseMask = 86;  break;
                case 63:  baseMask = 96;  break;
                case 64:  baseMask = 153; break;
                case 65:  baseMask = 180; break;
                case 66:  baseMask = 103; break;
                case 67:  baseMask = 39;  break;
                case 68:  baseMask = 64;  break;
                case 69:  baseMask = 162; break;
                case 70:  baseMask = 23;  break;
                case 71:  baseMask = 8;   break;
                case 72:  baseMask = 248; break;
                case 73:  baseMask = 166; break;
                case 74:  baseMask = 207; break;
                case 75:  baseMask = 141; break;
                case 76:  baseMask = 240; break;
                case 77:  baseMask = 93;  break;
                case 78:  baseMask = 194; break;
                case 79:  baseMask = 102; break;
                case 80:  baseMask = 21;  break;
                case 81:  baseMask = 38;  break;
                case 82:  baseMask = 221; break;
                case 83:  baseMask = 125; break;
                case 84:  baseMask = 111; break;
                case 85:  baseMask = 224; break;
                case 86:  baseMask = 185; break;
                case 87:  baseMask = 157; break;
                case 88:  baseMask = 26;  break;
                case 89:  baseMask = 98;  break;
                case 90:  baseMask = 50;  break;
                case 91:  baseMask = 68;  break;
                case 92:  baseMask = 28;  break;
                case 93:  baseMask = 4;   break;
                case 94:  baseMask = 37;  break;
                case 95:  baseMask = 212; break;
                case 96:  baseMask = 2;   break;
                case 97:  baseMask = 199; break;
                case 98:  baseMask = 176; break;
                case 99:  baseMask = 197; break;
                case 100: baseMask = 161; break;
                case 101: baseMask = 35;  break;
                case 102: baseMask = 79;  break;
                case 103: baseMask = 220; break;
                case 104: baseMask = 152; break;
                case 105: baseMask = 210; break;
                case 106: baseMask = 223; break;
                case 107: baseMask = 216; break;
                case 108: baseMask = 7;   break;
                case 109: baseMask = 67;  break;
                case 110: baseMask = 63;  break;
                case 111: baseMask = 148; break;
                case 112: baseMask = 109; break;
                case 113: baseMask = 118; break;
                case 114: baseMask = 254; break;
                case 115: baseMask = 49;  break;
                case 116: baseMask = 48;  break;
                case 117: baseMask = 70;  break;
                case 118: baseMask = 56;  break;
                case 119: baseMask = 87;  break;
                case 120: baseMask = 74;  break;
                case 121: baseMask = 46;  break;
                case 122: baseMask = 217; break;
                case 123: baseMask = 129; break;
                case 124: baseMask = 10;  break;
                case 125: baseMask = 65;  break;
                case 126: baseMask = 208; break;
                case 127: baseMask = 92;  break;
                case 128: baseMask = 89;  break;
                case 129: baseMask = 113; break;
                case 130: baseMask = 83;  break;
                case 131: baseMask = 42;  break;
                case 132: baseMask = 32;  break;
                case 133: baseMask = 24;  break;
                case 134: baseMask = 173; break;
                case 135: baseMask = 183; break;
                case 136: baseMask = 186; break;
                case 137: baseMask = 151; break;
                case 138: baseMask = 201; break;
                case 139: baseMask = 78;  break;
                case 140: baseMask = 85;  break;
                case 141: baseMask = 135; break;
                case 142: baseMask = 13;  break;
                case 143: baseMask = 55;  break;
                case 144: baseMask = 33;  break;
                case 145: baseMask = 232; break;
                case 146: baseMask = 244; break;
                case 147: baseMask = 143; break;
                case 148: baseMask = 191; break;
                case 149: baseMask = 76;  break;
                case 150: baseMask = 246; break;
                case 151: baseMask = 189; break;
                case 152: baseMask = 58;  break;
                case 153: baseMask = 44;  break;
                case 154: baseMask = 218; break;
                case 155: baseMask = 206; break;
                case 156: baseMask = 73;  break;
                case 157: baseMask = 226; break;
                case 158: baseMask = 158; break;
                case 159: baseMask = 12;  break;
                case 160: baseMask = 36;  break;
                case 161: baseMask = 34;  break;
                case 162: baseMask = 165; break;
                case 163: baseMask = 235; break;
                case 164: baseMask = 117; break;
                case 165: baseMask = 51;  break;
                case 166: baseMask = 181; break;
                case 167: baseMask = 237; break;
                case 168: baseMask = 213; break;
                case 169: baseMask = 238; break;
                case 170: baseMask = 122; break;
                case 171: baseMask = 228; break;
                case 172: baseMask = 168; break;
                case 173: baseMask = 192; break;
                case 174: baseMask = 120; break;
                case 175: baseMask = 57;  break;
                case 176: baseMask = 88;  break;
                case 177: baseMask = 69;  break;
                case 178: baseMask = 255; break;
                case 179: baseMask = 127; break;
                case 180: baseMask = 71;  break;
                case 181: baseMask = 72;  break;
                case 182: baseMask = 15;  break;
                case 183: baseMask = 156; break;
                case 184: baseMask = 9;   break;
                case 185: baseMask = 20;  break;
                case 186: baseMask = 14;  break;
                case 187: baseMask = 1;   break;
                case 188: baseMask = 90;  break;
                case 189: baseMask = 243; break;
                case 190: baseMask = 84;  break;
                case 191: baseMask = 133; break;
                case 192: baseMask = 61;  break;
                case 193: baseMask = 3;   break;
                case 194: baseMask = 171; break;
                case 195: baseMask = 41;  break;
                case 196: baseMask = 142; break;
                case 197: baseMask = 195; break;
                case 198: baseMask = 250; break;
                case 199: baseMask = 144; break;
                case 200: baseMask = 154; break;
                case 201: baseMask = 233; break;
                case 202: baseMask = 30;  break;
                case 203: baseMask = 22;  break;
                case 204: baseMask = 164; break;
                case 205: baseMask = 234; break;
                case 206: baseMask = 59;  break;
                case 207: baseMask = 105; break;
                case 208: baseMask = 147; break;
                case 209: baseMask = 184; break;
                case 210: baseMask = 53;  break;
                case 211: baseMask = 219; break;
                case 212: baseMask = 94;  break;
                case 213: baseMask = 247; break;
                case 214: baseMask = 229; break;
                case 215: baseMask = 193; break;
                case 216: baseMask = 100; break;
                case 217: baseMask = 230; break;
                case 218: baseMask = 131; break;
                case 219: baseMask = 97;  break;
                case 220: baseMask = 177; break;
                case 221: baseMask = 169; break;
                case 222: baseMask = 196; break;
                case 223: baseMask = 251; break;
                case 224: baseMask = 241; break;
                case 225: baseMask = 106; break;
                case 226: baseMask = 29;  break;
                case 227: baseMask = 214; break;
                case 228: baseMask = 119; break;
                case 229: baseMask = 155; break;
                case 230: baseMask = 211; break;
                case 231: baseMask = 18;  break;
                case 232: baseMask = 31;  break;
                case 233: baseMask = 6;   break;
                case 234: baseMask = 253; break;
                case 235: baseMask = 60;  break;
                case 236: baseMask = 45;  break;
                case 237: baseMask = 245; break;
                case 238: baseMask = 91;  break;
                case 239: baseMask = 115; break;
                case 240: baseMask = 160; break;
                case 241: baseMask = 209; break;
                case 242: baseMask = 114; break;
                case 243: baseMask = 236; break;
                case 244: baseMask = 52;  break;
                case 245: baseMask = 121; break;
                case 246: baseMask = 139; break;
                case 247: baseMask = 128; break;
                case 248: baseMask = 54;  break;
                case 249: baseMask = 123; break;
                case 250: baseMask = 204; break;
                case 251: baseMask = 249; break;
                case 252: baseMask = 252; break;
                case 253: baseMask = 104; break;
                case 254: baseMask = 107; break;
                default:  baseMask = 178; break;
            }
            // b1 is the seed's low byte minus that value, and b2 is its second byte minus it, both
            // modulo 256.
            int b1 = ((seed & 0xFF) - baseMask) & 0xFF;
            if (b1 < 0) b1 += 256;
            int b2 = (((seed & 0xFFFF) >>> 8) - baseMask) & 0xFF;
            if (b2 < 0) b2 += 256;
            // each decoded char feeds the key for the next char at the same parity
            for (int i = 0; i < arr.length; i++) {
                if ((i % 2) == 0) {
                    arr[i] ^= b1;
                    // Rotates b1 right by 3 within 8 bits, then mixes in the character just
                    // decoded. Example: 0x01 becomes 0x20. The & binds tighter than ^, so only the
                    // character's low byte is mixed in. Odd positions do the same with b2.
                    b1 = (b1 >>> 3 | b1 << 5) & 0xFF;
                    b1 = b1 ^ arr[i] & 0xFF;
                } else {
                    arr[i] ^= b2;
                    b2 = (b2 >>> 3 | b2 << 5) & 0xFF;
                    b2 = b2 ^ arr[i] & 0xFF;
                }
            }
            // Interned and stored, so later calls for this slot skip the work and return the same
            // instance.
            decodedCache[realIndex] = new String(arr).intern();
        }
        return decodedCache[realIndex];
    }

    /**
     * A navigation item of the common kind: its code names it everywhere (id, resource key, path,
     * style group), and its flags follow the groups that NavItem keeps.
     */
    abstract static class BasicItem extends NavItem {
        private static final long serialVersionUID = 1L;

        BasicItem(String code, boolean alwaysVisible) {
            super(code, alwaysVisible, false);
        }

        /**
         * BasicItem always passes false for alwaysDisabled, so every shown item is enabled.
         */
        @Override
        protected boolean isEnabled() {
            return !((NavItem) this).alwaysDisabled;
        }

        @Override
        public boolean isAdminOnly() {
            return isAdminItem(this);
        }

        @Override
        public boolean isReadOnly() {
            return isReportItem(this);
        }

        @Override
        public boolean isLicensed() {
            return !isOptional(this);
        }

        @Override
        public boolean isPrivileged() {
            return isPrimary(this);
        }

        @Override
        public boolean isAdvanced() {
            return isWorkspaceItem(this);
        }

        /**
         * Ignores the context. An item is visible when it is enabled and either alwaysVisible or
         * present in enabledItems.
         */
        @Override
        public boolean isVisibleTo(ContextSettings context) {
            return isEnabled() && (alwaysVisible || enabledItems.contains(this));
        }

        @Override
        public boolean isInternal() {
            return false;
        }

        @Override
        public boolean isBeta() {
            return false;
        }

        // an item keeps no form of its own; loadForm reads one
        @Override
        public Course buildForm(String contextId, ContextSettings context) {
            return null;
        }

        /**
         * The resource key and the path are the same text: dirName followed by the name.
         */
        @Override
        public String getResourceKey() {
            return dirName + name;
        }

        @Override
        public String getId() {
            return name;
        }

        @Override
        public String getPath() {
            return dirName + name;
        }

        @Override
        String getGroup() {
            return name;
        }

        @Override
        public boolean isLocked() {
            return isPinned(this);
        }

        @Override
        public boolean isFlagged() {
            return isFeatured();
        }

        /**
         * Uses only the locale from renderContext and ignores the other arguments. The result is
         * the wrapper-style span with no extra type.
         */
        @Override
        public ElementContainer buildContent(ViewContext renderContext, Connection connection, Course course, String firstValue, String secondValue, String thirdValue, String fourthValue, String fifthValue, JdbcExecutor contentBuilder) {
            ElementContainer container = new ElementContainer();
            container.addElement(createSpan(renderContext.getLocale(), "", true));
            return container;
        }
    }

    /** The home page item. */
    static final class HomeItem extends BasicItem {
        private static final long serialVersionUID = 1L;

        HomeItem() {
            // The only shown item built with alwaysVisible true, so it stays visible even if
            // removed from enabledItems.
            super("home", true);
        }
    }

    /** The reports item. */
    static final class ReportsItem extends BasicItem {
        private static final long serialVersionUID = 1L;

        ReportsItem() {
            super("reports", false);
        }
    }

    /** The alerts item. */
    static final class AlertsItem extends BasicItem {
        private static final long serialVersionUID = 1L;

        AlertsItem() {
            super("alerts", false);
        }
    }

    /** The search item. */
    static final class SearchItem extends BasicItem {
        private static final long serialVersionUID = 1L;

        SearchItem() {
            super("search", false);
        }
    }

    /** The dashboard item. */
    static final class DashboardItem extends BasicItem {
        private static final long serialVersionUID = 1L;

        DashboardItem() {
            super("dashboard", false);
        }
    }

    /** The settings item. */
    static final class SettingsItem extends BasicItem {
        private static final long serialVersionUID = 1L;

        SettingsItem() {
            super("settings", false);
        }
    }

    /** The users item. */
    static final class UsersItem extends BasicItem {
        private static final long serialVersionUID = 1L;

        UsersItem() {
            super("users", false);
        }
    }

    /** The administration item. */
    static final class AdminItem extends BasicItem {
        private static final long serialVersionUID = 1L;

        AdminItem() {
            super("admin", false);
        }
    }

    /** The guest item. */
    static final class GuestItem extends BasicItem {
        private static final long serialVersionUID = 1L;

        GuestItem() {
            super("guest", false);
        }
    }

    /** The operator item. */
    static final class OperatorItem extends BasicItem {
        private static final long serialVersionUID = 1L;

        OperatorItem() {
            super("operator", false);
        }
    }

    /** The support item. */
    static final class SupportItem extends BasicItem {
        private static final long serialVersionUID = 1L;

        SupportItem() {
            super("support", false);
        }
    }

    /** The audit item. */
    static final class AuditItem extends BasicItem {
        private static final long serialVersionUID = 1L;

        AuditItem() {
            super("audit", false);
        }
    }

    /** The export item. */
    static final class ExportItem extends BasicItem {
        private static final long serialVersionUID = 1L;

        ExportItem() {
            super("export", false);
        }
    }

    /** The archive item. */
    static final class ArchiveItem extends BasicItem {
        private static final long serialVersionUID = 1L;

        ArchiveItem() {
            super("archive", false);
        }
    }

    /** The backup item. */
    static final class BackupItem extends BasicItem {
        private static final long serialVersionUID = 1L;

        BackupItem() {
            super("backup", false);
        }
    }

    /** The monitor item. */
    static final class MonitorItem extends BasicItem {
        private static final long serialVersionUID = 1L;

        MonitorItem() {
            super("monitor", false);
        }
    }

    /** The profile item. */
    static final class ProfileItem extends BasicItem {
        private static final long serialVersionUID = 1L;

        ProfileItem() {
            super("profile", false);
        }
    }

    /** The log item. */
    static final class LogItem extends BasicItem {
        private static final long serialVersionUID = 1L;

        LogItem() {
            super("log", false);
        }
    }

    /** The tags item. */
    static final class TagItem extends BasicItem {
        private static final long serialVersionUID = 1L;

        TagItem() {
            super("tags", false);
        }
    }

    /** The help item. */
    static final class HelpItem extends BasicItem {
        private static final long serialVersionUID = 1L;

        HelpItem() {
            super("help", false);
        }
    }

    /** The license item. */
    static final class LicenseItem extends BasicItem {
        private static final long serialVersionUID = 1L;

        LicenseItem() {
            super("license", false);
        }
    }

    /** Orders items by their labels in the locale, as its collator sorts them. */
    static final class LocaleSorter implements Comparator<NavItem> {
        private final Locale locale;
        private final Collator collator;

        LocaleSorter(Locale locale) {
            this.locale = locale;
            this.collator = Collator.getInstance(locale);
        }

        @Override
        public int compare(NavItem first, NavItem second) {
            // Looks up both labels on every comparison. Ties and accents follow the collator's
            // rules for that locale.
            return collator.compare(first.getLabel(locale), second.getLabel(locale));
        }
    }

    /** Orders the items of a select list: the primary items first, then the others, each group by label. */
    static final class ElementSorter implements Comparator<NavItem> {
        private final LocaleSorter byLabel;

        ElementSorter(Locale locale) {
            this.byLabel = new LocaleSorter(locale);
        }

        @Override
        public int compare(NavItem first, NavItem second) {
            // Primary items (ADMIN, GUEST, SUPPORT) come before all others whatever their labels.
            // Example: ADMIN against HELP gives -1. Two items in the same group fall back to label
            // order.
            if (isPrimary(first) != isPrimary(second)) {
                return isPrimary(first) ? -1 : 1;
            }
            return byLabel.compare(first, second);
        }
    }

    /** The calendar of an item: set in the time zone and locale it was made for. */
    static final class TimeZoneFormatter implements CalendarFactory {
        private final NavItem item;
        private final TimeZone timeZone;
        private final Locale locale;

        TimeZoneFormatter(NavItem item, TimeZone timeZone, Locale locale) {
            this.item = item;
            this.timeZone = timeZone;
            this.locale = locale;
        }

        @Override
        public Calendar get() {
            // Returns a new calendar on each call, set to the stored zone and locale.
            return Calendar.getInstance(timeZone, locale);
        }
    }

    /** Accepts the items that one of the permissions gives access to and that the context shows. */
    static final class AccessFilter implements Predicate<NavItem> {
        private final Set<Permission> permissions;
        private final ContextSettings context;

        AccessFilter(Set<Permission> permissions, ContextSettings context) {
            this.permissions = permissions;
            this.context = context;
        }

        @Override
        public boolean apply(NavItem item) {
            // Permission is checked before visibility, and both must hold.
            return item.hasAnyAccess(permissions) && item.isVisibleTo(context);
        }
    }

    /** Accepts the items that the context shows. */
    static final class VisibleFilter implements Predicate<NavItem> {
        private final ContextSettings context;

        VisibleFilter(ContextSettings context) {
            this.context = context;
        }

        @Override
        public boolean apply(NavItem item) {
            return item.isVisibleTo(context);
        }
    }

    /** Accepts the items that the context shows and that can be changed (not read-only). */
    static final class EditableFilter implements Predicate<NavItem> {
        private final ContextSettings context;

        EditableFilter(ContextSettings context) {
            this.context = context;
        }

        @Override
        public boolean apply(NavItem item) {
            return item.isVisibleTo(context) && !item.isReadOnly();
        }
    }

    /** An item as a search choice: its id and its label, shown in the locale it is asked in. */
    static final class DetailFunction implements Function<NavItem, Pair<String, LabelValue>> {
        @Override
        public Pair<String, LabelValue> apply(final NavItem item) {
            // The label is passed as a reference to getLabel, so it is computed for whatever
            // locale the LabelValue is later called with.
            return Pair.<String, LabelValue>of(item.getId(), item::getLabel);
        }
    }

    /** An item's id. */
    static final class LabelFunction implements Function<NavItem, String> {
        @Override
        public String apply(NavItem item) {
            // Returns the id, the same text as toString, not the localized label.
            return item.getId();
        }
    }
}
