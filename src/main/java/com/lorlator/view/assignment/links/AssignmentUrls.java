package com.lorlator.view.assignment.links;

import com.lorlator.appl.certification.CertificateModel;
import com.lorlator.appl.certification.SignatureRecord;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses of the documents of a user's assignment: the signed certificate of a course.
 */
public final class AssignmentUrls {

	/** The transaction that shows a signed certificate. */
	static final String CERTIFICATE_TRANSACTION = "ViewCertificate";

	private AssignmentUrls() {
	}

	/**
	 * The address of the signed certificate, null where there is no signature or certificate.
	 *
	 * @param popup whether it opens in a window of its own
	 * @param assignmentId the assignment the page shows, or null for the user's own
	 * @param user the user of the assignment
	 */
	public static UrlBuilder buildUrl(final boolean popup, final String assignmentId, final UserAssignment user,
			final SignatureRecord signature, final CertificateModel certification) {
		// Both the signature and the certificate are required. If either is missing there is no
		// address at all, not a partial one.
		if (signature == null || certification == null) {
			return null;
		}
		// signatureId always comes first. The optional parameters follow in a fixed order:
		// assignmentId, userId, popup.
		final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new NameValuePair("signatureId", signature.getId()));
		if (assignmentId != null) {
			parameters.add(new NameValuePair("assignmentId", assignmentId));
		}
		if (user != null) {
			// The user id is sent only when a user is given.
			parameters.add(new NameValuePair("userId", user.getUserId()));
		}
		if (popup) {
			// The popup flag is sent as "y" only when it is set; an absent parameter means a
			// normal page.
			parameters.add(new NameValuePair("popup", "y"));
		}
		return new UrlBuilder(CERTIFICATE_TRANSACTION, parameters);
	}
}
