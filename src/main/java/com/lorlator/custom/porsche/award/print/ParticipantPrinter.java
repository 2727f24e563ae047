package com.lorlator.custom.porsche.award.print;

import com.lorlator.R.PdfFactory;
import com.lorlator.transaction.TransactionContext;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Prints the participants of the certification program (table zpt_participants) that the request
 * names (userId parameter, one value a participant; all of them where it names none) into one PDF
 * document: a row a participant with name, id and e-mail address.
 */
public class ParticipantPrinter {

	private final TransactionContext context;

	public ParticipantPrinter(TransactionContext context) {
		this.context = context;
	}

	public TransactionContext getContext() {
		return context;
	}

	public DocumentBuilder getDocumentBuilder() {
		return new DocumentBuilder();
	}

	/** Writes the printer's participants as a PDF document in answer to its request. */
	public static class DocumentBuilder {

		public void build(ParticipantPrinter printer) throws DocumentException, IOException, SQLException {
			final TransactionContext context = printer.getContext();
			final String[] userIds = context.getUtf8ParameterValues("userId");
			final StringBuilder sql = new StringBuilder("SELECT u.first_name, u.last_name, p.user_id, u.email FROM zpt_participants p "
					+ "JOIN users u ON u.user_id = p.user_id");
			// One placeholder per id: three ids give " WHERE p.user_id IN (?, ?, ?)"; with no ids
			// there is no WHERE, so all participants are printed.
			for (int i = 0; i < userIds.length; i++) {
				sql.append(i == 0 ? " WHERE p.user_id IN (?" : ", ?");
			}
			sql.append(userIds.length == 0 ? "" : ")").append(" ORDER BY u.last_name, u.first_name, p.user_id");
			final String title = context.getBundle().getString("zptParticipants");
			final PdfPTable table = new PdfPTable(3);
			try (PreparedStatement ps = context.getConnection().prepareStatement(sql.toString())) {
				for (int i = 0; i < userIds.length; i++) {
					// Values are bound in the order the placeholders were written.
					ps.setString(i + 1, userIds[i]);
				}
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						table.addCell(rs.getString(1) + " " + rs.getString(2));
						table.addCell(rs.getString(3));
						// A missing e-mail becomes an empty cell, which keeps three cells per row.
						table.addCell(rs.getString(4) == null ? "" : rs.getString(4));
					}
				}
			}
			// The query finishes before this point, so an SQL failure leaves the response
			// unwritten.
			context.getResponse().setContentType("application/pdf");
			final OutputStream out = context.getResponse().getOutputStream();
			// The table is filled before the document opens, so the PDF is written in one pass.
			final Document document = PdfFactory.createDocument(title, null);
			PdfWriter.getInstance(document, out);
			document.open();
			document.add(new Paragraph(title));
			document.add(table);
			document.close();
			out.flush();
		}
	}
}
