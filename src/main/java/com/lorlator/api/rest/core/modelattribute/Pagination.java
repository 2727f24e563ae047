package com.lorlator.api.rest.core.modelattribute;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.lorlator.net.NameValuePair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.Min;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The page of results a REST request asks for (request parameters offset and limit), and the
 * number of results there are in all.
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Pagination {

	/** The page size where the request gives none. */
	public static final int DEFAULT_LIMIT = 20;

	/** How many results are skipped before the page. */
	@Min(0)
	@Builder.Default
	private Integer offset = 0;

	/** How many results the page holds at most. */
	@Min(1)
	@Builder.Default
	private Integer limit = DEFAULT_LIMIT;

	private Integer totalResults;

	/** The links to this page and to the first, previous, next and last pages, where set. */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private Map<String, String> links;

	/** The row of the database query the page starts from, counted from 0. */
	public int getDBStartIndex() {
		// A null offset counts as starting from the first row.
		return offset == null ? 0 : offset.intValue();
	}

	/**
	 * Sets the links of the page: the endpoint's URL (the site's scheme and authority, the prefix
	 * and the path) with the request's parameters and each page's offset and limit. The previous
	 * and next pages are linked where they exist; the last page where the total is known.
	 */
	public Pagination withLinks(String schemeAndAuthority, String prefix, String path, List<NameValuePair> params) {
		int start = getDBStartIndex();
		// A null limit falls back to DEFAULT_LIMIT. size must be positive, because the last-page
		// offset divides by it.
		int size = limit == null ? DEFAULT_LIMIT : limit.intValue();
		String base = schemeAndAuthority + prefix + path;
		// LinkedHashMap keeps the links in the order they are put: self, first, prev, next, last.
		links = new LinkedHashMap<>();
		links.put("self", pageLink(base, params, start, size));
		links.put("first", pageLink(base, params, 0, size));
		if (start > 0) {
			// The previous page never starts below 0: offset 5 with limit 20 links prev to offset
			// 0.
			links.put("prev", pageLink(base, params, Math.max(0, start - size), size));
		}
		// With an unknown total, next is always linked. With total 45 and limit 20, offset 20
		// links next to 40, but offset 40 has no next.
		if (totalResults == null || start + size < totalResults.intValue()) {
			links.put("next", pageLink(base, params, start + size, size));
		}
		if (totalResults != null) {
			// The last page starts at the greatest multiple of size below the total: total 45 and
			// limit 20 give 44 / 20 * 20 = 40. A total of 0 gives 0.
			links.put("last", pageLink(base, params, totalResults.intValue() <= 0 ? 0 : (totalResults.intValue() - 1) / size * size, size));
		}
		return this;
	}

	private static String pageLink(String base, List<NameValuePair> params, int pageOffset, int pageLimit) {
		// The copy lets each link add its own offset and limit without touching the caller's list.
		// params must not be null.
		List<NameValuePair> pairs = new ArrayList<>(params);
		pairs.add(new NameValuePair("offset", pageOffset));
		pairs.add(new NameValuePair("limit", pageLimit));
		return base + "?" + NameValuePair.toString(pairs);
	}
}
