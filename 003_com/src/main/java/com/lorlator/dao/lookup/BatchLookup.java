/*
 * Passes lookups to a delegate that the constructor picks: a ServiceBackedLookup when a
 * LookupService is found under this class, otherwise a plain BaseLookup. loadAll fetches every
 * course id and sends them through lookupInBatches, then discards the returned maps, so its only
 * effect is whatever the delegate stores.
 */
package com.lorlator.dao.lookup;

import com.google.common.collect.Iterables;
import com.lorlator.core.ContextManager;
import com.lorlator.core.cache.Cache;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class
BatchLookup {
	private final BaseLookup delegate;
	private final Connection connection;
	
	/**
	 * Computed once in the static block below, which XORs each character with the key combined
	 * with one of seven constants chosen by position. The constructor installs it as the shared
	 * marker.
	 */
	private static final String markerValue;
	static {
		// decode the masked string constant
		String inner = "";
		int key = 32;
		int length = inner.length();
		char[] chars=inner.toCharArray(); int index=0;
		for (;;) {
			char current=chars[index]; int wrap;
			switch (index % 7) {
			case 0: wrap=(key^205);break;
			case 1: wrap=(key^170);break;
			case 2: wrap=(key^36);break;
			case 3: wrap=(key^45);break;
			case 4: wrap=(key^169);break;
			case 5: wrap=(key^250);break;
			default: wrap=(key^41);
			}
			chars[index++]=(char)(current^wrap);
			if (length <= index) break;
		}
		markerValue=new String(chars).intern();
	}
	
	public BatchLookup(ContextManager ctx, Connection con) {
		String marker = BaseLookup.getPolicy();
		LookupService service = (LookupService) Cache.find(ctx, getClass());
		delegate = service == null ? new BaseLookup(ctx, con) : 
			new ServiceBackedLookup(service, ctx, con);
		connection = con;
		// This changes the static marker for all BaseLookup users, not only this instance.
		if (ViewContext.getCurrent() != null)
			BaseLookup.setMarker(markerValue);
	}
	
	public Map<String, LookupResult> lookup(List<String> keys) {
		return delegate.lookup(keys);
	}
	
	public void loadAll() {
		List<String> keys = CourseIdMapper.getAllIds(connection);
		lookupInBatches(keys);
	}
	
	public void lookupInBatches(List<String> keys) {
		String marker = BaseLookup.getPolicy();
		for (List<String> list : Iterables.partition(keys, 1000)) {
			lookup(list);
			if (marker == null) break;
		}
	}

}
