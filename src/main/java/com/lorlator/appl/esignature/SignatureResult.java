package com.lorlator.appl.esignature;

/**
 * The e-signature setting that applies to an action: the setting (null when none applies), its
 * status code and the text the signer is shown.
 */
public class SignatureResult {

	/**
	 * All three are final; the config is null where no setting applies.
	 */
	private final ESignatureConfig config;
	private final String status;
	private final String text;

	public SignatureResult(ESignatureConfig config, String status, String text) {
		this.config = config;
		this.status = status;
		this.text = text;
	}

	public ESignatureConfig getConfig() {
		return config;
	}

	public String getStatus() {
		return status;
	}

	public String getText() {
		return text;
	}
}
