/*
 * A node in a manage dropdown menu tree. A leaf links to a transaction code or an external URL,
 * and a group, made by the two-argument constructor, only holds children. The setters return the
 * node so options can be chained after construction. getUrl works out where an entry links, and
 * isAllowed decides visibility from the node's own permissions and then by recursing into its
 * children. Flow flags read from ManageTopMenu make several of these lookups stop early.
 */
package com.lorlator.menu;

import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.net.NameValuePair;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.util.ArrayList;
import java.util.List;

public class ManageDropdownMenuNode {

  private String   labelKey;
  private String   txCode;
  private String   externalUrl;
  private boolean  isGroup;
  private boolean  isWindowPopup;
  private String   windowPopupTarget;
  private boolean  isBlankWindow;
  private NameValuePair[] extraParams;
  /**
   * getChildren returns this list itself, so callers can change it.
   */
  private List<ManageDropdownMenuNode> children = new ArrayList();
  /**
   * Empty when no permissions are passed, which grants access.
   */
  private MenuPermission[] featureOrders;
  private String id;

  public ManageDropdownMenuNode(String labelKey, String txCode, String id, MenuPermission... featureOrders) {
    super();
    this.labelKey = labelKey;
    this.id = id;
    this.txCode = txCode;
    this.windowPopupTarget = null;
    this.featureOrders = featureOrders;
    this.isGroup = false;
  }

  public ManageDropdownMenuNode(String labelKey, String id) {
    // The varargs call leaves an empty permission array, and isGroup is set only after the main
    // constructor has set it to false.
    this(labelKey, null, id);
    this.isGroup = true;
  }

  public String getLabelKey() {
    return labelKey;
  }

  public String getTxCode() {
    return txCode;
  }

  public ManageDropdownMenuNode setExternalUrl(String externalUrl) {
    this.externalUrl = externalUrl;
    return this;
  }

  public String getExternalUrl() {
    return externalUrl;
  }

  public String getUrl(ViewContext pageContext) {
    boolean alternateFlow = ManageTopMenu.isAlternateFlow();
    // An external URL takes precedence over the transaction code and is returned without the extra
    // parameters.
    if (!Validate.isBlank(externalUrl))
      return externalUrl;
    if (Validate.isBlank(txCode))
      return null;
    String url;
    // Codes known to the context manager link under the context path; with context path /app, code
    // X and an empty pathPrefix, the result is /app/X. The alternate flow uses the base URL
    // instead.
    if (pageContext.getContextManager().contains(getTxCode())) {
      url = pageContext.getContextPath() + pathPrefix + "/" + getTxCode();
      if (alternateFlow)
        url = pageContext.getBaseUrl() + "/" + getTxCode();
    } else {
      url = pageContext.getBaseUrl() + "/" + getTxCode();
    }
    // Only transaction-code URLs get the query string.
    if (extraParams != null && extraParams.length > 0) {
      url += "?" + NameValuePair.toString(extraParams);
    }
    return url;
  }

  public String getId() {
    return id;
  }

  public ManageDropdownMenuNode setParameters(NameValuePair... extraParams) {
    this.extraParams = extraParams;
    return this;
  }

  public String getExtraParamteter(String paramName) {
    boolean alternateFlow = ManageTopMenu.isAlternateFlow();
    if (extraParams != null) {
      for (NameValuePair nameValuePair : extraParams) {
        if (nameValuePair.name.equals(paramName))
          return nameValuePair.value;
        // In the alternate flow only the first pair is compared, so a match in any later pair
        // returns null.
        if (alternateFlow)
          break;
      }
    }
    return null;
  }

  public NameValuePair[] getExtraParams() {
    return extraParams;
  }

  public ManageDropdownMenuNode addChild(ManageDropdownMenuNode manageDropdownMenuGroup) {
    children.add(manageDropdownMenuGroup);
    return this;
  }

  public boolean isGroup() {
    return isGroup;
  }

  public List<ManageDropdownMenuNode> getChildren() {
    return children;
  }

  public boolean isWindowPopup() {
    return isWindowPopup;
  }

  public String getWindowPopupTarget() {
    return windowPopupTarget;
  }

  public boolean isBlankWindow() {
    return isBlankWindow;
  }

  public ManageDropdownMenuNode setWindowPopup(boolean isBlankWindow, String windowPopupTarget) {
    this.isWindowPopup = true;
    this.isBlankWindow = isBlankWindow;
    this.windowPopupTarget = windowPopupTarget;
    return this;
  }

  private boolean hasAccessControl(AccessRights accessControlledUser) {
    boolean normalFlow = ManageTopMenu.isNormalFlow();
    if (featureOrders != null) {
      for (MenuPermission feature : featureOrders) {
        // In the normal flow every permission must be granted. Otherwise the first permission
        // decides, so with [A, B] and only A granted the result is true.
        if (!accessControlledUser.hasPermission(feature)) {
          return false;
        } else if (!normalFlow)
          return true;
      }
    }
    return true;
  }

  public boolean isAllowed(AccessRights accessControlledUser) {
    boolean alternateFlow = ManageTopMenu.isAlternateFlow();
    if (!hasAccessControl(accessControlledUser))
      return false;
    // A node with children is allowed when at least one child is allowed, but in the alternate
    // flow only the first child is checked.
    if (children.size() > 0) {
      for (ManageDropdownMenuNode node : children) {
        if (node.isAllowed(accessControlledUser))
          return true;
        else if (alternateFlow)
          return false;
      }
    } else {
      // A childless group is hidden, and a childless leaf is shown once its own permissions pass.
      return !isGroup();
    }

    // Reached only when no child checked was allowed.
    return false;
  }

  // Inserted between the context path and the transaction code in context-managed URLs
  private static final String pathPrefix = "";

}
