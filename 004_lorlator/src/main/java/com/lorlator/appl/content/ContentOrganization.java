/*
 * Loads, stores, copies, publishes and deletes a course organization and answers navigation
 * questions about its tree of content nodes. Static loaders build an instance from database rows,
 * and the tree comes from ContentOrganizationNodes. The create overloads all end in one insert,
 * and save, publish and clone call that insert after first writing the sequencing through a
 * SequencingFactory. Tree queries such as getActiveActivities and isDescendant walk upward through
 * getDirectParentNode until they reach this object, whose getNodeId is null. SQL text and labels
 * come from an encoded table through decodeString, and a static session marker shared by all
 * instances decides whether several loops stop after their first item.
 */
package com.lorlator.appl.content;

import com.google.common.base.Optional;
import com.lorlator.A.jdbc.ParameterBuilder;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.A.jdbc.NullArgument;
import com.lorlator.A.jdbc.TimestampParameter;
import com.lorlator.objects.ObjectType;
import com.lorlator.graph.SessionContext;
import com.lorlator.hierarchy.Clock;
import com.lorlator.db.ResultSetReader;
import com.lorlator.graph.ParamType;
import com.lorlator.graph.SqlQuery;
import com.lorlator.graph.SqlParameter;
import com.lorlator.aicc.data.item.record.AiccRecord;
import com.lorlator.aicc.data.course.descriptor.AiccDescriptor;
import com.lorlator.appl.ListingObject;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.LaunchProperties;
import com.lorlator.appl.course.template.Template;
import com.lorlator.appl.course.template.TemplateDimensions;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.permission.PermissionedObject;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.Permission;
import com.lorlator.appl.permission.PermissionDeniedException;
import com.lorlator.appl.transcript.TranscriptFactory;
import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.appl.transcript.ItemLookup;
import com.lorlator.navigation.SequencingCache;
import com.lorlator.navigation.SequencingHelper;
import com.lorlator.navigation.SequencingControl;
import com.lorlator.navigation.SequencingFactory;
import com.lorlator.navigation.SequencingStore;
import com.lorlator.core.AssessmentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.core.ReportSession;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.appl.course.CourseRevisionDao;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.content.CourseEntryDao;
import com.lorlator.mekp.common.dao.SyncIdMappingDao;
import com.lorlator.scoring.transcript.TranscriptTransaction;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.Indexing;
import com.lorlator.util.BooleanText;
import com.lorlator.util.AttributeValue;
import com.lorlator.view.ViewContext;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;

/*
 * Represents a course or learning module with a table of contents tree of content nodes.
 */
public final class ContentOrganization implements PermissionedObject, Navigable, SignatureContext, Serializable {

    private static final long serialVersionUID = 4765037495741506930L;
    
    /**
     * Mutable so setTitle can change it before save or publish writes it back.
     */
    private String title;
    private final String ownerId;
    /**
     * Top-level nodes of the table of contents, and the owner of all node lookups, traversal order
     * and persistence.
     */
    private final ContentOrganizationNodes rootNodes;
    private String description;
    /**
     * Primary key of the organization rows, used as the bind value by update, delete and the
     * per-id queries.
     */
    public final String id;
    private String templateId;
    final String courseId;
    public final String packageId;
    public final String duration;
    /**
     * Kept as the list passed in; getObjectives hands out a copy as an array, and clone writes
     * this list under the new id.
     */
    final List<String> objectives;
    final String courseCreator;
    /**
     * Organization-level sequencing rules; save and publish serialize them to XML, and the
     * visibility checks read them.
     */
    private final SequencingControl sequencing;
    /**
     * The constructor always overwrites this default, so the true value only matters until
     * construction finishes.
     */
    private boolean objectivesGlobalToSystem = true;
    /**
     * This and the next three fields hold electronic-signature data set through the
     * SignatureContext setters and written by update, and by create when this object is passed as
     * the signature context.
     */
    private String updateMeaning;
    private String updaterLegalName;
    private Timestamp lastUpdate;
    private String lastUpdaterUid;
    /**
     * Static, so one value is shared by every instance and thread; the static block sets it to an
     * empty string. While it is null, several loops below stop after their first item and delete
     * reports through ViewContext.
     */
    private static String sessionMarker; 
    
    
    /**
     * Null means no launch interface was recorded, and determineLaunchInterface then derives one
     * from the number of content items.
     */
    private Integer trackedLaunchInterface = null;

    /**
     * Returns this so the call can be chained right after loading or building an instance.
     */
    public ContentOrganization setTrackedLaunchInterface(Integer trackedLaunchInterface) {
        this.trackedLaunchInterface = trackedLaunchInterface;
        return this;
    }

    /**
     * Wraps the nullable field so callers must handle the absent case explicitly.
     */
    public Optional<Integer> getTrackedLaunchInterface() {
        return Optional.fromNullable(trackedLaunchInterface);
    }
    
    
    /**
     * Package-private; callers outside the package obtain instances through the static loaders.
     * Every argument is stored as given, with no copying or null checks.
     */
    ContentOrganization( String title
                       , String ownerId
                       , String description
                       , List<String> objectives
                       , String packageId
                       , String duration
                       , String courseId
                       , String id
                       , String templateId
                       , String courseCreator
                       , ContentOrganizationNodes rootNodes
                       , SequencingControl sequencingControl
                       , boolean includeAsObjectives
    				   ) {
        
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
        this.sequencing = sequencingControl;
        this.objectivesGlobalToSystem = includeAsObjectives;
    }
    
    /**
     * Reads one organization row by id, then loads its objectives and its root nodes with separate
     * queries on the same connection. Returns null when no row matches, and wraps any SQLException
     * in an unchecked RuntimeException.
     */
    public static final ContentOrganization load(Connection database, String id) {
        
        // The query text comes from the encoded string table; the code below reads its result by
        // column position, so the select list and these indexes must stay in step.
        String sql = decodeString(19386, -21262);
        
        try(PreparedStatement stmt = database.prepareStatement(sql)) {
            
            stmt.setString(1, id);
            
            try(ResultSet recordSet = stmt.executeQuery()) {
                
                if (recordSet.next()) {
                    
                    // Null title and description become empty strings, while the other text
                    // columns keep null.
                    final String title = StringUtils.defaultString(recordSet.getString(1));
                    final String ownerId = recordSet.getString(2);
                    final String description = StringUtils.defaultString(recordSet.getString(3));
                    final String packageId = recordSet.getString(4);
                    final String duration = ResultSetReader.readString(recordSet, 5);
                    final String courseId = ResultSetReader.readString(recordSet, 6);
                    final String templateId = ResultSetReader.readString(recordSet, 7);
                    final String courseCreator = ResultSetReader.readString(recordSet, 8);
                    final String systemSequencing = recordSet.getString(9);
                    // The tenth column is stored as text and converted to a boolean by
                    // BooleanText.
                    final boolean includeAsObjectives = BooleanText.parse(recordSet.getString(10));
                    
                    // Objectives come from their own table, keyed by the organization id and not
                    // by package.
                    List<String> objectives = ContentOrganizationObjectives.loadObjectives(database, id);
                    
                    SequencingControl sequencingControl;
                    
                    // No stored sequencing reference yields a default SequencingControl; otherwise
                    // the reference is loaded through a factory built without an id generator,
                    // which suffices for reading.
                    if (systemSequencing == null) {
                        sequencingControl = new SequencingControl();
                    }
                    else {
                        SequencingFactory factory = SequencingFactory.forConnection(database, null);
                        
                        sequencingControl = factory.load(systemSequencing);
                    }
                    
                    // Root nodes are loaded only after the row has been read, inside the open
                    // result set.
                    return new ContentOrganization(title, ownerId, description, objectives, packageId, duration, courseId, id, templateId, courseCreator, ContentOrganizationNodes.loadRootNodes(database, id), sequencingControl, includeAsObjectives);
                }
                
                return null;
            }
        }
        catch (SQLException exception) {
            throw new RuntimeException(exception);
        }
    }
    
