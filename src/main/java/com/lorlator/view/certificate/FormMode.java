package com.lorlator.view.certificate;

/**
 * What the certificate form is for: creating a certificate, editing one, or viewing one.
 */
public enum FormMode {
	CREATE,
	EDIT,
	VIEW
}
