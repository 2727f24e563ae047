/*
 * Runs one full client sync as a background task: call reads the user's course tree once for
 * enrollment and item ids, then makes five exchanges with the host through the sync manager in a
 * fixed order. Each exchange is counted by step, so progress can report how far the run has got.
 * Only the responses that are also ResultItems become the task's result.
 */
package com.lorlator.mekp.client;

import com.lorlator.appl.aa.ProgressCallable;
import com.lorlator.appl.course.Course;
import com.lorlator.core.ContextManager;
import com.lorlator.mekp.client.requestor.DownloadLearningObjectsRequester;
import com.lorlator.mekp.client.requestor.DownloadNewsRequester;
import com.lorlator.mekp.client.requestor.DownloadTranscriptsRequester;
import com.lorlator.mekp.client.requestor.InitSyncTimeRequester;
import com.lorlator.mekp.client.requestor.LicenseControlRequestor;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.util.cache.factory.ResultItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A full synchronization of the client with the host, run as a background task: the sync start,
 * the licence control, then the news, transcript and learning object downloads, one exchange each;
 * the transcripts and learning objects asked for are those of the user's course tree.
 */
public class SynchronizeAll implements ProgressCallable {

	/**
	 * Must equal the number of step calls in call, or progress won't reach 100 when the run ends.
	 */
	private static final int STEPS = 5;

	private final MekpClientSyncManager syncManager;
	/**
	 * Exchanges finished so far; volatile so a thread polling progress sees each increment made by
	 * the thread running call.
	 */
	private volatile int done;

	public SynchronizeAll(MekpClientSyncManager syncManager) {
		this.syncManager = syncManager;
	}

	@Override
	public List<? extends ResultItem> call() throws Exception {
		ContextManager context = syncManager.getContext();
		String requestorId = syncManager.getSession().getUserId();
		String version = context.getVersion();
		// Both lists get one id per course, in the course tree's order, and are filled before any
		// exchange, so the transcript and learning object requests cover the same courses.
		List<String> transcriptIds = new ArrayList<>();
		List<String> learningObjectIds = new ArrayList<>();
		// The course tree is read once, on a connection the context's database supplies, before
		// anything is sent to the host.
		for (Course course : context.getDatabase().run(connection -> syncManager.getCourseTree().getItemsForBundle(connection, null), Optional.empty())) {
			transcriptIds.add(course.getEnrollmentId());
			learningObjectIds.add(course.getItemId());
		}
		List<ResponseMessage> responses = new ArrayList<>();
		// Each synchronize returns only after the host's answer has been handled, so step counts
		// finished exchanges.
		responses.add(step(syncManager.synchronize(new InitSyncTimeRequester(context, requestorId, version, true))));
		responses.add(step(syncManager.synchronize(new LicenseControlRequestor(context, requestorId, false, null))));
		responses.add(step(syncManager.synchronize(new DownloadNewsRequester(context, requestorId, version))));
		responses.add(step(syncManager.synchronize(new DownloadTranscriptsRequester(context, requestorId, version, transcriptIds,
				new TranscriptSyncHistoryManager(context)))));
		responses.add(step(syncManager.synchronize(new DownloadLearningObjectsRequester(context, requestorId, version, syncManager.getLocale(), learningObjectIds))));
		// Responses that are not ResultItems are left out of the result, though they still counted
		// as steps.
		List<ResultItem> results = new ArrayList<>();
		for (ResponseMessage response : responses) {
			if (response instanceof ResultItem) {
				results.add((ResultItem) response);
			}
		}
		return results;
	}

	private <E extends ResponseMessage> E step(E response) {
		done++;
		return response;
	}

	@Override
	public int progress() {
		// Integer percent: after three steps 3 * 100 / 5 gives 60, and after all five 100.
		return done * 100 / STEPS;
	}
}