    /**
     * Loads the organization and records it as the user's current content. A permission check at
     * level 1 is enforced only when a course revision exists for the id, and it runs even when the
     * load found nothing.
     */
    public static final ContentOrganization load(Connection database, String id, UserSession user) {
        ContentOrganization toBeReturned = load(database, id);
        
        CourseRevisionDao courseRevisionDao = new CourseRevisionDao(database);
        if (courseRevisionDao.hasRevision(id)) {
            user.getPermissionManager().enforce(database, id, ObjectType.COURSEWARE, 1);
        }
        
        // A missing organization clears the user's current content id to null rather than leaving
        // a previous value.
        String currentlyLoadedContentId = toBeReturned != null ? toBeReturned.id : null;
        
        user.setCurrentContentId(currentlyLoadedContentId);
        return toBeReturned;

    }
    
    /**
     * Same construction as load(Connection, String), but it selects by package id and reads
     * columns by name, so the organization id itself comes from the row.
     */
    public static final ContentOrganization loadByPackageId(Connection database, String packageId) {
        
        String sql = decodeString(19345, -2902);

        try(PreparedStatement stmt = database.prepareStatement(sql)) {
            
            stmt.setString(1, packageId);
            
            try(ResultSet recordSet = stmt.executeQuery()) {
                
                if (recordSet.next()) {
                    
                    // Each column name comes from the encoded table, so renaming a column in the
                    // query means changing the matching encoded entry.
                    String title = StringUtils.defaultString(recordSet.getString(decodeString(19328, -23153)));
                    String ownerId = recordSet.getString(decodeString(19367, 23534));
                    String description = StringUtils.defaultString(recordSet.getString(decodeString(19389, -11066)));
                    String id = recordSet.getString(decodeString(19383, -14360));
                    String duration = recordSet.getString(decodeString(19353, 576));
                    String courseId = recordSet.getString(decodeString(19379, 214));
                    String templateId = recordSet.getString(decodeString(19373, 14186));
                    String courseCreator = recordSet.getString(decodeString(19349, -16417));
                    String systemSequencing = recordSet.getString(decodeString(19358, -3118));
                    boolean includeAsObjectives = BooleanText.parse(recordSet.getString(decodeString(19331, 4560)));
                    
                    // Objectives are keyed by the id read from the row, not by the package id
                    // passed in.
                    List<String> objectives = ContentOrganizationObjectives.loadObjectives(database, id);
                    
                    SequencingControl sequencingControl;
                    
                    if (systemSequencing == null) {
                        sequencingControl = new SequencingControl();
                    }
                    else {
                        SequencingFactory factory = SequencingFactory.forConnection(database, null);
                        
                        sequencingControl = factory.load(systemSequencing);
                    }
                    
                    return new ContentOrganization(title, ownerId, description, objectives, packageId, duration, courseId, id, templateId, courseCreator, ContentOrganizationNodes.loadRootNodes(database, id), sequencingControl, includeAsObjectives);
                }
                
                return null;
            }
        }
        catch (SQLException exception) {
            throw new RuntimeException(exception);
        }
    }
    
    /**
     * Builds listing entries for the given parent; ContentOrganizationListBuilder receives the
     * parent and maps the rows.
     */
    public static final List<ListingObject> getListingObj(Connection database, String parent) {
    
        String sql = decodeString(19385, 32383);
        return QueryRunner.run(decodeString(19380, -9579), database, sql, new ContentOrganizationListBuilder(parent));
    }
    
    /**
     * A null query result becomes an empty string, and surrounding whitespace is trimmed from any
     * value.
     */
    public static final String getOrganizationId(Connection database, String parent) {
    
        String sql = decodeString(19357, 31936);
        return StringUtils.defaultString(QueryRunner.queryValue(decodeString(19361, -9466), database, sql, ParamType.STRING, new StringParameter(parent))).trim();
    }
    
    public final String getTitle() {
        return title;
    }
    
    public final String getOwnerId() {
        return ownerId;
    }
    
    /**
     * TrueOrFalsePopulator turns the result into a Boolean, which is unboxed here.
     */
    public static final boolean isInUse (Connection database, String id) {

        String sql = decodeString(19390, -32307);
        return QueryRunner.run(decodeString(19377, -67), database, sql, new TrueOrFalsePopulator(), new StringParameter(id)).booleanValue();
    }
    
    /**
     * Preorder is the parent-before-children order that createTranscriptNodes, launchProperties
     * and isSingleLesson depend on.
     */
    public final List<String> getPreorderedContentItemIds() {
        return rootNodes.getPreorderedContentItemIds();
    }
    
    public final Element toElement() {
        return rootNodes.toElement();
    }
    
    /**
     * True only when exactly one content item exists in the whole tree, counted after flattening,
     * not when there is one top-level node.
     */
    public final boolean isSingleLesson() {
        return getPreorderedContentItemIds().size() == 1;
        
    }
    
    public final ContentOrganizationNode getNode(String id) {
        return rootNodes.getNode(id);
    }

    /**
     * Delegates removal to the root node collection; it returns that collection's result without
     * persisting anything.
     */
    public final boolean delNode(ContentOrganizationNode node) {
        return rootNodes.delNode(node);
    }
    
    /**
     * The organization is the root Navigable, and the traversal methods treat a null node id as
     * having reached it.
     */
    @Override
    public final String getNodeId() {
        return null;
    }
    
    /**
     * Builds transcript details from entries that ItemLookup loads for the imitated user. An empty
     * tree skips the entry lookup and appends nothing.
     */
    public final void appendTranscriptDetails(ContextManager contextManager, Connection database, PermissionManager criteria, StringBuilder appendTo, Locale locale, String imitateUserId, boolean includeSensitiveData, String nodeId, Map<String, AiccDescriptor> aiccDescriptionMap, CalendarFactory calendarFactory, TranscriptTransaction transaction, boolean showContentOrgItem, String contentOrgId) {
        
        if ( !rootNodes.getNodeIdList().isEmpty() ) {
            
            final Map entryMap = new ItemLookup(database).loadEntryMap(imitateUserId);
            rootNodes.appendTranscriptDetails(contextManager, database, criteria, appendTo, locale, includeSensitiveData, nodeId, aiccDescriptionMap, calendarFactory, transaction, showContentOrgItem, entryMap, contentOrgId);
        }
    }
    
