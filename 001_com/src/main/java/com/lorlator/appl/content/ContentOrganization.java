/*
 * Represents a course content organization: one stored record with its objectives, its sequencing
 * controls and a tree of content nodes. The static load methods read the record and assemble these
 * parts, and the static create, update and delete methods write the record and its dependent rows
 * through `QueryExecutor`. Instance methods build on the node tree: `save` deletes and re-creates
 * the record under the same id, `publish` and `clone` write a copy under a freshly generated id,
 * and `createTranscriptNodes` records a user's sessions per content item. The organization itself
 * acts as the root of the tree (node id null), and the navigation helpers rely on that to stop
 * walking upward. All statement text comes from `decode`, which needs the static initializer to
 * have filled the string table first.
 */
package com.lorlator.appl.content;

import com.google.common.base.Optional;
import com.lorlator.jdbc.NullArgument;
import com.lorlator.jdbc.StringParam;
import com.lorlator.jdbc.TimestampParam;
import com.lorlator.jdbc.ParamBuilder;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.objects.ObjectType;
import com.lorlator.hierarchy.ResultSetReader;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.hierarchy.KeywordQuery;
import com.lorlator.hierarchy.SessionInfo;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.Argument;
import com.lorlator.aicc.runtime.store.course.AiccCourse;
import com.lorlator.aicc.runtime.result.credit.AttemptResult;
import com.lorlator.appl.ContentListing;
import com.lorlator.appl.course.CourseDetails;
import com.lorlator.appl.course.LaunchProperties;
import com.lorlator.appl.course.template.Template;
import com.lorlator.appl.course.template.TemplateDimensions;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.appl.permission.Permissioned;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.PermissionGrant;
import com.lorlator.appl.permission.PermissionDeniedException;
import com.lorlator.appl.transcript.TranscriptClusterWriter;
import com.lorlator.appl.transcript.TranscriptNode;
import com.lorlator.appl.transcript.TranscriptDao;
import com.lorlator.rollup.ActivityAdapter;
import com.lorlator.rollup.TrackingAdapter;
import com.lorlator.rollup.SequencingControls;
import com.lorlator.rollup.ActivityTracker;
import com.lorlator.rollup.ObjectiveAdapter;
import com.lorlator.core.ContextManager;
import com.lorlator.core.DataSource;
import com.lorlator.core.UserSession;
import com.lorlator.core.ViewContext;
import com.lorlator.dao.appl.course.CourseRecordDao;
import com.lorlator.dao.appl.course.CourseInfoLoader;
import com.lorlator.dao.appl.item.ItemRecordDao;
import com.lorlator.dao.attempt.AttemptDao;
import com.lorlator.mekp.common.dao.SyncIdMappingDao;
import com.lorlator.transcript.TranscriptWriter;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.ListHelper;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.TitleAndId;
import com.lorlator.view.ViewContext;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;

/**
 * Also serves as the e-signature holder passed to `create`, so the four update fields set through
 * the `SignatureInfo` setters are written with the record.
 */
