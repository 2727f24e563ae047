/*
 * Gathers transcript context values through chained with* calls, each of which stores one field
 * and returns the same builder. build() then passes the builder to TranscriptContext, which reads
 * the fields back through the package-level *Of accessors. The constructor sets a default
 * renderer; every other field stays null until set. Class loading computes a static text by XORing
 * characters, and the constructor hands that text to ViewContext only when TranscriptContext's
 * static text is null. The builder remains mutable after build(), so it can be changed and built
 * again.
 */
package com.lorlator.appl.transcript.context;

import com.lorlator.mail.LogContext;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.PermissionProvider;
import com.lorlator.appl.course.Course3;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RequestContext;
import com.lorlator.core.data.AccessLevel;
import com.lorlator.core.data.Criteria;
import com.lorlator.view.ViewContext;

import java.sql.Connection;

public class TranscriptContextBuilder {

	private ContextManager session;
	private Connection connection;
	private RequestContext dataSource;

	private Course3 course;
	private LogContext gradeScale;

	private PermissionProvider student;

	private String title;
	private String subtitle;

	private CourseItem report;
	private TranscriptSource transcript;

	private Criteria renderer;

	/**
	 * Assigned exactly once, inside the static block below, on the path that leaves the loop.
	 */
	private static final String DECODED_TEXT;

	// Decodes the XOR-encoded text; the first character is always processed.
	static {
		String object = "";
		char[] chars = object.toCharArray();

		int i = 0;
		int length = chars.length;
		boolean decode = length <= 1;

		// Each decode pass transforms chars[i], advances i and clears decode. The following check
		// pass then either finishes or sets decode again for the next character.
		while (true) {
			if (decode) {
				int key;
				// The key is chosen by position modulo 7, so the pattern repeats every seven
				// characters; positions 5 and 6 share the same key.
				switch (i % 7) {
				case 0:
					key = 96;
					break;
				case 1:
					key = 205;
					break;
				case 2:
					key = 188;
					break;
				case 3:
					key = 177;
					break;
				case 4:
					key = 40;
					break;
				case 5:
					key = 157;
					break;
				default:
					key = 157;
					break;
				}
				// The character is XORed with 205 ^ key rather than with key directly.
				chars[i] = (char) (chars[i] ^ (205 ^ key));
				i++;
				decode = false;
				continue;
			}
			// Once i reaches the array length, every position has been transformed.
			if (length <= i) {
				String string = new String(chars);
				// Interning makes equal texts share one String instance before it is stored in the
				// final field.
				string = string.intern();
				DECODED_TEXT = string;
				break;
			}
			decode = true;
		}
	}

	public TranscriptContextBuilder() {
		// Calling getText() initializes TranscriptContext if needed, and its static block fills
		// the text. So this is null only if some caller has since used setText(null).
		String text = TranscriptContext.getText();
		// Set in the constructor, so a builder that never calls withRenderer still yields criteria
		// at AccessLevel.DEFAULT.
		renderer = new Criteria(AccessLevel.DEFAULT);
		boolean isTextNull = text == null;

		if (isTextNull) {
			ViewContext.setText(DECODED_TEXT);
		}
	}

	public TranscriptContextBuilder withSession(ContextManager session) {
		this.session = session;
		return this;
	}

	public TranscriptContextBuilder withConnection(Connection connection) {
		this.connection = connection;
		return this;
	}

	public TranscriptContextBuilder withDataSource(RequestContext dataSource) {
		this.dataSource = dataSource;
		return this;
	}

	public TranscriptContextBuilder withCourse(Course3 course) {
		this.course = course;
		return this;
	}

	public TranscriptContextBuilder withGradeScale(LogContext gradeScale) {
		this.gradeScale = gradeScale;
		return this;
	}

	public TranscriptContextBuilder withStudent(PermissionProvider student) {
		this.student = student;
		return this;
	}

	public TranscriptContextBuilder withTitle(String title) {
		this.title = title;
		return this;
	}

	public TranscriptContextBuilder withSubtitle(String subtitle) {
		this.subtitle = subtitle;
		return this;
	}

	public TranscriptContextBuilder withReport(CourseItem report) {
		this.report = report;
		return this;
	}

	public TranscriptContextBuilder withTranscript(TranscriptSource transcript) {
		this.transcript = transcript;
		return this;
	}

	/**
	 * Wraps the level in a new Criteria and delegates, so both overloads end in the same field.
	 */
	public TranscriptContextBuilder withRenderer(AccessLevel renderer) {
		return withRenderer(new Criteria(renderer));
	}

	public TranscriptContextBuilder withRenderer(Criteria renderer) {
		this.renderer = renderer;
		return this;
	}

	/**
	 * Passing null selects the package-level constructor. Each call creates a new context from the
	 * builder's current values.
	 */
	public TranscriptContext build() {
		return new TranscriptContext(this, null);
	}

	/**
	 * The *Of accessors are static and package-level, so only code in this package can read the
	 * builder's state; TranscriptContext's constructor relies on them.
	 */
	static ContextManager sessionOf(TranscriptContextBuilder builder) {
		return builder.session;
	}

	static Connection connectionOf(TranscriptContextBuilder builder) {
		return builder.connection;
	}

	static RequestContext dataSourceOf(TranscriptContextBuilder builder) {
		return builder.dataSource;
	}

	static Course3 courseOf(TranscriptContextBuilder builder) {
		return builder.course;
	}

	static LogContext gradeScaleOf(TranscriptContextBuilder builder) {
		return builder.gradeScale;
	}

	static PermissionProvider studentOf(TranscriptContextBuilder builder) {
		return builder.student;
	}

	static String titleOf(TranscriptContextBuilder builder) {
		return builder.title;
	}

	static String subtitleOf(TranscriptContextBuilder builder) {
		return builder.subtitle;
	}

	static CourseItem reportOf(TranscriptContextBuilder builder) {
		return builder.report;
	}

	static TranscriptSource transcriptOf(TranscriptContextBuilder builder) {
		return builder.transcript;
	}

	static Criteria rendererOf(TranscriptContextBuilder builder) {
		return builder.renderer;
	}
}