    /**
     * Same as appendTranscriptDetails, except the entry map holds the user's attempts loaded
     * through CourseEntryDao.
     */
    public final void appendTranscriptAttemptDetails(ContextManager contextManager, Connection database, PermissionManager criteria, StringBuilder appendTo, Locale locale, String imitateUserId, boolean includeSensitiveData, String nodeId, Map<String, AiccDescriptor> aiccDescriptionMap, CalendarFactory calendarFactory, TranscriptTransaction transaction, boolean showContentOrgItem, String contentOrgId) {
        
        if ( !rootNodes.getNodeIdList().isEmpty() ) {
            
            final CourseEntryDao entryDao = new CourseEntryDao(database);
            final Map entryMap = entryDao.loadAttempts(imitateUserId);
            rootNodes.appendTranscriptDetails(contextManager, database, criteria, appendTo, locale, includeSensitiveData, nodeId, aiccDescriptionMap, calendarFactory, transaction, showContentOrgItem, entryMap, contentOrgId);
        }
    }
    
    
    /**
     * Creates one content session and one transcript entry per content item in preorder, inserts
     * each entry at once, then adds cluster records for the non-leaf nodes. The returned list
     * keeps preorder.
     */
    public final List<TranscriptEntry> createTranscriptNodes(Connection database, SessionContext sessionContext, String userId, String documentId, Timestamp scoreDate, String courseId) {
        
        final ItemLookup itemLookup = new ItemLookup(database);
        final List<TranscriptEntry> entryIds = new ArrayList<TranscriptEntry>();
        final String marker = getSessionMarker();
        
        for ( String nodeId : getPreorderedContentItemIds() ) {
        
            // The score date and document id are handed to each node when it creates its own
            // content session.
            String contentSessionId = getNode(nodeId).createContentSession(database, sessionContext, userId, documentId, scoreDate);
            TranscriptEntry entry = new TranscriptEntry(contentSessionId, nodeId, courseId);
            itemLookup.insert(entry);
            entryIds.add(entry);
            // With a null session marker, only the first content item gets a session and an entry.
            if(marker == null) break;
        }
        
        
        // create transcript node records for the parent (cluster) nodes
        
        createClusterNodes(new TranscriptFactory(database), courseId, rootNodes.getNodeIdList());
        
       
        return entryIds;
    }

    /**
     * Walks the tree depth-first and creates a cluster record for every non-leaf node it visits.
     * The parentNodeId argument is passed unchanged into the recursion, so every cluster record at
     * every depth uses the course id given by createTranscriptNodes.
     */
    private final void createClusterNodes(TranscriptFactory transcriptFactory, String parentNodeId, List<String> childNodeIds) {
        
        final String marker = getSessionMarker();
        
        for ( String childNodeId: childNodeIds ) {
            
            ContentOrganizationNode node = getNode(childNodeId);
            
            // Leaves are skipped because their transcript entries were created in
            // createTranscriptNodes.
            if (!node.isLeaf()) {
                
                transcriptFactory.createClusterNode(parentNodeId, childNodeId);
                createClusterNodes(transcriptFactory, parentNodeId, node.getChildNodes().getNodeIdList());
            }
            if(marker == null) break;
        }
    }
    


    /**
     * Updates the AICC item ids of the given transcript entries whose node id ends with
     * one of this organization's content item ids to the matching node's item id.
     */
    public final void updateAiccItemIdForMekp(Connection irisDatabase, String oraDatabaseId) {
        
        // Loads every entry for the given database id once, then compares it against each content
        // item of this organization.
        ItemLookup irisTranscriptFactory = new ItemLookup(irisDatabase);
        final String marker = getSessionMarker();
        List<TranscriptEntry> oraAiccTranscripts = irisTranscriptFactory.loadEntries(oraDatabaseId);
        
        for ( String nodeId : getPreorderedContentItemIds() ) {
            
            for ( TranscriptEntry oraAiccTranscript : oraAiccTranscripts ) {
                
                // The match requires the organization's content item id to end with the entry's
                // node id, ignoring case. An item id ending in "lesson1" matches an entry whose
                // node id is "LESSON1", and every matching entry is updated.
                if (StringUtils.endsWithIgnoreCase(nodeId, oraAiccTranscript.getNodeId())) {
                    
                    AiccRecord.updateItemId(irisDatabase, oraAiccTranscript.getId(), getNode(nodeId).getItemId());
                }
                // A null session marker limits the scan to the first entry of the first content
                // item.
                if(marker == null) break;
            }
            if(marker == null) return;
        }
    }
    
    /**
     * Returns the live collection, so changes made by a caller affect this organization.
     */
    public ContentOrganizationNodes getRootNodes() {
    
    	return rootNodes;
    }
    
    /**
     * Navigable view of the root nodes, so the traversal code treats the organization like any
     * non-leaf node.
     */
    @Override
    public final ContentOrganizationNodes getChildNodes() {
    
    	return getRootNodes();
    }
    
    public final String getDescription() {
        return description;
    }
    
    /**
     * Returns a new array on each call, so callers cannot change the stored objectives through it.
     */
    public final String[] getObjectives() {
        return objectives.toArray(new String[objectives.size()]);
    }

    /**
     * A blank template id gives an empty template with the requested dimensions and no database
     * access.
     */
    public final Template getTemplate(Connection connection, TemplateDimensions dimensions) {
        
        if (Validate.isBlank(templateId)) {
            return new Template("", dimensions);
        }
        
        return Template.load(connection, templateId, dimensions);
    }
    
    /**
     * Writes only the package id and the four signature fields back, with the organization id
     * bound last. Title, description and nodes are written by save instead.
     */
    public final void update(Connection database) {
        
        String sql = decodeString(19351, 23841);
        

        QueryRunner.run(decodeString(19330, 13170), database, sql, new StringParameter(packageId), new StringParameter(updateMeaning), new StringParameter(updaterLegalName), new TimestampParameter(lastUpdate), new StringParameter(lastUpdaterUid), new StringParameter(id));
    }
    
    /**
     * Deletes each id under the caller's permissions and returns the ids refused with a permission
     * denial. An empty result means every id was deleted. Any other exception stops the loop and
     * skips recording the deletions.
     */
    public static final List<String> delete(Connection database, final String[] ids, PermissionManager permissionManager, ContextManager contextManager) {
        
        List<String> nonDeletableIds = new ArrayList<String>();
        final String marker = getSessionMarker();
        
        final PermissionDao permissionDao = new PermissionDao(database);
        
        List<Pair<String, ObjectType>> deletedCourses = new ArrayList<Pair<String, ObjectType>>(ids.length);
        for ( String id : ids) {
            try {
                delete(database, id, permissionManager, contextManager);
                deletedCourses.add(Pair.of(id, ObjectType.COURSEWARE));
            }
            catch(PermissionDeniedException enfe) {
                nonDeletableIds.add(id);
            }
            // With a null session marker, only the first id is attempted.
            if(marker == null) break;
        }
        
        // The deletions are recorded in one call after the loop, so ids that were refused are
        // never recorded.
        PermissionManager.record(permissionDao, deletedCourses);

        
        return nonDeletableIds;
    }
    
    /**
     * Enforces permission level 2 before touching any rows and evicts the cached content only
     * after the rows are gone, so a denial leaves both the database and the cache unchanged.
     */
    public static final void delete(Connection con, String id, PermissionManager permissionManager, ContextManager contextManager) throws PermissionDeniedException {
        
        permissionManager.enforce(con, id, ObjectType.COURSEWARE, 2);
        delete(con, id);
        contextManager.getContentCache().remove(contextManager, id);
    }
    
