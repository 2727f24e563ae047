/*
 * Reads, writes, copies and deletes a content organization record, and answers navigation
 * questions over its tree of nodes. The record is made of scalar columns, an objectives list, a
 * tree of root nodes and a sequencing setting. load and loadByPackageId build an instance from one
 * row, then add objectives from ContentOrganizationObjectives and nodes from
 * ContentOrganizationNodes. save deletes the row and inserts it again under the same id, while
 * publish and clone insert it under a fresh id from the publish context's id generator and then
 * persist the node tree under that id. The four signature fields, set through the SignatureContext
 * setters, reach create and update whenever the instance itself is passed as the signature
 * context, and every SQL text and label comes from decodeString.
 */
package com.lorlator.appl.content;

import com.google.common.base.Optional;
import com.lorlator.database.NullParam;
import com.lorlator.database.ParamBuilder;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.StringParam;
import com.lorlator.database.TimestampParam;
import com.lorlator.objects.ObjectType;
import com.lorlator.graph.ParamType;
import com.lorlator.db.Named;
import com.lorlator.db.Clock2;
import com.lorlator.db.ResultSets;
import com.lorlator.graph.SqlParameter;
import com.lorlator.graph.SqlQuery;
import com.lorlator.db.QueryParam;
import com.lorlator.aicc.runtime.data.item.AiccItemUpdater;
import com.lorlator.aicc.runtime.result.record.AiccResultRecord;
import com.lorlator.appl.CourseListing;
import com.lorlator.appl.course.CourseRecord;
import com.lorlator.appl.course.LaunchProperties;
import com.lorlator.appl.course.template.Template;
import com.lorlator.appl.course.template.TemplateDimensions;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.permission.PermissionedObject;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.PermissionDeniedException;
import com.lorlator.appl.permission.Permission2;
import com.lorlator.appl.transcript.ClusterRecorder;
import com.lorlator.appl.transcript.TranscriptNode;
import com.lorlator.appl.transcript.TranscriptDao;
import com.lorlator.navigation.LearnerTrackingData;
import com.lorlator.navigation.SequencingCache;
import com.lorlator.navigation.SequencingConnector;
import com.lorlator.navigation.sequencing.SequencingControl;
import com.lorlator.navigation.SequencingDao;
import com.lorlator.core.ContentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.core.PublishContext;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.course.CourseItemDao;
import com.lorlator.dao.appl.course.CourseHelper;
import com.lorlator.dao.content.CourseDataAccess;
import com.lorlator.mekp.common.dao.SyncIdMappingDao;
import com.lorlator.transcript.AttemptLogger;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.IterableHelper;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.BoolStrings;
import com.lorlator.util.TitleArgs;
import com.lorlator.dao.appl.permission.PermissionDao;

import java.io.Serializable;
import java.io.StringReader;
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
 * Acts as the permission subject (COURSEWARE, keyed by id), as the root of the navigation tree and
 * as its own SignatureContext. As the Navigable root it reports a null node id and is not a leaf.
 * getDirectParentNode returns this instance when a node has no parent node, which is where the
 * ancestor walks below stop.
 */
