/*
 * Static helpers forwarding each call to the supplied Codec and returning its result unchanged.
 */
package com.lorlator.f.b;

public final class Proxy {
	/**
	 * Private so the class is never instantiated.
	 */
	private Proxy() { 
		super(); 
	}

	public static final byte[] encodeText(final Codec codec, final String text) {
		return codec.encodeText(text);
	}
	public static final String decodeId(final Codec codec, final int encoded) {
		return codec.decodeId(encoded);
	}
	public static final String decodeBytes(final Codec codec, final byte[] data) {
		return codec.decodeBytes(data);
	
	}
}