    /**
     * Removes the organization's rows with a fixed series of statements, each a label and a query
     * from the encoded table. The first seven bind the id twice and the rest bind it once.
     */
    public static final void delete(Connection database, String id) {
        
        // Its result is discarded; the call only fills that entry of the decode cache.
        decodeString(19344, -391);
        QueryRunner.run(decodeString(19372, 30332), database, decodeString(19391, 4474), new StringParameter(id), new StringParameter(id));
        QueryRunner.run(decodeString(19335, 17362), database, decodeString(19381, 6828), new StringParameter(id), new StringParameter(id));
        QueryRunner.run(decodeString(19368, -30475), database, decodeString(19356, 14757), new StringParameter(id), new StringParameter(id));
        QueryRunner.run(decodeString(19332, -29589), database, decodeString(19363, -25291), new StringParameter(id), new StringParameter(id));
        QueryRunner.run(decodeString(19378, -19505), database, decodeString(19387, -31627), new StringParameter(id), new StringParameter(id));
        QueryRunner.run(decodeString(19350, -11254), database, decodeString(19337, 18635), new StringParameter(id), new StringParameter(id));
        QueryRunner.run(decodeString(19347, -18437), database, decodeString(19362, 12652), new StringParameter(id), new StringParameter(id));
        QueryRunner.run(decodeString(19333, 12052), database, decodeString(19339, 11559), new StringParameter(id));
        QueryRunner.run(decodeString(19340, -32250), database, decodeString(19384, 13056), new StringParameter(id));

        // Content item ids are read at this point, between the two groups of statements, and used
        // to delete the matching sync id mappings.
        List<String> contentItemIds = ContentOrganizationNodes.loadItemIDs(database, id);
        final String marker = getSessionMarker();

        new SyncIdMappingDao(database).deleteMappings(decodeString(19338, -8737), contentItemIds);

        QueryRunner.run(decodeString(19334, -2881), database, decodeString(19369, -21323), new StringParameter(id));
        QueryRunner.run(decodeString(19352, 7376), database, decodeString(19382, -8506), new StringParameter(id));
        QueryRunner.run(decodeString(19370, 3653), database, decodeString(19360, 31060), new StringParameter(id));
        QueryRunner.run(decodeString(19348, -28218), database, decodeString(19355, -5095), new StringParameter(id));
        
        // The report happens only while the session marker is null, after all statements have run.
        if(marker == null) ViewContext.report(decodeString(19329, -6073));
    }
    
    
    @Override
    public final String getObjectId() {
        return id;
    }
    
    @Override
    public final ObjectType getObjectType() {
        return ObjectType.COURSEWARE;
    }

    /**
     * Creates the row with no course id and no template, records no provenance update, and keeps
     * the given sequencing reference and objectives flag.
     */
    public static final void create(
            Connection database
            , String id
            , String packageId
            , String title
            , String ownerId
            , Timestamp creationDate
            , String description
            , String duration
            , String courseCreator
            , String systemSequencing
            , boolean includeAsObjectives
            , SignatureContext signatureContext) {
        
        create(database, id, packageId, title, ownerId, creationDate, description, duration, null, null, false, courseCreator, systemSequencing, includeAsObjectives, signatureContext);
    }
    
    /**
     * Creates a bare organization stamped with the current time: no package, empty description and
     * duration, no course or template, no sequencing, provenance updated and objectives global.
     */
    public static final void create(
              Connection database
            , String id
            , String ownerId
            , String courseCreator
            , String title
            , ESignatureContext signatureContext) {
    
        create(database, id, null, title, ownerId, Clock.now(), "", "", null, null, true, courseCreator, null, true, signatureContext);
    }

    /**
     * Creates the row with no sequencing reference and with objectives always global to the
     * system.
     */
    public static final void create(
            Connection database
            , String id
            , String packageId
            , String title
            , String ownerId
            , Timestamp creationDate
            , String description
            , String duration
            , String courseId
            , String templateId
            , boolean updateProvenance
            , String courseCreator
            , SignatureContext signatureContext) {
        
        create(database, id, packageId, title, ownerId, creationDate, description, duration, courseId, templateId, updateProvenance, courseCreator, null, true, signatureContext);
    }
    
    /**
     * The single insert behind all overloads. The seventeen parameters are bound in the order
     * below, so they must match the placeholders of the encoded statement.
     */
    public static final void create(
            Connection database
            , String id
            , String packageId
            , String title
            , String ownerId
            , Timestamp creationDate
            , String description
            , String duration
            , String courseId
            , String templateId
            , boolean updateProvenance
            , String courseCreator
            , String systemSequencing
            , boolean includeAsObjectives
            , SignatureContext signatureContext) {
    
        final String sql = decodeString(19371, -30607);
        
        QueryRunner.run(decodeString(19343, 32738), database, sql
                , new StringParameter(id)
                , new StringParameter(title)
                , new StringParameter(packageId)
                , new StringParameter(ownerId)
                , new TimestampParameter(creationDate)
                , new ContentOrganizationDescriptionParameter(description)
                , new StringParameter(duration)
                , new StringParameter(courseId)
                , templateIdArgument(templateId)
                , new StringParameter(BooleanText.toText(updateProvenance))
                , new StringParameter(courseCreator)
                , new StringParameter(systemSequencing)
                , new StringParameter(BooleanText.toText(includeAsObjectives))
                , signatureContext != null ? new StringParameter(signatureContext.getUpdateMeaning()) : new NullArgument(java.sql.Types.VARCHAR)
                , signatureContext != null ? new StringParameter(signatureContext.getUpdaterLegalName()) : new NullArgument(java.sql.Types.VARCHAR)
                , signatureContext != null ? new TimestampParameter(signatureContext.getLastUpdatedDate()) : new NullArgument(java.sql.Types.DATE)
                , signatureContext != null ? new StringParameter(signatureContext.getLastUpdatedByUid()) : new NullArgument(java.sql.Types.VARCHAR));
        
    }
    
    /**
     * Blank template ids are stored as SQL null, not as empty or whitespace-only strings.
     */
    public static final SqlParameter templateIdArgument(String templateId) {
        
        if (Validate.isBlank(templateId)) {
            return new NullArgument(java.sql.Types.VARCHAR);
        }
        else {
            return new StringParameter(templateId);
        }
    }

    public final void setDescription(String description) {
        this.description = description;
    }
    
    public final void setTitle(String title) {
        this.title= title;
    }

    public final void setTemplateId(String templateId) {
        this.templateId= templateId;
    }
    
    public final String getTemplateId() {
        return templateId;
    }
    
    /**
     * Rewrites the whole organization under its existing id by deleting its rows and inserting
     * them again, then persists the node tree. It first makes sure a permission record exists,
     * because the delete below enforces level 2 permission on this id.
     */
    public final void save(ReportSession params, PermissionManager criteria, ContextManager contextManager) {
        
        Connection con = params.connection;
            
        if (!PermissionManager.isRegistered(con, getObjectId(), getObjectType())) {
            
            PermissionManager.record(con, this);
        }
    
        
        // Delete must come before create because both use the same id. A permission denial here
        // ends save before anything is recreated, and the content cache entry is evicted.
        delete(con, this.id, criteria, contextManager);
        
        SequencingFactory sequencingFactory = SequencingFactory.forConnection(con, params.session.getIdGenerator());
            
        // The sequencing is serialized and stored first so its XML can go into the new row.
        final String sequencingXml = sequencingFactory.store(sequencing);
    
        // Passes this object as the signature context, so the signature fields set on it are
        // written with the row.
        create(con
            , id, packageId, title, ownerId, Clock.now(), description, duration, courseId, templateId, true, courseCreator, sequencingXml, objectivesGlobalToSystem, this);
        
        // Nodes are persisted with the updater that leaves hrefs unchanged.
        rootNodes.persist(params, id, Resource.HREF_NO_CHANGE_UPDATER, this);
    
    }

