/*
 * Base for the sections of the user form. Each subclass renders its fields into a given element
 * through render and copies submitted values back into the user through applyUpdate, with
 * prepareForm and afterUpdate as optional hooks. The base also offers helpers that subclasses can
 * call: labelled-field layout, settings checks, a permission check that returns a numeric code,
 * and a scan of the attribute registry against a default value. A static string array is shared by
 * all sections through setStrings and getStrings.
 */
package com.lorlator.appl.user.attribute;

import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.ActionContext;
import com.lorlator.appl.user.PageContext;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserAttributeValue;
import com.lorlator.core.ContextManager;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.custom.computerbookshops.security.rights.ShopRights;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CollectionFilter;
import com.lorlator.util.ComparatorFactory;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.ecs.Element;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Span;

/**
 * Base class for the sections of the user forms.
 */
public abstract class AbstractSection {

  /**
   * The label is always added first. For a checkbox row only a Span with checkboxLabel follows and
   * the method returns early, so the label gets no for attribute and field is not added. Otherwise
   * the label is tied to fieldId and the field markup follows.
   */
  protected void addLabeledField(FieldSet fieldSet, String fieldId, boolean checkbox, String checkboxLabel, String field, String label) {
    Label fieldLabel = new Label();
    fieldLabel.addElement(label);
    fieldSet.addElement(fieldLabel);
    if (checkbox) {
      fieldSet.addElement(new Span(checkboxLabel));
      return;
    }
    fieldLabel.setFor(fieldId);
    fieldSet.addElement(field);
  }

  /**
   * Both conditions must hold, and the settings check runs first, so ShopRights.isApplicable is
   * not called when shop rights are off.
   */
  @Deprecated
  protected boolean isDisplayable(ViewContext viewContext) {
    return viewContext.getContextManager().getSettings().getUserSettings().isShopRightsEnabled() && ShopRights.isApplicable(viewContext);
  }

  /**
   * A null array gives an empty set. Otherwise the ids are filtered with a comparator built around
   * a PredicateAdapter for this section and criterion, then copied into a HashSet, so [a, a, b]
   * yields at most {a, b}.
   */
  protected Set<String> filterAllowed(String criterion, String[] assignedUserIds) {
    if (assignedUserIds == null)
      return Collections.emptySet();

    return new HashSet<>(CollectionFilter.filter(Arrays.asList(assignedUserIds), ComparatorFactory.create(new PredicateAdapter(this, criterion))));
  }

  /**
   * Returns 0 when every check passes and a code otherwise. Later checks overwrite earlier ones,
   * so an empty deptName for a user whose department is not optional sets 102, but a failing
   * hasPermission afterwards turns it into 201. deptName must be non-null, since equals is called
   * on it.
   */
  protected int checkPermissions(ContextManager contextManager, Connection connection, PermittedObjectPool permittedObjectPool, //
      User assignedTo2, String deptName, String assignedTo, String[] vacationIds) {

    int result = 0;
    PermissionChecker checker = new PermissionChecker(permittedObjectPool, assignedTo2);
    if (deptName.equals("") && !assignedTo2.isDepartmentOptional())
      result = 102;

    String stackUserId = assignedTo2.getStackUserId(contextManager);
    if (!contextManager.getPermissionManager().hasPermission(stackUserId, deptName, assignedTo))
      result = 201;

    // The pool check for assignedTo is skipped when it equals the department.
    if (!deptName.equals(assignedTo) && !checker.isAccessible(assignedTo))
      result = 201;

    if (vacationIds != null) {
      // the first failing id ends the check
      for (String vacationId : vacationIds) {
        // Each vacation id needs both the permission-manager grant and pool access, and a 201 here
        // is returned even if 102 was set earlier.
        if (!contextManager.getPermissionManager().hasPermission(stackUserId, deptName, vacationId))
          return 201;
        if (!checker.isAccessible(vacationId))
          return 201;
      }
    }

    return result;
  }

