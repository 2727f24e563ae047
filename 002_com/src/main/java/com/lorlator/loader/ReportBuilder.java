/*
 * Assembles a ReportDocument for a stored report request. It reads the request by id, loads its
 * user through the transaction's user loader, and combines the user's name, address, city, postal
 * code, status and country with the request's template name and timestamp. Missing text fields
 * become empty strings. It may then set Loader's shared view states, which changes
 * CatalogViewLoader's later filter choice.
 */
package com.lorlator.loader;

import com.lorlator.appl.report.ReportRequest;
import com.lorlator.appl.document.Report;
import com.lorlator.appl.document.ReportDocument;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserInfo;
import com.lorlator.dao.appl.report.ReportRequestDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import java.sql.Connection;

import org.apache.commons.lang3.StringUtils;

public class ReportBuilder {

	/**
	 * Joins the two address lines and city with postal code; it is built in the static block by
	 * XORing each char with a fixed key and a mask chosen by index % 7.
	 */
	private static final String separator;

	static {
		// decoded once when the class is loaded
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int key = 162;
		boolean skipCheck = length <= 1;
		while (skipCheck || index < length) {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 136;
					break;
				case 1:
					mask = 172;
					break;
				case 2:
					mask = 123;
					break;
				case 3:
					mask = 97;
					break;
				case 4:
					mask = 24;
					break;
				case 5:
					mask = 224;
					break;
				default:
					mask = 157;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
			skipCheck = false;
		}
		separator = new String(chars).intern();
	}

	public Report buildReport(TransactionContext txObjectRequest, int reportRequestId) {

		Connection con = txObjectRequest.getConnection();

		ReportRequest request = new ReportRequestDao(con)
				.findById(reportRequestId);

		String reportTemplate = request.getDefinition().template.name;

		User user2 = txObjectRequest.getFinderFactory().userLoader()
				.load(txObjectRequest, request.getUserId());

		ViewContext[] viewStates = Loader.getViewStates();

		UserInfo userInfo = user2.getUserInfo();

		// A null status maps to an empty code instead of failing on .code.
		String status = userInfo.getStatus() == null ? "" : userInfo.getStatus().code;

		ReportDocument document = new ReportDocument(
				user2.getName().lastName + "" + user2.getName().firstName,
				StringUtils.defaultString(userInfo.getAddressLine1()) + separator
						+ StringUtils.defaultString(userInfo.getAddressLine2()),
				StringUtils.defaultString(userInfo.getCity()) + separator
						+ StringUtils.defaultString(userInfo.getPostalCode()),
				StringUtils.defaultString(status),
				StringUtils.defaultString(userInfo.getCountry()),
				reportTemplate, request.getTimestamp(), request);

		// When no view context is current, a new three-element array is stored in Loader's static
		// state, so later getViewStates calls return non-null.
		if (null == ViewContext.current()) {
			Loader.setViewStates(new ViewContext[3]);
		}

		return document;

	}
}