public final class ContentOrganization implements Permissioned, Navigable,
		SignatureInfo, Serializable {

	private static final long serialVersionUID = 4765037495741506930L;

	private String title;
	private final String ownerId;
	/**
	 * Top-level nodes of the content tree; every node lookup, item ordering and persistence call
	 * is delegated here.
	 */
	private final ContentOrganizationNodes rootNodes;
	/**
	 * Loaded from the stored navigation-control reference, or a default instance when that
	 * reference is null; `save` and `publish` write it back through `ActivityTracker` to obtain a
	 * new reference.
	 */
	private final SequencingControls sequencing;
	/**
	 * The initializer value is always overwritten by the constructor argument.
	 */
	private boolean objectivesGlobalToSystem = true;
	private String description;
	/**
	 * Primary key of the record; `save`, `importAsOnlineModule` and `delete` pass it where a
	 * package id is expected.
	 */
	public final String id;
	private String templateId;
	final String courseId;
	public final String packageId;
	final String courseCreator;
	final List<String> objectives;
	public final String duration;

	/**
	 * The four fields below are empty until the `SignatureInfo` setters fill them; `update` and
	 * `create` then write them out.
	 */
	private String updateMeaning;
	private String updaterLegalName;
	private Timestamp lastUpdate;
	private String lastUpdaterUid;
	/**
	 * Null means no launch interface was chosen, and `determineLaunchInterface` then picks one
	 * from the item count.
	 */
	private Integer trackedLaunchInterface = null;

	/**
	 * Set to a one-element array by the static initializer; `delete(Connection, String)` logs a
	 * warning only when this is null.
	 */
	private static int[] flowFlags;
	/**
	 * Masked table filled once at class load; `decode` reads an entry only the first time its
	 * index is requested.
	 */
	private static final String[] encodedStrings;
	/**
	 * Lazy cache with the same 63 slots as `encodedStrings`; a null slot means that entry has not
	 * been decoded yet.
	 */
	private static final String[] decodedStrings;

	// key byte chosen by the first character of an encoded string
	private static final int[] KEY_TABLE = {
			197, 247, 234, 3, 162, 43, 245, 73, 166, 122, 140, 151, 171, 55, 34, 89,
			4, 100, 144, 203, 167, 137, 113, 111, 42, 123, 69, 228, 0, 133, 44, 204,
			62, 177, 146, 24, 114, 251, 150, 218, 179, 178, 11, 168, 199, 98, 7, 8,
			227, 5, 54, 80, 242, 192, 49, 64, 206, 145, 231, 255, 30, 39, 19, 158,
			96, 249, 125, 104, 85, 217, 124, 12, 161, 209, 60, 236, 163, 170, 233, 1,
			189, 117, 156, 106, 148, 70, 212, 99, 103, 210, 116, 120, 187, 138, 190, 37,
			13, 222, 52, 173, 83, 248, 84, 28, 211, 215, 97, 152, 232, 107, 72, 216,
			50, 20, 79, 51, 230, 67, 48, 132, 119, 45, 86, 81, 6, 27, 174, 112,
			160, 108, 252, 59, 105, 90, 102, 82, 74, 101, 226, 208, 139, 185, 237, 241,
			136, 244, 58, 22, 154, 176, 92, 142, 38, 128, 118, 17, 32, 155, 71, 184,
			16, 198, 238, 221, 186, 115, 63, 18, 194, 77, 10, 41, 149, 188, 214, 40,
			65, 47, 91, 23, 21, 213, 131, 196, 157, 66, 109, 143, 15, 200, 76, 68,
			95, 183, 181, 172, 250, 46, 220, 25, 223, 254, 87, 36, 182, 253, 141, 29,
			239, 56, 26, 35, 164, 88, 246, 78, 134, 61, 57, 110, 201, 127, 75, 129,
			240, 53, 219, 202, 165, 205, 94, 193, 130, 224, 33, 191, 180, 126, 243, 14,
			175, 225, 9, 153, 207, 135, 195, 31, 93, 229, 235, 147, 159, 169, 2, 121 };

	// Unpacks the length-prefixed, masked string table used by decode().
	static {
		// Fills the string table by reading chunks from two packed strings: each chunk's length is
		// the character just before it, and the first length of each pass is a constant.
		String[] strings = new String[63];
		int count = 0;
		// Makes `flowFlags` non-null before any method can run, so the warning at the end of
		// `delete` is skipped unless `setFlowFlags(null)` is called later.
		setFlowFlags(new int[1]);
		// Each character is XORed with the pass key combined with one of these seven bytes,
		// cycling by position modulo 7.
		int[] mask = { 219, 25, 5, 131, 67, 212, 139 };
		String data = "";
		int dataLength = data.length();
		int chunkLength = '\u009e';
		int position = -1;
		int key = 120;
		boolean secondPart = false;
		// Runs one pass per packed string: the first pass uses key 120, and the second uses key 49
		// with its own starting length.
		while (true) {
			// Steps past the length character, or past the start marker of -1 on the first chunk
			// of a pass.
			position++;
			char[] chars = data.substring(position, position + chunkLength)
					.toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
				index++;
			} while (index < chars.length);
			// Interned so equal decoded text shares a single instance.
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			// More data follows, so the character at the current position gives the next chunk's
			// length.
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			// The second pass has been consumed, so the table is complete.
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = '\u001a';
			position = -1;
			key = 49;
			secondPart = true;
		}
		encodedStrings = strings;
		// Left all null so each entry is decoded lazily by `decode`.
		decodedStrings = new String[63];
	}

	/**
	 * Fluent setter; passing null restores the item-count based choice in
	 * `determineLaunchInterface`.
	 */
	public ContentOrganization setTrackedLaunchInterface(
			Integer trackedLaunchInterface) {
		this.trackedLaunchInterface = trackedLaunchInterface;
		return this;
	}

	/**
	 * Wraps the nullable field in Guava's `Optional`, so callers test `isPresent()` instead of
	 * comparing with null.
	 */
	public Optional<Integer> getTrackedLaunchInterface() {
		return Optional.fromNullable(trackedLaunchInterface);
	}

	/**
	 * Package-private so instances come from the loaders; the objectives list and node tree are
	 * stored as given, not copied.
	 */
	ContentOrganization(String title, String ownerId, String description,
			List<String> objectives, String packageId, String duration,
			String courseId, String id, String templateId, String courseCreator,
			ContentOrganizationNodes rootNodes, SequencingControls sequencing,
			boolean objectivesGlobalToSystem) {
		this.title = title;
		this.ownerId = ownerId;
		this.description = description;
		this.objectives = objectives;
		this.packageId = packageId;
		this.duration = duration;
		this.courseId = courseId;
		this.id = id;
		this.templateId = templateId;
		this.courseCreator = courseCreator;
		this.rootNodes = rootNodes;
		this.sequencing = sequencing;

		this.objectivesGlobalToSystem = objectivesGlobalToSystem;
	}

	/**
	 * Reads a single row by id, taking columns by position 1 to 10 in a fixed order, then runs
	 * further queries on the same connection for objectives and root nodes. Null title and
	 * description become empty strings; other columns keep null. Returns null when no row matches
	 * and wraps any `SQLException` in a `RuntimeException`. Both the statement and the result set
	 * are closed by try-with-resources.
	 */
	public static final ContentOrganization load(Connection con, String id) {
		try (PreparedStatement ps = con
				.prepareStatement(decode(-24625, 3992))) {
			ps.setString(1, id);

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					String title = StringUtils.defaultString(rs
							.getString(1));
					String ownerId = rs.getString(2);
					String description = StringUtils.defaultString(rs
							.getString(3));
					String packageId = rs.getString(4);

					String duration = ResultSetReader.readString(rs, 5);
					String courseId = ResultSetReader.readString(rs, 6);

					String templateId = ResultSetReader
							.readString(rs, 7);
					String courseCreator = ResultSetReader
							.readString(rs, 8);

					String navigationControl = rs.getString(9);

					boolean objectivesGlobalToSystem = BooleanStrings
							.toBoolean(rs.getString(10));

					List<String> objectives = ContentOrganizationObjectives
							.loadObjectives(con, id);

					SequencingControls sequencing;
					// No stored reference means default sequencing controls; otherwise the tracker
					// loads them with a null id generator, which is enough for reading.
					if (navigationControl == null) {
						sequencing = new SequencingControls();
					} else {
						sequencing = ActivityTracker.of(
								con, null).load(
								navigationControl);
					}

					return new ContentOrganization(title, ownerId,
							description, objectives, packageId, duration,
							courseId, id, templateId, courseCreator,
							ContentOrganizationNodes.loadRootNodes(con,
									id), sequencing,
							objectivesGlobalToSystem);
				}
			}
			return null;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Loads first, then checks permission level 1 only when the course loader reports the id as
	 * protected. The session's current organization id is then set to the loaded id, or to null
	 * when nothing was found.
	 */
	public static final ContentOrganization load(Connection con,
			String contentOrgId, UserSession session) {
		ContentOrganization contentOrganization = load(con, contentOrgId);

		CourseInfoLoader courseInfoLoader = new CourseInfoLoader(con);
		if(courseInfoLoader.isProtected(contentOrgId)) {
			session.getPermissionChecker().checkPermission(con, contentOrgId, ObjectType.COURSEWARE, 1);
		}
		session.setContentOrganizationId(contentOrganization == null ? null
				: contentOrganization.id);
		return contentOrganization;
	}

	/**
	 * Same assembly as `load`, but the lookup key is the package id, columns are read by name, and
	 * the record's own id comes from the row; objectives and nodes are then loaded with that id.
	 */
	public static final ContentOrganization loadByPackageId(Connection con,
			String packageId) {
		try (PreparedStatement ps = con
				.prepareStatement(decode(-24607, -8345))) {
			ps.setString(1, packageId);

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					String title = StringUtils.defaultString(rs.getString(decode(-24584, 6983)));
					String ownerId = rs.getString(decode(-24588, 24329));
					String description = StringUtils.defaultString(rs
							.getString(decode(-24594, -22046)));
					String id = rs.getString(decode(-24589, -2180));
					String duration = rs.getString(decode(-24591, 22947));
					String courseId = rs.getString(decode(-24604, -10325));
					String templateId = rs.getString(decode(-24583, 16519));
					String courseCreator = rs.getString(decode(-24585, 31954));
					String navigationControl = rs.getString(decode(-24614, -19511));
					boolean objectivesGlobalToSystem = BooleanStrings.toBoolean(rs.getString(decode(-24626, 25241)));

					List<String> objectives = ContentOrganizationObjectives
							.loadObjectives(con, id);

					SequencingControls sequencing;
					if (navigationControl == null) {
						sequencing = new SequencingControls();
					} else {
						sequencing = ActivityTracker.of(con, null).load(navigationControl);
					}

					return new ContentOrganization(title, ownerId, description, objectives, packageId, duration, courseId, id, templateId, courseCreator, ContentOrganizationNodes.loadRootNodes(con, id), sequencing, objectivesGlobalToSystem);
				}
			}
			return null;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Binds no parameters; each row is turned into a listing by a `ContentListingCreator` built
	 * for the given user.
	 */
	public static final List<ContentListing> getListingObj(Connection con,
			String userId) {
		String sql = decode(-24632, -19850);
		return QueryExecutor.queryList(decode(-24636, 14032), con, sql,
				new ContentListingCreator(userId));
	}

	/**
	 * Never returns null: a missing value becomes an empty string, and any result is trimmed.
	 */
	public static final String getOrganizationId(Connection conn,
			String id) {
		String sql = decode(-24630, 28804);
		return org.apache.commons.lang3.StringUtils.defaultString(
				QueryExecutor.queryString(decode(-24616, -2202), conn, sql, LookupMode.STRING,
						new StringParam(id))).trim();
	}

	public final String getTitle() {
		return title;
	}

	public final String getOwnerId() {
		return ownerId;
	}

	/**
	 * The single query result is mapped to a boolean by `BooleanMapper`, with the package id as
	 * the only parameter.
	 */
	public static final boolean isInUse(Connection conn, String packageId) {
		String sql = decode(-24640, -6991);
		return QueryExecutor.queryValue(decode(-24631, -6535), conn, sql,
				new BooleanMapper(), new StringParam(packageId));
	}

	/**
	 * The order comes from the node tree; `createTranscriptNodes`, `isSingleLesson` and
	 * `launchProperties` all depend on it.
	 */
	public final List<String> getPreorderedContentItemIds() {
		return rootNodes.getPreorderedContentItemIds();
	}

	public final Element toElement() {
		return rootNodes.toElement();
	}

	/**
	 * True only for exactly one content item; an organization with no items returns false.
	 */
	public final boolean isSingleLesson() {
		return getPreorderedContentItemIds().size() == 1;
	}

	public final ContentOrganizationNode getNode(String nodeId) {
		return rootNodes.getNode(nodeId);
	}

	public final boolean delNode(ContentOrganizationNode node) {
		return rootNodes.delNode(node);
	}

	/**
	 * The organization is the tree root and has no node id; `getActiveActivities`, `isDescendant`
	 * and `getTopAncestor` treat a null id as having reached the top.
	 */
	@Override
	public final String getNodeId() {
		return null;
	}

	/**
	 * Does nothing when there are no top-level nodes; otherwise loads the user's transcript id map
	 * from `TranscriptDao` and hands it to the node tree, which appends the text to `b`.
	 */
	public final void appendTranscriptDetails(ContextManager ctxMgr,
			Connection con, PermissionChecker permChecker, StringBuilder b,
			Locale locale, String uid, boolean includeHyperlinks,
			String sourcePackage, Map<String, AttemptResult> aiccScoreMap,
			CalendarFactory cf, TranscriptWriter transcriptWriter,
			boolean singleLessonsExpanded, String sessionId) {
		if (!rootNodes.getNodeIdList().isEmpty()) {
			Map<String, String> m = new TranscriptDao(con)
					.loadTranscriptIds(uid);
			rootNodes.appendTranscriptDetails(ctxMgr, con, permChecker, b,
					locale, includeHyperlinks, sourcePackage, aiccScoreMap, cf,
					transcriptWriter, singleLessonsExpanded, m, sessionId);
		}
	}

	/**
	 * Identical to `appendTranscriptDetails` except that the id map comes from `AttemptDao`.
	 */
	public final void appendTranscriptAttemptDetails(ContextManager ctxMgr,
			Connection con, PermissionChecker permChecker, StringBuilder b,
			Locale locale, String uid, boolean includeHyperlinks,
			String sourcePackage, Map<String, AttemptResult> aiccScoreMap,
			CalendarFactory cf, TranscriptWriter transcriptWriter,
			boolean singleLessonsExpanded, String sessionId) {
		if (!rootNodes.getNodeIdList().isEmpty()) {
			Map<String, String> m = new AttemptDao(con)
					.loadTranscriptIds(uid);
			rootNodes.appendTranscriptDetails(ctxMgr, con, permChecker, b,
					locale, includeHyperlinks, sourcePackage, aiccScoreMap, cf,
					transcriptWriter, singleLessonsExpanded, m, sessionId);
		}
	}

	/**
	 * For each content item in preorder it first creates a content session, because the transcript
	 * node needs that session id, then inserts the node linking session, item and bundle
	 * transcript. Cluster rows for the non-leaf nodes are written afterwards. The returned list
	 * follows the preorder of the items.
	 */
	public final List<TranscriptNode> createTranscriptNodes(Connection con,
			final SessionInfo session, final String uid, String courseBundleId,
			final Timestamp sessionDate, final String bundleTranscriptId) {

		TranscriptDao transcriptDao = new TranscriptDao(con);

		// write a content session and a transcript node for every content item
		ContentOrganizationNode activity = null;
		TranscriptNode node = null;
		String contentSessionId = null;

		final List<TranscriptNode> nodes = new ArrayList<TranscriptNode>();

		for (final String ciId : getPreorderedContentItemIds()) {
			activity = getNode(ciId);
			contentSessionId = activity.createContentSession(con, session, uid,
					courseBundleId, sessionDate);

			node = new TranscriptNode(contentSessionId, ciId,
					bundleTranscriptId);
			transcriptDao.insert(node);
			nodes.add(node);
		}

		// write the transcript cluster information

		createClusterNodes(new TranscriptClusterWriter(con),
				bundleTranscriptId, rootNodes.getNodeIdList());

		return nodes;
	}

	// We write cluster data for all non-leaf nodes

	private final void createClusterNodes(TranscriptClusterWriter writer,
			final String transcriptId, final List<String> nodeIds) {
		ContentOrganizationNode node = null;
		for (final String nodeId : nodeIds) {
			node = getNode(nodeId);
			if (!node.isLeaf()) {
				writer.write(transcriptId, nodeId);
				createClusterNodes(writer, transcriptId, node.getChildNodes()
						.getNodeIdList());
			}
		}
	}

	/**
	 * Updates the AICC item id of the content sessions whose transcript nodes
	 * match a content item of this organization.
	 */
	public final void updateAiccItemIdForMekp(Connection con,
			String forbiddenItemIdSuffix) {

		// Only nodes found by the suffix lookup are considered; the nested loop matches each of
		// them against every content item of this organization.
		List<TranscriptNode> nodes = new TranscriptDao(con)
				.findNodes(forbiddenItemIdSuffix);

		for (String itemId : getPreorderedContentItemIds()) {
			for (TranscriptNode n : nodes) {
				// Case-insensitive suffix test, for example item id "ORG_LESSON1" matches a node
				// whose content item id is "lesson1"; a node matching several items is updated
				// once per match, so the last item in preorder wins.
				if (StringUtils.endsWithIgnoreCase(itemId, n.getContentItemId())) {
					AiccCourse.updateItemId(con, n.getContentSessionId(),
							getNode(itemId).getItemId());
				}
			}
		}

	}

	public ContentOrganizationNodes getRootNodes() {
		return rootNodes;
	}

	/**
	 * Returning the root nodes lets the organization stand in as a parent node in the `Navigable`
	 * tree.
	 */
	@Override
	public final ContentOrganizationNodes getChildNodes() {
		return getRootNodes();
	}

	public final String getDescription() {
		return description;
	}

	/**
	 * Returns a new array each call, so changes to it do not reach the stored list.
	 */
	public final String[] getObjectives() {
		return objectives.toArray(new String[objectives.size()]);
	}

	/**
	 * A blank template id gives an empty template of the requested dimensions without touching the
	 * database.
	 */
	public final Template getTemplate(Connection con, TemplateDimensions d) {
		if (Validate.isBlank(templateId))
			return new Template("", d);

		return Template.load(con, templateId, d);
	}

	/**
	 * Overwrites the package id and the four signature fields of the row identified by `id`; the
	 * parameter order must match the placeholders of the decoded statement.
	 */
	public final void update(Connection conn) {
		String sql = decode(-24608, -21508);
		QueryExecutor.update(decode(-24611, -16102), conn, sql, new StringParam(
				packageId),
				new StringParam(updateMeaning), new StringParam(
						updaterLegalName), new TimestampParam(lastUpdate),
						new StringParam(lastUpdaterUid), new StringParam(id));
	}

	/**
	 * Deletes many packages using a single connection. Each deletion is
	 * checked with the given permission checker; packages that may not be
	 * deleted are returned.
	 * 
	 * @return List of the packages that could not be deleted due to
	 *         insufficient permissions
	 */
	public static final List<String> delete(Connection conn,
			String[] packageIds, PermissionChecker permChecker,
			ContextManager contextManager) {

		// Collects ids whose permission check failed; those packages are left untouched.
		List<String> deniedPackageIds = new ArrayList<String>();

		ItemRecordDao o = new ItemRecordDao(conn);
		List<Pair<String, ObjectType>> inputIdObjectTypeList = new ArrayList<Pair<String, ObjectType>>(
				packageIds.length);

		// Each package is deleted separately; only successful ones are queued for assignment
		// removal. Any exception other than a permission denial ends the loop before assignments
		// are removed.
		for (final String packageId : packageIds) {
			try {
				delete(conn, packageId, permChecker, contextManager);
				inputIdObjectTypeList.add(Pair.of(packageId,
						ObjectType.COURSEWARE));
			} catch (PermissionDeniedException e) {
				deniedPackageIds.add(packageId);
				continue;
			}
		}

		// Runs once for all successfully deleted packages, after the loop.
		PermissionChecker.removeAssignments(o, inputIdObjectTypeList);

		return deniedPackageIds;
	}

	/**
	 * Deletes the given package after checking the user's permission.
	 * 
	 * @throws PermissionDeniedException
	 */
	public static final void delete(Connection connection, String packageId,
			PermissionChecker permChecker, ContextManager contextManager)
					throws PermissionDeniedException {
		// Level 2 is checked before anything is removed, so a denied package keeps all its rows.
		permChecker.checkPermission(connection, packageId, ObjectType.COURSEWARE,
				2);

		delete(connection, packageId);

		// Clears the package from the current selection only after its rows are gone.
		contextManager.getSelection()
		.clearSelection(contextManager, packageId);
	}

	/**
	 * Runs thirteen statements in a fixed order: the first seven bind the package id twice, the
	 * rest once. The item ids for the sync-mapping cleanup are read after the first nine
	 * statements and before the last four.
	 */
	public static final void delete(Connection con, String packageId) {
		final String SQL_FORMAT = decode(-24599, -27020);

		QueryExecutor.update(decode(-24639, 8674), con, decode(-24638, -32340),
				new StringParam(packageId),
				new StringParam(packageId));
		QueryExecutor.update(decode(-24579, 29539), con, decode(-24577, -16164),
				new StringParam(packageId),
				new StringParam(packageId));
		QueryExecutor.update(decode(-24637, 16592), con, decode(-24592, -10705),
				new StringParam(packageId),
				new StringParam(packageId));
		QueryExecutor.update(decode(-24580, -4649), con, decode(-24586, -17271),
				new StringParam(packageId),
				new StringParam(packageId));
		QueryExecutor.update(decode(-24623, -904), con, decode(-24596, 3918),
				new StringParam(packageId),
				new StringParam(packageId));
		QueryExecutor.update(decode(-24622, 21723), con, decode(-24597, -26421),
				new StringParam(packageId),
				new StringParam(packageId));
		QueryExecutor.update(decode(-24617, 1580), con, decode(-24600, 26017),
				new StringParam(packageId),
				new StringParam(packageId));
		QueryExecutor.update(decode(-24621, -27051), con, decode(-24578, 29265),
				new StringParam(packageId));
		QueryExecutor.update(decode(-24601, -6208), con, decode(-24595, 26193),
				new StringParam(packageId));

		// Item ids are loaded here so their sync mappings can be removed in a single call.
		List<String> itemIds = ContentOrganizationNodes.loadItemIDs(con, packageId);
		SyncIdMappingDao syncIdMappingDao = new SyncIdMappingDao(con);
		syncIdMappingDao.deleteMappings(decode(-24598, 13371), itemIds);

		QueryExecutor.update(decode(-24627, -3824), con, decode(-24629, -17028),
				new StringParam(packageId));
		QueryExecutor.update(decode(-24612, -1317), con, decode(-24613, -201),
				new StringParam(packageId));
		QueryExecutor.update(decode(-24635, 20358), con, decode(-24587, -23778),
				new StringParam(packageId));
		QueryExecutor.update(decode(-24581, -13771), con, decode(-24618, -9246),
				new StringParam(packageId));

		// The static initializer makes this non-null, so the warning appears only after
		// `setFlowFlags(null)`.
		if (getFlowFlags() == null) {
			ViewContext.warn(decode(-24605, 3827));
		}
	}

	/**
	 * The id and the fixed courseware type together identify this object to the permission checks
	 * in `save` and `clone`.
	 */
	@Override
	public final String getObjectId() {
		return id;
	}

	@Override
	public final ObjectType getObjectType() {
		return ObjectType.COURSEWARE;
	}

	/**
	 * Leaves course id and template id null and stores false as the first objectives flag, while
	 * the caller's flag goes into the second.
	 */
	public static final void create(Connection conn, String id,
			String packageId, String title, String ownerId, Timestamp creation,
			String description, String duration, String courseCreator,
			String navigationControl, boolean objectivesGlobalToSystem,
			SignatureInfo updateData) {
		create(conn, id, packageId, title, ownerId, creation, description,
				duration, null, null, false, courseCreator, navigationControl,
				objectivesGlobalToSystem, updateData);
	}

	/**
	 * Parameter order differs from the other overloads: owner and creator come before the title.
	 * Creates a bare record stamped with the current time, with empty description and duration, no
	 * package, course, template or navigation reference, and both flags true.
	 */
	public static final void create(Connection conn, String id,
			String ownerId, String courseCreator, String title,
			ESignatureHelper updateData) {
		create(conn, id, null, title, ownerId, Clock.now(), "", "", null, null,
				true, courseCreator, null, true, updateData);

	}

	/**
	 * Stores no navigation-control reference and always sets the second objectives flag to true.
	 */
	public static final void create(Connection conn, String id,
			String packageId, String title, String ownerId, Timestamp creation,
			String description, String duration, String courseId,
			String templateId, boolean objectivesGlobalToSystem,
			String courseCreator, SignatureInfo updateData) {
		create(conn, id, packageId, title, ownerId, creation, description,
				duration, courseId, templateId, objectivesGlobalToSystem,
				courseCreator, null, true, updateData);
	}

	/**
	 * Create a ContentOrganization record.
	 */
	public static final void create(Connection conn, String id,
			String packageId, String title, String ownerId, Timestamp creation,
			String description, String duration, String courseId,
			String templateId, boolean objectivesGlobalToSystem,
			String courseCreator, String navigationControl,
			boolean objectivesGlobalToSystem2, SignatureInfo updateData) {

		String sql = decode(-24603, 20126);
		QueryExecutor.update(
				decode(-24593, 21664),
				conn,
				sql,
				new StringParam(id),
				new StringParam(title),
				new StringParam(packageId),
				new StringParam(ownerId),
				new TimestampParam(creation),
				new DescriptionArgument(description),
				new StringParam(duration),
				new StringParam(courseId),
				templateIdArgument(templateId),
				new StringParam(BooleanStrings
						.valueOf(objectivesGlobalToSystem)),
				new StringParam(courseCreator),
				new StringParam(navigationControl),
				new StringParam(BooleanStrings
						.valueOf(objectivesGlobalToSystem2)),
				updateData != null ? new StringParam(
						updateData.getUpdateMeaning())
						: new NullArgument(Types.VARCHAR),
				updateData != null ? new StringParam(
						updateData.getUpdaterLegalName())
						: new NullArgument(Types.VARCHAR),
				updateData != null ? new TimestampParam(
						updateData.getLastUpdatedDate())
						: new NullArgument(Types.DATE),
				updateData != null ? new StringParam(
						updateData.getLastUpdatedByUid())
						: new NullArgument(Types.VARCHAR));
	}

	/**
	 * A blank id is written as a VARCHAR NULL instead of a string, so the stored row never holds a
	 * blank template id.
	 */
	public static final Argument templateIdArgument(String templateId) {
		return Validate.isBlank(templateId) ? new NullArgument(
				Types.VARCHAR) : new StringParam(templateId);
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public final String getTemplateId() {
		return templateId;
	}

	/**
	 * Saves by replacement: permissions are initialized first if the object has none, then the
	 * existing rows for `id` are removed through the permission-checked delete. The sequencing is
	 * written to obtain a fresh navigation reference, and the record and nodes are re-created
	 * under the same id. A denial from the delete step propagates before anything is re-created.
	 */
	public final void save(ViewContext context,
			PermissionChecker permChecker, ContextManager contextManager) {

		Connection conn = context.connection;

		if (!PermissionChecker.hasPermissions(conn, getObjectId(), getObjectType())) {
			PermissionChecker.initPermissions(conn, this);
		}

		delete(conn, id, permChecker, contextManager);

		String navigationControl = ActivityTracker.of(conn, context.session
				.getIdGenerator()).save(sequencing);

		// Passes `this` as the signature, so the four update fields currently held are written;
		// the first objectives flag is always true here.
		create(conn, id, packageId, title, ownerId, Clock.now(), description,
				duration, courseId, templateId, true, courseCreator,
				navigationControl, objectivesGlobalToSystem, this);
		rootNodes.persist(context, id, Resource.HREF_NO_CHANGE_UPDATER, this);
	}

	/**
	 * Uses the updater that leaves hrefs unchanged.
	 */
	public final ContentOrganization clone(ViewContext context,
			PermissionChecker permChecker) {
		return clone(context, permChecker, Resource.HREF_NO_CHANGE_UPDATER);
	}

	/**
	 * Publishes a copy without a permission check, then copies keywords and objectives to the new
	 * id. A cloned sequencing object with the signature applied is saved through a newly built
	 * tracker. The new record is reloaded from the database and given initial permissions before
	 * being returned.
	 */
	public final ContentOrganization clone(ViewContext context,
			PermissionChecker permChecker, ContentUpdater contentUpdater) {
		final String newPackageId = publish(context, permChecker, contentUpdater);

		// Copy the keyword(s) of parent content to clone
		cloneKeywords(context.connection, newPackageId);

		// Copy the objectives of parent content to clone
		ContentOrganizationObjectives.insertObjectives(
				context.connection, newPackageId, this.objectives, this);

		SequencingControls copy = this.sequencing.clone();
		ESignatureHelper.applySignature(this, copy);
		ActivityTracker tracker = new ActivityTracker(
				context.connection, context.session.getIdGenerator(),
				new TrackingAdapter(context.connection),
				new ObjectiveAdapter(context.connection),
				new ActivityAdapter(context.connection));
		tracker.save(copy);

		// now get cloned content record
		ContentOrganization changedObj = load(context.connection,
				newPackageId);

		PermissionChecker.initPermissions(context.connection, changedObj);

		return changedObj;
	}

	/**
	 * For each keyword row of this organization, saves the keywords under the new package id as
	 * courseware with an empty secondary list.
	 */
	private final void cloneKeywords(final Connection conn, final String pkgId) {
		String sql = decode(-24633, 11760);

		(new KeywordQuery(
				decode(-24610, 26394), sql,
				new StringParam(this.id)))
				.execute(conn, new ResultSetHandler() {

					public boolean processResultSet(ResultSet rs)
							throws SQLException {
						String keywords = StringUtils.defaultString(rs
								.getString("keywords"));

						// A value containing the reserved primary keyword is cleared rather than
						// copied.
						if (keywords.contains(ContentKeywordSaver.ILLEGAL_PRIMARY_KEYWORD_VALUE)) {
							keywords = "";
						}

						(new ContentKeywordSaver(
								keywords,
								pkgId,
								new String[0],
								ContentKeywordWriter
								.forType(ObjectType.COURSEWARE)))
								.save(conn);

						return true;
					}

				});
	}

	/**
	 * Requires level 1 on this organization before publishing with the href-preserving updater.
	 */
	public final String publish(final ViewContext context,
			PermissionChecker permChecker) {
		permChecker.checkPermission(context.connection, id, ObjectType.COURSEWARE,
				1);
		return publish(context, permChecker, Resource.HREF_NO_CHANGE_UPDATER);
	}

	/**
	 * Writes a copy under a newly generated id and returns that id. The updater may return a
	 * changed organization; its fields and nodes are what get stored, while the sequencing saved
	 * is this object's own instance, not a clone. The first objectives flag is always false here.
	 */
	public final String publish(ViewContext context,
			PermissionChecker permChecker, ContentUpdater contentUpdater) {
		final Connection conn = context.connection;

		// An organization with no top-level nodes cannot be published.
		if (rootNodes.getNodeIdList().size() == 0) {
			throw new IllegalStateException(decode(-24628, 31386));
		}

		final String newUuid = context.session.getIdGenerator().nextId();

		ContentOrganization changedObj = contentUpdater.updated(this);

		SequencingControls copy = this.sequencing;
		ActivityTracker tracker = new ActivityTracker(conn, context.session
				.getIdGenerator(), new TrackingAdapter(conn),
				new ObjectiveAdapter(conn),
				new ActivityAdapter(conn));
		String navigationString = tracker.save(copy);

		/* persist the new content object */
		create(conn, newUuid, changedObj.packageId, changedObj.title,
				changedObj.ownerId, Clock.now(), changedObj.description,
				changedObj.duration, changedObj.courseId, changedObj.templateId,
				false, changedObj.courseCreator, navigationString,
				changedObj.objectivesGlobalToSystem, changedObj);

		/* persist the associated nodes for the new content object */
		changedObj.rootNodes.persist(context, newUuid, contentUpdater, changedObj);

		return newUuid;
	}

	/**
	 * A null or whitespace-only creator falls back to a decoded default; otherwise the creator is
	 * returned untrimmed.
	 */
	public final String vendorName() {
		return ((this.courseCreator == null) || this.courseCreator.trim()
				.equals("")) ? decode(-24619, 8484) : this.courseCreator;
	}

	/**
	 * Registers this organization as an online module, using its id as package id and its
	 * description as the module title. The previous/next visibility is computed from sequencing
	 * only when `includeNavigation` is false, and stays false otherwise. Credits are saved under
	 * the new module id only when a map is given. The tracked launch interface is passed through
	 * even when null.
	 */
	public final void importAsOnlineModule(Connection connection,
			TitleAndId titleAndId, boolean disallowGuest,
			ContextManager contextManager, CourseRecordDao courseRecordDao,
			Set<String> methodsWithBannerPermissions,
			PermissionGrant allowAllMents, PermissionGrant allowDifferentMethod,
			String entryProcessorScriptName, DataSource datasource,
			Map<String, AttemptResult> credits, List<String> grantFacts,
			float maximumCredit, String navigationControlTypeId,
			boolean includeNavigation, String returnURL, Locale userLocale,
			SignatureInfo data) {

		String packageId = this.id;
		String title = this.description;
		String creator = this.vendorName();
		String duration = this.duration;
		boolean previousNextButtonsVisible = false;
		if (!includeNavigation) {
			previousNextButtonsVisible = isPreviousNextButtonsVisible();
		}
		CourseDetails.importOnlineModule(connection, titleAndId,
				packageId, allowAllMents, allowDifferentMethod, disallowGuest,
				title, courseRecordDao, contextManager, methodsWithBannerPermissions,
				creator, duration, entryProcessorScriptName, grantFacts, maximumCredit,
				navigationControlTypeId, previousNextButtonsVisible,
				isNavigationTreeVisible(), includeNavigation, returnURL, userLocale,
				data,
				this.trackedLaunchInterface);
		if (credits != null) {
			AttemptResult.saveCredits(connection, datasource,
					titleAndId.id, credits, data);

		}
	}

	/**
	 * For example, with no tracked interface, a single item gives type 5 and that node's item id,
	 * while three items give type 3 and a null item id.
	 */
	public final LaunchProperties launchProperties() {
		final List<String> itemIdList = getPreorderedContentItemIds();
		final int launchType = determineLaunchInterface(itemIdList);
		final String firstItemIdOrNull = getFirstItemFromNodeIdsOrNull(itemIdList);
		return new LaunchProperties(launchType, firstItemIdOrNull, this.id);
	}

	/**
	 * Only a single-item organization has a first item to launch directly; with zero or several
	 * items the result is null.
	 */
	private String getFirstItemFromNodeIdsOrNull(final List<String> itemIdList) {
		return itemIdList.size() == 1 ? getNode(ListHelper.first(itemIdList))
				.getItemId() : null;
	}

	/**
	 * Returns the tracked launch interface if one has been set; otherwise
	 * chooses by the number of content items.
	 */
	private int determineLaunchInterface(final List<String> itemIdList) {
		if (getTrackedLaunchInterface().isPresent()) {
			return getTrackedLaunchInterface().get();
		} else {
			return itemIdList.size() == 1 ? 5 : 3;
		}
	}

	/**
	 * Orders nodes so that an ancestor comes before its descendants, and siblings follow their
	 * parent index. For other pairs both ids climb one level at a time until their parents are
	 * siblings; the result is then 1 when the parent reached on the first node's side has, by
	 * reference, the same id as the second node's top ancestor, and -1 otherwise.
	 */
	public final Comparator<ContentOrganizationNode> nodeComparator() {
		return new Comparator<ContentOrganizationNode>() {
			public int compare(ContentOrganizationNode a, ContentOrganizationNode b) {
				if (isDescendant(a.getNodeId(), b.getNodeId())) {
					return 1;
				} else if (isDescendant(b.getNodeId(), a.getNodeId())) {
					return -1;
				} else if (siblings(a.getNodeId(), b.getNodeId())) {
					return a.getParentIndex() - b.getParentIndex();
				} else {
					// step up both branches one level at a time
					// until siblings are found
					String sourceNodeId = a.getNodeId();
					String targetNodeId = b.getNodeId();
					Navigable nca = ContentOrganization.this;
					while (true) {
						Navigable unsharedParentA = getDirectParentNode(sourceNodeId);
						Navigable unsharedParentB = getDirectParentNode(targetNodeId);
						if (siblings(unsharedParentA.getNodeId(), unsharedParentB.getNodeId())) {
							sourceNodeId = unsharedParentA.getNodeId();
							targetNodeId = unsharedParentB.getNodeId();
							nca = getDirectParentNode(sourceNodeId);
							break;
						}
						targetNodeId = unsharedParentB.getNodeId();
						sourceNodeId = unsharedParentA.getNodeId();
					}
					return nca.getNodeId() == getTopAncestor(b.getNodeId()) ? 1
							: -1;
				}
			}
		};
	}

	/**
	 * The node tree builds the attempts for the user and namespace and orders them with
	 * `nodeComparator`.
	 */
	public final List<ActivityAttempt> rootActivities(final Connection con,
			final String uid, final String nameSpace) {
		return this.rootNodes.activities(con, uid, nameSpace,
				nodeComparator());
	}

	/**
	 * True when flow is enabled on the organization or on any top-level node; deeper nodes are not
	 * examined, and a top-level node without sequencing counts as disabled.
	 */
	public boolean isPreviousNextButtonsVisible() {
		if (this.sequencing.isFlowEnabled()) {
			return true;
		}
		for (String aId : this.getChildNodes().getNodeIdList()) {
			if ((this.getNode(aId).getSequencing() != null)
					&& this.getNode(aId).getSequencing().isFlowEnabled()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Needs a template: without one it returns false. The template is loaded at zero size, and the
	 * buttons count as visible when its top frame has a positive length.
	 */
	public boolean isPreviousNextButtonsVisibleWhenBookmarkAvailable(Connection c) {
		if (StringUtils.isBlank(this.getTemplateId())) {
			return false;
		}
		TemplateDimensions restDimensions = new TemplateDimensions(0, 0);
		Template template = getTemplate(c, restDimensions);
		boolean displayPreviousNext = template.top.getFrame()
				.getFrameLength() > 0;
		return displayPreviousNext;
	}

	/**
	 * The organization itself needs both choice and a visible tree, while a top-level node only
	 * needs its tree visible.
	 */
	public boolean isNavigationTreeVisible() {
		if ((this.sequencing.isChoiceEnabled() && this.sequencing.isTreeVisible())) {
			return true;
		}
		for (String aId : this.getChildNodes().getNodeIdList()) {
			if (this.getNode(aId).getSequencing().isTreeVisible()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Top-level nodes have no parent node, so the organization itself is returned as their parent.
	 */
	public Navigable getDirectParentNode(String nodeId) {
		ContentOrganizationNode p = getRootNodes().getParentNode(nodeId);
		return p == null ? this : p;
	}

	/**
	 * Builds the path from the top level down to the node: for C under B under top-level A, the
	 * result is [A, B, C]. Recursion stops when the parent is the organization, whose id is null.
	 */
	public List<String> getActiveActivities(String nodeId) {
		List<String> nodeIds = new ArrayList<String>();
		// prepend nodeId at front of list
		nodeIds.add(0, nodeId);
		Navigable parent = getDirectParentNode(nodeId);
		if (parent.getNodeId() != null) {
			// recurse up the tree
			nodeIds.addAll(0, getActiveActivities(parent.getNodeId()));
		}
		return nodeIds;
	}

	/**
	 * Keeps the root-first order of the path and drops ids already active. For example, with
	 * previous [A, B, X] and node C under B under A, the result is [C].
	 */
	public List<String> getNewActiveActivities(List<String> prevActiveActivities, String nodeId) {

		List<String> nodesNeedingMonitoring = new ArrayList<String>();

		for (String activeNodeId : getActiveActivities(nodeId)) {
			if (!prevActiveActivities.contains(activeNodeId)) {
				nodesNeedingMonitoring.add(activeNodeId);
			}
		}

		return nodesNeedingMonitoring;

	}

	/**
	 * A null id collects the leaves of every top-level node, depth-first in tree order. A leaf id
	 * returns a one-element list holding that id.
	 */
	public List<String> getAllLeafNodeIds(String nodeId) {

		List<String> output = new ArrayList<String>();

		if (nodeId == null) {
			for (String aId : this.getRootNodes().getNodeIdList()) {
				output.addAll(getAllLeafNodeIds(aId));
			}
			return output;
		}

		else if (getNode(nodeId).getChildNodes().getNodeIdList().isEmpty()) {
			output.add(nodeId);
			return output;
		}

		for (String aId : this.getNode(nodeId).getChildNodes().getNodeIdList()) {
			if (this.getNode(aId).getChildNodes().getNodeIdList().isEmpty()) {
				output.add(aId);
			} else {
				output.addAll(getAllLeafNodeIds(aId));
			}
		}

		return output;
	}

	@Override
	public SequencingControls getSequencing() {
		return this.sequencing;
	}

	public boolean getObjectivesGlobalToSystem() {
		return this.objectivesGlobalToSystem;
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	/**
	 * Compares the parent objects with ==, so two top-level nodes are siblings because both
	 * resolve to this organization.
	 */
	public boolean siblings(String nodeId1, String nodeId2) {
		return getDirectParentNode(nodeId1) == getDirectParentNode(nodeId2);
	}

	/**
	 * A null ancestor means the root, so every node counts as its descendant. Otherwise it walks
	 * up parent by parent and returns false on reaching the organization; for example,
	 * isDescendant(A, A) is false for a top-level A.
	 */
	public boolean isDescendant(String maybeChildNodeId, String ancestorNodeId) {
		if(ancestorNodeId == null) return true;
		Navigable parent = getDirectParentNode(maybeChildNodeId);
		return parent.getNodeId() == null ? false : (parent.getNodeId().equals(ancestorNodeId) ? true
				: isDescendant(parent.getNodeId(), ancestorNodeId));
	}

	/**
	 * A top-level node is its own top ancestor; deeper nodes recurse until their parent is the
	 * organization.
	 */
	public String getTopAncestor(String nodeId) {
		Navigable parent = getDirectParentNode(nodeId);
		// if I am the ancestor, return me
		return (parent.getNodeId() == null) ? nodeId : getTopAncestor(parent
				.getNodeId());
	}

	/**
	 * The accessors below back the `SignatureInfo` contract, so this object can be passed as
	 * `updateData` to `create` in `save`.
	 */
	@Override
	public String getLastUpdatedByUid() {
		return lastUpdaterUid;
	}

	@Override
	public Timestamp getLastUpdatedDate() {
		return lastUpdate;
	}

	@Override
	public String getUpdateMeaning() {
		return updateMeaning;
	}

	@Override
	public String getUpdaterLegalName() {
		return updaterLegalName;
	}

	@Override
	public void setLastUpdatedByUid(String lastUpdaterUid) {
		this.lastUpdaterUid = lastUpdaterUid;
	}

	@Override
	public void setLastUpdatedDate(Timestamp lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	@Override
	public void setUpdateMeaning(String updateMeaning) {
		this.updateMeaning = updateMeaning;
	}

	@Override
	public void setUpdaterLegalName(String updaterLegalName) {
		this.updaterLegalName = updaterLegalName;
	}

	/**
	 * Every organization id recorded for the course, one string per row.
	 */
	public static List<String> findOrganizationIdsForAllCourseRevisions(Connection conn, String courseId) {
		return QueryExecutor.queryStrings(decode(-24590, -22370), conn, decode(-24634, 3214), LookupMode.STRING, new StringParam(courseId));
	}

	/**
	 * Narrows the course lookup with the package id, which is bound first and the course id
	 * second.
	 */
	public static List<String> findOrganizationIdsForAllCourseRevisionsPerBundle(
			Connection conn, String packageId, String courseId) {
		return QueryExecutor.queryStrings(decode(-24620, 20475), conn, decode(-24615, 18083), LookupMode.STRING,
				ParamBuilder.ofString(packageId),
				ParamBuilder.ofString(courseId));
	}

	/**
	 * Returns the update count. The template id is bound as a plain string here, so unlike
	 * `create` a blank id is not turned into NULL.
	 */
	public static final int updateTemplate(Connection conn,
			String packageId, String templateId) {
		String sql = decode(-24624, 11495);
		return QueryExecutor.update(decode(-24606, -6865), conn, sql, new StringParam(templateId),
				new StringParam(packageId));
	}

	/**
	 * Binds the package id first and the node id second, and returns the single string from the
	 * query.
	 */
	public static String getItemIdByOrganizationIdAndNodeId(Connection con,
			String packageId, String nodeId) {
		return QueryExecutor.queryString(decode(-24582, -3454), con, decode(-24602, -2700),
				LookupMode.STRING,
				ParamBuilder.ofString(packageId),
				ParamBuilder.ofString(nodeId));

	}

	/**
	 * Replaces the shared array for every instance; setting null makes `delete(Connection,
	 * String)` log its warning.
	 */
	public static void setFlowFlags(int[] flowFlags) {
		ContentOrganization.flowFlags = flowFlags;
	}

	public static int[] getFlowFlags() {
		return flowFlags;
	}

	// strings are stored encoded and decoded on first use
	private static String decode(int id, int seed) {
		int index = (id ^ 0xffff9fe0) & 0xffff;
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			// The first character of the entry picks the byte subtracted from both starting keys.
			int shift = KEY_TABLE[chars[0] & 0xff];
			// Uses the low byte of the seed, wrapped back into 0..255: a low byte of 10 with a
			// shift of 30 gives -20, which becomes 236.
			int evenKey = (seed & 0xff) - shift;
			if (evenKey < 0) {
				evenKey += 256;
			}
			// Uses the second byte of the seed, wrapped into 0..255 the same way.
			int oddKey = ((seed & 0xffff) >>> 8) - shift;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions use separate running keys, so each half is decoded
			// independently of the other.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					// Rotates the key right by three bits within a byte and mixes in the decoded
					// character; for example, a key of 1 rotates to 32 before the XOR.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}

}