public final class ContentOrganization
					implements PermissionedObject, 
							   Navigable,
							   SignatureContext,
							   Serializable {
	
    /**
     * Fixes the version of the serialized form; rootNodes, sequencing and the objectives list are
     * ordinary fields, so their runtime types must be Serializable for an instance to serialize.
     */
    private static final long serialVersionUID = 4765037495741506930L;

    /**
     * Mutable through setTitle; load and loadByPackageId turn a NULL column into an empty string,
     * so loaded instances do not hold null here.
     */
    private String					title;

    private final String			ownerId;

    /**
     * Public and final; publish writes the updater result's package id into the new row, so
     * revisions made with the no-change updater share the source's package id.
     */
    public final String				 packageId;

    // Structure ...
    private final ContentOrganizationNodes		 rootNodes;

    /**
     * Mutable through setDescription; a blank value is written as SQL NULL by DescriptionParam,
     * and loading turns NULL back into an empty string.
     */
    private       String				 description;

    /**
     * Holds the list reference the constructor received; getObjectives hands out an array copy,
     * and clone inserts these entries for the new id.
     */
    final       List<String>			 objectives;

    /**
     * Passed to create by save and publish; the create overloads without a course id argument
     * write null for it.
     */
    final  String						courseId;

    public final String					 id;
    
    /**
     * Read through ResultSets.getString by load and by column name in loadByPackageId, and
     * otherwise only passed on to create and importCourse.
     */
    public final String					 duration;

    /**
     * A blank value means no template: getTemplate then returns an empty Template, and
     * templateIdArgument binds a typed NULL instead of the string.
     */
    private String						 templateId;
    
    /**
     * A null, empty or whitespace-only value makes vendorName fall back to a fixed string from the
     * table.
     */
    final String						 courseCreator;

    /**
     * The loaders do not pass null here, because a NULL sequencing column yields a fresh
     * SequencingControl; isPreviousNextButtonsVisible and isNavigationTreeVisible dereference it
     * directly.
     */
    private final SequencingControl		 sequencing;

    /**
     * The constructor assigns this field unconditionally, so its value is whatever the caller or
     * the parsed column supplies, not this initializer.
     */
    private boolean						 objectivesGlobalToSystem = true;

    /**
     * updateMeaning, updaterLegalName, lastUpdate and lastUpdaterUid start as null on every
     * constructed instance, loaded ones included, and change only through the SignatureContext
     * setters. update writes them from the fields, and create reads them through the getters when
     * this instance is the signature context.
     */
    private		  String 				updateMeaning;
    
    private		  String				updaterLegalName;
    
    private		  Timestamp				lastUpdate;
    
    private		  String				lastUpdaterUid;
    
	/**
	 * Null means no override; when set, determineLaunchInterface returns it instead of applying
	 * the item-count rule, and importAsOnlineModule passes it on unchanged, null included.
	 */
	private Integer trackedLaunchInterface = null;

    /**
     * Raw entries produced by the static initializer, indexed by the slot that decodeString
     * computes from its id.
     */
    private static final String[] encodedStrings;

    /**
     * Decoded results, filled on demand; a null slot means that entry has not been decoded yet.
     */
    private static final String[] decodedStrings;

    // Unpacks the encoded string table used by decodeString.
    static {
        // The table has exactly 62 slots and count advances once per segment, so the packed
        // sources together must hold no more segments than that.
        String[] strings = new String[62];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first segment; every later segment length is read from the character that
        // follows the previous segment.
        char partLength = '\u001b';
        int position = -1;
        unpack:
        while (true) {
            // Each pass of the outer loop reads one segment of the first source with key 172 and
            // pass -1, so those segments go through the default branch of the switch below.
            int key = 172;
            position++;
            String part = packed.substring(position, position + partLength);
            int pass = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int index = 0;
                do {
                    int mask;
                    // The mask cycles through seven values by character position, and each
                    // character is XORed with the segment key combined with that mask.
                    switch (index % 7) {
                        case 0: mask = 169; break;
                        case 1: mask = 84; break;
                        case 2: mask = 99; break;
                        case 3: mask = 172; break;
                        case 4: mask = 188; break;
                        case 5: mask = 28; break;
                        default: mask = 54; break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                // Interned so that identical entries share one String instance.
                String decoded = new String(chars).intern();
                switch (pass) {
                    // Second-source segments end up here; once the second source is used up, both
                    // tables are published and the outer loop ends, so decodedStrings starts with
                    // every slot empty.
                    case 0:
                        strings[count++] = decoded;
                        if ((position += partLength) < packedLength) {
                            partLength = packed.charAt(position);
                            break;
                        }
                        encodedStrings = strings;
                        decodedStrings = new String[62];
                        break unpack;
                    default:
                        // A first-source segment: after storing it, the code either continues with
                        // the next first-source segment or, at the end of that source, switches to
                        // the second source with a starting length of 29 and falls through to the
                        // key change below.
                        strings[count++] = decoded;
                        if ((position += partLength) < packedLength) {
                            partLength = packed.charAt(position);
                            continue unpack;
                        }
                        packed = "";
                        packedLength = packed.length();
                        partLength = '\u001d';
                        position = -1;
                        break;
                }
                // From here on segments use key 241 and pass 0, and the inner loop keeps decoding
                // them without returning to the outer one.
                key = 241;
                position++;
                part = packed.substring(position, position + partLength);
                pass = 0;
            }
        }
    }

    /**
     * Returns this so the call can be chained after a load; the value lives only in memory, since
     * neither update nor create writes it.
     */
    public ContentOrganization setTrackedLaunchInterface(Integer trackedLaunchInterface) {
        this.trackedLaunchInterface = trackedLaunchInterface;
		return this;
	}

    /**
     * Wraps the nullable field in a Guava Optional, which is absent when the field is null.
     */
    public Optional<Integer> getTrackedLaunchInterface() {
        return Optional.fromNullable(trackedLaunchInterface);
    }

	/**
	 * Package-private; stores every argument by reference without checks, so callers must supply
	 * non-null rootNodes and sequencing, which the navigation and publish methods dereference.
	 */
	ContentOrganization(
            String    title, 
            String    ownerId, 
            String    description, 
            List<String>    objectives,
            String 		packageId,
            String 		duration,
            String 		courseId,
            String 		id,
            String		templateId,
            String		courseCreator,
            ContentOrganizationNodes rootNodes,
            SequencingControl sequencing,
            boolean		objectivesGlobalToSystem) {

    	this.title              = title;
    	this.ownerId            = ownerId;
    	this.description        = description;
    	this.objectives         = objectives;
    	this.packageId          = packageId;
    	this.duration           = duration;
    	this.courseId           = courseId;
    	this.id                 = id;
    	this.templateId         = templateId;
    	this.courseCreator      = courseCreator;
    	this.rootNodes          = rootNodes;
    	this.sequencing			= sequencing;
    	this.objectivesGlobalToSystem = objectivesGlobalToSystem;
    }

    /**
     * Reads the row whose id equals the argument, taking columns by position 1 to 10, then loads
     * objectives and root nodes with further queries on the same connection. Returns null when no
     * row matches. An SQLException raised inside the try is rethrown wrapped in a
     * RuntimeException.
     */
    public static final ContentOrganization load(
        Connection connection,
        String     id) {

        final String sql = decodeString(-13552, 8238);

        try { 

        	try(PreparedStatement ps = connection.prepareStatement(sql)) {

        		ps.setString(1, id);

        		try(ResultSet rs = ps.executeQuery()) {

        			// Only the first row is used; further matching rows are ignored.
        			if (rs.next()) {

        				// Title and description turn NULL into empty strings, while the other text
        				// columns stay nullable.
        				String title                   	= StringUtils.defaultString(rs.getString(1));
        				String ownerId                 	= rs.getString(2);
        				String description            	= StringUtils.defaultString(rs.getString(3));
        				String packageId               	= rs.getString(4);
        				String duration                 = ResultSets.getString(rs,5);
        				String courseId                 = ResultSets.getString(rs,6);
        				String templateId               = ResultSets.getString(rs,7);
        				String courseCreator            = ResultSets.getString(rs,8);
    					String sequencingStringXML    	= rs.getString(9);
    					// Parses the flag with BoolStrings, the counterpart of the
    					// BoolStrings.format call that create uses to write it.
    					boolean	objectivesGlobalToSystem= BoolStrings.parse(rs.getString(10));
    					List<String> objectives 		= ContentOrganizationObjectives.loadObjectives(connection, id);

    					// The sequencing column holds what LearnerTrackingData.store returned when
    					// save or publish wrote the row, and fetch turns it back into a
    					// SequencingControl. The shorter create overloads pass null for this
    					// column, and a NULL column yields a default SequencingControl. Here `of`
    					// receives a null id generator, while the storing callers pass the
    					// context's generator.
    					SequencingControl sequencing = (sequencingStringXML == null) ? 
    							new SequencingControl() :
    								LearnerTrackingData.of(connection, null).fetch(sequencingStringXML);

        				return new ContentOrganization(
        						title, 
        						ownerId, 
        						description, 
        						objectives,
        						packageId,
        						duration,
        						courseId,
        						id, 
        						templateId,
        						courseCreator,
        						ContentOrganizationNodes.loadRootNodes(connection, id),
        						sequencing,
        						objectivesGlobalToSystem);
        			}

        			else {
        				return null;
        			}
        		}
        	}
        } catch (SQLException ex) {

        	throw new RuntimeException(ex);
        }
    }    

    /**
     * Loads the organization first, then enforces permission level 1 on COURSEWARE, but only when
     * CourseHelper reports a course for this id; otherwise no check is made. The session's current
     * course id is set afterwards, to null when no row was found. A permission failure propagates
     * before the session is changed.
     */
    public static final ContentOrganization load(
    		Connection 	connection,
    		String 		organizationId,
    		UserSession session) {
    	
    	ContentOrganization 	courseCollection = ContentOrganization.load(connection, organizationId);
    	CourseHelper 			courseHelper = new CourseHelper(connection);
    	
    	if (courseHelper.hasCourse(organizationId)) {

    		 session.getPermissionManager().checkPermission(connection, organizationId, ObjectType.COURSEWARE, 1);
    	}
    	
    	session.setCurrentCourseId(courseCollection == null ? null : courseCollection.id);
    	return courseCollection;
    }
    
    /**
     * Builds the instance the same way as load, but keyed by package id and reading columns by
     * name. The organization id is taken from the row, and that id drives the objectives and root
     * node queries. Returns null when no row matches, and otherwise uses only the first matching
     * row.
     */
    public static final ContentOrganization loadByPackageId(
            Connection connection,
            String     packageId) {

        final String sql = decodeString(-13535, -15535);

        try (PreparedStatement ps = connection.prepareStatement(sql)) {

            ps.setString(1, packageId);

            try (ResultSet rs = ps.executeQuery()) {

                if (rs.next()) {

                    String title                = StringUtils.defaultString(rs.getString(decodeString(-13511, -9422)));
                    String ownerId                 = rs.getString(decodeString(-13533, -19193));
                    String description            = StringUtils.defaultString(rs.getString(decodeString(-13516, 24663)));
                    String id                   = rs.getString(decodeString(-13566, 12735));
                    String duration                 = rs.getString(decodeString(-13548, -5680));
                    String courseId                 = rs.getString(decodeString(-13507, -30379));
                    String templateId               = rs.getString(decodeString(-13544, -296));
                    String courseCreator            = rs.getString(decodeString(-13538, 23079));
                    String sequencingStringXML      = rs.getString(decodeString(-13513, -6345));
                    boolean objectivesGlobalToSystem= BoolStrings.parse(rs.getString(decodeString(-13509, 15702)));
                    List<String> objectives         = ContentOrganizationObjectives.loadObjectives(connection, id);

                    SequencingControl sequencing = (sequencingStringXML == null) ?
                            new SequencingControl() :
                                LearnerTrackingData.of(connection, null).fetch(sequencingStringXML);

                    return new ContentOrganization(
                            title, 
                            ownerId, 
                            description, 
                            objectives,
                            packageId,
                            duration,
                            courseId,
                            id, 
                            templateId,
                            courseCreator,
                            ContentOrganizationNodes.loadRootNodes(connection, id),
                            sequencing,
                            objectivesGlobalToSystem);
                }

                else {
                    return null;
                }
            }
        } catch (SQLException ex) {

            throw new RuntimeException(ex);
        }
    }

    /**
     * No parameter is passed to QueryExecutor here; the owner id reaches the query only through
     * the CourseListing.StmtConstructor, which also maps the rows into listings.
     */
    public static final List<CourseListing> getListingObj(Connection cn, String ownerId) {

    	final String sql = decodeString(-13518, 32716);
		
    	return QueryExecutor.query(decodeString(-13512, -27357), 
							     cn, 
							     sql, 
							     new CourseListing.StmtConstructor(ownerId));
    }
    
    /**
     * Looks up a single value by package id; a null result becomes an empty string and the result
     * is trimmed, so this method does not return null.
     */
    public static final String getOrganizationId(Connection cn, String packageId) {

    	final String sql = decodeString(-13546, -9655);
    	
    	return StringUtils.defaultString(QueryExecutor.queryValue(decodeString(-13508, 17456), cn, sql, ParamType.STRING, new StringParam(packageId))).trim();
    }

    public final String getTitle() { return this.title; }

    public final String getOwnerId() { return this.ownerId; }

    /**
     * Binds the id once and lets NonZeroRecordsExtractor produce the boolean from the result set.
     */
    public static final boolean isInUse(Connection connection, String id) {

    	final String sql = decodeString(-13564, -17962);

    	return QueryExecutor.query(decodeString(-13515, -26589), connection, sql, new NonZeroRecordsExtractor(), new StringParam(id));
    } 
    
    /**
     * Delegates to the node tree; isSingleLesson, createTranscriptNodes, updateAiccItemIdForMekp
     * and launchProperties all rely on this order.
     */
    public final List<String> getPreorderedContentItemIds() {

        return this.rootNodes.getPreorderedContentItemIds();
    }

    public final Element toElement() {

        return this.rootNodes.toElement();
    }

    /**
     * True for exactly one content item; an organization with no items does not count as a single
     * lesson.
     */
    public final boolean isSingleLesson() {

        return this.getPreorderedContentItemIds().size() == 1;
    }

    public final ContentOrganizationNode getNode(String id) {

        return this.rootNodes.getNode(id);
    }

    public final boolean delNode(ContentOrganizationNode node) {

        return this.rootNodes.delNode(node);
    }

    /**
     * The root has no node id; the ancestor walks treat a null id from a direct parent as having
     * reached this organization.
     */
    @Override
    public final String getNodeId() { return null; }

    /**
     * Does nothing when there are no root nodes. Otherwise it loads the transcript nodes for the
     * given organization id, which need not equal this.id, and hands them with the other arguments
     * to the node tree, which appends the output to content.
     */
    public final void appendTranscriptDetails(

            ContextManager            cntxtMngr,
            Connection                connection,
            PermissionManager         permissionManager,
            StringBuilder             content,
            Locale                    loc,
            String                    organizationId,
            boolean                   showTimeStamp,
            String                    userId,
            Map<String, AiccResultRecord> aiccResultRecordMap,
            CalendarFactory           calFactory,
            AttemptLogger             attemptLogger,
            boolean                   showAttempt,
            String                    attemptNr) {

        if (!this.rootNodes.getNodeIdList().isEmpty()) {

            TranscriptDao               dao      = new TranscriptDao(connection);
            Map<String, TranscriptNode> nodeMap = dao.loadMap(organizationId);

            this.rootNodes.appendTranscriptDetails(cntxtMngr,
                                                   connection,
                                                   permissionManager,
                                                   content, 
                                                   loc,
                                                   showTimeStamp, 
                                                   userId,
                                                   aiccResultRecordMap,
                                                   calFactory,
                                                   attemptLogger,
                                                   showAttempt,
                                                   nodeMap,
                                                   attemptNr);
        }
    }

    /**
     * Follows the same flow as appendTranscriptDetails and calls the same rootNodes method; the
     * only difference is that the node map comes from CourseDataAccess instead of TranscriptDao.
     */
    public final void appendTranscriptAttemptDetails(

            ContextManager            cntxtMngr, 
            Connection                connection,
            PermissionManager         permissionManager,
            StringBuilder             content,
            Locale                    loc,
            String                    organizationId,
            boolean                   showTimeStamp,
            String                    userId,
            Map<String, AiccResultRecord> aiccResultRecordMap,
            CalendarFactory           calFactory,
            AttemptLogger             attemptLogger,
            boolean                   showAttempt,
            String                    attemptNr) {

        if (!this.rootNodes.getNodeIdList().isEmpty()) {

            CourseDataAccess 		 	 dao     = new CourseDataAccess(connection); 
            // A raw Map, so its entry types are not checked at compile time here.
            Map                          nodeMap  = dao.loadMap(organizationId);

            this.rootNodes.appendTranscriptDetails(cntxtMngr,
            		connection,
            		permissionManager,
            		content, 
            		loc,
            		showTimeStamp, 
            		userId,
            		aiccResultRecordMap,
            		calFactory,
            		attemptLogger,
            		showAttempt,
            		nodeMap,
            		attemptNr);
        }
    }

    /**
     * For each content item in preorder, opens a content session on its node and saves a
     * TranscriptNode. That node links the returned session node id, the item id and the
     * organization id. The saved nodes are returned in the same order. After that, every non-leaf
     * node of the tree is recorded as a cluster of the organization.
     */
    public final List<TranscriptNode> createTranscriptNodes(
        		                              Connection      connection,
        		                              Named 			cntxtm, 
        		                              String          userId,
        		                              String          userName,
        		                              Timestamp       startTime,
        		                              String          organizationId) {

        TranscriptDao           dao       = new TranscriptDao(connection);
        List<TranscriptNode>    res       = new ArrayList<>();

        for (String itemId : this.getPreorderedContentItemIds()) { 

            // The node id stored in the transcript is the one createContentSession returns, not
            // the item id.
            String nodeId = this.getNode(itemId).createContentSession(connection,cntxtm, userId, userName, startTime);

            TranscriptNode node = new TranscriptNode(nodeId, itemId, organizationId);

            dao.save(node);

            res.add(node);
        }

        // Runs after all item sessions are saved, starting from the root node id list.
        this.createClusterNodes(new ClusterRecorder(connection), organizationId, this.rootNodes.getNodeIdList());
        return res;
    }

    /**
     * Walks depth-first: a non-leaf node is recorded before its children are visited, and leaf
     * nodes are neither recorded nor descended into. The nodeId argument passes through unchanged
     * and is the organization id when createTranscriptNodes calls this. For root A with a non-leaf
     * child B holding a leaf C, it records (org, A) and then (org, B).
     */
    private final void createClusterNodes(ClusterRecorder recorder,
                                          String nodeId,
                                          List<String>   idList) {

        for (String id : idList) {

            ContentOrganizationNode node = this.getNode(id);

            if (!node.isLeaf()) { 
                recorder.record(nodeId, id);
                this.createClusterNodes(recorder, nodeId, node.getChildNodes().getNodeIdList());
            }
        }
    }

   /**
    * Matches every content item against every transcript node of the organization. A pair is
    * linked when the item id ends with the transcript node's node id, ignoring case. The work
    * grows with items times transcript nodes.
    */
   public final void updateAiccItemIdForMekp(Connection connection,String organizationId) {

        TranscriptDao		dao      = new TranscriptDao(connection);
        List<TranscriptNode>    nodeMap  = dao.loadNodes(organizationId);

        for (String itemId : this.getPreorderedContentItemIds()) { 

            for (TranscriptNode transcriptNode : nodeMap) {
            	
        		// One suffix can match several items: a node id "a1" matches both "ORG_A1" and
        		// "ORG_XA1", so updateItem runs for that transcript row once per matching item, in
        		// preorder.
        		if (StringUtils.endsWithIgnoreCase(itemId, transcriptNode.getNodeId())) {
        			
                    AiccItemUpdater.updateItem(connection,transcriptNode.getId(),this.getNode(itemId).getItemId());
        		}
            } 
        }
    }

    public ContentOrganizationNodes getRootNodes() {

        return this.rootNodes;
    }

    /**
     * As the tree root, its children are the root node collection itself, the same object
     * getRootNodes returns.
     */
    @Override
    public final ContentOrganizationNodes getChildNodes() { return this.getRootNodes(); }

    public final String getDescription() { return this.description; }

    /**
     * Returns a fresh array on each call, so changes to the array do not reach the objectives
     * list.
     */
    public final String[] getObjectives() { return this.objectives.toArray(new String[this.objectives.size()]); }

    /**
     * A blank template id gives an empty Template built with the given dimensions, without
     * touching the database; otherwise Template.load reads the template.
     */
    public final Template getTemplate(Connection connection, TemplateDimensions dim) {

    	if (Validate.isBlank(this.templateId)) {

    		return new Template("", dim);
    	}

		return Template.load(connection, this.templateId, dim);
    }

    /**
     * Writes the package id and the four signature fields for the row with this id, and the
     * parameter order must match the statement's placeholders. Title, description, sequencing and
     * template are not taken from this instance by this method.
     */
    public final void update(Connection connection) {

        final String sql = decodeString(-13549, -24714);
        QueryExecutor.execute(
        		decodeString(-13519, -13946), 
        		connection,
        		sql,
        		new StringParam(this.packageId),
        		new StringParam(this.updateMeaning),
        		new StringParam(this.updaterLegalName),
        		new TimestampParam(this.lastUpdate),
        		new StringParam(this.lastUpdaterUid),
        		new StringParam(this.id));
    }

    /**
     * Deletes each id through the permission-checked overload and collects the ids whose check
     * fails instead of stopping. Permission records are then removed in one call, only for ids
     * that were deleted. An exception other than PermissionDeniedException ends the loop before
     * removeRecords runs, so rows already deleted keep their permission records. Returns the
     * denied ids, which is empty when every id was allowed or the array is empty.
     */
    public static final List<String> delete(
    		Connection 	connection, 
    		String[] 	courseCollectionIds, 
    		PermissionManager permissionManager, 
    		ContextManager contextManager) {
    	
    	List<String> 			deniedIds= new ArrayList<>();
    	PermissionDao 			dao 	 = new PermissionDao(connection);		
        List<Pair<String, ObjectType>> deleted = new ArrayList<>(courseCollectionIds.length);
        
        for (String courseCollectionId : courseCollectionIds) {
        	
        	try {
        		
        		ContentOrganization.delete(connection, courseCollectionId, permissionManager, contextManager);
        		deleted.add(Pair.of(courseCollectionId, ObjectType.COURSEWARE));
        	}
        	
        	catch (PermissionDeniedException ex) { deniedIds.add(courseCollectionId); }
        }
        
        PermissionManager.removeRecords(dao, deleted);
        return deniedIds;
    }
    
    /**
     * Checks permission level 2 first, so a denied id leaves every row and the course context
     * untouched. Then it deletes the rows and drops the id from the course context. Permission
     * records are kept; only the array overload removes them.
     */
    public static final void delete(
    		Connection connection, 
    		String courseCollectionId, 
    		PermissionManager permissionManager, 
    		ContextManager contextManager) throws PermissionDeniedException {
    
    	permissionManager.checkPermission(connection, courseCollectionId, ObjectType.COURSEWARE, 2);
    	ContentOrganization.delete(connection, courseCollectionId); 
    	contextManager.getCourseContext().remove(contextManager, courseCollectionId);
    }
    
    /**
     * Runs the deletion statements in a fixed order: the first seven bind the id twice and the
     * rest bind it once. No commit or rollback happens here, so whether the series is atomic
     * depends on the caller's connection.
     */
    public static final void delete(Connection cn, String id) {

        QueryExecutor.execute(decodeString(-13539, 24561), cn, decodeString(-13526, 22456), new StringParam(id), new StringParam(id));
        QueryExecutor.execute(decodeString(-13531, -1705), cn, decodeString(-13542, -1860), new StringParam(id), new StringParam(id));
        QueryExecutor.execute(decodeString(-13541, 18800), cn, decodeString(-13523, 7608), new StringParam(id), new StringParam(id));
        QueryExecutor.execute(decodeString(-13543, 12421), cn, decodeString(-13517, -15201), new StringParam(id), new StringParam(id));
        QueryExecutor.execute(decodeString(-13520, -129), cn, decodeString(-13560, 17563), new StringParam(id), new StringParam(id));
        QueryExecutor.execute(decodeString(-13567, -20930), cn, decodeString(-13553, 5447), new StringParam(id), new StringParam(id));
        QueryExecutor.execute(decodeString(-13554, 28508), cn, decodeString(-13505, -18902), new StringParam(id), new StringParam(id));
        QueryExecutor.execute(decodeString(-13568, -28709), cn, decodeString(-13555, 17617), new StringParam(id));
        QueryExecutor.execute(decodeString(-13536, -5007), cn, decodeString(-13556, -8383), new StringParam(id));
        
        // The item ids are read between the ninth and tenth statements and handed to
        // SyncIdMappingDao.replaceIds; moving this read changes which rows it can still see.
        List<String> idList = ContentOrganizationNodes.loadItemIDs(cn, id);
    	SyncIdMappingDao syncDao = new SyncIdMappingDao(cn);
    	syncDao.replaceIds(decodeString(-13532, 15096), idList);

		QueryExecutor.execute(decodeString(-13524, 21616), cn, decodeString(-13545, -14759), new StringParam(id));

    	QueryExecutor.execute(decodeString(-13559, 17002), cn, decodeString(-13510, -22207), new StringParam(id));

    	QueryExecutor.execute(decodeString(-13525, -5781), cn, decodeString(-13521, 17106), new StringParam(id));

    	QueryExecutor.execute(decodeString(-13561, 8347), cn, decodeString(-13547, -26323), new StringParam(id));
    }

    @Override 
    public final String getObjectId() { return this.id; }

    @Override
    public final ObjectType getObjectType() { return ObjectType.COURSEWARE; }

    /**
     * Shorthand that writes null course and template ids and a false update flag, and passes the
     * sequencing value, objectives flag and signature context through.
     */
    public static final void create(
    		Connection connection,
    		String id, 
    		String packageId, 
    		String title, 
    		String ownerId, 
    		Timestamp timeStamp, 
    		String description,
    		String duration,
    		String courseCreator,
    		String sequencingStringXML,
    		boolean objectivesGlobalToSystem,
    		SignatureContext signatureContext) {

    	create(
    			connection, 
    			id, 
    			packageId, 
    			title, 
    			ownerId, 
    			timeStamp, 
    			description, 
    			duration,
    			null,
    			null,
    			false,
    			courseCreator,
    			sequencingStringXML,
    			objectivesGlobalToSystem,
    			signatureContext);
    }

    /**
     * Shorthand for a new, empty organization. It writes no package id, the current time and an
     * empty description that DescriptionParam stores as NULL. It also writes an empty duration, no
     * course or template id, update flag true, no sequencing value and objectives flag true.
     * Without a sequencing value, a later load builds a default SequencingControl.
     */
    public static final void create(
        		                Connection connection,
        		                String     id,
        		                String     ownerId,
        		                String     courseCreator,
        		                String     title,
        		                ESignatureHelper signHelper) {

        create(connection, id, null, title, ownerId, Clock2.now(), "", "", null, null, true, courseCreator, null, true, signHelper);
    }

    /**
     * Shorthand that writes no sequencing value and sets the objectives flag to true; its current
     * argument becomes the update flag.
     */
    public static final void create(
    		Connection connection,
            String id, 
            String packageId, 
            String title, 
            String ownerId, 
            Timestamp timeStamp,
            String description, 
            String duration,
            String courseId,
            String templateId,
            boolean current,
            String courseCreator,
            SignatureContext signatureContext) {

        create(connection, 
        		id, 
        		packageId, 
        		title, 
        		ownerId, 
        		timeStamp, 
        		description, 
        		duration,
        		courseId,
        		templateId,
        		current,
        		courseCreator,
        		null,
        		true,
        		signatureContext);
    }

    /**
     * Inserts one row with seventeen parameters, whose order must match the statement's
     * placeholders.
     */
    public static final void create(
    		Connection connection,
    		String id, 
    		String packageId, 
    		String title, 
    		String ownerId, 
    		Timestamp timeStamp,
    		String description, 
    		String duration,
    		String courseId,
    		String templateId,
    		boolean updated,
    		String courseCreator, 
    		String sequencingStringXML, 
    		boolean objectivesGlobalToSystem,
    		SignatureContext signatureContext) {


    	final String sql = decodeString(-13551, -30408);

    	// Both booleans go through BoolStrings.format, the description through DescriptionParam
    	// and the template id through templateIdArgument. Without a signature context, the four
    	// signature columns get typed NULLs: Types.DATE for the date column and VARCHAR for the
    	// others.
    	QueryExecutor.execute(
    			decodeString(-13565, 14889),
    			connection, 
    			sql, 
    			new StringParam(id),
    			new StringParam(title),
    			new StringParam(packageId), 
    			new StringParam(ownerId),
    			new TimestampParam(timeStamp),
    			new ContentOrganization.DescriptionParam(description),
    			new StringParam(duration),
    			new StringParam(courseId),
    			ContentOrganization.templateIdArgument(templateId),
    			new StringParam(BoolStrings.format(updated)),
    			new StringParam(courseCreator),
    			new StringParam(sequencingStringXML),
    			new StringParam(BoolStrings.format(objectivesGlobalToSystem)),
    			signatureContext == null ? new NullParam(Types.VARCHAR) : new StringParam(signatureContext.getUpdateMeaning()),
    			signatureContext == null ? new NullParam(Types.VARCHAR) : new StringParam(signatureContext.getUpdaterLegalName()),
    			signatureContext == null ? new NullParam(Types.DATE) : new TimestampParam(signatureContext.getLastUpdatedDate()),
    			signatureContext == null ? new NullParam(Types.VARCHAR) : new StringParam(signatureContext.getLastUpdatedByUid()));
    }

    /**
     * A blank id, as Validate.isBlank judges it, becomes a typed VARCHAR NULL, so no template
     * string is stored for it.
     */
    public static final QueryParam templateIdArgument(String templateId) {

    	return Validate.isBlank(templateId) ? new NullParam(Types.VARCHAR) : new StringParam(templateId);
	}

	public final void setDescription(String description) { this.description = description; }

    public final void setTitle(String title) { this.title = title; }

    public final void setTemplateId(String templateId) { this.templateId = templateId; }
    
    public final String getTemplateId() { return this.templateId; }
    
    /**
     * Replaces the stored organization with this instance's state under the same id. It first
     * makes sure a permission record exists, then runs the permission-checked delete, which needs
     * level 2 and also drops the id from the course context. Next it stores sequencing, inserts
     * the row with update flag true and this instance as signature context, and finally persists
     * the node tree. A denied check stops before any row is removed, leaving at most a new
     * permission record.
     */
    public final void save(PublishContext cCntxt, PermissionManager permissionManager, ContextManager contextManager) {

    	Connection connection = cCntxt.connection;

    	// Create permissions row if not existent
    	if (!PermissionManager.hasRecord(connection, this.getObjectId(), this.getObjectType())) {

    		// The single-id delete below keeps permission records, so a record created here
    		// survives the delete and the insert that follows.
    		PermissionManager.createRecord(connection, this);
    	}

    	// Runs before create, which inserts a row with the same id.
    	ContentOrganization.delete(connection, this.id, permissionManager, contextManager);

    	// The value returned by store goes into the sequencing column, which load later passes to
    	// fetch.
    	String sequencingStringXML = LearnerTrackingData.of(connection, cCntxt.context.getIdGenerator()).store(this.sequencing);
    	ContentOrganization.create(
    			connection,
    			this.id, 
    			this.packageId, 
    			this.title, 
    			this.ownerId, 
    			Clock2.now(), 
    			this.description,
    			this.duration,
    			this.courseId,
    			this.templateId,
    			true,
    			this.courseCreator,
    			sequencingStringXML,
    			this.objectivesGlobalToSystem,
    			this);

    	// Persists the nodes under this.id with the no-change href updater, after the row has been
    	// inserted.
    	this.rootNodes.persist(cCntxt, this.id, Resource.HREF_NO_CHANGE_UPDATER, this);
    }

    /**
     * Copies with the no-change href updater.
     */
    public final ContentOrganization clone(PublishContext cCntxt, PermissionManager permissionManager) {

    	return this.clone(cCntxt, permissionManager, Resource.HREF_NO_CHANGE_UPDATER);
    }

    /**
     * Publishes a copy under a new id, without the permission check of the two-argument publish.
     * It then copies keywords and objectives to the copy and stores a cloned sequencing with
     * signature data attached. Finally it reloads the new row and creates its permission record.
     * The reloaded instance is returned, so its fields reflect what was written rather than this
     * object.
     */
    public final ContentOrganization clone(
    		PublishContext cCntxt,
    		PermissionManager permissionManager,
    		ContentUpdater updater) {

    	Connection connection = cCntxt.connection;
    	// publish returns the new id after it has inserted the row and persisted the nodes.
    	String newId = this.publish(cCntxt, permissionManager, updater);

    	// Keywords are read by this.id and written under newId.
    	this.cloneKeywords(connection, newId);
        ContentOrganizationObjectives.insertObjectives(connection, newId, this.objectives, this);

    	// attach is applied to the clone, not to this.sequencing.
    	SequencingControl newSequencing = this.sequencing.clone();
		ESignatureHelper.attach(this, newSequencing);

    	new LearnerTrackingData(
    			connection,
    			cCntxt.context.getIdGenerator(), 
    			new SequencingDao(connection), 
    			new SequencingConnector(connection),
    			new SequencingCache(connection))
			.store(
					newSequencing);
    	// Reloaded after all writes, so the returned object has null signature fields and no
    	// tracked launch interface.
    	ContentOrganization newOrganization = ContentOrganization.load(connection, newId);
    	PermissionManager.createRecord(connection, newOrganization);
        	    	
    	return newOrganization;
    }
    
	/**
	 * Copies each keyword row of this organization to newId, turning the integer third column into
	 * its decimal string for the type.
	 */
	private final void cloneKeywords(Connection connection, String newId) {

		final String sql = decodeString(-13537, 17157);
		
		SqlQuery query = new SqlQuery(decodeString(-13562, 12039), sql, SqlParameter.of(this.id));
		
		query.query(connection, rs -> {
						while (rs.next()) {
							
							String contentId = rs.getString(1);
							String keywordId = rs.getString(2);
							String type		 = Integer.toString(rs.getInt(3));
							
							OrganizationContentKeyword.addNewOrganizationContentKeyword(connection, newId, contentId, keywordId, type);
						}
						
						// The row handler's return value is not used by this method.
						return null;
					});
	}

	/**
	 * Checks permission level 1 on this id before publishing with the no-change href updater; the
	 * three-argument overload makes no check.
	 */
	public final String publish(PublishContext cCntxt, PermissionManager permissionManager) {

		permissionManager.checkPermission(cCntxt.connection, this.id, ObjectType.COURSEWARE, 1);
    	return this.publish(cCntxt, permissionManager, Resource.HREF_NO_CHANGE_UPDATER);
    }

    /**
     * Creates a new revision and returns its id. It rejects an organization without root nodes,
     * draws a fresh id and lets the updater produce the organization whose fields are written.
     * Then it stores sequencing, inserts the row with update flag false and persists that
     * organization's nodes under the new id.
     */
    public final String publish(
        		                PublishContext     cCntxt,
        		                PermissionManager  permissionManager,
        		                ContentUpdater     updater) {

        Connection connection = cCntxt.connection;

        // Checked before any id is drawn or anything is written, so an organization without root
        // nodes causes no side effects.
        if (this.rootNodes.getNodeIdList().size() == 0) {

            throw new IllegalStateException(decodeString(-13534, -32461));
        }

        String          newId        = cCntxt.context.getIdGenerator().nextId();
        // Every column and node written below comes from this result, which may be this instance
        // itself; only the sequencing is taken from this instance in all cases.
        ContentOrganization courseCollection = updater.updated(this);
        // The stored value becomes the new row's sequencing column.
        String          sequencingId = new LearnerTrackingData(
        		connection,
        		cCntxt.context.getIdGenerator(), 
        		new SequencingDao(connection),
        		new SequencingConnector(connection), 
        		new SequencingCache(connection)).store(this.sequencing);

        // courseCollection is also the signature context, so its four signature fields land in the
        // new row.
        ContentOrganization.create(
        		connection, 
        		newId, 
        		courseCollection.packageId, 
        		courseCollection.title, 
        		courseCollection.ownerId, 
        		Clock2.now(), 
        		courseCollection.description, 
        		courseCollection.duration,
        		courseCollection.courseId,
        		courseCollection.templateId,
        		false,
        		courseCollection.courseCreator,
        		sequencingId,
        		courseCollection.objectivesGlobalToSystem,
        		courseCollection);

        courseCollection.rootNodes.persist(cCntxt, newId, updater, courseCollection);

        return newId;
    }

    /**
     * Falls back to a fixed string from the table when the creator is null, empty or only
     * whitespace; otherwise it returns the creator untrimmed.
     */
    public final String vendorName() {

    	return (this.courseCreator == null || this.courseCreator.trim().equals("")) ? decodeString(-13528, 1333) : this.courseCreator;
    }
    
    /**
     * Gathers display settings from this organization and passes them, with the caller's
     * arguments, to CourseRecord.importCourse. It then records AICC results keyed by infoTitle.key
     * when a record map is supplied. The stored description and the description argument reach
     * importCourse as separate values.
     */
    public final void importAsOnlineModule(

            Connection                connection,      
            TitleArgs                 infoTitle,             
            boolean                   preScoLessonInPackage, 
            ContextManager            contextManager,        
            CourseItemDao             dao,                   
            Set<String>               allSeenOrganizationKeys,           
            Permission2               rightsSnapShotShared,            
            Permission2               rightsSnapShotPrivate,           
            String                    description,            
            ContentContext            cntxt,                 
            Map<String, AiccResultRecord>     recordMap,             
            List<String>              nodeIds,
            float                     cutoff,
            String                    successLocation,
            boolean                   ifRequireValidation,
            String                    ITE_RESOURCE_LOCATION,
            Locale                    loc,
            SignatureContext            signatureContext) {

        String                organizationId = this.id;
        String                organizationDescription = this.description;
        String                managedByVendor  = this.vendorName();
        String                duration         = this.duration;
        boolean                ifDisplayPreviousNext = false;
        // Previous/next display is derived only when validation is not required; when validation
        // is required it stays false and the review template flag is set instead.
        if(!ifRequireValidation){
            ifDisplayPreviousNext = isPreviousNextButtonsVisible();
        }
        // Computed whether or not validation is required.
        boolean                ifDisplayHierarchyIconWhenActivityTreeIsHidden = isNavigationTreeVisible();
        boolean                ifReviewTemplate   = ifRequireValidation;

        CourseRecord.importCourse(

                 connection,
                 infoTitle,
                 organizationId,
                 rightsSnapShotShared,
                 rightsSnapShotPrivate,
                 preScoLessonInPackage,
                 organizationDescription,
                 dao,
                 contextManager,
                 allSeenOrganizationKeys,
                 managedByVendor,
                 duration,
                 description,
                 nodeIds,
                 cutoff,
                 successLocation,
                 ifDisplayPreviousNext,
                 ifDisplayHierarchyIconWhenActivityTreeIsHidden,
                 ifReviewTemplate,
                 ITE_RESOURCE_LOCATION,
                 loc,
                 signatureContext,
                 this.trackedLaunchInterface

        );

        // A null map skips result recording; an empty map is still passed to
        // AiccResultRecord.record.
        if (recordMap != null) {

            AiccResultRecord.record(connection, cntxt, infoTitle.key, recordMap, signatureContext);
        }

    }
    
    /**
     * Builds launch properties from the preordered items: the launch type comes from
     * determineLaunchInterface, and for a single item that item's id is passed as the second
     * argument.
     */
    public final LaunchProperties launchProperties() {
        List<String> items = this.getPreorderedContentItemIds();
        int type = determineLaunchInterface(items);
        String sco = this.getFirstItemFromNodeIdsOrNull(items);

        return new LaunchProperties(type, sco, this.id);
    }



    /**
     * For exactly one node id, returns the item id of that node; for zero or several, returns
     * null. Example: ["n1"] gives getNode("n1").getItemId(), while ["n1","n2"] gives null.
     */
    private String getFirstItemFromNodeIdsOrNull(List<String> nodeIds) {
        return nodeIds.size() == 1 ? this.getNode(IterableHelper.first(nodeIds)).getItemId() : null;
    }

    /**
     * A tracked override wins; otherwise one item gives 5 and any other count, zero included,
     * gives 3. Example: with no override and two items the result is 3, and with override 7 and
     * one item it is 7.
     */
    private int determineLaunchInterface(List<String> nodeIds) {	
    	if (this.getTrackedLaunchInterface().isPresent()) {
            return this.getTrackedLaunchInterface().get(); 
        }
        return nodeIds.size() == 1 ? 5 : 3;
    }

    /**
     * Orders nodes by their position in the root node id list. Nodes not among the root ids get -1
     * from indexOf, so they sort before all root nodes and tie with each other. Each comparison
     * scans the list twice.
     */
    public final Comparator<ContentOrganizationNode> nodeComparator() {

        return new Comparator<ContentOrganizationNode>() {

            @Override
            public int compare(ContentOrganizationNode n1, ContentOrganizationNode n2) {

                int firstIndex = ContentOrganization.this.rootNodes.getNodeIdList().indexOf(n1.getNodeId());
                int secondIndex = ContentOrganization.this.rootNodes.getNodeIdList().indexOf(n2.getNodeId());

                return Integer.compare(firstIndex, secondIndex);
            }
        };
    }

    /**
     * Delegates to the root nodes, using the root-order comparator.
     */
    public final List<ActivityAttempt> rootActivities(Connection connection, String userId, String attemptNr) {

        return this.rootNodes.activities(connection, userId, attemptNr, this.nodeComparator());
    }

   
    /**
     * True when previous/next is enabled at organization level, or on any direct root child that
     * has a sequencing setting. Deeper nodes are not consulted, and a child without sequencing is
     * skipped.
     */
    public  boolean isPreviousNextButtonsVisible() {

        if(this.sequencing.isPreviousNextEnabled())
            return true;

        for(String childId : this.getChildNodes().getNodeIdList()){

            if (this.getNode(childId).getSequencing() != null
                    && this.getNode(childId).getSequencing().isPreviousNextEnabled())
                return true;
        }

        return false;
    }

    /**
     * Returns false when there is no template. Otherwise it loads the template with zero
     * dimensions and reports whether its top frame length is positive. The connection is used only
     * on the template path.
     */
    public boolean isPreviousNextButtonsVisibleWhenBookmarkAvailable(Connection connection) {
        // Template defined
        if (StringUtils.isBlank(this.getTemplateId())) {
            return false;
        }

        Template template = this.getTemplate(connection, new TemplateDimensions(0, 0));

        if (template.top.getFrame().getFrameLength().intValue() > 0) {
            return true;
        }

        return false;
    }

    /**
     * True when the organization has both flow and choice enabled, or when any direct root child
     * has choice enabled. A child needs only choice, not flow, and deeper nodes are not consulted.
     */
    public boolean isNavigationTreeVisible() {


        if(this.sequencing.isFlowEnabled() && this.sequencing.isChoice())
            return true;

        for(String childId : this.getChildNodes().getNodeIdList()){

            if (this.getNode(childId).getSequencing().isChoice())
                return true;
        }

        return false;
    }


    /**
     * Returns the node's parent node, or this organization when getParentNode returns null.
     */
    public Navigable getDirectParentNode(String childNodeId) {

        ContentOrganizationNode parentNode = this.getRootNodes().getParentNode(childNodeId);

        return parentNode==null ? this : parentNode;
    }

    /**
     * Returns the ancestor path from the topmost node down to nodeId inclusive, each call
     * prepending its parent's path. Example: for root A, child B and grandchild C,
     * getActiveActivities("C") starts with [C], prepends getActiveActivities("B") = [A, B], and
     * returns [A, B, C].
     */
    public List<String> getActiveActivities(String nodeId) {

        List<String> activeActivityList = new ArrayList<>();

        activeActivityList.add(0,nodeId);

        Navigable directParent = this.getDirectParentNode(nodeId);

        // A null parent id means the parent is this organization, which ends the recursion.
        if(directParent.getNodeId() != null)
            activeActivityList.addAll(0,this.getActiveActivities(directParent.getNodeId()));

        return activeActivityList;
    }

    /**
     * Keeps the entries of nodeId's ancestor path that are not in activeActivities, in path order.
     * Example: with active [A, B, X] and path [A, B, C], the result is [C]. Each membership test
     * scans activeActivities.
     */
    public List<String> getNewActiveActivities(List<String> activeActivities, String nodeId) {

        List<String> newActiveActivities = new ArrayList<>();

        for(String activeActivityId : this.getActiveActivities(nodeId)){
            if(!activeActivities.contains(activeActivityId))
                newActiveActivities.add(activeActivityId);
        }

        return newActiveActivities;
    }

    /**
     * Collects leaves depth-first in child order. A leaf here is a node with an empty child id
     * list, not one whose isLeaf is true. A null nodeId gathers the leaves under every root node,
     * and a node with no children returns just itself. Example: for A with children B (a leaf) and
     * C (holding D and E), "A" gives [B, D, E].
     */
    public List<String> getAllLeafNodeIds(String nodeId) {

        List<String> nodeList = new ArrayList<>();

        if(nodeId==null) {
            for(String rootNodeId : this.getRootNodes().getNodeIdList())
                nodeList.addAll(this.getAllLeafNodeIds(rootNodeId));
            return nodeList;
        }

        if(this.getNode(nodeId).getChildNodes().getNodeIdList().isEmpty()) {
            nodeList.add(nodeId);
            return nodeList;
        }
        // Direct leaf children are added here without a recursive call, which gives the same
        // result as recursing on them.
        for(String childId : this.getNode(nodeId).getChildNodes().getNodeIdList()) {
            if(this.getNode(childId).getChildNodes().getNodeIdList().isEmpty())
                nodeList.add(childId);
            else
                nodeList.addAll(this.getAllLeafNodeIds(childId));
        }

        return nodeList;
    }

    @Override
    public SequencingControl getSequencing() {

        return this.sequencing;
    }

    public boolean getObjectivesGlobalToSystem() {

        return this.objectivesGlobalToSystem;
    }

    /**
     * The organization is the tree root and is not treated as a leaf.
     */
    @Override
    public boolean isLeaf() {

        return false;
    }


    /**
     * Compares the two direct parents by reference, so two top-level nodes count as siblings
     * because both of their parents are this organization.
     */
    public boolean siblings(String nodeId1, String nodeId2) {

        return this.getDirectParentNode(nodeId1) == this.getDirectParentNode(nodeId2);
    }

    /**
     * Walks up from childNodeId and is true when some ancestor has the id nodeId; a null nodeId
     * gives true. A node is not its own descendant: for A > B > C, isDescendant("C", "C") checks
     * B, then A, then reaches the organization and returns false.
     */
    public boolean isDescendant(String childNodeId, String nodeId) {

        if(nodeId==null)
            return true;

        Navigable parentNode = this.getDirectParentNode(childNodeId);

        if(parentNode.getNodeId()==null)
            return false;

        if(parentNode.getNodeId().equals(nodeId))
            return true;

        else
            return this.isDescendant(parentNode.getNodeId(),nodeId);
    }


    /**
     * Walks up until the parent is this organization and returns that top-level node's id; a
     * top-level node returns itself. For A > B > C, getTopAncestor("C") returns "A".
     */
    public String getTopAncestor(String childNodeId) {

        Navigable parentNode = this.getDirectParentNode(childNodeId);

        if(parentNode.getNodeId()==null)
            return childNodeId;


        return this.getTopAncestor(parentNode.getNodeId());
    }

    /**
     * The SignatureContext getters read the four in-memory signature fields, which stay null until
     * a setter runs; create reads them when this instance is the signature context.
     */
    @Override
    public String getLastUpdatedByUid() {
    	return this.lastUpdaterUid;
    };
    @Override
    public Timestamp getLastUpdatedDate() {
    	return this.lastUpdate;
    };
    @Override
    public String getUpdateMeaning() {
    	return this.updateMeaning;
    };
    @Override
    public String getUpdaterLegalName() {
    	return this.updaterLegalName;
    };

    /**
     * The setters change memory only; the values reach the database when update runs, or when this
     * instance is passed as signature context to create, as save and publish do.
     */
    @Override
    public void setLastUpdatedByUid(String lastUpdaterUid) {
    	this.lastUpdaterUid = lastUpdaterUid;
    };
    @Override
    public void setLastUpdatedDate(Timestamp lastUpdateDate) {
    	this.lastUpdate = lastUpdateDate;
    };
    @Override
    public void setUpdateMeaning(String updateMeaning) {
    	this.updateMeaning = updateMeaning;
    };
    @Override
    public void setUpdaterLegalName(String updaterLegalName) {
    	this.updaterLegalName = updaterLegalName;
    }

    /**
     * Binds a description as SQL NULL when it is blank and otherwise as a national character
     * stream; only create uses it.
     */
    private static final class DescriptionParam extends StringParam {

        DescriptionParam(final String description) { super(description); }

        @Override
        public final void assign(final int position, final PreparedStatement ps) throws SQLException {

            // Blank values, as Validate.isBlank judges them, are stored as NULL, which load turns
            // back into an empty string.
            if (Validate.isBlank(this.value)) { ps.setNull(position, Types.VARCHAR); }

            else { 

                StringReader reader = new StringReader(this.value);

                // The length passed is the string's length in Java chars, which is the character
                // count setNCharacterStream expects for a Reader.
                ps.setNCharacterStream(position, reader, this.value.length());
            }
        }
    }

	/**
	 * Returns the list of single string values the query yields for the package id.
	 */
	public static List<String> findOrganizationIdsForAllCourseRevisions(Connection connection,
			String requestedPackageId) {

		final String sql = decodeString(-13550, 13383);
		
		return QueryExecutor.queryList(decodeString(-13530, -26165), 
				connection, 
				sql, 
				ParamType.STRING, 
				new StringParam(requestedPackageId));
	}
	
	/**
	 * Binds the bundle uid first and the package id second, matching the statement's placeholder
	 * order.
	 */
	public static List<String> findOrganizationIdsForAllCourseRevisionsPerBundle(Connection connection, String bundleUid, String requestedPackageId) {

		final String sql = decodeString(-13540, 4225);
	   	
		return QueryExecutor.queryList(decodeString(-13529, 24255), 
				connection, 
				sql, 
				ParamType.STRING, 
				ParamBuilder.ofString(bundleUid),
				ParamBuilder.ofString(requestedPackageId));
	}

	/**
	 * Binds the template id first and the organization id second, and returns the count
	 * QueryExecutor.execute reports. Unlike create, it binds the template id as a plain
	 * StringParam, so a blank value is not turned into NULL here.
	 */
	public static final int updateTemplate(Connection connection,
			String id, 
			String	templateId) {
		
		final String sql = decodeString(-13522, -31184);
                            
		return QueryExecutor.execute(decodeString(-13514, 2440), 
							connection, 
							sql, 
							new StringParam(templateId), 
							new StringParam(id));
	}
	
	/**
	 * Returns a single string value for the organization id and activity id, bound in that order.
	 */
	public static String getItemIdByOrganizationIdAndNodeId(Connection connection, String organizationId, String activityId) {

    	final String sql = decodeString(-13506, 815);
    	
    	return QueryExecutor.queryValue(decodeString(-13563, -29353), 
    			connection, 
    			sql, 
    			ParamType.STRING, 
    			ParamBuilder.ofString(organizationId),
    			ParamBuilder.ofString(activityId));	
	}

    // Decodes and caches the string table entry selected by the given id.
    private static String decodeString(int id, int seed) {
        // The XOR with the fixed mask, keeping the low 16 bits, selects the table slot; an id
        // whose slot falls outside the 62 entries throws ArrayIndexOutOfBoundsException. The seed
        // affects only the keys below, not the slot.
        int index = (id ^ 0xffffcb35) & 0xffff;
        // Each slot is decoded once, and later calls return the cached interned string.
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int key;
            // The low byte of the first stored character picks a base key from a 256-way table
            // that covers every byte value, with the default branch handling 255.
            switch (chars[0] & 0xff) {
                case 0: key = 144; break;
                case 1: key = 189; break;
                case 2: key = 62; break;
                case 3: key = 61; break;
                case 4: key = 113; break;
                case 5: key = 185; break;
                case 6: key = 101; break;
                case 7: key = 156; break;
                case 8: key = 91; break;
                case 9: key = 38; break;
                case 10: key = 95; break;
                case 11: key = 79; break;
                case 12: key = 15; break;
                case 13: key = 137; break;
                case 14: key = 60; break;
                case 15: key = 179; break;
                case 16: key = 29; break;
                case 17: key = 54; break;
                case 18: key = 248; break;
                case 19: key = 166; break;
                case 20: key = 254; break;
                case 21: key = 93; break;
                case 22: key = 216; break;
                case 23: key = 186; break;
                case 24: key = 32; break;
                case 25: key = 83; break;
                case 26: key = 207; break;
                case 27: key = 18; break;
                case 28: key = 23; break;
                case 29: key = 110; break;
                case 30: key = 67; break;
                case 31: key = 243; break;
                case 32: key = 187; break;
                case 33: key = 80; break;
                case 34: key = 132; break;
                case 35: key = 152; break;
                case 36: key = 30; break;
                case 37: key = 56; break;
                case 38: key = 16; break;
                case 39: key = 90; break;
                case 40: key = 245; break;
                case 41: key = 12; break;
                case 42: key = 86; break;
                case 43: key = 109; break;
                case 44: key = 81; break;
                case 45: key = 160; break;
                case 46: key = 39; break;
                case 47: key = 5; break;
                case 48: key = 104; break;
                case 49: key = 119; break;
                case 50: key = 0; break;
                case 51: key = 40; break;
                case 52: key = 172; break;
                case 53: key = 26; break;
                case 54: key = 192; break;
                case 55: key = 199; break;
                case 56: key = 135; break;
                case 57: key = 48; break;
                case 58: key = 111; break;
                case 59: key = 154; break;
                case 60: key = 131; break;
                case 61: key = 148; break;
                case 62: key = 35; break;
                case 63: key = 219; break;
                case 64: key = 92; break;
                case 65: key = 121; break;
                case 66: key = 107; break;
                case 67: key = 21; break;
                case 68: key = 229; break;
                case 69: key = 59; break;
                case 70: key = 208; break;
                case 71: key = 161; break;
                case 72: key = 4; break;
                case 73: key = 195; break;
                case 74: key = 234; break;
                case 75: key = 94; break;
                case 76: key = 249; break;
                case 77: key = 233; break;
                case 78: key = 221; break;
                case 79: key = 239; break;
                case 80: key = 194; break;
                case 81: key = 196; break;
                case 82: key = 22; break;
                case 83: key = 72; break;
                case 84: key = 155; break;
                case 85: key = 58; break;
                case 86: key = 142; break;
                case 87: key = 223; break;
                case 88: key = 69; break;
                case 89: key = 139; break;
                case 90: key = 205; break;
                case 91: key = 206; break;
                case 92: key = 31; break;
                case 93: key = 164; break;
                case 94: key = 33; break;
                case 95: key = 251; break;
                case 96: key = 120; break;
                case 97: key = 46; break;
                case 98: key = 138; break;
                case 99: key = 177; break;
                case 100: key = 224; break;
                case 101: key = 217; break;
                case 102: key = 134; break;
                case 103: key = 200; break;
                case 104: key = 201; break;
                case 105: key = 57; break;
                case 106: key = 2; break;
                case 107: key = 88; break;
                case 108: key = 252; break;
                case 109: key = 70; break;
                case 110: key = 130; break;
                case 111: key = 45; break;
                case 112: key = 225; break;
                case 113: key = 77; break;
                case 114: key = 64; break;
                case 115: key = 117; break;
                case 116: key = 75; break;
                case 117: key = 53; break;
                case 118: key = 66; break;
                case 119: key = 47; break;
                case 120: key = 212; break;
                case 121: key = 226; break;
                case 122: key = 41; break;
                case 123: key = 242; break;
                case 124: key = 253; break;
                case 125: key = 159; break;
                case 126: key = 171; break;
                case 127: key = 240; break;
                case 128: key = 76; break;
                case 129: key = 27; break;
                case 130: key = 105; break;
                case 131: key = 99; break;
                case 132: key = 181; break;
                case 133: key = 211; break;
                case 134: key = 125; break;
                case 135: key = 49; break;
                case 136: key = 82; break;
                case 137: key = 227; break;
                case 138: key = 43; break;
                case 139: key = 97; break;
                case 140: key = 232; break;
                case 141: key = 52; break;
                case 142: key = 17; break;
                case 143: key = 89; break;
                case 144: key = 215; break;
                case 145: key = 37; break;
                case 146: key = 102; break;
                case 147: key = 36; break;
                case 148: key = 133; break;
                case 149: key = 180; break;
                case 150: key = 7; break;
                case 151: key = 85; break;
                case 152: key = 169; break;
                case 153: key = 174; break;
                case 154: key = 184; break;
                case 155: key = 124; break;
                case 156: key = 25; break;
                case 157: key = 20; break;
                case 158: key = 238; break;
                case 159: key = 122; break;
                case 160: key = 84; break;
                case 161: key = 78; break;
                case 162: key = 71; break;
                case 163: key = 146; break;
                case 164: key = 188; break;
                case 165: key = 115; break;
                case 166: key = 127; break;
                case 167: key = 244; break;
                case 168: key = 162; break;
                case 169: key = 183; break;
                case 170: key = 73; break;
                case 171: key = 222; break;
                case 172: key = 103; break;
                case 173: key = 123; break;
                case 174: key = 173; break;
                case 175: key = 204; break;
                case 176: key = 149; break;
                case 177: key = 98; break;
                case 178: key = 8; break;
                case 179: key = 214; break;
                case 180: key = 106; break;
                case 181: key = 163; break;
                case 182: key = 175; break;
                case 183: key = 151; break;
                case 184: key = 246; break;
                case 185: key = 42; break;
                case 186: key = 51; break;
                case 187: key = 9; break;
                case 188: key = 191; break;
                case 189: key = 210; break;
                case 190: key = 55; break;
                case 191: key = 228; break;
                case 192: key = 68; break;
                case 193: key = 178; break;
                case 194: key = 3; break;
                case 195: key = 235; break;
                case 196: key = 255; break;
                case 197: key = 140; break;
                case 198: key = 24; break;
                case 199: key = 209; break;
                case 200: key = 126; break;
                case 201: key = 167; break;
                case 202: key = 213; break;
                case 203: key = 190; break;
                case 204: key = 165; break;
                case 205: key = 250; break;
                case 206: key = 34; break;
                case 207: key = 108; break;
                case 208: key = 198; break;
                case 209: key = 118; break;
                case 210: key = 100; break;
                case 211: key = 141; break;
                case 212: key = 153; break;
                case 213: key = 145; break;
                case 214: key = 220; break;
                case 215: key = 182; break;
                case 216: key = 230; break;
                case 217: key = 65; break;
                case 218: key = 157; break;
                case 219: key = 6; break;
                case 220: key = 44; break;
                case 221: key = 136; break;
                case 222: key = 168; break;
                case 223: key = 203; break;
                case 224: key = 96; break;
                case 225: key = 143; break;
                case 226: key = 50; break;
                case 227: key = 236; break;
                case 228: key = 10; break;
                case 229: key = 112; break;
                case 230: key = 128; break;
                case 231: key = 114; break;
                case 232: key = 14; break;
                case 233: key = 13; break;
                case 234: key = 19; break;
                case 235: key = 218; break;
                case 236: key = 147; break;
                case 237: key = 197; break;
                case 238: key = 241; break;
                case 239: key = 202; break;
                case 240: key = 170; break;
                case 241: key = 116; break;
                case 242: key = 150; break;
                case 243: key = 87; break;
                case 244: key = 63; break;
                case 245: key = 74; break;
                case 246: key = 176; break;
                case 247: key = 193; break;
                case 248: key = 237; break;
                case 249: key = 247; break;
                case 250: key = 158; break;
                case 251: key = 231; break;
                case 252: key = 28; break;
                case 253: key = 11; break;
                case 254: key = 1; break;
                default: key = 129; break;
            }
            // Two running keys come from the seed: the low byte for even positions and the next
            // byte for odd ones, each reduced by the base key modulo 256. With a base key of 0x40
            // and a low seed byte of 0x10, 0x10 - 0x40 = -48, which wraps to 208.
            int evenKey = (seed & 0xff) - key;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - key;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // After each character, its key is rotated right by three bits within a byte
                    // and mixed with the character just decoded. Each output therefore depends on
                    // all earlier ones of the same parity, so decoding must run from the front.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interning lets equal decoded entries share one instance.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
