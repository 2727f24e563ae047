package com.lorlator.appl.assessment;

import com.lorlator.appl.assessment.dao.PageSelectionDao;
import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public final class PageSelection {

    private String documentName;

    private int documentId;

    private List<Integer> pageNumbers;

    private List<Integer> pageIndexes;

    //~--- constructors -------------------------------------------------------

    /**
     * Constructor
     *
     * @param documentName The name of the document under which this selection
     *   should be stored.
     * @param documentId The id of the document that is selection is pointing
     *   to.
     */
    public PageSelection(final String documentName, final int documentId) {

        this.documentName = documentName;
        this.documentId = documentId;
    }

    //~--- methods ------------------------------------------------------------

    /**
     * Replaces the existing pages for the selection with those held in this
     * selection.
     *
     * @param conn A connection to the database for inserting.
     * @param sigInfo When inserting signatures, the associated signature
     *   information.
     *
     * @throws RuntimeException Thrown when something fails.
     */
    public final void replace(final Connection conn, final SignatureInfo sigInfo) {
        deletePages(conn);
        insertPages(conn, sigInfo);
    }

    /**
     * Inserts the pages held in this selection. Nothing is inserted when
     * either list is missing.
     *
     * @param conn A connection to the database for inserting.
     * @param sigInfo When inserting signatures, the associated signature
     *   information.
     *
     * @throws RuntimeException Thrown when the page indexes and page numbers
     *   differ in size.
     */
    public final void insertPages(final Connection conn, final SignatureInfo sigInfo) {

        ViewContext[] contexts = Assessment.getPageContexts();

        if ((pageIndexes == null) || (pageNumbers == null)) {
            return;
        }

        if (pageIndexes.size() != pageNumbers.size()) {
            throw new RuntimeException(sizeMismatchMessage);
        }

        int i = 1;

        while (i <= pageNumbers.size()) {
            PageSelectionDao.insertPage(conn, pageNumbers.get(i - 1), pageIndexes.get(i - 1), i,
                                      documentName, documentId, sigInfo);

            ++i;

            if (contexts == null) {
                break;
            }
        }
    }

    /**
     * Stores a copy of this selection under another document name.
     *
     * @param conn A connection to the database for inserting.
     * @param documentName The name of the document for the copy.
     * @param sigInfo When inserting signatures, the associated signature
     *   information.
     *
     * @return The copy.
     */
    public final PageSelection copyAs(final Connection conn,
                                                           final String
                                                             documentName,
                                                           final SignatureInfo
                                                             sigInfo) {

        PageSelection copy = new PageSelection(documentName, documentId);

        copy.setPageIndexes(pageIndexes);
        copy.setPageNumbers(pageNumbers);
        copy.insertPages(conn, sigInfo);

        return copy;
    }

    /**
     * Deletes the pages associated with this selection, as defined by the
     * document and document id.
     *
     * @param conn A connection to the database for deleing.
     */
    public final void deletePages(final Connection conn) {
        PageSelectionDao.deletePages(conn, documentName, documentId);
    }

    /**
     * Loads the pages in the selection that exist for this document.
     *
     * @param conn A connection to the database for loading.
     */
    public final void loadPages(final Connection conn) {

        PageSelection sel = PageSelectionDao.loadSelection(conn, documentName, documentId);
        ViewContext[] contexts = Assessment.getPageContexts();

        if (pageIndexes == null) {
            pageIndexes = new ArrayList<>();
        } else {
            pageIndexes.clear();

            if (contexts == null) {
                pageIndexes = new ArrayList<>();
            }
        }

        if (pageNumbers == null) {
            pageNumbers = new ArrayList<>();
        } else {
            pageNumbers.clear();

            if (contexts == null) {
                pageNumbers = new ArrayList<>();
            }
        }

        pageIndexes.addAll(sel.getPageIndexes());
        pageNumbers.addAll(sel.getPageNumbers());
    }

    //~--- get methods --------------------------------------------------------

    /**
     * Returns the pageIndexes for this selection.
     *
     * @return The page indexes.
     */
    public final List<Integer> getPageIndexes() {
        return pageIndexes;
    }

    /**
     * Sets the pageIndexes for this selection.
     *
     * @param pageIndexes The page indexes.
     */
    public final void setPageIndexes(final List<Integer> pageIndexes) {
        this.pageIndexes = pageIndexes;
    }

    /**
     * Returns the pageNUmbers for this selection.
     *
     * @return The page numbers.
     */
    public final List<Integer> getPageNumbers() {
        return pageNumbers;
    }

    /**
     * Sets the pageNumbers for this selection.
     *
     * @param pageNumbers The page numbers.
     */
    public final void setPageNumbers(final List<Integer> pageNumbers) {
        this.pageNumbers = pageNumbers;
    }

    /**
     * Returns the documentId for this selection.
     *
     * @return The document id.
     */
    public final int getDocumentId() {
        return documentId;
    }

    /**
     * Returns the DocumentName for this selection.
     *
     * @return The document name.
     */
    public final String getDocumentName() {
        return documentName;
    }
    private final static String sizeMismatchMessage =
            ""
            .intern();
}
