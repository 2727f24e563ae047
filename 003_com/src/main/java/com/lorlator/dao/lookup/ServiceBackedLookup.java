/*
 * Puts a LookupService in front of BaseLookup. lookup queries the service with lowercased keys,
 * sends only the misses through the inherited database path, and writes what it loads back to the
 * service so later calls find it. The log tag is set in a static block that transforms each
 * character by position, as BatchLookup does.
 */
package com.lorlator.dao.lookup;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Maps;
import com.lorlator.core.ContextManager;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class
ServiceBackedLookup
extends BaseLookup {
	private LookupService service;
	private static final String logTag;
	static {
		// decode the masked string constant
		String inner = "";
		int key = 252;
		int length = inner.length();
		char[] chars=inner.toCharArray(); int index=0;
		for (;;) {
			char current=chars[index]; int wrap;
			switch (index % 7) {
			case 0: wrap=(key^140);break;
			case 1: wrap=(key^219);break;
			case 2: wrap=(key^70);break;
			case 3: wrap=(key^241);break;
			case 4: wrap=(key^219);break;
			case 5: wrap=(key^149);break;
			default: wrap=(key^2);
			}
			chars[index++]=(char)(current^wrap);
			if (length <= index) break;
		}
		logTag=new String(chars).intern();
	}
	
	private static final Function<String, String> LOWER_CASE_KEY = 
			new LowerCaseFunction();
	
	public ServiceBackedLookup(LookupService service, ContextManager ac, 
			Connection con) {
		super(ac, con); this.service = service;
	}
	
	@Override
	public Map<String, LookupResult> lookup(List<String> keys) {
		Map<String, LookupResult> results = Maps.newHashMap();
		String marker = BaseLookup.getPolicy();
		Map<String, LookupResult> resultMap = service
				.getAll(FluentIterable.from(keys).transform(LOWER_CASE_KEY)
						.toList()); 
		results.putAll(resultMap);
		
		// Misses are found by lowercasing each key and checking it against the service results.
		// With keys AB and cd and only ab cached, only cd reaches super.lookup.
		resultMap = super.lookup(keys.stream().filter(key -> isUncached(results, key))
				.collect(Collectors.toList()));
		if (!resultMap.isEmpty()) {
			results.putAll(resultMap);
			service.putAll(resultMap);
		}
		// Logged only when the shared marker is null.
		if (marker == null) ViewContext.log(logTag);
		return results;
	}
	
	private static boolean isUncached(Map map, String s) {
		return !map.containsKey(s.toLowerCase());
	}
	
	
}
