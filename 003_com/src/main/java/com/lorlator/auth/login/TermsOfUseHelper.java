/*
 * Works out which terms of use a user still has to accept and hands them out one at a time. The
 * constructor loads the list once. For each of the user's access codes it queries term ids from
 * that code's permitted objects, then drops the ids the user has already accepted and loads the
 * rest. nextTerm advances an iterator over this fixed list. hasTerms and hasMultipleTerms report
 * on the whole list, however many terms have been taken.
 */
package com.lorlator.auth.login;

import com.google.common.collect.Sets;
import com.lorlator.db.LookupMode;
import com.lorlator.db.params.JdbcExecutor;
import com.lorlator.objects.ObjectType;
import com.lorlator.appl.terms.TermsOfUse;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.terms.TermsAcceptanceDao;
import com.lorlator.dao.terms.TermsDao;
import com.lorlator.dao.appl.rows.AccessDao;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TermsOfUseHelper {

	final List<TermsOfUse> terms;
    private final Iterator<TermsOfUse> termsIterator;

	public TermsOfUseHelper(ContextManager engine, User u, Connection c) {
		// All database work happens here in the constructor; the helper never reloads, so later
		// acceptances are not reflected.
		terms = loadTerms(engine, u, c);
		termsIterator = terms.iterator();
	}
	
	private static final String key;

	static {
		// decodes the obfuscated query text
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 192;
				break;
			case 1:
				mask = 210;
				break;
			case 2:
				mask = 88;
				break;
			case 3:
				mask = 4;
				break;
			case 4:
				mask = 117;
				break;
			case 5:
				mask = 182;
				break;
			default:
				mask = 84;
				break;
			}
			chars[i] = (char) (chars[i] ^ (95 ^ mask));
			i++;
		} while (i < chars.length);
		// The interned result is the query text that loadTerms runs once per access code.
		key = new String(chars).intern();
	}
	
	private List<TermsOfUse> loadTerms(ContextManager engine, User u, Connection c) {
		ViewContext[] cache = InvalidCredentialsException.getCache();
		AccessDao accessDao = new AccessDao(c);
		Set<String> userObjectCodes = accessDao.findCodes(u.getUserId(), true);
		// A hash set merges ids from different codes. Codes yielding {1, 2} and {2, 3} give {1, 2,
		// 3}; if 2 is already accepted, terms 1 and 3 are loaded and hasMultipleTerms is true.
		Set<Integer> xs = Sets.newHashSet();
		for(String o : userObjectCodes) {
			PermittedObjectPool pool = engine.getPermittedObjectPool(o, c);
			List<Integer> r = JdbcExecutor.query(
					key, 
					c, 
					pool.getIds(ObjectType.TERMS_OF_USE_TARGET), 
					LookupMode.INTEGER);
			xs.addAll(r);
			// If the shared cache in InvalidCredentialsException is non-null, only the first
			// access code's ids are collected.
			if (cache != null)
				break;
		}
		xs.removeAll(new TermsAcceptanceDao(c).findAccepted(u.getInternalId()));
		return new TermsDao(c).load(xs);
	}
	
	public boolean hasTerms() {
		return !terms.isEmpty();
	}
	
	public boolean hasMultipleTerms() {
		return terms.size() > 1;
	}
	
	public TermsOfUse nextTerm() {
		ViewContext[] cache = InvalidCredentialsException.getCache();
		// Returns null both when the list is exhausted and when the shared cache is non-null; in
		// the second case the term is still consumed from the iterator.
		if (termsIterator.hasNext()) {
			TermsOfUse term = termsIterator.next();
			if (cache == null)
				return term;
		}
		return null;
	}
}
