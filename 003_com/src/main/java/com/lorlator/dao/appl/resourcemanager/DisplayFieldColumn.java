/*
 * Holds one display column as a field identifier and an enabled flag, marked for JSON binding. The
 * accessors are named getFieldId and setFieldId, while the stored field keeps the name fielId.
 */
package com.lorlator.dao.appl.resourcemanager;

import com.lorlator.view.ViewSupport.BindingFormat;
import com.lorlator.view.ViewSupport.FormatBinding;

@FormatBinding(format = BindingFormat.JSON)
public class DisplayFieldColumn {
	
	private String fielId;
	
	private boolean enabled;
	
	public DisplayFieldColumn(String fielId, boolean enabled) {
		this.fielId = fielId;
		this.enabled=enabled;
	}
	
	public String getFieldId() {
		return fielId;
	}
	
	public void setFieldId(String fielId) {
		this.fielId=fielId;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled=enabled;
	}
}
