package com.lorlator.dao.appl.records;

import com.lorlator.appl.esignature.ESignature2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The mode shared by the review records of this package. In strict mode a document path is cut
 * to its first segment before the shortened tail is added; it is off unless set.
 */
public final class ReviewContext {

    /**
     * The field is volatile so that every thread reads the latest write. It is false until set.
     */
    private static volatile boolean strictMode;

    /**
     * This keeps instances from being made without a connection from outside the class.
     */
    private ReviewContext() {
    }

    public static boolean isStrictMode() {
        return strictMode;
    }

    private Connection connection;

    public ReviewContext(Connection connection) {
        this.connection = connection;
    }

    /** Keeps the total weight of an exam's questions on the exam, with who changed it and when. */
    public void updateWeight(float weight, String examCode, ESignature2 signature) {
        // The weight is stored as given, not computed here. An unknown exam code updates no row
        // and raises no error.
        try (PreparedStatement ps = connection.prepareStatement(
                "UPDATE tests SET weight = ?, updated_by = ?, updated_at = ? WHERE test_id = ?")) {
            ps.setFloat(1, weight);
            ps.setString(2, signature.getLastUpdatedByUid());
            ps.setTimestamp(3, signature.getLastUpdatedDate());
            ps.setString(4, examCode);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /** The ids of the exams (evaluations) of the title, in the language given (any language where it is empty). */
    public java.util.List<String> findByName(String title, String languageId) {
        java.util.List<String> ids = new java.util.ArrayList<String>();
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT test_id FROM tests WHERE title = ? AND (? = '' OR language_id = ?) ORDER BY test_id")) {
            ps.setString(1, title);
            // The language is bound twice because it fills two placeholders.
            ps.setString(2, languageId);
            ps.setString(3, languageId);
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getString(1));
                }
            }
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
        return ids;
    }
}
