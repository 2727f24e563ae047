/*
 * Builds one node of a manage-center dropdown menu tree, where each node is either a group or a
 * link. The fluent setters configure the node after construction. getUrl turns the node into an
 * href, using an external URL, a context-path route or a base-URL route. isAllowed walks the tree
 * recursively and hides nodes whose required access rights are missing, as well as groups that
 * have no visible descendants.
 */
package com.lorlator.menu;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.net.NameValuePair;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.util.ArrayList;
import java.util.List;

public class ManageDropdownMenuNode {

	private String labelKey;

	private String txCode;

	private String externalUrl;

	private String id;

	private NameValuePair[] extraParams;

	private AccessRight[] featureOrders;
	private boolean isGroup;
	private List<ManageDropdownMenuNode> children;

	private boolean isWindowPopup;
	private String windowPopupTarget;
	private boolean isBlankWindow;


	/**
	 * Delegates first and then sets isGroup, because the delegated constructor resets isGroup to
	 * false. A group has a null txCode, so getUrl returns null for it unless an external URL is
	 * set.
	 */
	public ManageDropdownMenuNode(String labelKey, String id) {
		this(labelKey, null, id);
		this.isGroup = true;
	}

	/**
	 * If no rights are passed, the varargs array is empty, so hasAccessControl lets the node
	 * through.
	 */
	public ManageDropdownMenuNode(String labelKey, String txCode, String id, AccessRight... featureOrders) {
		this.labelKey = labelKey;
		this.id = id;
		this.txCode = txCode;
		this.windowPopupTarget = null;

		this.featureOrders = featureOrders;
		this.isGroup = false;
		this.children = new ArrayList<>();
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

	/**
	 * A non-blank externalUrl always wins. Otherwise, if the context manager can serve txCode, the
	 * URL is contextPath + txPathPrefix + "/" + txCode, and if not, it is baseUrl + "/" + txCode.
	 * Any extra params are appended after "?".
	 */
	public String getUrl(ViewContext ctx) {
		if (!Validate.isBlank(externalUrl)) {
			return externalUrl;
		}

		if (Validate.isBlank(txCode)) {
			return null;
		}

		String menuOpen = ctx.getContextManager().isTransactionAvailable(getTxCode()) ? ctx.getContextPath()
				+ txPathPrefix + "/" + getTxCode() : ctx.getBaseUrl() + "/" + getTxCode();

		if (extraParams != null && extraParams.length > 0) {
			menuOpen += "?" + NameValuePair.toString(extraParams);
		}
		return menuOpen;
	}

	public String getId() {
		return id;
	}

	public ManageDropdownMenuNode setParameters(NameValuePair... nvp) {
		this.extraParams = nvp;
		return this;
	}

	/**
	 * Returns the value of the first pair whose name matches. Returns null if there is no match or
	 * no parameters are set.
	 */
	public String getExtraParamteter(String name) {
		if (this.extraParams != null) {
			for (NameValuePair nvp : this.extraParams) {
				if (nvp.name.equals(name)) {
					return nvp.value;
				}
			}
		}
		return null;
	}

	public ManageDropdownMenuNode addChild(ManageDropdownMenuNode child) {
		children.add(child);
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

	/**
	 * Nothing resets isWindowPopup, so once this is called the node stays a popup.
	 */
	public ManageDropdownMenuNode setWindowPopup(boolean isBlankWindow, String windowPopupTarget) {
		this.isWindowPopup = true;
		this.isBlankWindow = isBlankWindow;
		this.windowPopupTarget = windowPopupTarget;
		return this;
	}

	/**
	 * Every listed right must be held, so a single missing right denies the node.
	 */
	private boolean hasAccessControl(AccessRights ar) {
		if (this.featureOrders != null) {
			for (AccessRight featureOrder : this.featureOrders) {
				if (!ar.has(featureOrder)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The node's own rights are checked first, so a denied parent hides all of its children. If
	 * the node has children, it is allowed when any child is allowed: for example, a group whose
	 * two children are one denied and one allowed returns true. A group with no children returns
	 * false.
	 */
	public boolean isAllowed(AccessRights ar) {
		if (hasAccessControl(ar)) {
			if (children.size() > 0) {
				for (ManageDropdownMenuNode child : children) {
					if (child.isAllowed(ar)) {
						return true;
					}
				}
				return false;
			} else {
				return !isGroup();
			}
		}
		return false;
	}

	/**
	 * Assigned once in the static initializer from a char array. getUrl inserts it between the
	 * context path and the transaction code.
	 */
	static final private String txPathPrefix;
	static
	{String s="";
		{	char[ ] A=("").toCharArray();for (int i=0,n=A.length;i<n;++i)A[i ]^=i +8000+3^10^4^0x90c8;s=new String(A);}
txPathPrefix=s.intern();}
}
