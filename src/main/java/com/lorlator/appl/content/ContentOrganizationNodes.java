package com.lorlator.appl.content;

import com.lorlator.aicc.runtime.result.record.AiccResultRecord;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.transcript.TranscriptNode;
import com.lorlator.core.ContextManager;
import com.lorlator.core.PublishContext;
import com.lorlator.navigation.SequencingConnector;
import com.lorlator.transcript.AttemptLogger;
import com.lorlator.util.CalendarFactory;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.UL;

/**
 * The nodes of one level of a content organization's activity tree, in their order (table
 * content_organization_nodes: a row a node, under its organization and parent node).
 */
public class ContentOrganizationNodes implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * LinkedHashMap keeps the nodes in the order given, and persist numbers positions from that
	 * order. A node id given twice keeps its first place but holds the later node.
	 */
	private final Map<String, ContentOrganizationNode> nodes = new LinkedHashMap<>();

	public ContentOrganizationNodes(List<ContentOrganizationNode> nodes) {
		for (ContentOrganizationNode node : nodes) {
			this.nodes.put(node.getNodeId(), node);
		}
	}

	/** The top level of the organization's tree, with the levels below it. */
	public static ContentOrganizationNodes loadRootNodes(Connection connection, String organizationId) {
		// Rows are grouped by parent id, and each group stays in position order because the query
		// sorts by position.
		Map<String, List<String[]>> rowsByParent = new LinkedHashMap<>();
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT node_id, parent_node_id, title, item_id, sequencing FROM content_organization_nodes WHERE organization_id = ? ORDER BY position")) {
			ps.setString(1, organizationId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// String.valueOf turns a null parent_node_id into the key "null", so all root
					// rows share one group. Each row keeps node id, title, item id and sequencing
					// XML, in that order.
					rowsByParent.computeIfAbsent(String.valueOf(rs.getString(2)), parent -> new ArrayList<>())
							.add(new String[] {rs.getString(1), rs.getString(3), rs.getString(4), rs.getString(5)});
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The nodes of " + organizationId + " can't be read: " + e.getMessage(), e);
		}
		// The root level is the group under "null", the same key that parentless rows were put
		// under.
		return build(rowsByParent, String.valueOf((Object) null), new SequencingConnector(connection));
	}

	private static ContentOrganizationNodes build(Map<String, List<String[]>> rowsByParent, String parentId, SequencingConnector sequencing) {
		List<ContentOrganizationNode> level = new ArrayList<>();
		// A node with no rows under it gets an empty level, so every node has a non-null child
		// list. Each call builds one level and recurses into the next.
		for (String[] row : rowsByParent.getOrDefault(parentId, new ArrayList<>())) {
			// A null sequencing column stays null instead of being parsed.
			level.add(new ContentOrganizationNode(row[0], row[1], row[2], build(rowsByParent, row[0], sequencing),
					row[3] == null ? null : sequencing.fromXml(row[3])));
		}
		return new ContentOrganizationNodes(level);
	}

	/** The content items of the organization's nodes. */
	public static List<String> loadItemIDs(Connection connection, String organizationId) {
		// Only nodes that launch an item are returned, in position order across the whole
		// organization, not in tree order.
		List<String> ids = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT item_id FROM content_organization_nodes WHERE organization_id = ? AND item_id IS NOT NULL ORDER BY position")) {
			ps.setString(1, organizationId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The items of " + organizationId + " can't be read: " + e.getMessage(), e);
		}
		return ids;
	}

	/** The ids of the nodes of this level, in order. */
	public List<String> getNodeIdList() {
		// This is a copy, so changing the list leaves this level unchanged.
		return new ArrayList<>(nodes.keySet());
	}

	/** The node of this level or of a level below it; null where there is none. */
	public ContentOrganizationNode getNode(String nodeId) {
		// The search is depth-first: this level first, then each child's subtree in order. The
		// first match wins.
		ContentOrganizationNode node = nodes.get(nodeId);
		if (node != null) {
			return node;
		}
		for (ContentOrganizationNode child : nodes.values()) {
			node = child.getChildNodes().getNode(nodeId);
			if (node != null) {
				return node;
			}
		}
		return null;
	}

	/** The node whose children hold the given node; null where it is on this level or nowhere. */
	public ContentOrganizationNode getParentNode(String nodeId) {
		// Only levels below are searched, so a node on this level yields null here.
		for (ContentOrganizationNode child : nodes.values()) {
			if (child.getChildNodes().nodes.containsKey(nodeId)) {
				return child;
			}
			ContentOrganizationNode parent = child.getChildNodes().getParentNode(nodeId);
			if (parent != null) {
				return parent;
			}
		}
		return null;
	}

	/** Takes the node out of the tree; whether it was there. */
	public boolean delNode(ContentOrganizationNode node) {
		// Nodes are matched by id only, and the first one found is removed together with its
		// subtree.
		if (nodes.remove(node.getNodeId()) != null) {
			return true;
		}
		for (ContentOrganizationNode child : nodes.values()) {
			if (child.getChildNodes().delNode(node)) {
				return true;
			}
		}
		return false;
	}

	/** The ids of the nodes that launch a content item, parents before children, in order. */
	public List<String> getPreorderedContentItemIds() {
		List<String> ids = new ArrayList<>();
		// Preorder: a node comes before its children, and siblings keep their order. Nodes without
		// an item are left out, but their children are still visited.
		for (ContentOrganizationNode node : nodes.values()) {
			if (node.getItemId() != null) {
				ids.add(node.getNodeId());
			}
			ids.addAll(node.getChildNodes().getPreorderedContentItemIds());
		}
		return ids;
	}

	/** The tree as nested lists of the nodes' titles. */
	public Element toElement() {
		UL list = new UL();
		for (ContentOrganizationNode node : nodes.values()) {
			// The title is escaped so markup in it shows as text.
			LI item = new LI(StringEscapeUtils.escapeHtml4(node.getTitle()));
			if (!node.isLeaf()) {
				item.addElement(node.getChildNodes().toElement());
			}
			list.addElement(item);
		}
		return list;
	}

	/**
	 * Appends the learner's results of the nodes as nested lists: each node's title, and for a node
	 * with a record (nodeMap: the node's transcript record) the lesson status of its result, with
	 * the attempt where asked.
	 */
	public void appendTranscriptDetails(ContextManager context, Connection connection, PermissionManager permissionManager, StringBuilder content,
			Locale locale, boolean showTimeStamp, String userId, Map<String, AiccResultRecord> resultRecords, CalendarFactory calendarFactory,
			AttemptLogger attemptLogger, boolean showAttempt, Map<String, ?> nodeMap, String attemptNr) {
		content.append("<ul>");
		for (ContentOrganizationNode node : nodes.values()) {
			content.append("<li>").append(StringEscapeUtils.escapeHtml4(node.getTitle()));
			// A missing record, or one that is not a TranscriptNode, gives the node no result.
			Object record = nodeMap.get(node.getNodeId());
			AiccResultRecord result = record instanceof TranscriptNode ? resultRecords.get(((TranscriptNode) record).getId()) : null;
			if (result != null) {
				content.append(" - ").append(StringEscapeUtils.escapeHtml4(result.getLessonStatus()));
				if (showTimeStamp && result.getTimestamp() != null) {
					// A new format is made for each use: medium date, short time, in the caller's
					// locale and the calendar factory's time zone.
					java.text.DateFormat format = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT, locale);
					format.setTimeZone(calendarFactory.get().getTimeZone());
					content.append(" (").append(format.format(result.getTimestamp())).append(')');
				}
			}
			// The attempt is appended for every node, whether it has a result or not.
			if (showAttempt && attemptLogger != null) {
				attemptLogger.appendAttempt(content, attemptNr);
			}
			if (!node.isLeaf()) {
				// The same arguments are passed down, so nested levels render the same way.
				node.getChildNodes().appendTranscriptDetails(context, connection, permissionManager, content, locale, showTimeStamp, userId, resultRecords,
						calendarFactory, attemptLogger, showAttempt, nodeMap, attemptNr);
			}
			content.append("</li>");
		}
		content.append("</ul>");
	}

	/** The learner's attempt of each node of this level, in the comparator's order. */
	public List<ActivityAttempt> activities(Connection connection, String userId, String attemptNr, java.util.Comparator<ContentOrganizationNode> order) {
		// A copy is sorted, so the stored order stays as it was. Only this level is returned.
		List<ContentOrganizationNode> sorted = new ArrayList<>(nodes.values());
		sorted.sort(order);
		List<ActivityAttempt> attempts = new ArrayList<>();
		for (ContentOrganizationNode node : sorted) {
			attempts.add(new ActivityAttempt(node.getNodeId(), node.getTitle(), userId, attemptNr));
		}
		return attempts;
	}

	/** Writes the nodes (and the levels below) as the nodes of the given organization. */
	public void persist(PublishContext context, String organizationId, ContentUpdater updater, ContentOrganization organization) {
		// The top level is written with a null parent, which is how loadRootNodes recognises root
		// rows.
		persist(context.connection, organizationId, null, new SequencingConnector(context.connection));
	}

	private void persist(Connection connection, String organizationId, String parentId, SequencingConnector sequencing) {
		// Positions start at 0 on each level. Reading back with ORDER BY position restores sibling
		// order.
		int position = 0;
		for (ContentOrganizationNode node : nodes.values()) {
			// One insert runs per node. On a failure, the rows already written are not removed
			// here.
			try (PreparedStatement ps = connection.prepareStatement(
					"INSERT INTO content_organization_nodes (organization_id, node_id, parent_node_id, position, title, item_id, sequencing) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
				ps.setString(1, organizationId);
				ps.setString(2, node.getNodeId());
				ps.setString(3, parentId);
				ps.setInt(4, position++);
				ps.setString(5, node.getTitle());
				ps.setString(6, node.getItemId());
				ps.setString(7, node.getSequencing() == null ? null : sequencing.toXml(node.getSequencing()));
				ps.executeUpdate();
			} catch (SQLException e) {
				throw new IllegalStateException("The nodes of " + organizationId + " can't be written: " + e.getMessage(), e);
			}
			// Children are written after their parent's row, under the parent's node id.
			node.getChildNodes().persist(connection, organizationId, node.getNodeId(), sequencing);
		}
	}
}
