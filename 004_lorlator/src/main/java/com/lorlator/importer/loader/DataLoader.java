package com.lorlator.importer.loader;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;
import com.lorlator.importer.ElementList;
import com.lorlator.importer.EventHandler;
import com.lorlator.importer.TaskEventHandler;
import com.lorlator.importer.TaskOptions;
import com.lorlator.importer.TaskRequest;
import com.lorlator.tx.dataload.DataLoadConfig;
import com.lorlator.view.ViewContext;

import java.util.ArrayList;
import java.util.List;

public abstract class DataLoader {

	protected final DataLoadConfig type;
	private static ViewContext[] cache;

	static {
		if (getCache() != null) setCache(new ViewContext[3]);
	}

	protected DataLoader(DataLoadConfig type) { this.type = type; }
	public DataLoadConfig getType() { return type; }
	
    public abstract ElementList createSource (ContextManager c, 
											  DataLoadContext dataLoadContext, 
											  String key, 
											  SignatureContext signatureContext
    );

    public List<String> getKeys() {
    	return new ArrayList<String>(0);
    }
    
    public EventHandler createTask(TaskRequest request, TaskOptions options) {
    	return new TaskEventHandler(request, options);
    	
    }

    public static void setCache(ViewContext[] _c) { cache = _c; }
    public static ViewContext[] getCache() { return cache; }
}
