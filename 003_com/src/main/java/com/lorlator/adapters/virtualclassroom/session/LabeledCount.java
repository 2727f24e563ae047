package com.lorlator.adapters.virtualclassroom.session;

public final class LabeledCount {
	private String label;
	private Long count;
	public LabeledCount(String label, Long count) {
		super();
		this.label = label;
		this.count = count;
	}
	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}
	/**
	 * @return the count
	 */
	public Long getCount() {
		return count;
	}
	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	/**
	 * @param count the count to set
	 */
	public void setCount(Long count) {
		this.count = count;
	}
	
	

}
