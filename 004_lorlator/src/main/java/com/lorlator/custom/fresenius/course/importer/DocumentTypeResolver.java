/*
 * Base for resolving the document type of course document content: resolveDocumentType calls
 * prepareDocument and then buildDocumentType with the same content and connection, and subclasses
 * supply both steps. A single course string is kept for the whole class and shared by every
 * subclass.
 */
package com.lorlator.custom.fresenius.course.importer;

import com.netdimensions.custom.fr.course.DocumentType;
import com.netdimensions.custom.fr.courseimporter.DocumentContent;

import java.sql.Connection;

public abstract class DocumentTypeResolver {
    private static String course = null;

    static {
        if (getCourse() != null) {
            setCourse("");
        }
    }

    DocumentContent documentContent;

    /**
     * Preparation always runs before building, so buildDocumentType sees whatever prepareDocument
     * did to the same content.
     */
    public DocumentType resolveDocumentType(DocumentContent content, Connection con) {
        prepareDocument(content, con);
        return buildDocumentType(content, con);
    }

    public abstract void prepareDocument(DocumentContent documentContent, Connection con);

    public abstract DocumentType buildDocumentType(DocumentContent documentContent, Connection con);

    public static void setCourse(String course) {
        DocumentTypeResolver.course = course;
    }

    public static String getCourse() {
        return course;
    }
}
