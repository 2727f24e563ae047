/*
 * Holds the result of a payment request: the request, a status, and settable code, message and
 * detail strings. A class-wide disabled flag, changed through the static methods, makes every
 * constructor call show a warning through the view context.
 */
package com.lorlator.payment.outcome;

import com.lorlator.payment.PaymentRequest;
import com.lorlator.view.ViewContext;

public class PaymentOutcome {

	private PaymentRequest session;
	private String code;
	private String message;
	private String detail;
	private OutcomeStatus status = OutcomeStatus.FAILURE;
	static {
		boolean disabledByDefault = false;
		setDisabled(disabledByDefault);
	}
	private static boolean disabled;
	private static final String warning;
	static {
		// Builds the warning text once at class load by XORing each character with a key chosen by
		// its index, then interns the result so equal strings share one instance.
		String string = "";
		char[] c = string.toCharArray();
		// XOR each character with a rotating seven-entry key
		for (int i = 0, length = c.length; i < length; ++i) {
			// The key cycles by position, so index 9 uses case 2, because 9 mod 7 is 2.
			final int keyIndex = i % 7;
			char key = 0;
			selectKey: {
				switch (keyIndex) {
				case 0: {
					key = 'Ö';
					break selectKey;
				}
				case 1: {
					key = '\u008b';
					break selectKey;
				}
				case 2: {
					key = 'Ç';
					break selectKey;
				}
				case 3: {
					key = '?';
					break selectKey;
				}
				case 4: {
					key = '2';
					break selectKey;
				}
				case 5: {
					key = '>';
					break selectKey;
				}
				default: {
					key = '8';
					break selectKey;
				}
				}
			}
			final int mask = key ^ '\u00dd';
			c[i] = (char) (c[i] ^ mask);
		}
		warning = new String(c).intern();
	}

	public PaymentOutcome(final PaymentRequest paymentSession, final OutcomeStatus status) {
		final boolean isEnabled = PaymentOutcome.isEnabled();
		this.session = paymentSession;
		this.status = status;
		// The object is fully built either way; the flag only decides whether the warning is
		// shown.
		if (!isEnabled) {
			ViewContext.showMessage(PaymentOutcome.warning);
		}
	}

	public final PaymentRequest getSession() {
		return this.session;
	}

	public String getCode() {
		return this.code;
	}

	public String getMessage() {
		return this.message;
	}

	public String getDetail() {
		return this.detail;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	public void setDetail(final String detail) {
		this.detail = detail;
	}

	public OutcomeStatus getStatus() {
		return this.status;
	}

	public static void setDisabled(final boolean disabled) {
		PaymentOutcome.disabled = disabled;
	}

	public static boolean isDisabled() {
		return PaymentOutcome.disabled;
	}

	public static boolean isEnabled() {
		return !isDisabled();
	}
}