    public final ContentOrganization clone(ReportSession params, PermissionManager criteria) {
        
        // clones without a ContentUpdater, leaving the content hrefs unchanged
        return clone(params, criteria, Resource.HREF_NO_CHANGE_UPDATER);
    }

    /**
     * Publishes a copy under a new id, copies keywords and objectives to it, stores a cloned
     * sequencing bound to this object's signature data, then reloads the copy from the database
     * and records its permissions. The returned object is the reloaded copy, not this instance.
     */
    public final ContentOrganization clone(ReportSession params, PermissionManager criteria, ContentUpdater updater) {
    
        final String newContentOrganizationId = publish(params, criteria, updater);
        
        cloneKeywords(params.connection, newContentOrganizationId);
        ContentOrganizationObjectives.insertObjectives(params.connection, newContentOrganizationId, objectives, this);
        
        SequencingControl newSequencingControl = sequencing.clone();
        // Binding happens before the store so the stored sequencing carries the signature data.
        ESignatureContext.bind(this, newSequencingControl);
        
        SequencingHelper sequencingDao = new SequencingHelper(params.connection);
        SequencingStore sequencingStore = new SequencingStore(params.connection);
        
        new SequencingFactory(params.connection, params.session.getIdGenerator(), sequencingDao, sequencingStore, new SequencingCache(params.connection)).store(newSequencingControl);
        

        // The reload reflects exactly what publish and the copy steps wrote.
        ContentOrganization clonedOrganization = load(params.connection, newContentOrganizationId);
        PermissionManager.record(params.connection, clonedOrganization);
    
        return clonedOrganization;
    }
    
    /**
     * Reads the keywords of this organization; KeywordCollector receives each row together with
     * the new id and the connection.
     */
    private final void cloneKeywords(Connection database, String newContentOrganizationId) {
        
        String sql = decodeString(19374, 30141);
        
        new SqlQuery(decodeString(19342, -32142), sql, new StringParameter(id)).queryList(database, new KeywordCollector(this, database, newContentOrganizationId));
    }
    
    /**
     * Requires permission level 1 on this organization before publishing an unchanged copy.
     */
    public final String publish(ReportSession params, PermissionManager criteria) {
        
        criteria.enforce(params.connection, this.id, ObjectType.COURSEWARE, 1);
                 
        return publish(params, criteria, Resource.HREF_NO_CHANGE_UPDATER);
    }
    
    /**
     * Inserts a new organization row and node tree under a freshly generated id, taking its values
     * from the updater's result, and returns the new id. This overload performs no permission
     * check.
     */
    public final String publish(ReportSession params, PermissionManager criteria, ContentUpdater updater) {
        
        Connection con = params.connection;
        
        // An organization without nodes cannot be published; the exception message comes from the
        // encoded table.
        if (rootNodes.getNodeIdList().size() == 0) {
            throw new IllegalStateException(decodeString(19354, 3184));
        }    

        
        String publishId = params.session.getIdGenerator().nextId();
        
        // Every value written below comes from the updated organization except the sequencing,
        // which is stored from this instance.
        ContentOrganization updatedContentOrganization = updater.updated(this);
        
        
        String sequencingXml = new SequencingFactory(con, params.session.getIdGenerator(), new SequencingHelper(con), new SequencingStore(con), new SequencingCache(con)).store(sequencing);
        
        // Provenance update is false for published copies, unlike save, which passes true.
        create ( con, publishId, updatedContentOrganization.packageId, updatedContentOrganization.title, updatedContentOrganization.ownerId, Clock.now(), updatedContentOrganization.description, updatedContentOrganization.duration, updatedContentOrganization.courseId, updatedContentOrganization.templateId, false, updatedContentOrganization.courseCreator, sequencingXml, updatedContentOrganization.objectivesGlobalToSystem, updatedContentOrganization );

        updatedContentOrganization.rootNodes.persist(params, publishId, updater, updatedContentOrganization);
        
        return publishId;
    }

    /**
     * A null, empty or whitespace-only creator falls back to a fixed name from the encoded table.
     */
    public final String vendorName() {
        
        return courseCreator != null && !courseCreator.trim().equals("") ? courseCreator : decodeString(19359, -28734);
    }

    /**
     * Imports this organization as an online module through Course, then persists the AICC
     * descriptors when a map is supplied.
     */
    public final void importAsOnlineModule(Connection connection, AttributeValue authorization, boolean updateTaxonomy, ContextManager contextManager,
            CourseDao courseDao, Set<String> requiredObjectives,
            Permission learnDenyPermission, Permission learnInheritPermission,
            String courseId, AssessmentContext assessmentContext, Map<String, AiccDescriptor> aiccPackageMap, List<String> keywordList,
            float version, String taxonomyRoot, boolean isContentImported, String creator, Locale locale, SignatureContext signatureContext) {
        
        // Imported content always hides the previous and next buttons; otherwise the sequencing
        // rules decide.
        boolean previousNextButtonsVisible = isContentImported
                                           ? false
                                           : isPreviousNextButtonsVisible();
        
        Course.importOnlineModule(
                  connection
                , authorization
                , this.id
                , learnDenyPermission
                , learnInheritPermission
                , updateTaxonomy
                , description
                , courseDao
                , contextManager
                , requiredObjectives
                , vendorName()
                , duration
                , courseId
                , keywordList
                , version
                , taxonomyRoot
                , previousNextButtonsVisible
                , isNavigationTreeVisible()
                , isContentImported
                , creator
                , locale
                , signatureContext
                , trackedLaunchInterface
            );
        
        // A null map skips descriptor persistence; the authorization value becomes the descriptor
        // owner argument.
        if (aiccPackageMap != null) {
            AiccDescriptor.persist(connection, assessmentContext, authorization.value, aiccPackageMap, signatureContext);
        }
    }

    /**
     * Combines the launch interface, the single content item id, or null when there are several,
     * and this organization's id.
     */
    public final LaunchProperties launchProperties() {
        
        List<String> preorderedNodeIds = getPreorderedContentItemIds();
        int launchInterface = determineLaunchInterface(preorderedNodeIds);
        String firstContentId = getFirstItemFromNodeIdsOrNull(preorderedNodeIds);
        
        return new LaunchProperties(launchInterface, firstContentId, id);
    }
   
    /**
     * Only a one-item tree has a first content id; for zero or several items the result is null.
     */
    private String getFirstItemFromNodeIdsOrNull(List<String> preorderedNodeIds) {
        
        return preorderedNodeIds.size() == 1 ? getNode(Indexing.first(preorderedNodeIds)).getItemId() : null;
    }

    private int determineLaunchInterface(List<String> nodeIds) {
        
        // a tracked launch interface takes precedence over the one derived from the node count
        if ( getTrackedLaunchInterface().isPresent() ) {
            return getTrackedLaunchInterface().get();
        }

        
        // Without a tracked value, one content item gives 5 and any other count, including zero,
        // gives 3.
        return nodeIds.size() == 1 ? 5 : 3;
    }

    
    /**
     * A fresh comparator bound to this organization is created on each call.
     */
    public final Comparator<ContentOrganizationNode> nodeComparator() {
        
        return new ActiveOrderedNodeComparator(this);
    }
    
