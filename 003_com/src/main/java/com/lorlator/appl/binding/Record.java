package com.lorlator.appl.binding;

import com.lorlator.appl.user.name.UserName;
import com.lorlator.util.LabelValue;

/**
 * Holds a label, a detail and the name of an owner.
 *
 */
public class Record {

	private UserName owner;
	
	private LabelValue detail;
	
	private String label;

	/**
	 * @return the owner
	 */
	public UserName getOwner() {
		// Every field starts out null until its setter is called, so callers should expect null
		// from each getter.
		return owner;
	}

	/**
	 * @return the detail
	 */
	public LabelValue getDetail() {
		return detail;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param owner the owner to set
	 */
	public void setOwner(UserName owner) {
		this.owner = owner;
	}

	/**
	 * @param detail the detail to set
	 */
	public void setDetail(LabelValue detail) {
		this.detail = detail;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}		
	
}
