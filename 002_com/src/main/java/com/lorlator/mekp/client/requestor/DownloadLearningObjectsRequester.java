/*
 * Asks the server for a fixed set of learning objects by id, stores each returned object locally,
 * and reports which ones were saved. The id list is copied into an array at construction and sent
 * through createMessage under the LEARNING_OBJECT_DOWNLOAD sync type. processResponse then walks
 * the returned learning objects and saves each one inside its own query task, with one shared set
 * of import options. The collected results are wrapped in a DataSynchronizationResponse.
 */
package com.lorlator.mekp.client.requestor;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.goals.model.GoalKind;
import com.lorlator.content.cache.ImportOptions;
import com.lorlator.content.settings.ImportSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.shared.registry.Registry;
import com.lorlator.db.CheckedTask;
import com.lorlator.mekp.client.MekpClientSyncManager.MekpRecordSyncResult;
import com.lorlator.mekp.client.response.DataSynchronizationResponse;
import com.lorlator.mekp.common.dao.SyncIdMappingDao;
import com.lorlator.mekp.common.messages.BaseMessage;
import com.lorlator.mekp.common.messages.DownloadLearningObjectsMessage;
import com.lorlator.mekp.common.messages.LearningObjectMessage;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.ResponseMessage;
import com.lorlator.mekp.common.messages.SyncType;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.LoggerRegistry.LogManager;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DownloadLearningObjectsRequester extends BaseRequester<DataSynchronizationResponse> {

	/**
	 * Fixed at null by its initializer, so the import options built in processResponse always
	 * carry a null signature context.
	 */
	private final SignatureContext esignature = null;

	/**
	 * Snapshot of the caller's id list taken in the constructor; later changes to that list do not
	 * reach the message.
	 */
	private final String[] learningObjectIds;

	private final Locale locale;

	public DownloadLearningObjectsRequester(ContextManager bbContext, String sessionId, String clientId, Locale locale, List<String> learningObjectIds) {
		super(bbContext, sessionId, clientId);
		this.locale = locale;
		// toArray is called directly on the list, so callers must pass a list, which may be empty,
		// and never null.
		this.learningObjectIds = learningObjectIds.toArray(new String[learningObjectIds.size()]);
	}

	@Override
	protected BaseMessage createMessage() {
		return new DownloadLearningObjectsMessage(learningObjectIds);
	}

	@Override
	protected SyncType getSyncType() {
		return SyncType.LEARNING_OBJECT_DOWNLOAD;
	}

	@Override
	public DataSynchronizationResponse processResponse(ResponseMessage responseMessage) {
		List<MekpRecordSyncResult> results = new ArrayList<MekpRecordSyncResult>();
		// On any non-successful code, one result is recorded with an empty record id and the
		// server's code, so callers still see the failure; the code is also logged.
		if (MekpResponseCode.SUCCESSFUL != responseMessage.getResponseCode()) {
			results.add(new MekpRecordSyncResult("", ObjectType.LEARNING_OBJECT, responseMessage.getResponseCode()));
			LogManager.getLogger().error(errorPrefix + responseMessage.getResponseCode());
		} else {
			List<LearningObjectMessage> learningObjects = responseMessage.getLearningObjects();
			if (learningObjects != null) {
				// Built once per response and reused for every learning object, so all objects in
				// one download are imported with the same settings.
				ImportOptions options = new ImportOptions(esignature, new ImportSettings(true, true, true, true, true, false, Registry.DEFAULT));
				for (LearningObjectMessage learningObject : learningObjects) {
					// Each object is saved in its own query task, and the goal kind is looked up
					// again for each object through that task's connection.
					Boolean downloaded = query(new CheckedTask<Boolean>() {
						@Override
						public Boolean perform(Connection conn) throws Exception {
							GoalKind goalKind = context.getGoalKind(conn, sessionId);
							return learningObject.save(context, conn, new SyncIdMappingDao(conn), sessionId, options, locale, goalKind);
						}
					});
					// A null from query is handled like false: objects that were not saved get no
					// result entry, so the list reports only successful downloads.
					if (downloaded != null && downloaded.booleanValue()) {
						results.add(new MekpRecordSyncResult(learningObject.getId(), ObjectType.LEARNING_OBJECT, MekpResponseCode.LEARNING_OBJECT_DOWNLOADED));
					}
				}
			}
		}

		return new DataSynchronizationResponse(results);
	}

	/**
	 * Prepended to the response code when a failed response is logged.
	 */
	private static final String errorPrefix;

	// The log prefix is kept encoded and decoded once when the class loads.
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 126;
				break;
			case 1:
				mask = 163;
				break;
			case 2:
				mask = 130;
				break;
			case 3:
				mask = 95;
				break;
			case 4:
				mask = 85;
				break;
			case 5:
				mask = 150;
				break;
			default:
				mask = 196;
				break;
			}
			chars[index] = (char) (chars[index] ^ (106 ^ mask));
			index++;
		} while (index < chars.length);
		errorPrefix = new String(chars).intern();
	}
}
