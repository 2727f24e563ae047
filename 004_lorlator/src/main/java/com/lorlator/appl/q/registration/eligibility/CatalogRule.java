/*
 * Eligibility rule consulting the catalog. A program record always matches. A composite, ROOT-mode
 * or completed record matches when the settings' catalog evaluator, scoped to the context's scope,
 * reports satisfied for the entry's owner id and course id. Every other record does not match.
 */
package com.lorlator.appl.q.registration.eligibility;

import com.google.common.base.Predicates;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlator.appl.catalog.model2.OrderDetail;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.progress.ProgressContext;
import com.lorlator.appl.enrollment4.NodeContext;
import com.lorlator.dao.progress.EnrollmentRecord;

import java.util.Map;

public class CatalogRule implements EligibilityRule {

	private final ProgressContext settings;
	
	public CatalogRule(ProgressContext settings) {
		this.settings = settings;
	}
	
	@Override
	public boolean matches(EnrollmentRecord rec, NodeContext context) {
		
		if (rec.isProgram()) {
			return true;
		}
		
		if (rec.isComposite() || Module.ROOT.equals(rec.getEntry().getMode()) || rec.isCompleted()) {

			String code = rec.getEntry().getOwnerId();
			String title = rec.getEntry().getCourseId();

			// Each evaluation gets a new empty set and map, and its catalog items come from
			// keysFor.
			return settings.getCatalogEvaluator().forScope(context.getScope()).withCatalogItems(this.keysFor(code, rec, this.settings))
					.evaluate(code, title, Sets.newHashSet(), Maps.newHashMap(), false, true).satisfied;
		}
		else {
			return false;
		}
	}

	/**
	 * With derived records enabled, returns a Maps.filterKeys view of the settings' catalog items
	 * restricted to the catalog keys for code; otherwise an empty map, so evaluation sees no
	 * catalog items.
	 */
	private Map<String, OrderDetail> keysFor(String code, EnrollmentRecord rec, ProgressContext settings) {
		if (settings.includesDerived()) {
			Map<String, OrderDetail> data = settings.getCatalogItems();
			return Maps.filterKeys(data, Predicates.in(settings.getCatalogKeys(code)));
		}
		else {
			return Maps.newHashMap();
		}
	}
	
}
