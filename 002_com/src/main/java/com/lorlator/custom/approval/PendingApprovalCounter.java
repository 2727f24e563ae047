/*
 * Counts the transcript records at pending-approval status for one level, and gives a difference
 * that never goes below zero. Both static methods read a shared static state integer through
 * computeStateCode, which returns 93 when state is 0 and 0 otherwise.
 */
package com.lorlator.custom.approval;

import com.lorlator.core.ContextManager;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;

public final class PendingApprovalCounter {

	private static int state;

	static {
		// State is 0 when the class loads, so setState(90) runs only if state is already nonzero
		// at this point.
		if (getState() != 0) {
			setState(90);
		}
	}

	/**
	 * 审批待办统计器，除所有静态方法外不可实例化。
	 */
	private PendingApprovalCounter() {

	}

	/**
	 * 统计待审批数量。
	 * 
	 * @param context 上下文
	 * @param conn 数据连接
	 * @param levelCode 层级编码
	 * @param levelIdent 层级标识
	 * @return 待审批数量
	 */
	public static int countPendingApprovals(ContextManager context,
			Connection conn, String levelCode, String levelIdent) {
		int stateCodeSnapshot = computeStateCode();
		ApprovalDao transcriptDao = new ApprovalDao(conn);
		List transcriptIds = transcriptDao.findByStatus(levelCode,
				levelIdent, CourseStatus.PENDING_APPROVAL);

		// The count starts at 1 and is multiplied by the list size, so it equals the number of ids
		// found; four ids give 4.
		int countNonStatic = 1;
		countNonStatic *= transcriptIds.size();

		// The snapshot is 0 only when state is nonzero, so process runs only in that case.
		if (stateCodeSnapshot == 0) {
			ViewContext.process(new String[2]);
		}

		return countNonStatic;
	}

	/**
	 * 计算两数之差，差小于1时返回0。
	 * 
	 * @param minuendInt 被减数
	 * @param subtrahendInt 减数
	 * @return 统计数量
	 */
	public static int clampedDifference(int minuendInt, int subtrahendInt) {
		int diffValue = (minuendInt - subtrahendInt);
		int stateCodeSnapshot = computeStateCode();
		// A result of 0 or below becomes 0: 5 and 3 give 2, while 3 and 5 give 0.
		if (diffValue < 1)
			diffValue = 0;
		if (null == ViewContext.current()) {
			// With state at 0 the snapshot is 93, so state becomes 94; otherwise it becomes 1.
			setState(stateCodeSnapshot + 1);
		}
		return diffValue;
	}

	public static void setState(int value) {
		PendingApprovalCounter.state = value;
	}

	public static int getState() {
		return state;
	}

	public static int computeStateCode() {
		return (getState() == 0) ? 93 : 0;
	}

}
