package com.lorlator.appl.certification;

/**
 * A certification bound to the user it was awarded to: the certification and the award's signature.
 */
public class CertificationBinding {

	private final CertificateModel certification;
	private final SignatureRecord signature;

	/**
	 * Both parts are kept as given; either may be null, as nothing here checks them.
	 */
	public CertificationBinding(CertificateModel certification, SignatureRecord signature) {
		this.certification = certification;
		this.signature = signature;
	}

	public CertificateModel getCertification() {
		return certification;
	}

	public SignatureRecord getSignature() {
		return signature;
	}
}
