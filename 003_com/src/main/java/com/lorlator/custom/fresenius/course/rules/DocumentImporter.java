/*
 * Template for turning DocumentContent into a DocumentType: importDocument calls prepare and then
 * convert with the same content and connection, so a subclass can set up in prepare what convert
 * relies on. A static ViewContext array shared by all importers starts with four null slots when
 * the class loads.
 */
package com.lorlator.custom.fresenius.course.rules;

import com.lorlator.view.ViewContext;
import com.netdimensions.custom.fr.course.DocumentType;
import com.netdimensions.custom.fr.courseimporter.DocumentContent;

import java.sql.Connection;

public abstract class DocumentImporter {

    DocumentContent documentContent;
    public abstract void prepare(DocumentContent docContent, Connection conn);
    public abstract DocumentType convert(DocumentContent docContent, Connection conn);
    private static ViewContext[] slots = null;

    public DocumentType importDocument(DocumentContent docContent, Connection conn) {
        prepare(docContent, conn);
        return convert(docContent, conn);
    }

    public static void setSlots(ViewContext[] slots) {
        DocumentImporter.slots = slots;
    }

    public static ViewContext[] getSlots() {
        return slots;
    }

    static {
        if (getSlots() == null) {
            setSlots(new ViewContext[4]);
        }
    }
}
