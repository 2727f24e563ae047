package com.lorlator.appl.assessment.dao;

import com.lorlator.appl.assessment.PageSelection;
import com.lorlator.appl.esignature.SignatureInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores the pages selected for a document: one row a page, in the order of the selection,
 * under the document's name and id.
 */
public final class PageSelectionDao {

    private PageSelectionDao() {
    }

    /**
     * Inserts one page of a selection.
     *
     * @param conn A connection to the database for inserting.
     * @param pageNumber The number of the page.
     * @param pageIndex The index of the page.
     * @param sequence The position of the page in the selection, from 1.
     * @param documentName The name of the document the selection is stored under.
     * @param documentId The id of the document.
     * @param sigInfo When inserting signatures, the associated signature information, else null.
     *
     * @throws RuntimeException Thrown when the insert fails.
     */
    public static void insertPage(final Connection conn, final int pageNumber, final int pageIndex,
                                  final int sequence, final String documentName, final int documentId,
                                  final SignatureInfo sigInfo) {
        // Nine placeholders. The setters below must bind them in this column order.
        final String sql = "INSERT INTO document_page_selections (document_name, document_id, sequence_no,"
                + " page_number, page_index, last_updated_by, last_updated_date, updater_legal_name,"
                + " update_meaning) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, documentName);
            ps.setInt(2, documentId);
            ps.setInt(3, sequence);
            ps.setInt(4, pageNumber);
            ps.setInt(5, pageIndex);
            // Without sigInfo, the three signature columns are stored as null.
            ps.setString(6, (sigInfo == null) ? null : sigInfo.getLastUpdatedByUid());
            Timestamp updated = (sigInfo == null) ? null : sigInfo.getLastUpdatedDate();
            // last_updated_date is never null. It takes the signature's date when there is one,
            // otherwise the current time, so a plain insert is stamped now.
            ps.setTimestamp(7, (updated == null) ? new Timestamp(System.currentTimeMillis()) : updated);
            ps.setString(8, (sigInfo == null) ? null : sigInfo.getUpdaterLegalName());
            ps.setString(9, (sigInfo == null) ? null : sigInfo.getUpdateMeaning());
            // Nothing is committed here. The row belongs to the caller's transaction.
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes all pages of the selection of a document.
     *
     * @param conn A connection to the database for deleting.
     * @param documentName The name of the document the selection is stored under.
     * @param documentId The id of the document.
     *
     * @throws RuntimeException Thrown when the delete fails.
     */
    public static void deletePages(final Connection conn, final String documentName, final int documentId) {
        // Inserting never removes rows, so replacing a selection means deleting it first. Deleting
        // a selection with no rows is not an error.
        final String sql = "DELETE FROM document_page_selections WHERE document_name = ? AND document_id = ?";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, documentName);
            ps.setInt(2, documentId);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Loads the selection of a document, its pages in the order they were inserted; empty when
     * none are stored.
     *
     * @param conn A connection to the database for loading.
     * @param documentName The name of the document the selection is stored under.
     * @param documentId The id of the document.
     *
     * @return The selection.
     *
     * @throws RuntimeException Thrown when the query fails.
     */
    public static PageSelection loadSelection(final Connection conn, final String documentName,
                                              final int documentId) {
        final String sql = "SELECT page_number, page_index FROM document_page_selections"
                + " WHERE document_name = ? AND document_id = ? ORDER BY sequence_no";
        List<Integer> pageNumbers = new ArrayList<>();
        List<Integer> pageIndexes = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, documentName);
            ps.setInt(2, documentId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    pageNumbers.add(rs.getInt(1));
                    // Entry i of both lists comes from the same row. A null page_number or
                    // page_index reads as 0.
                    pageIndexes.add(rs.getInt(2));
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // No rows still gives a selection with empty lists, never null.
        PageSelection selection = new PageSelection(documentName, documentId);
        selection.setPageNumbers(pageNumbers);
        selection.setPageIndexes(pageIndexes);
        return selection;
    }
}
