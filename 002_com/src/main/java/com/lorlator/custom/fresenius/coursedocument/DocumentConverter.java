package com.lorlator.custom.fresenius.coursedocument;

import com.netdimensions.custom.fr.course.DocumentType;
import com.netdimensions.custom.fr.courseimporter.DocumentContent;

import java.sql.Connection;

/**
 * A base class for converting {@link DocumentContent} into a {@link DocumentType}.
 */
public abstract class DocumentConverter {
	private static int[] initGuard;

	DocumentContent documentContent;
	
	/**
	 * Convert the body of {@link DocumentContent} to the mapped object template.
	 * @return The populated {@link DocumentType}.
	 */
	public DocumentType convert(DocumentContent documentContent, Connection connection) {
		prepare(documentContent, connection);
		return build(documentContent, connection);
	}

	/**
	 * Prepare for parsing of the provided {@link DocumentContent} class.
	 */
	public abstract void prepare(DocumentContent documentContent, Connection connect);
	
	/**
	 * Populate the {@link DocumentType} template with the data from  
	 * {@link DocumentContent}
	 */
	public abstract DocumentType build(DocumentContent documentContent, Connection connection);

	public static void setInitGuard(int[] guard) {
		DocumentConverter.initGuard = guard;
	}

	public static int[] getInitGuard() {
		return DocumentConverter.initGuard;
	}

	static {
		if (getInitGuard() != null) {
			setInitGuard(new int[4]);
		}
	}
}
