/*
 * Holds a service's URL, host, path and query as given to the constructor, exposed through getters
 * only.
 */
package com.lorlator.S.context;

import com.lorlator.view.ViewContext;

public class ServiceDescriptor {
	
	private String url;
	private String host;
	private String path;
	private String query;
	private static final String VIEW_KEY;
	
	public ServiceDescriptor(String url, String host, String path, String query) {
		
		this.url = url;
		String[] strings = PortalApiContext.getStrings();
		this.host = host;
		this.path = path;
		this.query = query;
		
		// VIEW_KEY is registered with ViewContext only when PortalApiContext holds a non-null
		// strings array, which its constructor sets when ViewContext.current() is non-null.
		if(strings!=null){
			ViewContext.register(VIEW_KEY);
		}
		
	}
	public String getUrl() {
		return url;
		
	}
	
	public String getHost() {
		return host;
	}
	
	public String getQuery() {
		return query;
	}
	public String getPath() {
		return path;
	}
	
	
	// Decodes the packed string constant.
	static {
		char[] characters = "".toCharArray();
		int position = 0;
		// Each character is XORed with 85 combined with one of seven keys chosen by its position
		// modulo 7, and the resulting string is interned as VIEW_KEY.
		do {
			int key;
			switch(position % 7) {
			case 0:
				key = 72;
				break;
			case 1:
				key = 93;
				break;
			case 2:
				key = 7;
				break;
			case 3:
				key = 245;
				break;
			case 4:
				key = 32;
				break;
			case 5:
				key = 228;
				break;
			default:
				key = 91;
			}
			characters[position] = (char)(characters[position] ^ (85 ^ key));
			++position;
		} while(position < characters.length);

		VIEW_KEY = new String(characters).intern();
	}
}
