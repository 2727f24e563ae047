package com.lorlator.appl.esignature;

import com.lorlator.util.JQuery;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.Input;

/**
 * Owner of the location code function (LocationCodeFunction).
 *
 * Also makes a button that asks for an electronic signature before it submits its form: the
 * button is marked for the e-signature script ({@link JQuery#eSign}) with the action the
 * signature is configured for, who signs, the form and action it submits, and the prompt shown.
 */
public class ESignatureBuilder
{
	private final Input button;
	/**
	 * Both arrays start empty so build works when their setters are never called.
	 */
	private String[] signers = new String[0];
	private ESignatureConfig config;
	private String promptTitle;
	private String prompt;
	private String formId;
	private String action;
	private String[] actionParameters = new String[0];
	private String title;

	/** @param button the button that submits the form once signed */
	public ESignatureBuilder(Input button)
	{
		this.button = button;
	}

	/** The ids of the users whose signature is asked for. */
	public void setSigners(String[] signers)
	{
		// Null becomes an empty array so build can join without a null check.
		this.signers = signers == null ? new String[0] : signers;
	}

	/** The action the signature is configured for. */
	public void setConfig(ESignatureConfig config)
	{
		this.config = config;
	}

	/** The title and the text of the prompt shown to the signer. */
	public void setPrompt(String title, String prompt)
	{
		this.promptTitle = title;
		this.prompt = prompt;
	}

	/** The id of the form the button submits. */
	public void setFormId(String formId)
	{
		this.formId = formId;
	}

	/** The action the form submits with, and its parameters. */
	public void setOptions(String action, String[] parameters)
	{
		this.action = action;
		this.actionParameters = parameters == null ? new String[0] : parameters;
	}

	/** The title of the signature dialog. */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/** The button, marked for the e-signature script. */
	public Element build()
	{
		// The attribute is always written, empty where no config is set, so the marker is there
		// even without an action; the class set below is what marks the button for the script.
		button.addAttribute("data-esign", config == null ? "" : config.locationCode());
		// Signers are joined by commas, e.g. {"u1", "u2"} gives "u1,u2"; no signers gives an empty
		// attribute rather than none.
		button.addAttribute("data-esign-signers", StringUtils.join(signers, ','));
		if (formId != null)
			button.addAttribute("data-esign-form", formId);
		if (action != null)
			button.addAttribute("data-esign-action", action);
		// Parameters are written only when there is at least one; setOptions turns null into an
		// empty array, so length is always readable.
		if (actionParameters.length > 0)
			button.addAttribute("data-esign-params", StringUtils.join(actionParameters, ','));
		if (promptTitle != null)
			button.addAttribute("data-esign-prompt-title", promptTitle);
		if (prompt != null)
			button.addAttribute("data-esign-prompt", prompt);
		if (title != null)
			button.addAttribute("data-esign-title", title);
		button.setClass("eSign");
		return button;
	}
}
