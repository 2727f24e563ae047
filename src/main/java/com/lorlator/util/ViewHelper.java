package com.lorlator.util;

import com.lorlator.appl.Course;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Helpers of the transactions for what they show: the catalog item a page is about and the
 * form that asks for an electronic signature.
 */
public final class ViewHelper {

	/** The request attribute the current catalog item is kept under. */
	public static final String CURRENT_ITEM = ViewHelper.class.getName() + ".currentItem";

	/**
	 * The signature's own fields are left out of the carried-over parameters, so a repost never
	 * sends them twice alongside the new entries.
	 */
	private static final java.util.Set<String> FORM_FIELDS = new java.util.HashSet<String>(java.util.Arrays.asList(
			SignatureCredentials.SUBMITTED_PARAMETER, SignatureCredentials.SIGNER_PARAMETER, SignatureCredentials.PASSWORD_PARAMETER,
			ESignatureHelper.PURPOSE_PARAMETER));

	private ViewHelper() {
	}

	/** Ends the content of a page whose parts stand side by side: what follows starts below them all. */
	public static void finishPage(ViewContext context) {
		// Clears the floats, so content added afterwards starts below every side-by-side part.
		context.getPageBuffer().append("<div style=\"clear:both\"></div>\n");
	}

	/** Makes the course the catalog item the request is about. */
	public static void setCurrentItem(TransactionContext context, Course course) {
		// The attribute lasts only for this request.
		context.getRequest().setAttribute(CURRENT_ITEM, course);
	}

	/**
	 * Shows the form that asks for the electronic signature: it posts the request again, with its
	 * parameters, the signer's login and password ({@link SignatureCredentials}) and meaning.
	 */
	public static void showSignatureForm(TransactionContext context) {
		// Read now, while the request is current, because formatBody runs later when the view
		// renders.
		final Map<String, String[]> parameters = context.getRequest().getParameterMap();
		final String action = context.getRequest().getRequestURI();
		context.setView(new BasePage() {
			@Override
			protected void formatBody(ViewContext viewContext) {
				StringBuilder page = viewContext.getPageBuffer();
				// The action, names and values come from the request and are escaped; the field
				// names below are constants and are written as they stand.
				page.append("<form method=\"post\" action=\"").append(StringEscapeUtils.escapeHtml4(action)).append("\">\n");
				for (Map.Entry<String, String[]> parameter : parameters.entrySet()) {
					if (FORM_FIELDS.contains(parameter.getKey())) {
						continue;
					}
					// Each value of a multi-valued parameter gets its own hidden input, so the
					// repost keeps all of them.
					for (String value : parameter.getValue()) {
						page.append("<input type=\"hidden\" name=\"").append(StringEscapeUtils.escapeHtml4(parameter.getKey()))
								.append("\" value=\"").append(StringEscapeUtils.escapeHtml4(value)).append("\">\n");
					}
				}
				page.append("<input type=\"hidden\" name=\"").append(SignatureCredentials.SUBMITTED_PARAMETER).append("\" value=\"1\">\n");
				page.append("<input type=\"text\" name=\"").append(SignatureCredentials.SIGNER_PARAMETER).append("\">\n");
				page.append("<input type=\"password\" name=\"").append(SignatureCredentials.PASSWORD_PARAMETER).append("\">\n");
				page.append("<input type=\"text\" name=\"").append(ESignatureHelper.PURPOSE_PARAMETER).append("\">\n");
				page.append("<input type=\"submit\">\n</form>\n");
			}
		});
	}
}
