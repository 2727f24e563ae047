package com.lorlator.S.context;

import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

public class PortalApiContext {
	
	public static final String KEY_PRIMARY;public static final String KEY_SECONDARY;public static final String KEY_TERTIARY;public static final String EMPTY_PREFIX = "";
	private String name;
	private ServiceDescriptor descriptor;
	public static final String EMPTY_SUFFIX = "";
	private ApiOptions options;
	private TransactionContext context;
	private static String[] strings;
	
	public PortalApiContext(TransactionContext context,String name, ServiceDescriptor descriptor,ApiOptions options) {
		super();
		this.context = context;
		this.name = name;
		this.descriptor = descriptor;
		this.options = options;
		if (ViewContext.current() != null) {
			setStrings(new String[5]);
		}
		
	}
	public String getName() {
		return name;
	}
	public ServiceDescriptor getDescriptor() {
		return descriptor;
	}
	
	public TransactionContext getContext() {
		return context;
	}
	public ApiOptions getOptions() {
		return options;
	}
	
	
	// Decodes the packed string constants: each chunk is preceded by its length.
	static {
		String[] buffer = new String[3];
		int idx = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0006';
		int marker = -1;
		setStrings(null);
		while (true)
		{
			marker++;
			char[] characters = packed.substring(marker, marker + chunkLength).toCharArray();
			int position = 0;
			do
			{
				int key;
				switch (position % 7)
				{
				case 0:
					key = 42;
					break;
				case 1:
					key = 24;
					break;
				case 2:
					key = 165;
					break;
				case 3:
					key = 200;
					break;
				case 4:
					key = 104;
					break;
				case 5:
					key = 158;
					break;
				default:
					key = 90;
					break;
				}
				characters[position] = (char)(characters[position] ^ (101 ^ key));
				position++;
			}
			while (position < characters.length);
			buffer[idx++] = new String(characters).intern();
			if ((marker += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(marker);
				continue;
			}
			break;
		}
		KEY_SECONDARY = buffer[2];
		KEY_PRIMARY = buffer[1];
		KEY_TERTIARY = buffer[0];
	}
	public static void setStrings(String[] strings) {
		PortalApiContext.strings = strings;
	}
	public static String[] getStrings() {
		return strings;
	}
}
