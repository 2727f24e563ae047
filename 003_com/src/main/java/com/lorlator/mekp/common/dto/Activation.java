/*
 * Keeps one product activation, its key, name, license type and time, in final fields that are set
 * once in the constructor and only read afterwards. When ContentPackageId.isTraceEnabled() reports
 * true at construction, the constructor sends a fixed string built once in the static initializer
 * to ViewContext.trace.
 */
package com.lorlator.mekp.common.dto;

import com.lorlator.view.ViewContext;

import java.sql.Timestamp;

public class Activation {

	private final String productKey;
	private final String productName;
	private final String licenseType;
	private final Timestamp activationTime;
	/**
	 * Built and interned once when the class loads and used only as the trace message in the
	 * constructor.
	 */
	private static final String DECODED_TEXT;

	static {
		char[] chars = "".toCharArray();
		int index = 0;
		// strings of at most one character are decoded once before the length is checked
		boolean first = chars.length <= 1;
		while (first || index < chars.length) {
			int key;
			switch (index % 7) {
			case 0:
				key = 253;
				break;
			case 1:
				key = 172;
				break;
			case 2:
				key = 240;
				break;
			case 3:
				key = 183;
				break;
			case 4:
				key = 6;
				break;
			case 5:
				key = 48;
				break;
			default:
				key = 49;
				break;
			}
			chars[index] = (char) (chars[index] ^ (160 ^ key));
			index++;
			first = false;
		}
		DECODED_TEXT = new String(chars).intern();
	}

	public Activation(String productKey, String productName, String licenseType,
			Timestamp activationTime) {

		this.productKey = productKey;
		// The flag is read once, before the rest of the fields are assigned, but the trace fires
		// only after all four fields hold their values.
		boolean traceEnabled = ContentPackageId.isTraceEnabled();
		this.productName = productName;
		this.licenseType = licenseType;
		this.activationTime = activationTime;
		if (traceEnabled) {
			ViewContext.trace(DECODED_TEXT);
		}
	}

	public String getProductKey() {
		return productKey;
	}

	public String getProductName() {
		return productName;
	}

	public String getLicenseType() {
		return licenseType;
	}

	public Timestamp getActivationTime() {
		return activationTime;
	}

}