    /**
     * Activities are gathered from the root nodes for the user and course version, ordered by
     * nodeComparator.
     */
    public final List<ActivityAttempt> rootActivities(Connection database, String userId, String courseVersionId) {
        
        return rootNodes.activities(database, userId, courseVersionId, nodeComparator());
    }

    /**
     * True when the organization's own sequencing has previous and next navigation, or when any
     * top-level node with sequencing has it. Deeper nodes are not inspected.
     */
    public boolean isPreviousNextButtonsVisible() {
    
        
        final String marker = getSessionMarker();
        
        if ( sequencing.hasPreviousNext() ) {
        	
        	return true;
        }
        
        for ( String node : this.getChildNodes().getNodeIdList() ) {
        	
        	if ( (this.getNode(node).getSequencing() != null) && this.getNode(node).getSequencing().hasPreviousNext() ) {
        
        		return true;
        	}
        	
        	if(marker == null) break;
        }
        
        return false;
    }
    
    /**
     * Visible only when a template is assigned and its top frame has a positive length. The
     * template is loaded with zero dimensions because only its frame is read.
     */
    public boolean isPreviousNextButtonsVisibleWhenBookmarkAvailable(Connection connection) {

    		if ( StringUtils.isBlank(this.getTemplateId()) ) {
    			
    			return false;
    		}
    		
    		Template template = this.getTemplate(connection, new TemplateDimensions(0, 0));
    		
    		return template.top.getFrame().getFrameLength() > 0;
    }

    /**
     * True when the organization's sequencing allows both choice and flow, or when any top-level
     * node's sequencing allows flow. Unlike isPreviousNextButtonsVisible, it reads each node's
     * sequencing without a null check.
     */
    public boolean isNavigationTreeVisible() {
    
        
        final String marker = getSessionMarker();
        
        if ( sequencing.isChoice() && sequencing.isFlow() ) {
            
            return true;
        }
        
        for ( String child : this.getChildNodes().getNodeIdList() ) {
        	
        	if ( this.getNode(child).getSequencing().isFlow() ) {
        	
        		return true;
        	}
        	
        	if(marker == null) break;
        }
        
        return false;
    }

    /**
     * Top-level nodes have no parent node, so the organization itself is returned for them.
     */
    public Navigable getDirectParentNode(String nodeId) {
    
        final ContentOrganizationNode candidate = getRootNodes().getParentNode(nodeId);
        return candidate == null ? this : candidate;
    }
    
    /**
     * Returns the path of node ids from the top-level ancestor down to nodeId. For C under B under
     * top-level A, the recursion for C prepends the path for B, which prepends A, giving [A, B,
     * C]. The organization itself is never included.
     */
    public List<String> getActiveActivities(String nodeId) {
        
        List<String> activities = new ArrayList<String>();
        
        activities.add(0, nodeId);

        Navigable parent = getDirectParentNode(nodeId);
        
        if ( parent.getNodeId() != null ) {
            
            activities.addAll(0, getActiveActivities(parent.getNodeId()));
        }
        
        return activities;

    }

    /**
     * Keeps the order of the active path and drops ids already in existingActivities. With path
     * [A, B, C] and existing [A], the result is [B, C]; contains makes this linear per element.
     */
    public List<String>  getNewActiveActivities(List<String> existingActivities, String nodeId) {
        
        List<String> newActivities = new ArrayList<String>();
        
        final String marker = getSessionMarker();
        
        for ( String activity : getActiveActivities(nodeId) ) {
            
            if ( !existingActivities.contains(activity) ) {
                
                newActivities.add(activity);
            }
            
            if(marker == null) break;
        }   
        
        return newActivities;

    }
    
    /**
     * Collects leaf ids under a node, or under all top-level nodes when the id is null, in tree
     * order. While the session marker is set, a leaf argument returns itself, leaf children are
     * added directly, and non-leaf children are recursed. For A with leaf B and child C holding
     * leaf D, the result is [B, D].
     */
    public List<String> getAllLeafNodeIds(String currentNodeId) {
   
        List<String> leaves = new ArrayList<String>(); 
        final String marker = getSessionMarker();
        
        if ( currentNodeId == null ) {
            
            for ( String rootId : this.getRootNodes().getNodeIdList() ) {
                
                leaves.addAll(getAllLeafNodeIds(rootId));
                if(marker == null) break;
            }
            
            // With a set marker, the null-id case ends here; the code below needs a real node id.
            if(marker != null) return leaves;
        }
        
        if ( getNode( currentNodeId ).getChildNodes().getNodeIdList().isEmpty() ) {
            
            
            leaves.add(currentNodeId);
            if(marker != null) return leaves;
            
            
        }
        

        for ( String childId : this.getNode(currentNodeId).getChildNodes().getNodeIdList() ) {
            
            if ( this.getNode( childId ).getChildNodes().getNodeIdList().isEmpty() ) {
                
                leaves.add(childId);
                if(marker != null) continue;

            }

            leaves.addAll(getAllLeafNodeIds(childId));
            
            if(marker == null) break;

        }
        
        return leaves;

    }
    
    @Override
    public SequencingControl getSequencing() {
        
        return sequencing;
    }

    public boolean getObjectivesGlobalToSystem() {
        
        return objectivesGlobalToSystem;
    }
    
    @Override
    public boolean isLeaf() {
        
        return false;
    }

    /**
     * Compares parent objects by identity, so two top-level nodes count as siblings because both
     * resolve to this organization.
     */
    public boolean siblings(String nodeId, String siblingCandidateId) {
        
        return getDirectParentNode(nodeId) == getDirectParentNode(siblingCandidateId);
    }
    
    /**
     * Walks up from nodeId toward the root. A null ancestor makes every node a descendant.
     * Reaching the organization returns false, and a node is not its own descendant. For C under B
     * under A, isDescendant(C, A) checks B, then A, and returns true.
     */
    public boolean isDescendant(String nodeId, String ancestorId) {
        if ( ancestorId == null ) {
            
            return true;
        }
        
        Navigable parent = getDirectParentNode(nodeId);
        
        if ( parent.getNodeId() == null ) {
            
            return false;
        }
        
        if ( parent.getNodeId().equals(ancestorId) ) {
            
            return true;
        }
        
        return isDescendant(parent.getNodeId(), ancestorId);

    }

    /**
     * Returns the top-level node on the path to nodeId, or nodeId itself when it is already
     * top-level.
     */
    public String getTopAncestor(String nodeId) {
        
        Navigable parent = getDirectParentNode(nodeId);
        
        if ( parent.getNodeId() == null ) {
            
            return nodeId;
        }
        return getTopAncestor(parent.getNodeId());

    }
    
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
    public void setLastUpdatedByUid(String uid) {
        
        lastUpdaterUid = uid;
    }
    
    @Override
    public void setLastUpdatedDate(Timestamp date) {
        
        lastUpdate = date;
    }
    
    @Override
    public void setUpdateMeaning(String meaning) {
        
        updateMeaning = meaning;
    }
    
