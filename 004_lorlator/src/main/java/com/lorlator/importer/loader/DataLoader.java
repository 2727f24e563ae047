/*
 * Base class for every loader. It stores the LoaderType each subclass constructor passes, requires
 * createSource, and gives defaults for keys and task records. A static ViewContext array is shared
 * by all loaders and read by DataLoadContext when one is constructed.
 */
package com.lorlator.importer.loader;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;
import com.lorlator.dataload.Loader;
import com.lorlator.dataload.Record;
import com.lorlator.dataload.DefaultRecord;
import com.lorlator.dataload.CacheContext;
import com.lorlator.cache2.CacheSettings;
import com.lorlator.tx.dataload.LoaderType;
import com.lorlator.view.ViewContext;

import java.util.ArrayList;
import java.util.List;

public abstract class DataLoader {

	protected final LoaderType type;
	private static ViewContext[] cache;

	static {
		if (getCache() != null) setCache(new ViewContext[3]);
	}

	protected DataLoader(LoaderType type) { this.type = type; }
	public LoaderType getType() { return type; }
	
    public abstract Loader createSource (ContextManager c, 
											  DataLoadContext dataLoadContext, 
											  String key, 
											  SignatureContext signatureContext
    );

    /**
     * Returns a new empty list on each call, so callers can change it without affecting the
     * loader.
     */
    public List<String> getKeys() {
    	return new ArrayList<String>(0);
    }
    
    public Record createTask(CacheSettings request, CacheContext options) {
    	return new DefaultRecord(request, options);
    	
    }

    public static void setCache(ViewContext[] _c) { cache = _c; }
    public static ViewContext[] getCache() { return cache; }
}
