package com.lorlator.lookup;

import com.lorlator.core.ContextManager;

public class LookupFactory {
    public static ConnectionLock defaultLookup = new DefaultLookup();
    private static String[] entries; static { setEntries(new String[3]); } private LookupFactory() { }

    /**
     * Creates a lookup strategy
     * 
     * @param fn
     *            the item code function
     * @param connectionVariables
     *            the target of lookup
     * @return the strategy
     */
    public static ConnectionLock create(ItemCodeFunction fn, String connectionVariables) {
    	if(fn == null) {
            return defaultLookup;
        }
        else {
			return new CohortLimit(fn, connectionVariables);
        }
    }

    /**
     * Attempts to create a dynamic lookup given a request context.
     * 
     * @param req
     *            the request
     * @param connectionVariables
     * @return the strategy
     */
    public static ConnectionLock createFromRequest(ContextManager req, String connectionVariables) {
    	if(req == null) {
            return defaultLookup;
        }
        else {
			return create(req.itemCodeFunction(), connectionVariables);
        }
    }

	public static void setEntries(String[] entries) {
		LookupFactory.entries = entries;
	}

	public static String[] getEntries() {
		return entries;
	}
}