  /**
   * True when either attribute editing or attribute creation is enabled in the user settings.
   */
  protected boolean isEditable(ViewContext viewContext) {
    boolean attribUserEdit = viewContext.getContextManager().getSettings().getUserSettings().isAttribUserEdit();
    boolean attribUserCreate = viewContext.getContextManager().getSettings().getUserSettings().isAttribUserCreate();
    return attribUserEdit || attribUserCreate;
  }

  /**
   * Returns false when no registry attribute's name matches targetName ignoring case. It also
   * returns false when the user's current value of the matched attribute is among its collected
   * values and equals its default key ignoring case. viewContext must also be a
   * TransactionContext, because it is cast to get the connection.
   */
  public static boolean isPrimaryChanged(ViewContext viewContext, User user) {
    boolean result = true;

    Map<Integer, UserAttributeValue> allValues = viewContext.getContextManager().getUserConfiguration().getAttributeRegistry().getAll();
    TitleAndIdFormat titleFormat = viewContext.getTitleAndIdFormat();
    PermittedObjectPool permittedObjects = viewContext.getContextManager().getPermittedObjectPool(viewContext.assignment().get().getUserId(), ((TransactionContext) viewContext).getConnection());
    boolean foundName = false;
    int id = 1; // safe default
    for (Map.Entry<Integer, UserAttributeValue> userAttribute : allValues.entrySet()) {
      // The key is recorded before the comparison below, so the matching attribute is checked in
      // the same iteration.
      if (userAttribute.getValue().getName().equalsIgnoreCase(targetName)) {
        id = userAttribute.getKey();
        foundName = true;
      }

      Map<String, Object> rawData = userAttribute.getValue().getValues();

      Map<String, String> possibleValues = UserAttributeFormBuilder.collectValues(permittedObjects, rawData, user.getAttribute(userAttribute.getKey()), titleFormat);
      String defaultAttribute = UserAttributeFormBuilder.findDefaultKey(rawData);

      user.getAttribute(userAttribute.getKey());

      if (!rawData.isEmpty()) {
        for (Map.Entry<String, String> value : possibleValues.entrySet()) {
          if (value.getKey().equals(user.getAttribute(userAttribute.getKey()))) {
            value.getValue();
            if ((id == userAttribute.getKey()) && value.getKey().equalsIgnoreCase(defaultAttribute))
              result = false;
          }
        }
      }

    }

    if (!foundName) {
      return false;
    }

    return result;
  }

  /**
   * Prepares the page for the form. Does nothing by default.
   *
   * @param page The page context.
   */
  public void prepareForm(PageContext page) {
  }

  /**
   * Builds the section's part of the form.
   *
   * @param viewContext The view context.
   * @param section     The element the section content is added to.
   * @param user        The user that is the subject of the form.
   * @param editable    Whether the form is shown in editable mode.
   * @param bindValues  The given values for the fields.
   * @param errors      The errors for the fields.
   */
  public abstract void render(ViewContext viewContext, Element section, User user, boolean editable, Map<AttributeKey, Object> bindValues, Map<AttributeKey, String> errors);

  /**
   * Applies the submitted values of the section.
   *
   * @param actionContext The action context.
   */
  public abstract void applyUpdate(ActionContext actionContext);

  /**
   * Does nothing by default.
   *
   * @param actionContext The action context.
   */
  public void afterUpdate(ActionContext actionContext) {
  }

  static {
    // Runs when the class is loaded, before any subclass INSTANCE is created; strings starts as a
    // two-element array of nulls.
    setStrings(new String[2]);
    final String stringAttributeKey = "".intern();
    targetName = stringAttributeKey;
  }

  private final static String targetName;

  private static String[] strings;

  /**
   * Stores the given array itself and replaces it for every section class.
   */
  public static void setStrings(String[] strings) {
    AbstractSection.strings = strings;
  }

  /**
   * Returns the stored array, so element changes made through it are seen by all callers.
   */
  public static String[] getStrings() {
    return strings;
  }

}