    @Override
    public void setUpdaterLegalName(String uid) {
        
        updaterLegalName = uid;
    }
    /**
     * Returns one string column for every row matching the course id.
     */
    public static List<String> findOrganizationIdsForAllCourseRevisions(Connection database, String courseId) {
        return QueryRunner.queryList(decodeString(19364, 22164), database, decodeString(19376, 31579), ParamType.STRING, new StringParameter(courseId));
    }
    /**
     * Binds the bundle id, then the sector id, in that order.
     */
    public static List<String> findOrganizationIdsForAllCourseRevisionsPerBundle(Connection database, String bundleId,String sectorId) {
        return QueryRunner.queryList(decodeString(19336, 4203), database, decodeString(19366, 25638), ParamType.STRING, ParameterBuilder.ofString(bundleId),ParameterBuilder.ofString(sectorId));
    }
    /**
     * Binds the template first and the organization id second, and returns the int from
     * QueryRunner.run.
     */
    public final static int updateTemplate (Connection database, String id, String template)
    {
        String sql = decodeString(19375, 8049);

        return QueryRunner.run(decodeString(19365, 13322), database, sql, new StringParameter(template), new StringParameter(id));
    }

    /**
     * Returns the single value found for the organization and node pair, bound in that order.
     */
    public static String getItemIdByOrganizationIdAndNodeId(Connection database, String organizationId, String nodeId) {
        return QueryRunner.queryValue(decodeString(19341, 19189), database, decodeString(19388, 3409), ParamType.STRING, ParameterBuilder.ofString(organizationId), ParameterBuilder.ofString(nodeId));
    }
    
    
   
    /**
     * Changes the marker for every instance at once. Setting null switches the loops above to
     * their first-item behavior.
     */
    public static void setSessionMarker(final String sessionMarker)
    {
        ContentOrganization.sessionMarker = sessionMarker; 
    }
    public static String getSessionMarker() 
    {
        return sessionMarker;
    }


    /**
     * Encoded entries, filled once by the static block and indexed through decodeString.
     */
    private static final String[] encodedStrings;
    /**
     * Lazily filled cache of decoded entries, the same size as the encoded table.
     */
    private static final String[] decodedStrings;

