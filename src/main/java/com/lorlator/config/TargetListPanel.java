package com.lorlator.config;

/**
 * The options of the lookup window that chooses users or companies as targets.
 */
public class TargetListPanel extends BaseConfig {

	private static final long serialVersionUID = 1L;

	/** What the window searches: users or companies. */
	public enum Search {
		USERS, COMPANIES
	}

	private boolean companyMode;
	/**
	 * Users are searched unless useCompanySearch() is called. companyMode is kept apart, and
	 * neither setter changes the other.
	 */
	private Search search = Search.USERS;

	public TargetListPanel(int id) {
		super(id);
	}

	public boolean isCompanyMode() {
		return companyMode;
	}

	public void setCompanyMode(boolean companyMode) {
		this.companyMode = companyMode;
	}

	public Search getSearch() {
		return search;
	}

	public void useUserSearch() {
		search = Search.USERS;
	}

	public void useCompanySearch() {
		search = Search.COMPANIES;
	}
}
