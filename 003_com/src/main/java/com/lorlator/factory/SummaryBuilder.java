/*
 * Builds one report row for an assignment record. It loads the record link over the transaction's
 * connection, looks up the assigned user through the context's finder factory, and flattens the
 * user's label and profile into display strings. The row is returned as an Invoice and also
 * carries the parent record's uuid, the link's detail and the link itself.
 */
package com.lorlator.factory;

import com.lorlator.appl.report.Invoice;
import com.lorlator.appl.report.ReportRow;
import com.lorlator.appl.receivable.RecordLink;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserProfile2;
import com.lorlator.dao.appl.assignment.AssignmentDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import java.sql.Connection;

import org.apache.commons.lang3.StringUtils;

public class SummaryBuilder {

	/**
	 * Because the separator is empty, start and end are joined directly: start "08" and end "17"
	 * give "0817", and a null end gives just "08".
	 */
	private final static String separator = "";

	/**
	 * Builds the report row for the given record.
	 *
	 * @param context
	 * @param recordId the id of the record
	 */
	public Invoice buildReport(TransactionContext context, int recordId) {
		Connection connection = context.getConnection();
		RecordLink recordLink = new AssignmentDao(connection).findById(recordId);
		boolean tracking = BaseFinder.isFlagged();

		String uuid = recordLink.getParent().record.uuid;
		User assignedUser = context.getFinderFactory().newUserFinder().findUser(context, recordLink.getUserName());

		UserProfile2 userProfile = assignedUser.getProfile();

		// A profile with no worker yields an empty worker code instead of a null one, so the field
		// access below never runs on a missing worker.
		String worker = "";
		if (userProfile.getWorker() != null) {
			worker = userProfile.getWorker().code;
		}
		final ReportRow reportRow = new ReportRow(assignedUser.getLabel().prefix + ""
				+ assignedUser.getLabel().suffix, StringUtils.defaultString(userProfile
				.getPrimaryStart())
				+ separator
				+ StringUtils.defaultString(userProfile.getPrimaryEnd()), StringUtils
				.defaultString(userProfile.getSecondaryStart())
				+ separator
				+ StringUtils.defaultString(userProfile.getSecondaryEnd()), StringUtils
				.defaultString(worker),
				StringUtils.defaultString(userProfile.getNote()),
				uuid,
				recordLink.getDetail(), recordLink);


		if (ViewContext.current() != null) {
			BaseFinder.setFlagged(!tracking);
		}
		return reportRow;
	}

}
