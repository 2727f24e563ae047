package com.lorlator.dao.jobprofile;

import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.config.Condition;

import java.util.List;

/**
 * Restricts job profiles to the permitted catalogs, the catalog named as given, labels in the
 * given language (null: the default one).
 */
public class CatalogCondition implements Condition {

	private final String catalogName;
	private final List<String> catalogIds;
	private final SystemLanguage language;

	/**
	 * The list is held as passed, not copied, so the caller's later changes to it show through.
	 */
	public CatalogCondition(String catalogName, List<String> catalogIds, SystemLanguage language) {
		this.catalogName = catalogName;
		this.catalogIds = catalogIds;
		this.language = language;
	}
}
