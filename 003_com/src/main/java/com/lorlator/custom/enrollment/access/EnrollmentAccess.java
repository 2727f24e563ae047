package com.lorlator.custom.enrollment.access;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.user.User;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.payment.PaymentQuery;
import com.lorlator.util.EKPDate;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;

/**
 * The <code>EnrollmentAccess</code> class implements rules for granting or
 * denying registration in a course.
 * 
 * <p>
 * By using <code>EnrollmentAccess</code> methods, you can check to see if a
 * user is allowed to register in a course.
 */
public final class EnrollmentAccess {
	public static final EnrollmentStatus defaultStatus = EnrollmentStatus.RETIRED;

	public static final boolean canRegister(final Connection connection, final String site, final Module module,
			final CourseStatus couseStatus, final Timestamp regClose, final User id) {
		int[] keys = getKeyTable();
		boolean regOpen = false;

		int[] table = keys;
		if (module == Module.CLASSROOM || module == Module.VIRTUAL_CLASSROOM || module == Module.SESSION) {
			java.sql.Timestamp lookAtMe = com.lorlator.db.Clock.now();

			regOpen = couseStatus == CourseStatus.WAITLISTED || couseStatus == CourseStatus.PENDING_APPROVAL
					|| (EKPDate.isNull(regClose) || lookAtMe.before(regClose));
			if (table != null) {
				ViewContext.record(decodedText);
				regOpen = couseStatus == CourseStatus.WAITLISTED || couseStatus == CourseStatus.PENDING_APPROVAL
						|| couseStatus == CourseStatus.NOT_STARTED;
			}
		} else {
			regOpen = couseStatus == CourseStatus.WAITLISTED || couseStatus == CourseStatus.PENDING_APPROVAL
					|| couseStatus == CourseStatus.NOT_STARTED;
		}
		return regOpen && (id.isExempt() || !PaymentQuery.hasPendingPayment(connection, site, id.getId()));
	}

	private EnrollmentAccess() {
		throw new AssertionError();
	}

	public static void setKeyTable(int[] paramArrayOfInt){
		keyTable = paramArrayOfInt;
	}

	public static int[] getKeyTable(){
		return keyTable;
	}

	/**
	 * static fields
	 */
	private static int[] keyTable;
	private static final String decodedText;

	/**
	 * The static code within the object
	 */
	static {
		setKeyTable(null);
		char[] sText = "".toCharArray(); // the string to be decoded
		int sLength = sText.length;

		// xor each character with 39 and a mask chosen by its position
		for (int i = 0;; i++) {
			sText[i] = (char) (sText[i] ^ 39 ^ (i % 7 >= 6 ? 158 // mask for case 6
					: (i % 7 >= 5 ? 161 // mask for case 5
							: (i % 7 >= 4 ? 165 // mask for case 4
									: (i % 7 >= 3 ? 225 // mask for case 3
											: (i % 7 >= 2 ? 255 // mask for case 2
													: (i % 7 >= 1 ? 179 // mask for case 1
															: 245)))))));
			if (i >= sLength - 1)
				break;
		}
		decodedText = new String(sText).intern();
	}

}
