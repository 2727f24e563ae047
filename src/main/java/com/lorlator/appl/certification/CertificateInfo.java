/*
 * Holds the signer details a certificate shows: the signer's name and title, and a signature and a
 * seal, each as an image and a text. These six values are set once by the constructor and read
 * through getters.
 */
package com.lorlator.appl.certification;

/**
 * What a certificate shows of its signer: the signer's name and title, the signature (an image
 * and a text), and the seal (an image and a text).
 */
public class CertificateInfo {

	private final String signerName;
	private final String signerTitle;
	private final String signatureImage;
	private final String signatureText;
	private final String sealImage;
	private final String sealText;
	/**
	 * The fields from here on are not final and are not among the constructor's arguments, so they
	 * are not set by the constructor.
	 */
	private String formName;
	private String fieldName;
	private String title;
	private String description;
	private String url;
	private String key;
	private String companyName;
	private String logoImage;
	private String footerText;

	/**
	 * Arguments are stored as given, with no null or blank check, so a missing signature or seal
	 * image comes back as null from its getter.
	 */
	public CertificateInfo(String signerName, String signerTitle, String signatureImage, String signatureText,
			String sealImage, String sealText) {
		this.signerName = signerName;
		this.signerTitle = signerTitle;
		this.signatureImage = signatureImage;
		this.signatureText = signatureText;
		this.sealImage = sealImage;
		this.sealText = sealText;
	}

	public String getFormName() {
		return formName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getKey() {
		return key;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getLogoImage() {
		return logoImage;
	}

	public String getFooterText() {
		return footerText;
	}

	public String getSignerName() {
		return signerName;
	}

	public String getSignerTitle() {
		return signerTitle;
	}

	public String getSignatureImage() {
		return signatureImage;
	}

	public String getSignatureText() {
		return signatureText;
	}

	public String getSealImage() {
		return sealImage;
	}

	public String getSealText() {
		return sealText;
	}
}