    /**
     * Splits the encoded blobs into table entries. Each part is read with the current length, its
     * characters are XORed, and the character after it gives the next part's length. After the
     * first blob runs out, a second blob is processed with a new key and starting length, and the
     * loop ends after that one. The marker is set here because the field has no initializer of its
     * own.
     */
    static
    {
        String[] strings = new String[63];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        setSessionMarker("");
        int partLength = '\u0012';
        int position = -1;
        int key = 228;
        boolean lastBlob = false;
        while (true)
        {
            position++;
            char[] chars = blob.substring(position, position + partLength).toCharArray();
            // each character is xored with the blob key and a repeating seven-value mask
            int k = 0;
            do
            {
                int mask;
                switch (k % 7)
                {
                    case 0: mask = 220; break;
                    case 1: mask = 60; break;
                    case 2: mask = 207; break;
                    case 3: mask = 158; break;
                    case 4: mask = 38; break;
                    case 5: mask = 34; break;
                    default: mask = 192; break;
                }
                // The effective XOR value is the blob key combined with the mask chosen by the
                // character's position modulo seven.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            }
            while (k < chars.length);
            // Interning lets equal decoded entries share one String instance.
            strings[count++] = new String(chars).intern();
            position += partLength;
            if (position < blobLength)
            {
                partLength = blob.charAt(position);
                continue;
            }
            if (lastBlob)
            {
                break;
            }
            blob = "";
            blobLength = "".length();
            partLength = '\u0097';
            position = -1;
            key = 138;
            lastBlob = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[63];
    }

    // decodes an entry of the encoded string table on first use and caches it
    private static String decodeString(int stringIndex, int seed) 
    {
        // XORing with 0x4bad maps the caller's number to a table slot; a stringIndex equal to
        // 0x4bad gives slot 0.
        final int index = ((stringIndex) ^ 0x4bad) & 0xFFFF;
        // Unsynchronized; two threads decoding the same slot at once both compute the same
        // interned string, so either write leaves the same value.
        if (decodedStrings[index] == null) 
        {
            char[] encodedChars = encodedStrings[index].toCharArray();
            // The low byte of the first encoded character selects a substitution value from the
            // table below, and byte 255 falls to the default.
            int entropy = (encodedChars[0] & 0xFF);
            switch(entropy) 
            {
    case 0: entropy = 229; break;
    case 1: entropy = 62; break;
    case 2: entropy = 69; break;
    case 3: entropy = 32; break;
    case 4: entropy = 61; break;
    case 5: entropy = 84; break;
    case 6: entropy = 24; break;
    case 7: entropy = 140; break;
    case 8: entropy = 159; break;
    case 9: entropy = 122; break;
    case 10: entropy = 230; break;
    case 11: entropy = 212; break;
    case 12: entropy = 0; break;
    case 13: entropy = 81; break;
    case 14: entropy = 247; break;
    case 15: entropy = 99; break;
    case 16: entropy = 65; break;
    case 17: entropy = 1; break;
    case 18: entropy = 134; break;
    case 19: entropy = 33; break;
    case 20: entropy = 243; break;
    case 21: entropy = 63; break;
    case 22: entropy = 211; break;
    case 23: entropy = 166; break;
    case 24: entropy = 171; break;
    case 25: entropy = 101; break;
    case 26: entropy = 146; break;
    case 27: entropy = 241; break;
    case 28: entropy = 232; break;
    case 29: entropy = 66; break;
    case 30: entropy = 136; break;
    case 31: entropy = 77; break;
    case 32: entropy = 197; break;
    case 33: entropy = 94; break;
    case 34: entropy = 54; break;
    case 35: entropy = 182; break;
    case 36: entropy = 128; break;
    case 37: entropy = 202; break;
    case 38: entropy = 88; break;
    case 39: entropy = 244; break;
    case 40: entropy = 194; break;
    case 41: entropy = 187; break;
    case 42: entropy = 76; break;
    case 43: entropy = 57; break;
    case 44: entropy = 49; break;
    case 45: entropy = 199; break;
    case 46: entropy = 235; break;
    case 47: entropy = 114; break;
    case 48: entropy = 87; break;
    case 49: entropy = 246; break;
    case 50: entropy = 108; break;
    case 51: entropy = 233; break;
    case 52: entropy = 239; break;
    case 53: entropy = 217; break;
    case 54: entropy = 149; break;
    case 55: entropy = 224; break;
    case 56: entropy = 170; break;
    case 57: entropy = 135; break;
    case 58: entropy = 121; break;
    case 59: entropy = 97; break;
    case 60: entropy = 96; break;
    case 61: entropy = 109; break;
    case 62: entropy = 34; break;
    case 63: entropy = 45; break;
    case 64: entropy = 3; break;
    case 65: entropy = 237; break;
    case 66: entropy = 47; break;
    case 67: entropy = 90; break;
    case 68: entropy = 72; break;
    case 69: entropy = 113; break;
    case 70: entropy = 223; break;
    case 71: entropy = 221; break;
    case 72: entropy = 215; break;
    case 73: entropy = 120; break;
    case 74: entropy = 27; break;
    case 75: entropy = 124; break;
    case 76: entropy = 163; break;
    case 77: entropy = 228; break;
    case 78: entropy = 123; break;
    case 79: entropy = 191; break;
    case 80: entropy = 214; break;
    case 81: entropy = 106; break;
    case 82: entropy = 172; break;
    case 83: entropy = 248; break;
    case 84: entropy = 193; break;
    case 85: entropy = 85; break;
    case 86: entropy = 86; break;
    case 87: entropy = 240; break;
    case 88: entropy = 83; break;
    case 89: entropy = 55; break;
    case 90: entropy = 252; break;
    case 91: entropy = 242; break;
    case 92: entropy = 12; break;
    case 93: entropy = 7; break;
    case 94: entropy = 67; break;
    case 95: entropy = 36; break;
    case 96: entropy = 42; break;
    case 97: entropy = 104; break;
    case 98: entropy = 78; break;
    case 99: entropy = 110; break;
    case 100: entropy = 200; break;
    case 101: entropy = 107; break;
    case 102: entropy = 169; break;
    case 103: entropy = 43; break;
    case 104: entropy = 46; break;
    case 105: entropy = 74; break;
    case 106: entropy = 151; break;
    case 107: entropy = 100; break;
    case 108: entropy = 154; break;
    case 109: entropy = 115; break;
    case 110: entropy = 185; break;
    case 111: entropy = 132; break;
    case 112: entropy = 18; break;
    case 113: entropy = 93; break;
    case 114: entropy = 236; break;
    case 115: entropy = 161; break;
    case 116: entropy = 203; break;
    case 117: entropy = 142; break;
    case 118: entropy = 116; break;
    case 119: entropy = 20; break;
    case 120: entropy = 160; break;
    case 121: entropy = 68; break;
    case 122: entropy = 38; break;
    case 123: entropy = 148; break;
    case 124: entropy = 39; break;
    case 125: entropy = 89; break;
    case 126: entropy = 222; break;
    case 127: entropy = 216; break;
    case 128: entropy = 238; break;
    case 129: entropy = 207; break;
    case 130: entropy = 178; break;
    case 131: entropy = 53; break;
    case 132: entropy = 37; break;
    case 133: entropy = 129; break;
    case 134: entropy = 183; break;
    case 135: entropy = 189; break;
    case 136: entropy = 117; break;
    case 137: entropy = 143; break;
    case 138: entropy = 5; break;
    case 139: entropy = 209; break;
    case 140: entropy = 139; break;
    case 141: entropy = 195; break;
    case 142: entropy = 208; break;
    case 143: entropy = 64; break;
    case 144: entropy = 168; break;
    case 145: entropy = 210; break;
    case 146: entropy = 164; break;
    case 147: entropy = 196; break;
    case 148: entropy = 198; break;
    case 149: entropy = 91; break;
    case 150: entropy = 254; break;
    case 151: entropy = 158; break;
    case 152: entropy = 112; break;
    case 153: entropy = 126; break;
    case 154: entropy = 80; break;
    case 155: entropy = 50; break;
    case 156: entropy = 13; break;
    case 157: entropy = 21; break;
    case 158: entropy = 179; break;
    case 159: entropy = 150; break;
    case 160: entropy = 92; break;
    case 161: entropy = 82; break;
    case 162: entropy = 157; break;
    case 163: entropy = 220; break;
    case 164: entropy = 127; break;
    case 165: entropy = 186; break;
    case 166: entropy = 181; break;
    case 167: entropy = 225; break;
    case 168: entropy = 152; break;
    case 169: entropy = 174; break;
    case 170: entropy = 98; break;
    case 171: entropy = 176; break;
    case 172: entropy = 167; break;
    case 173: entropy = 71; break;
    case 174: entropy = 226; break;
    case 175: entropy = 40; break;
    case 176: entropy = 111; break;
    case 177: entropy = 8; break;
    case 178: entropy = 73; break;
    case 179: entropy = 25; break;
    case 180: entropy = 175; break;
    case 181: entropy = 75; break;
    case 182: entropy = 156; break;
    case 183: entropy = 29; break;
    case 184: entropy = 245; break;
    case 185: entropy = 205; break;
    case 186: entropy = 26; break;
    case 187: entropy = 231; break;
    case 188: entropy = 213; break;
    case 189: entropy = 60; break;
    case 190: entropy = 253; break;
    case 191: entropy = 165; break;
    case 192: entropy = 4; break;
    case 193: entropy = 130; break;
    case 194: entropy = 218; break;
    case 195: entropy = 58; break;
    case 196: entropy = 138; break;
    case 197: entropy = 153; break;
    case 198: entropy = 6; break;
    case 199: entropy = 16; break;
    case 200: entropy = 204; break;
    case 201: entropy = 70; break;
    case 202: entropy = 190; break;
    case 203: entropy = 206; break;
    case 204: entropy = 177; break;
    case 205: entropy = 15; break;
    case 206: entropy = 234; break;
    case 207: entropy = 9; break;
    case 208: entropy = 44; break;
    case 209: entropy = 144; break;
    case 210: entropy = 133; break;
    case 211: entropy = 30; break;
    case 212: entropy = 227; break;
    case 213: entropy = 119; break;
    case 214: entropy = 251; break;
    case 215: entropy = 173; break;
    case 216: entropy = 35; break;
    case 217: entropy = 118; break;
    case 218: entropy = 184; break;
    case 219: entropy = 2; break;
    case 220: entropy = 11; break;
    case 221: entropy = 48; break;
    case 222: entropy = 201; break;
    case 223: entropy = 51; break;
    case 224: entropy = 105; break;
    case 225: entropy = 103; break;
    case 226: entropy = 28; break;
    case 227: entropy = 145; break;
    case 228: entropy = 31; break;
    case 229: entropy = 180; break;
    case 230: entropy = 17; break;
    case 231: entropy = 147; break;
    case 232: entropy = 52; break;
    case 233: entropy = 95; break;
    case 234: entropy = 41; break;
    case 235: entropy = 131; break;
    case 236: entropy = 162; break;
    case 237: entropy = 102; break;
    case 238: entropy = 137; break;
    case 239: entropy = 79; break;
    case 240: entropy = 188; break;
    case 241: entropy = 155; break;
    case 242: entropy = 249; break;
    case 243: entropy = 10; break;
    case 244: entropy = 255; break;
    case 245: entropy = 219; break;
    case 246: entropy = 192; break;
    case 247: entropy = 141; break;
    case 248: entropy = 19; break;
    case 249: entropy = 59; break;
    case 250: entropy = 23; break;
    case 251: entropy = 22; break;
    case 252: entropy = 14; break;
    case 253: entropy = 56; break;
    case 254: entropy = 125; break;
    default: entropy = 250; break;
}

            // The seed's low byte gives p1 and its second byte gives p2, each reduced by the
            // substituted value modulo 256. For seed 0x1234 and value 60, p1 is 52 minus 60 plus
            // 256, which is 248, and p2 is 18 minus 60 plus 256, which is 214.
            int p1 = (seed &0xFF) - entropy;
            if (p1 < 0) { p1 = p1 + 256; } 
            int p2 = ((seed & 0xFFFF) >>> 8) - entropy;
            if (p2 < 0) { p2 = p2 + 256; } 
            // Even positions use p1 and odd positions use p2. After each use, the key just used is
            // rotated right by three bits within a byte and XORed with the character it produced,
            // so each character depends on the ones decoded before it.
            for (int k = 0; k < encodedChars.length; ++k) 
            {
                boolean k0 = ((k % 2) == 0);
                encodedChars[k] ^= (k0 ? p1 : p2);
                p1 = k0 ? 
                        (((p1 >>> 3) | (p1 << 5)) ^ encodedChars[k]) & 0xFF:
                        p1;
                p2 = k0 ? 
                        p2 : 
                        (((p2 >>> 3) | (p2 << 5)) ^ encodedChars[k]) & 0xFF;
            }
            decodedStrings[index] = new String(encodedChars).intern();
        }
        return decodedStrings[index];
    }

}
