/*
 * Turns a set of filter settings into an ordered set of authentication filters, built on the first
 * call to filterIterator and reused afterwards. When the shared AuthException cache is null, each
 * source yields an ExtendedFilter if includeAll is set, otherwise a StandardFilter.
 */
package com.lorlator.auth;

import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.Set;

public class AuthFilterChain
{
	private Set<AuthFilter>	filters;
	private Set<FilterSettings>	sources;
	private boolean includeAll;

	public AuthFilterChain(final Set<FilterSettings> sources, final boolean includeAll) {
		this.filters = null;
		this.sources = null;
		this.includeAll = false;
		this.sources = sources;
		this.includeAll = includeAll;
	}

	public Iterator<AuthFilter> filterIterator() {
		// Built once, so later changes to the sources set are not seen by this chain.
		if (this.filters == null) {
			this.filters = this.buildFilters();
		}
		return this.filters.iterator();
	}

	private Set<AuthFilter> buildFilters() {
		// The linked set keeps filters in the iteration order of the sources.
		this.filters = Sets.newLinkedHashSet();
		final int[] cache = AuthException.getCache();
		for (final FilterSettings filterSettings : this.sources) {
			addFilter: {
				if (this.includeAll) {
					this.filters.add(new ExtendedFilter(filterSettings));
					if (cache == null) {
						break addFilter;
					}
				}
				this.filters.add(new StandardFilter(filterSettings));
			}
			if (cache != null) {
				break;
			}
		}
		return this.filters;
	}
}
