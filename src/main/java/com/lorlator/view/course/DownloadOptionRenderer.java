package com.lorlator.view.course;

import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.text.TextFormatter;
import com.lorlator.util.MessageBundle;

import org.apache.ecs.Element;
import org.apache.ecs.html.Input;

/**
 * Renders the option whether the content of a module made of sessions may be downloaded.
 */
public class DownloadOptionRenderer {

	private final CompositeEnrollment module;
	private final TextFormatter formatter;
	private final MessageBundle bundle;
	private final ContextSettings settings;

	public DownloadOptionRenderer(CompositeEnrollment module, TextFormatter formatter, MessageBundle bundle, ContextSettings settings) {
		this.module = module;
		this.formatter = formatter;
		this.bundle = bundle;
		this.settings = settings;
	}

	/** The check box of the option, checked where the content may be downloaded. */
	public Element render(boolean downloadable) {
		// A browser submits download=Y only while the box is checked; an unchecked box sends no
		// download parameter at all.
		Input box = new Input(Input.CHECKBOX, "download", "Y");
		box.setChecked(downloadable);
		return box;
	}
}
