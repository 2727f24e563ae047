/*
 * Nodes of a manage-center dropdown menu form a tree, where each node is either a group or an
 * entry tied to a transaction code or an external URL. Setters return the node itself, so a menu
 * is built by chaining calls. When the menu is shown, getUrl builds each entry's link, and
 * isAllowed walks down the tree to decide, from the user's access rights, whether a node should
 * appear.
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
	
	private String id;
	private String labelKey;
	
	private String txCode;
	private NameValuePair[] extraParams;
	private AccessRight[] featureOrders;
	
	private String externalUrl;
	
	private boolean isGroup;
	
	private boolean isWindowPopup;
	private String windowPopupTarget;
	private boolean isBlankWindow;
	
	private List<ManageDropdownMenuNode> children;
	
	private static final String pathPrefix = "".intern();
	
	/**
	 * Constructing the menu node which represents a group
	 * 
	 * @param labelKey
	 * @param id
	 */
	public ManageDropdownMenuNode(String labelKey, String id) {
		// No rights are passed here, so Java gives an empty varargs array and a group has no
		// access checks of its own.
		this(labelKey, null, id);
		// This must come after the delegating call, because that constructor sets isGroup to
		// false.
		this.isGroup = true;
	}
	
	/**
	 * Constructing the menu node which has associated TXcode
	 * 
	 * @param labelKey
	 * @param txCode
	 * @param id
	 * @param featureOrders
	 */
	public ManageDropdownMenuNode(String labelKey, String txCode, String id, AccessRight... featureOrders) {
		this.labelKey = labelKey;
		this.id = id;
		this.txCode = txCode;
		
		this.windowPopupTarget = null;
		
		this.featureOrders = featureOrders;
		this.isGroup = false;
		
		children = new ArrayList <ManageDropdownMenuNode>();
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
		return this.externalUrl;
	}

	
	/**
	 * An external URL always wins, and a node with no transaction code gives null. Otherwise a
	 * transaction the context manager knows is linked under the context path, and any other is
	 * linked under the base URL. For example, code "abc" with parameters gives base URL + "/abc?"
	 * followed by the joined pairs.
	 */
	public String getUrl(ViewContext viewContext) {
		
		if (!Validate.isBlank(externalUrl)) {
			return externalUrl;
		}
		
		if (Validate.isBlank(txCode)) {
			return null;
		}
		
		String url;
		
		if(viewContext.getContextManager().hasTransaction(getTxCode())) {
			url = viewContext.getContextPath() + pathPrefix + "/" + getTxCode();
		} else {
			url = viewContext.getBaseUrl() + "/" + getTxCode();
		}
		
		if(extraParams != null && extraParams.length > 0) {
			url = url + "?" + NameValuePair.toString(extraParams); 
		}
		
		return url;
		
	}
	
	public String getId() {
		return id;
	}

	public ManageDropdownMenuNode setParameters (NameValuePair... params) {
		
		extraParams = params;
		
		return this;
		
	}
	
    /**
     * Returns the value of the first pair with a matching name, or null when no parameters are set
     * or none match.
     */
    public String getExtraParamteter(String paramName) {
    	
    	if (extraParams != null) {
    		for (NameValuePair np : extraParams) {
    			
    			if (np.name.equals(paramName)) {
    				return np.value;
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
	
	public ManageDropdownMenuNode setWindowPopup(boolean isBlankWindow, String windowPopupTarget) {
		
		this.isWindowPopup = true;
		
		this.isBlankWindow = isBlankWindow;
		this.windowPopupTarget = windowPopupTarget;
		
		return this;
		
	}
	
	/**
	 * Every listed right must be held, and the check fails on the first one missing. A null or
	 * empty list passes.
	 */
	private boolean hasAccessControl(AccessRights ar) {
		
		if(featureOrders != null) {
			for(AccessRight feature : featureOrders) {
				if(!ar.hasPermission(feature)) {
					return false;
				}
			}
		}
		
		return true;
		
	}
	
	/**
	 * A node needs its own rights first. With children, it is shown if any child is allowed, so a
	 * group of hidden children is hidden too. A leaf is shown only if it is not a group, so an
	 * empty group never appears.
	 */
	public boolean isAllowed(AccessRights ar) {
		
		if(hasAccessControl(ar)) {
			
			if(children.size() > 0) {
				
				for(ManageDropdownMenuNode child : children) {
					
					if(child.isAllowed(ar)) {
						return true;
					}
				}
				
				return false;
				
			} else {
				
				return !isGroup();
			}
			
		} else {
			
			return false;
		}
		
	}
	
}
