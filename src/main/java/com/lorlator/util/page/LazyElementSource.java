package com.lorlator.util.page;

import com.lorlator.view.ViewContext;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

import org.apache.ecs.ConcreteElement;

/**
 * An element filled when it is written out: the content the page has written for the context up to
 * that moment.
 */
public class LazyElementSource extends ConcreteElement {

	private static final long serialVersionUID = 1L;

	private final transient ViewContext context;

	public LazyElementSource(final ViewContext context) {
		this.context = context;
	}

	private String content() {
		// Read at write time, so content the page adds after this element is made still shows.
		return context.getPageBuffer().toString();
	}

	@Override
	public void output(final OutputStream out) {
		// The PrintWriter uses the platform charset. The flush in output(PrintWriter) is what gets
		// the bytes through to the stream, since the wrapper is not kept.
		output(new PrintWriter(out));
	}

	@Override
	public void output(final PrintWriter out) {
		out.write(content());
		out.flush();
	}

	@Override
	public void output(final Writer out) {
		output(new PrintWriter(out));
	}
}
