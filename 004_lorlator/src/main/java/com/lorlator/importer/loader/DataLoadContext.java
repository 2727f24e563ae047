/*
 * Bundles one load request with the DataLoader that will process it: input, name, separator
 * character, label, encoding, option map, access filter, enabled flag and data format. Source and
 * task creation delegate to that loader and pass this context back in. The as-methods cast the
 * loader to the concrete subclass a source expects. Construction reads the shared DataLoader cache
 * and, when it is set, calls ViewContext.setup with a string built once in the static block.
 */
package com.lorlator.importer.loader;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.query.AccessFilter;
import com.lorlator.core.ContextManager;
import com.lorlator.dataload.LoaderOptions;
import com.lorlator.dataload.Loader;
import com.lorlator.dataload.Record;
import com.lorlator.dataload.CacheContext;
import com.lorlator.cache2.CacheSettings;
import com.lorlator.dataload.DataFormat;
import com.lorlator.resource.InputContext;
import com.lorlator.tx.dataload.LoaderType;
import com.lorlator.view.ViewContext;

import java.util.HashMap;

public final class DataLoadContext {

	public final char separator;
	public final InputContext context;
	public final String name;
	private final String label;
	public final String encoding;
	private final HashMap<String, String> options; 
	private final DataLoader loader;
	private final AccessFilter handler;
	private final LoaderOptions cache;
	private final boolean enabled;
	
	private final DataFormat mode;
	
	public String getLabel() {
		return label;
	}

	public AccessFilter getHandler() {
		return handler;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public DataLoadContext(InputContext context, 
						   String name, 
						   String separator, 
						   DataLoader loader,
						   String label,
						   String encoding,						   
						   HashMap<String, String> options,
						   AccessFilter handler, 
						   boolean enabled) 
	{
		// Defaults the data format to plain text for callers that don't choose one.
		this(context, name, separator, loader, label, encoding, options, handler, enabled, DataFormat.PLAIN_TEXT);
	}
	
	public DataLoadContext(InputContext context, 
			   String name, 
			   String separator, 
			   DataLoader loader,
			   String label,
			   String encoding,						   
			   HashMap<String, String> options,
			   AccessFilter handler, 
			   boolean enabled,
			   DataFormat mode)
	{
	   // Read before any field is set. A non-null shared cache triggers the ViewContext setup at
	   // the end of construction.
	   ViewContext[] pages = DataLoader.getCache();
	   // Each context gets its own new LoaderOptions, which getCache returns.
	   this.cache = new LoaderOptions();
	   this.context = context;
	   this.name = name;
	   // Keeps only the first character, so a separator of ";;" becomes ';'.
	   this.separator = (separator != null) ? separator.charAt(0)
	    		 							: "".charAt(0);
	   this.loader = loader;
	   this.label = label;
	   this.encoding = encoding;
	   this.options = options;
	   this.handler = handler;
	   this.enabled = enabled;
	   this.mode = mode;
	   if (pages != null) ViewContext.setup(text);
	}
	
	public DataLoadContext(InputContext context, 
						   String name, 
						   String separator, 
						   DataLoader loader,
						   String label,
						   String encoding,						   
						   AccessFilter handler,
						   boolean enabled) 
	{
		// Supplies an empty option map, so getOptions returns a map rather than null on this path.
		// It then chains to the plain-text constructor.
		this(context, name, separator, loader, label, encoding, new HashMap<String, String>(0), handler, enabled);
	}
	
	public HashMap<String, String> getOptions() {
		return options;
	}
	
	public final LoaderType getDataType() {
		return loader.getType();
	}
	
	public final boolean isUserDataLoader() {
		return loader.getType() == LoaderType.USER_DATA_LOADER;
	}	
	
	public CatalogDataLoader asCatalogLoader() {
		// An unchecked cast that throws ClassCastException when the wrapped loader is of another
		// class. CatalogDataLoader.createSource relies on it.
		return (CatalogDataLoader) loader;
	}

	public CompetencyAssessmentDataLoader asRecordLoader() {
		return (CompetencyAssessmentDataLoader) loader;
	}
	
	public Loader createSource(ContextManager context, String label, SignatureContext signatureContext) {
		// Hands this context to the loader, which can read its settings or cast the loader back to
		// its own type.
		return loader.createSource(context, this, label, signatureContext);	
	}
	
	public AutoExemptionDataLoader asFormLoader() {
		return (AutoExemptionDataLoader) loader;
	}
	
	public LoaderOptions getCache() {
		return cache;
	}
	
	public Record createTask(CacheSettings request, CacheContext options) {
		return loader.createTask(request, options);
	}
	
	public DataFormat getMode() {
		return mode;
	}

	private static final String text;
	static {
		char[] chars = "".toCharArray();
		int i = 0;
		// XOR-decode with a rotating seven-step key
		do {
			int key;
			switch (i % 7) {
			case 0:
				key = 114;
				break;
			case 1:
				key = 64;
				break;
			case 2:
				key = 8;
				break;
			case 3:
				key = 142;
				break;
			case 4:
				key = 89;
				break;
			case 5:
				key = 192;
				break;
			default:
				key = 121;
				break;
			}
			// The mask for index i is 110 XORed with the key picked by i mod 7, so index 7 reuses
			// index 0's key.
			chars[i] = (char) (chars[i] ^ (110 ^ key));
			i++;
		} while (i < chars.length);
		text = new String(chars).intern();
	}
}
