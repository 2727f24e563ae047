package com.lorlator.view;

import org.springframework.web.servlet.ModelAndView;

/**
 * The error page of a Spring MVC request: the view "error" with the message, in a popup where asked.
 */
public class ErrorView {

	private final String message;
	private final boolean popup;

	private ErrorView(String message, boolean popup) {
		this.message = message;
		this.popup = popup;
	}

	public static ErrorView create(String message, boolean popup) {
		return new ErrorView(message, popup);
	}

	/** The page for the given request. */
	public ModelAndView render(ViewContext context) {
		// The context is not read. The model holds exactly "message" and "popup".
		ModelAndView view = new ModelAndView("error");
		view.addObject("message", message);
		view.addObject("popup", popup);
		return view;
	}
}
