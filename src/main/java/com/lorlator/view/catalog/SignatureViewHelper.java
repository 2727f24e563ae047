package com.lorlator.view.catalog;

import com.lorlator.util.JQuery;
import com.lorlator.view.ViewContext;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Span;

/**
 * The signature block of a certificate on its form: the signer's name and title, the signature
 * and the seal, each an image or, where it has none, a text; and what the page needs to show it.
 */
public class SignatureViewHelper {

	private final String signerName;
	private final String signerTitle;
	private final String signatureImage;
	private final String signatureText;
	private final String sealImage;
	private final String sealText;
	private final String signatureStyle;
	private final String sealStyle;

	/**
	 * @param signatureStyle the style class of the signature; null for the usual one
	 * @param sealStyle the style class of the seal; null for the usual one
	 */
	public SignatureViewHelper(String signerName, String signerTitle, String signatureImage, String signatureText,
			String sealImage, String sealText, String signatureStyle, String sealStyle) {
		this.signerName = signerName;
		this.signerTitle = signerTitle;
		this.signatureImage = signatureImage;
		this.signatureText = signatureText;
		this.sealImage = sealImage;
		this.sealText = sealText;
		// A null style falls back to "signature" here and to "seal" below.
		this.signatureStyle = signatureStyle != null ? signatureStyle : "signature";
		this.sealStyle = sealStyle != null ? sealStyle : "seal";
	}

	/** Sets up the scripts the block uses: its tooltips. */
	public void addInitScripts(JQuery jQuery, ViewContext context) {
		jQuery.justAnotherTooltip();
	}

	/** Adds the script files the block uses: none of its own. */
	public void appendJavaScriptFileNames(List<String> names) {
	}

	public Element render(ViewContext context) {
		final Div block = new Div();
		block.setClass("signature-block");
		// The order is fixed: signature, signer name, signer title, seal.
		block.addElement(part(signatureImage, signatureText, signatureStyle, context));
		block.addElement(new Div().addElement(escape(signerName)).setClass("signer-name"));
		block.addElement(new Div().addElement(escape(signerTitle)).setClass("signer-title"));
		block.addElement(part(sealImage, sealText, sealStyle, context));
		return block;
	}

	private static Element part(String image, String text, String styleClass, ViewContext context) {
		// An empty image name counts as no image, so the text is shown instead.
		if (image != null && !image.isEmpty()) {
			// Image names are taken as relative to the document root and joined to it with a
			// slash.
			final IMG img = new IMG(context.getDocumentRoot() + '/' + image);
			// A null text gives an empty alt.
			img.setAlt(text == null ? "" : text);
			img.setClass(styleClass);
			return img;
		}
		// A null text gives an empty span that still carries the style class.
		final Span span = new Span(escape(text));
		span.setClass(styleClass);
		return span;
	}

	private static String escape(String text) {
		return StringEscapeUtils.escapeHtml4(text == null ? "" : text);
	}
}
