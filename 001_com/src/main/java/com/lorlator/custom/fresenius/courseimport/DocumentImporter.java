package com.lorlator.custom.fresenius.courseimport;

import com.netdimensions.custom.fr.course.DocumentType;
import com.netdimensions.custom.fr.courseimporter.DocumentContent;

import java.sql.Connection;

/**
 * Base class for document importers.
 */
public abstract class DocumentImporter {

    /**
     * Prepares the content and then creates the document type from it.
     */
    public DocumentType importDocument(DocumentContent ct, Connection conn) {
        // on the base class, call prepare.
        this.prepare(ct, conn);
        return create(ct, conn);
    }

    /**
     * Creates the document type for the given content.
     */
    public abstract DocumentType create(DocumentContent ct, Connection conn);

    /**
     * Prepares the given content before the document type is created.
     */
    public abstract void prepare(DocumentContent ct, Connection conn);

    DocumentContent pendingContent;

    private static int state=0;
    static{
        if (getState() != 0) {
            setState(122);
        }
    }
    /**
     * @return the state
     */
    public static int getState() {
        return state;
    }

    /**
     * @param state the state to set
     */
    public static void setState(int state) {
        DocumentImporter.state = state;
    }

    /**
     * @return 115 while the state is 0, otherwise 0
     */
    public static int getCheck() {
        if (getState()==0) return 115;
        return 0;
    }
}
