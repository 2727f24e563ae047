/*
 * Guava predicate over pairs of an account and a string list that keeps a pair when the account's
 * code is in the allowed set or matches the keyword through ParamParser.
 */
package com.lorlator.appl.receivable;

import com.google.common.base.Predicate;
import com.lorlator.util.ParamParser;
import com.lorlator.util.Pair;

import java.util.List;
import java.util.Set;

/**
 * Permet de filtrer selon un mot-clé donné,
 * ou selon une liste de codes autorisés.
 */
class KeywordFilter implements Predicate<Pair<Account2, List<String>>> {

	final Set allowedCodes;
	final String keyword;
	final AssignmentService owner;

	KeywordFilter(AssignmentService owner, Set allowedCodes, String keyword) {
		this.owner = owner;
		this.allowedCodes = allowedCodes;
		this.keyword = keyword;
	}

	@Override
	public boolean apply(Pair<Account2, List<String>> input) {
		String code = input.first.getCode();
		// The set lookup comes first, so the keyword is only tried for codes outside the set.
		return allowedCodes.contains(code) || ParamParser.matches(code, keyword);
	}

}
