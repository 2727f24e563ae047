/*
 * Writes one question and the signature of its change into the twenty placeholders of an insert
 * statement, in a fixed order that must match the statement's parameter order. Adding or moving
 * one parameter shifts the index of every parameter after it.
 */
package com.lorlator.dao.appl.signoff;

import com.lorlator.A.jdbc.ParameterBinder;
import com.lorlator.appl.ar.assessment.Question;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.util.BooleanText;
import com.lorlator.util.StringLimiter;

import java.sql.PreparedStatement;
import java.sql.SQLException;

final class InsertBinder implements ParameterBinder {

	final Question question;
	final SignatureContext signature;

	InsertBinder(Question question, SignatureContext signature) {
		this.question = question;
		this.signature = signature;
	}

	@Override
	public void bind(PreparedStatement s) throws SQLException {
		int i = 1;
		try {
			s.setString(i++, question.getLegacyLabel());
			s.setString(i++, StringLimiter.truncate(question.getLabel(), 255));
		} catch (SQLException e) {
			throw e;
		}
		s.setInt(i++, question.getRowCount());
		s.setInt(i++, question.getSequence());
		s.setFloat(i++, question.getWeight());
		s.setInt(i++, question.getScoreLimit());

		s.setString(i++, question.getScoring().getCode());
		s.setInt(i++, question.getColumnCount());
		// j keeps the index before i advances, so the enabled flag lands at parameter nine; an
		// enabled question binds 2 and a disabled one binds 1.
		int j = i++;
		s.setInt(j, question.isEnabled() ? 2 : 1);
		s.setFloat(i++, question.getScore());
		s.setString(i++, BooleanText.toText(question.isRequired()));
		s.setString(i++, question.getWeightMode().getCode());

		s.setString(i++, signature.getLastUpdatedByUid());
		s.setTimestamp(i++, signature.getLastUpdatedDate());
		s.setString(i++, signature.getUpdateMeaning());
		s.setString(i++, signature.getUpdaterLegalName());

		s.setInt(i++, QuestionRepository.toColumnValue(question.getTimeLimit()));
		s.setInt(i++, question.getTimeLimitMode().getValue());
		// Name and position are bound last here, while the update binder binds them second and
		// third; each binder follows its own statement.
		s.setString(i++, question.getName());
		s.setInt(i++, question.getPosition());
	}
}
