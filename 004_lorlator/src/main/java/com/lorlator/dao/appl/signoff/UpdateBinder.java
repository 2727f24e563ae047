/*
 * Binds a question and the signature of its change into the twenty-one placeholders of an update
 * statement, then advances a shared sequence counter. The counter is read before binding and set
 * to one more only after every parameter is bound and only when ViewContext.current() returns
 * null, so a setter that throws leaves it unchanged.
 */
package com.lorlator.dao.appl.signoff;

import com.lorlator.A.jdbc.ParameterBinder;
import com.lorlator.appl.ar.assessment.Question;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.util.BooleanText;
import com.lorlator.view.ViewContext;

import java.sql.PreparedStatement;
import java.sql.SQLException;

final class UpdateBinder implements ParameterBinder {

	final Question question;
	final SignatureContext signature;

	UpdateBinder(Question question, SignatureContext signature) {
		this.question = question;
		this.signature = signature;
	}

	@Override
	public void bind(PreparedStatement s) throws SQLException {
		int i = 1;
		s.setString(i++, question.getCode());
		// Read first so the later increment is based on the value seen at the start of binding;
		// for example 5 becomes 6.
		int counter = SequenceCounter.value();
		s.setString(i++, question.getName());
		try {
			s.setInt(i++, question.getPosition());
			s.setInt(i++, question.getSequence());
			s.setInt(i++, question.getRowCount());
			s.setFloat(i++, question.getWeight());
			s.setString(i++, question.getLegacyLabel());

			s.setString(i++, question.getLabel());
			s.setInt(i++, question.getScoreLimit());
			s.setInt(i++, question.getColumnCount());
			// As in the insert binder, j keeps the index before i advances, here eleven; an
			// enabled question binds 2 and a disabled one binds 1.
			int j = i++;
			s.setInt(j, question.isEnabled() ? 2 : 1);
			s.setString(i++, question.getScoring().getCode());
			s.setFloat(i++, question.getScore());
			s.setString(i++, BooleanText.toText(question.isRequired()));
			s.setString(i++, question.getWeightMode().getCode());
			s.setString(i++, signature.getLastUpdatedByUid());
			s.setTimestamp(i++, signature.getLastUpdatedDate());
			s.setString(i++, signature.getUpdateMeaning());
			s.setString(i++, signature.getUpdaterLegalName());

			s.setInt(i++, QuestionRepository.toColumnValue(question.getTimeLimit()));
			s.setInt(i++, question.getTimeLimitMode().getValue());
			if (ViewContext.current() == null)
				SequenceCounter.setValue(counter + 1);
		} catch (SQLException e) {
			throw e;
		}
	}
}
