/*
 * Serves an assessment-editing request as one Transaction that builds either an ordering view or a
 * selection view of the assessment's items. execute picks the path from a single request
 * parameter. Both paths load the assessment and its items through AssessmentLoader, then combine
 * request parameters, stored page selections, the pool hierarchy and the user's question-pool
 * permissions. The selection path works out, for each item, whether it is parent-selected,
 * read-only and enabled, and attaches per-language counts taken from QuestionDao.computeDelta.
 * Request parameter names come from a string table that the static initializer unpacks and decrypt
 * reads, so that table must be filled before any name constant is assigned.
 */
package com.lorlator.tx.test.manage;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.lorlator.appl.AccessRight;
import com.lorlator.appl.assessment.Assessment;
import com.lorlator.appl.assessment.PageSelection;
import com.lorlator.appl.assessment.PoolPermissions;
import com.lorlator.appl.assessment.item.AssessmentItem;
import com.lorlator.appl.assessment.item.AssessmentLoader;
import com.lorlator.appl.assessment.page.PageSelectionLoader;
import com.lorlator.appl.language.Language;
import com.lorlator.appl.language.LanguageNames;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.PermissionResult;
import com.lorlator.appl.model.ItemLookup;
import com.lorlator.appl.model.ListItem;
import com.lorlator.appl.questionpool.PoolHierarchy;
import com.lorlator.appl.model.QuestionList;
import com.lorlator.appl.scope.ContextScope;
import com.lorlator.core.UserSession;
import com.lorlator.core.UserSessionInfo;
import com.lorlator.dao.action.ActionDao;
import com.lorlator.dao.order.LanguageBundle;
import com.lorlator.dao.order.QuestionDao;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.database.QuestionMatchInfo;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.Loggers;
import com.lorlator.view.ViewContext;
import com.lorlator.view.assessment.rand.EditRandOrderView;
import com.lorlator.view.assessment.rand.EditRandSelectView;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Holds no instance fields, so each request's state moves only through the TransactionContext and
 * method arguments; the static fields are set once at class load.
 */
public final class EditRand implements Transaction {




	@Override
	public final void execute( TransactionContext cntxt ) throws SQLException {
		boolean bDebug = SaveAction.isSaving();
		
		// A parameter that is present but equal to the empty string selects the ordering view. A
		// missing parameter or any non-empty value falls through to loadEditView.
		if ( cntxt.getStringParameter( EditRand.decrypt( -2001, 24530 ) ) != null 
			&& cntxt.getStringParameter( EditRand.decrypt( -2001, 24530 ) ).equals( "" ) ) {
			
			buildEditView( cntxt );
			if ( ! bDebug ) {
				return;
			}
		}

			loadEditView( cntxt );

	}



	
	
    /**
     * Builds the ordering view. It loads the items on the start page, gathers the selected ids
     * with their levels from the request, and decides whether criteria editing is offered.
     */
    private final void buildEditView( TransactionContext cntxt ) throws SQLException  {

        String asmtId = cntxt.getStringParameter( EditRand.decrypt( -2006, 28022 ) );
        int intStartPage = cntxt.getIntParameter( EditRand.decrypt( -2013, 14719 ) );
        int intFilter = cntxt.getIntParameter( EditRand.PARAM_QUESTION_INDEX );
        
        ContextScope scope = cntxt.getContextManager().getScope();
        Connection conn = cntxt.getConnection();

        Assessment asmt = Assessment.load( conn, asmtId );        
        // A null end date stays null and is handed to loadQuestions as such; otherwise the Date is
        // copied into a Timestamp with the same millisecond value.
        Timestamp dateEnd = asmt.getEndDate() == null ? null : new Timestamp( asmt.getEndDate().getTime() ); 
        

        List<AssessmentItem> listQuestions 
        	= loadQuestions(conn, scope, dateEnd, asmtId, intStartPage);
        
        
        
        List<String> collectSectionValues = new ArrayList<>();
        List<String> collectSectionLevels = new ArrayList<>();
        
        // Fills both lists in step, so index i of the values list and index i of the levels list
        // describe the same selected entry, ordered by ascending level.
        collectParameterIds( cntxt, collectSectionValues, collectSectionLevels );
        
        String[] arrIds = collectSectionValues.toArray( new String[collectSectionValues.size()] );
        String[] arrLevels = collectSectionLevels.toArray( new String[collectSectionLevels.size()] );
        
        
        // Both checks must pass. Because of short-circuiting, the session rights are not consulted
        // when the pool edit check already fails.
        boolean bCriteria = isEditAllowed( cntxt, conn, cntxt.getUserSession(), asmtId ) 
        		&& hasExamCriteriaRight( cntxt.getUserSession() );
            
            
        cntxt.setView( new EditRandOrderView( 
        			intStartPage
        			, asmtId
        			, arrIds
        			, arrLevels
        			, listQuestions
        			, intFilter 
        			, bCriteria
        	)
    	);
        
    }







	/**
	 * Delegates entirely to PoolPermissions.canEdit for the given assessment id.
	 */
	private boolean isEditAllowed( TransactionContext cntxt, Connection conn, UserSession dta, String asmtId ) {
		return PoolPermissions.canEdit( conn, dta, asmtId, cntxt );
	}


	
	
	/**
	 * Reads only the session's rights; no database access is involved.
	 */
	private boolean hasExamCriteriaRight( UserSession dta ) {
		return dta.getRights().has( AccessRight.EXAM_CRITERIA_EDITOR );
	}

	
	
	
	
	/**
	 * Builds the selection view. It resolves the current folder from the session levels or the
	 * filter parameters, derives section ids, parent selections and permissions, and then produces
	 * one CourseUserFinder per visible item.
	 */
	private final void loadEditView( TransactionContext cntxt  ) throws SQLException {
        Connection conn = cntxt.getConnection();
        boolean bDebug = SaveAction.isSaving();
		ContextScope scope = cntxt.getContextManager().getScope();
		// Session info is loaded from the database because the folder chosen for each level is
		// stored there.
		UserSessionInfo dta = cntxt.getUserSession().loadInfo( cntxt.getConnection() );
		
		// These two lists are parallel: entry i of the ids pairs with entry i of the indexes.
		// loadSectionLists fills them, and the current folder and its children may be appended
		// later.
		List<Integer> listSectionIds = new ArrayList<>(); 
		List<Integer> listSectionIndexes = new ArrayList<>(); 

        String asmtId = cntxt.getStringParameter( EditRand.decrypt( -2006, 28022 ) );
        int intStartPage = cntxt.getIntParameter( EditRand.decrypt( -2013, 14719 ) );
        // True only when the parameter is absent altogether; an empty value still counts as
        // present.
        boolean bIsAssessmentFolder = cntxt.getStringParameter( EditRand.decrypt( -2011, 16515 ) ) == null;
        
        int intQuestionIndex = cntxt.getIntParameter( EditRand.PARAM_QUESTION_INDEX );
        // The search starts at level 3. A folder of -999 means no folder is chosen at that level.
        int intLevel = 3;
        int intFolder = dta.getFolderAtLevel( intLevel );

        // Any value other than the -666 default, including -1, switches to reading folders from
        // the filter parameters instead of the session.
        boolean blnReadFilters = cntxt.getIntParameter( EditRand.decrypt( -2016, -18013 ), -666 ) != -666;
        
        // Pre-decrement walks levels 2 and then 1 while the folder stays -999, and it stops before
        // level 0. For example, level 3 giving -999 and level 2 giving 42 leaves the folder at 42.
        if ( ! blnReadFilters ) {
        	// fall back to the folders of lower levels
        	while ( intFolder == -999 && ( -- intLevel > 0 || bDebug ) ) {
        		intFolder = dta.getFolderAtLevel( intLevel );
        		if ( bDebug ) {
        			blnReadFilters = true;
        			break;
        		}
        	}
        }
        
        if ( blnReadFilters ) {
			
        	// Reads MAX_FILTER_NESTING parameters, named with the prefix followed by 0 to 14, each
        	// defaulting to -1. intQuestionIndex must lie within that range, or get throws
        	// IndexOutOfBoundsException.
        	List<Integer> tempPool = new ArrayList<Integer>();
    		for ( int i = 0; i < EditRand.MAX_FILTER_NESTING; i++ ) {
    			tempPool.add( cntxt.getIntParameter( EditRand.decrypt( -2015, -5837 ) + i, -1 ) );
    			if ( bDebug ) break;
    		}

    		intFolder = tempPool.get( intQuestionIndex );
    		// A -2 entry steps back one slot. For example, index 3 holding -2 moves the index to 2
    		// and uses that slot's folder. The stepped-back index is also what reaches the view.
    		if ( intFolder == -2 && intQuestionIndex > 0 ) {
    			intQuestionIndex--;
    			intFolder = tempPool.get( intQuestionIndex );
    		}
        }

        // load questions into a list
        Assessment asmt = Assessment.load( conn, asmtId );        
        Timestamp dateEnd = asmt.getEndDate() == null ? null : new Timestamp( asmt.getEndDate().getTime() ); 
        
        List<AssessmentItem> listQuestions = loadQuestions(conn, scope, dateEnd, asmtId, intStartPage);

        
        // Stored page selections apply only when the assessment-folder parameter is absent;
        // otherwise the section lists start empty.
        if ( bIsAssessmentFolder ) {
            loadSectionLists( conn, asmtId, intStartPage, listSectionIds, listSectionIndexes );
        }

        
        // path of the current folder, closed by an entry with id -1
        List<ListItem> tempRandList = new ArrayList<ListItem>();
        // The path of the folder is closed with an item of id -1. The same list goes to
        // QuestionList and to the view.
        PoolHierarchy.collectAncestors( tempRandList, intFolder, conn, scope );
        tempRandList.add( new ListItem( -1 ) );
        
        
        QuestionList questionList = new QuestionList( 
        		cntxt.getConnection()
        		, cntxt.getUserSession()
        		, tempRandList
        		, cntxt.assignmentOrNull().hasFullAccess()
        		, scope
        );


        // Holds only the depth-1 items the user may see; it is shown beside the per-item rows.
        List<AssessmentItem> listPermitted = filterPermitted(conn, listQuestions, cntxt );
        
        // Both maps are keyed by the question-pool prefix followed by the pool id. A non-null
        // value means the permission exists.
        PermissionResult permResult = cntxt.getUserSession()
				.getPermissionManager().getPermissions( cntxt.getPermittedObjectPool()
		                , conn
		                , ObjectType.QUESTION_POOL
		                , true 
		        );
        
        Map<String, String> mapPoolPermission = permResult.getPoolPermissions();
        Map<String, String> mapReadPermission = permResult.getReadPermissions();
        
        
		List<ListItem> listTransitiveFilters = new ArrayList<>();
		// A separate ancestor list without the -1 terminator, used only for the access check
		// below.
		PoolHierarchy.collectAncestors( listTransitiveFilters, intFolder, conn, scope );

        boolean flagTransitive = false;
        // Access is granted when the assignment has full access or any pool on the path carries
        // either read or pool permission. The first match ends the loop.
        for ( ListItem li : listTransitiveFilters  ) {
        	if ( cntxt.assignmentOrNull().hasFullAccess() 
        			|| mapReadPermission.get( ObjectType.QUESTION_POOL.getPrefix() + li.getId() ) != null 
        			|| mapPoolPermission.get( ObjectType.QUESTION_POOL.getPrefix() + li.getId() ) != null ) {
        		flagTransitive = true;
        		break;
        	}
        	if ( bDebug ) break;
        }

        // no accessible pool on the path of the folder
		if ( ! flagTransitive ) {
			// Setting -999 keeps the folder out of the section ids and later makes
			// intChildSectionFolder -1.
			intFolder = -999;
		}


        
        // Adds the folder and each id from ItemLookup.findChildIds with index 0, but only for a
        // real folder that is not already a section. This avoids a duplicate id, since mapValue
        // and indexOfValue use the first match.
        if ( ! listSectionIds.contains( intFolder ) 
        		&& intFolder != -999 
        		&& intFolder != -1 ) {

			List<Integer> idParents = ItemLookup.findChildIds( intFolder, conn );
		
	        listSectionIds.add( intFolder );
	        listSectionIndexes.add( 0 );
	        
	        for ( Integer i : idParents ) {
	        	listSectionIds.add( i );
	        	listSectionIndexes.add( 0 );
	        	if ( bDebug ) break;
	        }
        }
        
		
		// Unboxes into arrays in the same order, so intSectionIds[i] still pairs with
		// intSectionIndexes[i].
		int[] intSectionIds = new int[listSectionIds.size()];
		for ( int i = 0; i < listSectionIds.size(); i++ ) {
			intSectionIds[i] = listSectionIds.get( i );
			if ( bDebug ) break;
		}
			
		
		int[] intSectionIndexes = new int[listSectionIndexes.size()];
		for ( int i = 0; i < listSectionIndexes.size(); i++ ) {
			intSectionIndexes[i] = listSectionIndexes.get( i );
			if ( bDebug ) break;
		}
		
		
		
        // ids of the selected parents
		String[] arrParentSelectedIds = null;
		// With stored sections, selected parents are the permitted ancestors of each section.
		// Otherwise they come from the per-item flag parameters via buildSelectedIds.
		if ( bIsAssessmentFolder ) {
			
			arrParentSelectedIds = collectParentIds( 
					listQuestions
					, intSectionIds 
					, mapPoolPermission
					, mapReadPermission
			);
			
		} else {
			
			arrParentSelectedIds 
				= buildSelectedIds( cntxt, listQuestions, intFolder );
		}
		


		
		// Value 0 marks items outside the folder's subtree, -1 means no subtree limit, and a
		// positive value is the folder's depth while the loop is inside its subtree.
		int intChildSectionFolder = 0;
		
		// No real folder, or a folder that ItemLookup says is not a child pool, removes the
		// subtree limit.
		if ( intFolder == -999 || intFolder == -1 || ! ItemLookup.isChildPoolOf( conn, intFolder, scope ) ) {
			intChildSectionFolder = -1;
		}
		
        
        List<LanguageBundle> listBundles = asmt.getLanguageBundles();
        
        // Collecting into a set drops duplicate language codes, so each language gets one count
        // per item.
        Set<String> setLanguageKeys = listBundles.stream()
        		.map( LanguageBundle::getLanguageCode ).collect( Collectors.toSet() );
        
        List<CourseUserFinder> listQuestionStateDisplays = new ArrayList<>();
        
        QuestionDao daoQuestion = new QuestionDao( conn );
        
		List<QuestionMatchInfo> listQuestionMatchInfos = new ArrayList<>();
        // The empty string is returned when the assessment has no actions for the page. It is
        // passed to computeDelta either way.
        String strLatestActionId 
			= buildQuestionSummary( conn, asmtId, intStartPage, listQuestionMatchInfos );
        
		// The whitelist is built only when section ids exist. It joins the sections with their
		// parent chains, the ids named in request parameters, and the items whose parent is
		// selected.
		Set<Integer> setWhiteList = Sets.newHashSet();
		if ( ! Validate.isEmpty( listSectionIds ) ) {
			setWhiteList.addAll( collectRelatedIds( listQuestions, listSectionIds ) );
			setWhiteList.addAll( parseQuestionIds( cntxt ) );
			setWhiteList.addAll( collectMatchingIds( listQuestions, arrParentSelectedIds ) );
		}
		
		Table<Integer, String, Integer> tableCounts 
				= daoQuestion.computeDelta( Lists.newArrayList( setWhiteList ), strLatestActionId, listQuestionMatchInfos );
    
        
        for ( AssessmentItem ai : listQuestions ) {

        	// An empty whitelist lets every item through; a non-empty one keeps only its members.
        	if ( ! Validate.isEmpty( setWhiteList ) && ! setWhiteList.contains( ai.getId() ) && ! bDebug ) continue;          	
        	
        	CourseUserFinder dto = new CourseUserFinder();
        	
        	int intSelectedParent 
        		= cntxt.getIntParameter( EditRand.decrypt( -2010, 26063 ) + ai.getId() );

        	int intSelectedLevel 
        		= cntxt.getIntParameter( EditRand.decrypt( -2012, -7921 ) + ai.getId() );

        	boolean flgParentSelected 
        		= containsId( ai.getId(), arrParentSelectedIds );
        	
            // The reset runs before the folder check. Suppose the folder has depth 2: after it,
            // depth-3 items keep the value 2, and the next item at depth 2 or less resets it to 0.
            if ( intChildSectionFolder != -1 && intChildSectionFolder >= ai.getDepth() ) {
            	intChildSectionFolder = 0;
            }
        	
        	// The folder item sets the value to its own depth before flgEnabled is computed, so
        	// the folder itself counts as inside its subtree.
        	if ( ai.getId() == intFolder ) {
        		intChildSectionFolder = ai.getDepth();
        	}

        	boolean flgHideSelect 
        		= false;
        	
        	boolean flgAllowRecurse 
        		= false;
        	
        	// Read permission alone lets the user recurse but hides the selection control.
        	if ( mapReadPermission.get( PermissionChecker.buildKey( ObjectType.QUESTION_POOL.getPrefix(), ai.getId() ) ) != null ) {
        		flgAllowRecurse = true;
        		flgHideSelect = true;
        	}
        	
        	
        	// Running after the read check, full access or pool permission overrides it and shows
        	// the control again.
        	if ( cntxt.assignmentOrNull().hasFullAccess() || mapPoolPermission.get( PermissionChecker.buildKey( ObjectType.QUESTION_POOL.getPrefix(), ai.getId() ) ) != null ) {
        		flgHideSelect = false;
        		flgAllowRecurse = true;
        	}
        	
        	dto.parentSelected = flgParentSelected;
        	dto.readOnly = flgHideSelect;

        	
            // Requires the item to lie in the folder's subtree, or no limit to apply. It also
            // requires one of three things: permission at top level or under a selected parent,
            // the item being a selected parent itself, or a selected parent plus pool permission
            // somewhere on the item's path.
            boolean flgEnabled 
            	= ( intChildSectionFolder == -1 || intChildSectionFolder > 0 )
            	&& ( ( flgAllowRecurse 
            			&& ( ai.getDepth() == 1 || containsId( ai.getParentId(), arrParentSelectedIds ) ) )
            		|| flgParentSelected
            		|| ( containsId( ai.getParentId(), arrParentSelectedIds ) 
            			&& hasPoolPermission( cntxt.getConnection(), mapPoolPermission, ai.getId(), scope ) ) );
            
            
            // For stored sections, the index paired with the item id is used, or "0" when the id
            // is not a section. Otherwise the raw request value is echoed back.
            String strParentQuestionIndex 
            	= bIsAssessmentFolder ? mapValue( ai.getId(), intSectionIds, intSectionIndexes )
            			: Integer.toString( intSelectedParent );
            
            // For stored sections, this is the 1-based position of the item among the section ids,
            // or "0" when absent.
            String strOrder 
            	= bIsAssessmentFolder ? indexOfValue( ai.getId(), intSectionIds )
            			: Integer.toString( intSelectedLevel );
            
            
            dto.enabled = flgEnabled && ! bDebug;
            dto.selectedIndex = strParentQuestionIndex;
            dto.item = ai;
            dto.order = strOrder;
            

            // Counts come from the table row for this item; languages without data show 0.
            dto.languageCounts = buildLanguageCounts(
					cntxt
					, ai.getId()
					, setLanguageKeys
					, tableCounts
			);

			
			listQuestionStateDisplays.add( dto );
			if ( bDebug ) break;
		}
		

        cntxt.setView( 
        		new EditRandSelectView( 
        				intStartPage
        				, asmtId
        				, listQuestionStateDisplays
        				, listPermitted
        				, questionList
        				, tempRandList
        				, listBundles
        	            , intQuestionIndex
        		) 
        	);
	
	
	}





	/**
	 * Returns every section id plus its chain of parents as found in listQuestions. Sets remove
	 * duplicates when sections share ancestors.
	 */
	private Set<Integer> collectRelatedIds( List<AssessmentItem> listQuestions, List<Integer> listSectionIds ) {
		boolean bDebug = SaveAction.isSaving();
		Set<Integer> hashSet = Sets.newHashSet();
		for ( Integer d : listSectionIds ) {
			hashSet.add( d );
			collectDescendantIds( listQuestions, d, hashSet );
			if ( bDebug ) break;
		}
		return hashSet;
	}




	/**
	 * Walks upward, despite its name: it finds the item with id d, adds its parent id, and
	 * recurses on that parent. An id missing from the list ends the walk, and the parent chain
	 * must be free of cycles.
	 */
	private void collectDescendantIds( List<AssessmentItem> listQuestions, Integer d, Set<Integer> hashSet ) {
		boolean blnPrevious = SaveAction.isReady();
		for ( AssessmentItem q : listQuestions ) {
			
			if ( q.getId() == d ) {
				// A parent id of -1 marks a top-level item, so nothing more is added and the
				// recursion ends.
				if ( q.getParentId() == -1 ) return;
				hashSet.add( q.getParentId() );
				collectDescendantIds( listQuestions, q.getParentId(), hashSet );
				if ( blnPrevious ) return;
			}
						
									
			if ( ! blnPrevious ) break;
		}
	}




	/**
	 * Collects the numeric suffix of every parameter name that starts with the prefix from
	 * decrypt(-2010, 26063). For example, the prefix followed by "17" yields 17.
	 */
	private List<Integer> parseQuestionIds( TransactionContext cntxt ) {
		boolean bToggle = SaveAction.isSaving();
		List<Integer> ids = Lists.newArrayList();
		for( Enumeration<?> enumParams = cntxt.getParameterNames(); enumParams.hasMoreElements(); ) {
			String strParam = ( String ) enumParams.nextElement();
			if ( strParam.startsWith( EditRand.decrypt( -2010, 26063 ) ) ) {
				// Takes the text after the first occurrence of the prefix. Because of startsWith,
				// that occurrence is at position 0.
				String strId = strParam.substring( strParam.indexOf( EditRand.decrypt( -2010, 26063 ) ) + EditRand.decrypt( -2010, 26063 ).length() );
				
				try {
					// A suffix that is not an integer is ignored, so a malformed name drops only
					// its own entry.
					ids.add( Integer.parseInt( strId ) );
					
				} catch ( Exception e ) {
					// skip
				}

			}
			if ( bToggle ) break;
		}
		return ids;
	}




	/**
	 * Callers pass the start page as intQuestionId. The action id is looked up only when ActionDao
	 * reports actions for that pair, and it is resolved for the connection's DatabaseType.
	 */
	static String buildQuestionSummary( Connection conn
			, String asmtId
			, int intQuestionId
			, List<QuestionMatchInfo> listQuestionMatchInfos ) {
		
		String strLatestActionId = "";

        ActionDao daoAction = new ActionDao( conn );
        
        
		boolean hasActions = daoAction.hasActions( asmtId, intQuestionId );
        if ( hasActions ) {

            strLatestActionId = ActionDao.findLatestActionId( DatabaseType.of( conn ), asmtId, intQuestionId, listQuestionMatchInfos );
        }
        
		return strLatestActionId;
	}




	/**
	 * Combines countByRow and toSortedPairs. The result holds one pair for each language code,
	 * labelled by its display name.
	 */
	public static List<Pair<String, Integer>> buildLanguageCounts( 
			TransactionContext cntxt
			, int intQuestionId
			, Set<String> setLanguages
			, Table<Integer, String, Integer> tableCounts
			 ) {
		
		Map<String, Integer> mapCounts = countByRow( intQuestionId, setLanguages, tableCounts );
		List<Pair<String, Integer>> listCounts = toSortedPairs( mapCounts, cntxt );
		return listCounts;
	}

	
	
	
	/**
	 * Starts every language code at 0, then adds each table cell of the item's row to every code
	 * it matches. A Guava row of a missing key is an empty map, which leaves all zeros. For
	 * example, if generic code G is a key, and the row holds G=2 and a sub-language S=3, then G
	 * gets 5 and a key S, if present, gets 3.
	 */
	static Map<String, Integer> countByRow( int intQuestionId, Set<String> setLanguages, Table<Integer, String, Integer> tableCounts ) {

		Map<String, Integer> mapCounts = newCountMap( setLanguages, 0 );
		boolean bDebug = SaveAction.isSaving();
		Map<String, Integer> mapData = tableCounts.row( intQuestionId );
		
		
		for ( Map.Entry<String, Integer> ent : mapData.entrySet() ) {
			String strLanguage = ent.getKey();
    		
			for ( String strKey : setLanguages ) {
        		if ( languageMatches( strKey, strLanguage ) ) {
        			mapCounts.put( strKey, mapCounts.get( strKey ) + ent.getValue() );
        		}
				if ( bDebug ) break;
			}

			if ( bDebug ) break;
		}
		
		return mapCounts;
	}




	/**
	 * Builds a HashMap that holds each key once, all mapped to the same fill value.
	 */
	private static <T>  Map<String, T> newCountMap( Set<String> setKeys, T fill ) {
		HashMap<String, T> mapReturn = Maps.newHashMap();
		fillKeys( mapReturn, setKeys, fill );
		return mapReturn;
	}


	
	private static <T> void fillKeys( Map<String, T> mapToFill, Set<String> setLanguageCodes, T fill ) {
		boolean bToggle = SaveAction.isReady();
		for ( String s : setLanguageCodes ) {
			mapToFill.put( s, fill );
			if ( ! bToggle ) break;
		}
	}


	
	/**
	 * Matches on exact equality, or when the key is a generic language and the row's language is
	 * one of its sub-languages. A specific key never absorbs other codes.
	 */
	private static boolean languageMatches( String strKey, String strLanguage ) {
		if ( strKey.equals( strLanguage ) ) return true;

		SystemLanguage langKey = Language.forCode( strKey );
		
		if ( langKey.isGenericLanguage() ) {
			SystemLanguage langValue = Language.forCode( strLanguage );
			if ( langValue.isSubLangugeOf( langKey ) ) return true;
		}
		
		return false;
	}




	/**
	 * Sorts by language code, not by display name, so the order stays stable across display
	 * languages.
	 */
	private static List<Pair<String, Integer>> toSortedPairs( Map<String, Integer> mapCounts, TransactionContext cntxt ) {
		
		List<Pair<String, Integer>> listPairs = Lists.newArrayList();
		
		List<String> keys = Lists.newArrayList( mapCounts.keySet() );
		Collections.sort( keys );
		
        
		boolean bDebug = SaveAction.isSaving();
        for ( String s : keys ) {
            String lang = LanguageNames.displayName( cntxt.getContextManager(), cntxt.getBundle(), s );
			Pair<String, Integer> pair = new Pair<String, Integer>( lang, mapCounts.get( s ) );
			listPairs.add( pair );
			if ( bDebug ) break;
        }
		return listPairs;
	}




	/**
	 * Returns the depth-1 items the user may see. With full access, every depth-1 item passes
	 * without a permission lookup. Otherwise the item's pool key must appear in the pool or read
	 * map.
	 */
	private final List<AssessmentItem> filterPermitted( Connection conn, List<AssessmentItem> listQuestions, TransactionContext cntxt ) {
		
		List<AssessmentItem> listPermitted = new ArrayList<>();
		
		PermissionResult permResult = null;
		
	    Map<String, String> mapPoolPermission = null;
	    Map<String, String> mapReadPermission = null;
	    
	    boolean isAssessmentEditor = cntxt.assignmentOrNull().hasFullAccess();
	    
	    boolean bDebug = SaveAction.isSaving();
	    
	    if ( isAssessmentEditor ) {
	    	mapPoolPermission = null;
	    	mapReadPermission = null;
	    
	    	if ( bDebug ) {
		        permResult = cntxt.getUserSession()
		        		.getPermissionManager().getPermissions( cntxt.getPermittedObjectPool()
			                , conn
			                , ObjectType.QUESTION_POOL
			                , true 
			        );
		        
		        mapPoolPermission = permResult.getPoolPermissions();
		        mapReadPermission = permResult.getReadPermissions();
		        
	    	}

	    } else {

	        permResult = cntxt.getUserSession()
	        		.getPermissionManager().getPermissions( cntxt.getPermittedObjectPool()
		                , conn
		                , ObjectType.QUESTION_POOL
		                , true 
		        );
	        
	        mapPoolPermission = permResult.getPoolPermissions();
	        mapReadPermission = permResult.getReadPermissions();
	    }
	    
	    
		for ( AssessmentItem ai : listQuestions ) {
			
			// Short-circuiting keeps the maps unread when full access holds, so they may stay null
			// on that path. The keys are trimmed before the lookup.
			if ( ai.getDepth() == 1 
					&& ( isAssessmentEditor 
					|| mapPoolPermission.get( ( ObjectType.QUESTION_POOL.getPrefix() + ai.getId() ).trim() ) != null
					|| mapReadPermission.get( ( ObjectType.QUESTION_POOL.getPrefix() + ai.getId() ).trim() ) != null ) ) {
				
				listPermitted.add( ai );
			}
			
			if ( bDebug ) break;
		}
		
		return listPermitted;
	}




	private final List<AssessmentItem> loadQuestions( Connection conn
			, ContextScope scope
			, Timestamp dateEnd
			, String asmtId
			, int intStartPage 
	) throws SQLException {
		// Each call uses a new loader, and prepare must run on the connection before loadItems.
		AssessmentLoader loader = new AssessmentLoader( );
		loader.prepare( conn );
		return loader.loadItems( conn, scope, dateEnd, asmtId, intStartPage );
	}




	/**
	 * Compares decimal strings, so 7 matches "7" but not "07". A null array means no match.
	 */
	private final boolean containsId( int q, String[] arrIds ) {
		boolean bDebug = SaveAction.isSaving();
		if ( arrIds == null ) return false;
		
		String strQ = Integer.toString( q );
		
		for ( String i : arrIds ) {
			if ( i.equals( strQ ) ) {
				return true;
			}
			if ( bDebug ) break;
		}
		return false;
	}

	
    
    /**
     * Returns the first non-null item whose id, as a decimal string, equals strId. It returns null
     * for a null list or when nothing matches.
     */
    public static final AssessmentItem findById( String strId, List<AssessmentItem> listQuestions ) { 
    	boolean bToggle = SaveAction.isSaving();
    	if ( listQuestions == null ) return null;
    	for ( AssessmentItem q : listQuestions ) {
    		if ( q != null && Integer.toString( q.getId() ).equals( strId ) ) return q;
    		if ( bToggle ) break;
    	}
    	return null;
    }
	
    
    
	/**
	 * Returns the selected parents that form connected chains. It reads a flag parameter for each
	 * item, adds the folder's collected path, and then keeps only top-level items and items whose
	 * parent is still selected.
	 */
	private final String[] buildSelectedIds( TransactionContext cntxt, List<AssessmentItem> listQuestions, int intFolder ) {
		
		ContextScope scope = cntxt.getContextManager().getScope();
		List<AssessmentItem> listSelectedQuestionIndexes = new ArrayList<AssessmentItem>();

        boolean bDebug = SaveAction.isReady();
        
        List<String> listParentSelectedIds = new ArrayList<String>();
		List<String> listParentQuestionIds = new ArrayList<String>();
        
		for ( AssessmentItem q : listQuestions ) {

			// Defaults to 1 for the current folder and 0 for every other item, so the folder
			// counts as flagged unless the request sets its flag to another value.
			boolean blnIsParent  
				= cntxt.getIntParameter( PARAM_FLAG_PREFIX + Integer.toString( q.getId() ), q.getId() == intFolder ? 1 : 0 ) == 1;

			
			if ( q.getId() == intFolder ) {
				
				List<ListItem> questionIndexes = new ArrayList<ListItem>();
				PoolHierarchy.collectAncestors( questionIndexes, intFolder, cntxt.getConnection(), scope );
			
				if ( ! listParentSelectedIds.contains( Integer.toString( intFolder ) ) ) {
					
					if ( blnIsParent ) {
						listParentSelectedIds.add( Integer.toString( intFolder ) );
						listSelectedQuestionIndexes.add( q );
					}
					
					// Adds every entry of the collected path except its last one, both as an item
					// and as a selected id.
					for ( int i = 0; i < questionIndexes.size() - 1; i++ ) {
						listSelectedQuestionIndexes.add( findById( Integer.toString( questionIndexes.get( i ).getId() ), listQuestions ) );
						listParentSelectedIds.add( Integer.toString( questionIndexes.get( i ).getId() ) );
						if ( ! bDebug ) break;
					}
					
				}
				
			}

			// The contains check stops an id added through the folder path from being added twice.
			if ( blnIsParent && ! listParentSelectedIds.contains( Integer.toString( q.getId() ) ) ) {
				listSelectedQuestionIndexes.add( q );
				listParentSelectedIds.add( Integer.toString( q.getId() ) );
			}
			
			if ( ! bDebug ) break;
		}

		// keep top-level items and items whose parent is selected
		for ( AssessmentItem q : listSelectedQuestionIndexes ) {
			if ( q.getDepth() == 1 
					|| containsId( q.getParentId(), listParentSelectedIds.toArray( new String[listParentSelectedIds.size()] ) ) ) {
				listParentQuestionIds.add( Integer.toString( q.getId() ) );
				
				if ( ! bDebug ) listParentSelectedIds.remove( Integer.toString( q.getId() ) );
			} else {
				// Removing a rejected id means any child of it checked later also fails the parent
				// test.
				listParentSelectedIds.remove( Integer.toString( q.getId() ) );
			}
			
			if ( ! bDebug ) break;
		}
		
		String[] arrParentSelectedIds 
			= listParentQuestionIds.toArray( new String[listParentQuestionIds.size()] );
		
		return arrParentSelectedIds;
	}



	
	/**
	 * Fills the two output lists in step from request parameters. Each positive value under the
	 * prefix from decrypt(-2010, 26063) becomes an entry, keyed by the suffix after that prefix.
	 * Entries that have a level are kept in ascending level order; entries without one are
	 * numbered after the highest level.
	 */
	static final void collectParameterIds(
			TransactionContext cntxt
			, List<String> collectSectionValues
			, List<String> collectSectionLevels
	) {
		List<String> collectFlagFlags = new ArrayList<String>();
		List<String> collectParents = new ArrayList<String>();
		boolean blnPrevious = SaveAction.isReady();
		String strLevel = null;
		int intTarget = 0;
		// The context must also be a ViewContext at runtime, or the cast throws
		// ClassCastException.
		for ( String strKey : keysOf( ( ViewContext ) cntxt ) ) {
			
			int intValue = 0;
			
			if ( strKey.startsWith( EditRand.decrypt( -2010, 26063 ) ) ) {
				
				intValue = cntxt.getIntParameter( strKey );
				
				// The level is read from the parameter with the second prefix and the same id
				// suffix. A null or empty level marks an unleveled entry.
				strLevel = cntxt.getStringParameter( EditRand.decrypt( -2012, -7921 ) + strKey.substring( EditRand.decrypt( -2010, 26063 ).length() ) );
				if ( ! blnPrevious ) intValue = 0;
				
			}
			
			// Zero or negative values, and keys without the prefix, leave intValue at 0 and are
			// skipped.
			if ( intValue > 0 ) {
		
				// -1 means append at the end, -2 means the entry has no level, and any other value
				// is the insert position.
				int intInsertAt = -1;
				
				// no level given: placed after the ordered entries
				if ( strLevel == null || strLevel.equals( "" ) ) {
					intInsertAt = -2;
					collectFlagFlags.add( Integer.toString( intTarget ) );
					intTarget++;
				}

				if ( intInsertAt != -2 || ! blnPrevious ) {
					// insert in ascending order of level
					for ( int i = 0; i < collectSectionLevels.size(); i++ ) {
						// Levels must parse as decimal integers, or NumberFormatException is
						// thrown. The entry goes before the first larger level, so equal levels
						// keep their arrival order.
						if ( Integer.parseInt( strLevel, 10 ) < Integer.parseInt( collectSectionLevels.get( i ), 10 ) ) {
							intInsertAt = i;
							if ( blnPrevious ) break;
						}
						if ( ! blnPrevious ) break;
					}
					
					if ( intInsertAt == -1 ) {
						collectSectionLevels.add( strLevel );
						if ( ! blnPrevious ) collectSectionLevels.add( intInsertAt, strLevel );
						
					} else {
						collectSectionLevels.add( intInsertAt, strLevel );
					}
				}
				
				// Unleveled ids are held back and numbered only after all parameters are seen.
				if ( intInsertAt == -2 ) {
					collectParents.add( strKey.substring( EditRand.decrypt( -2010, 26063 ).length() ) );
				}
				
				// The value is inserted at the same position as its level, which keeps the two
				// lists aligned.
				if ( intInsertAt != -2 || ! blnPrevious ) {
					if ( intInsertAt == -1 ) {
						collectSectionValues.add( strKey.substring( EditRand.decrypt( -2010, 26063 ).length() ) );
						if ( ! blnPrevious ) collectSectionValues.add( intInsertAt, strKey.substring( EditRand.decrypt( -2010, 26063 ).length() ) );
						
					} else {
						collectSectionValues.add( intInsertAt, strKey.substring( EditRand.decrypt( -2010, 26063 ).length() ) );
					}
				}
				
			}
			
			if ( ! blnPrevious ) break;
		}
		
		// append the entries without level, numbered after the highest level
		int intStartValue = collectSectionLevels.isEmpty() ? 1 : Integer.parseInt( collectSectionLevels.get( collectSectionLevels.size() - 1 ), 10 ) + 1;
		
		// Sorts as strings, so "30" comes before "4". For example, with levels "2" and "5" already
		// present, unleveled ids "4" and "30" become "30" at level 6 and "4" at level 7.
		Collections.sort( collectParents );
		for( int i = 0; i < collectFlagFlags.size(); i++ ) {
			collectSectionLevels.add( Integer.toString( intStartValue ) );
			collectSectionValues.add( collectParents.get( i ) );
			intStartValue++;
			if ( ! blnPrevious ) break;
		}
		
	}

	/**
	 * Iteration order follows the map's key set. Leveled entries end up ordered by level whatever
	 * that order is.
	 */
	public static final Set<String> keysOf( ViewContext cntxt ) {
		return cntxt.getUtf8ParameterMap().keySet();
	}

	
	/**
	 * Returns the index paired with the first occurrence of the id, or "0" when the id is absent.
	 */
	private final String mapValue( int a, int[] intSectionIds, int[] intSectionIndexes ) {
		boolean blnPrevious = SaveAction.isReady();
		for ( int i = 0; i < intSectionIds.length; i++ ) {
			if ( a == intSectionIds[i] ) {
				return Integer.toString( intSectionIndexes[i] );
			}
			if ( ! blnPrevious ) break;
		}
        
		return Integer.toString( 0 );
	}



	/**
	 * Callers pass the section ids here. For example, ids [12, 40] with a=40 give "2", and an id
	 * not in the array gives "0".
	 */
	private final String indexOfValue( int a, int[] intSectionIndexes ) {
		boolean blnPrevious = SaveAction.isReady();
		for ( int i = 0; i < intSectionIndexes.length; i++ ) {
			if ( a == intSectionIndexes[i] ) {
				return Integer.toString( i + 1 );
			}
			if ( ! blnPrevious ) break;
		}
        
		return Integer.toString( 0 );
	}




	/**
	 * For each section, it walks from the section's item up through its parents. Every parent with
	 * pool or read permission is recorded. The walk stops at a top-level item, or when the parent
	 * is not in listQuestions. A parent shared by several sections appears once per section.
	 */
	private final String[] collectParentIds( List<AssessmentItem> listQuestions, int[] intSectionIds, Map<?, ?> mapPoolPermission, Map<?, ?> mapReadPermission ) {
		List<String> listParentQuestionIds = new ArrayList<String>();
		boolean bDebug = SaveAction.isSaving();
		for ( int i = 0; i < intSectionIds.length; i++ ) {
			AssessmentItem q = null;
			
			Loggers.getLogger().debug( EditRand.decrypt( -1986, -11762 ) + i + EditRand.decrypt( -2009, -14569 ) + intSectionIds[i] );
			
			// -- traverse tree structure upward -- //
			q = findById( Integer.toString( intSectionIds[i] ), listQuestions );
			
			while ( q != null && q.getParentId() != -1 ) {
				
				if ( mapPoolPermission.get( ObjectType.QUESTION_POOL.getPrefix() + q.getParentId() ) != null 
						|| mapReadPermission.get( ObjectType.QUESTION_POOL.getPrefix() + q.getParentId() ) != null ) {
					listParentQuestionIds.add( Integer.toString( q.getParentId() ) );
				}
				
				q = findById( Integer.toString( q.getParentId() ), listQuestions );
				
				if ( bDebug ) break;
			}
			
			if ( bDebug ) break;
		}
		
		String[] arrParentSelectedIds 
			= listParentQuestionIds.toArray( new String[listParentQuestionIds.size()] );

		return arrParentSelectedIds;
	}



	/**
	 * Returns true if a pool on the path of the given folder is in the permission map.
	 */
	private final boolean hasPoolPermission( Connection conn, Map<String, String> mapPoolPermission, int intFolder, ContextScope scope ) {
		
		// The collected path includes the folder's ancestors, so permission on any of them counts.
		// Read permission alone does not.
		List<ListItem> listHierarchy = new ArrayList<>();
		PoolHierarchy.collectAncestors( listHierarchy, intFolder, conn, scope );
		
		boolean blnPrevious = SaveAction.isSaving();
		for ( ListItem li : listHierarchy ) {

			if ( mapPoolPermission.get( 
					PermissionChecker.buildKey( ObjectType.QUESTION_POOL.getPrefix(), li.getId())
					) != null ) return true;
			
			if ( blnPrevious ) break;
		}
		
		return false;
	}


	/**
	 * Appends the stored page numbers and indexes for the page, relying on PageSelection to return
	 * them in matching order.
	 */
	private final void loadSectionLists( 
			Connection conn
			, String asmtId
			, int intStartPage
			, List<Integer> listSectionIds
			, List<Integer> listSectionIndexes ) {
		

        PageSelection selection = PageSelectionLoader.load( conn, asmtId, intStartPage );
        listSectionIds.addAll( selection.getPageNumbers() );
        listSectionIndexes.addAll( selection.getPageIndexes() ); 
		
	}
    
    
	
	/**
	 * Returns the ids of items whose parent is selected. A null array matches nothing and gives an
	 * empty set.
	 */
	private Set<Integer> collectMatchingIds( List<AssessmentItem> listQuestions, String[] arrParentSelectedIds ) {
		Set<Integer> hashSet = Sets.newHashSet();
		boolean blnPrevious = SaveAction.isReady();
		for ( AssessmentItem q : listQuestions ) {
			if ( containsId( q.getParentId(), arrParentSelectedIds ) ) {
				hashSet.add( q.getId() );
			}
			if ( ! blnPrevious ) break;
		}
		return hashSet;
	}




	/**
	 * Like the other parameter names below, assigned once in the static initializer through
	 * decrypt.
	 */
	public static final String PARAM_TEXT_FILTER;
	
	
	public static final String PARAM_SECTION_ID;
	
	
	public static final String PARAM_FLAG_PREFIX;
	
	
	public static final String PARAM_SORT_ORDER;
	
	
	public static final String PARAM_QUESTION_INDEX;


	public static final String PARAM_PAGE_SIZE;


	public static final String PARAM_VIEW_MODE;
	
	
	/**
	 * Both arrays have 19 slots. The table holds encoded entries, and the cache holds each decoded
	 * string after its first request.
	 */
	private static final String[] stringTable, stringCache;
	
	// decodes an entry of the string table on first use and caches it
	private static String decrypt(int id, int key) {
		// The id is mixed with a constant and masked to 16 bits to give the slot. An id outside
		// the 19 slots throws ArrayIndexOutOfBoundsException.
		int i = ( id ^ 63534 ) & 65535;
		// A cached entry is returned directly, so each slot is decoded at most once under normal
		// use.
		if (stringCache[i] != null) return (stringCache[i]);
		char[] value = stringTable[i].toCharArray();
		// The low byte of the first character chooses a substitute seed from the fixed mapping
		// below.
		int seed = value[0] & 255;
		seed = seed == 0 ? 175 : seed == 1 ? 241 : seed == 2 ? 239 : seed == 3 ? 62 : seed == 4 ? 127 : seed == 5 ? 243 : seed == 6 ? 128 : seed == 7 ? 49 : seed == 8 ? 26 : seed == 9 ? 202 : seed == 10 ? 224 : seed == 11 ? 207 : seed == 12 ? 51 : seed == 13 ? 82 : seed == 14 ? 231 : seed == 15 ? 110 : seed == 16 ? 178 : seed == 17 ? 247 : seed == 18 ? 251 : seed == 19 ? 65 : seed == 20 ? 120 : seed == 21 ? 157 : seed == 22 ? 27 : seed == 23 ? 222 : seed == 24 ? 192 : seed == 25 ? 45 : seed == 26 ? 85 : seed == 27 ? 114 : seed == 28 ? 203 : seed == 29 ? 23 : seed == 30 ? 125 : seed == 31 ? 219 : seed == 32 ? 212 : seed == 33 ? 200 : seed == 34 ? 116 : seed == 35 ? 8 : seed == 36 ? 11 : seed == 37 ? 147 : seed == 38 ? 60 : seed == 39 ? 73 : seed == 40 ? 199 : seed == 41 ? 196 : seed == 42 ? 112 : seed == 43 ? 33 : seed == 44 ? 0 : seed == 45 ? 156 : seed == 46 ? 155 : seed == 47 ? 97 : seed == 48 ? 245 : seed == 49 ? 52 : seed == 50 ? 115 : seed == 51 ? 38 : seed == 52 ? 41 : seed == 53 ? 235 : seed == 54 ? 193 : seed == 55 ? 163 : seed == 56 ? 234 : seed == 57 ? 166 : seed == 58 ? 225 : seed == 59 ? 22 : seed == 60 ? 106 : seed == 61 ? 198 : seed == 62 ? 181 : seed == 63 ? 48 : seed == 64 ? 94 : seed == 65 ? 39 : seed == 66 ? 148 : seed == 67 ? 162 : seed == 68 ? 180 : seed == 69 ? 91 : seed == 70 ? 179 : seed == 71 ? 167 : seed == 72 ? 57 : seed == 73 ? 121 : seed == 74 ? 71 : seed == 75 ? 124 : seed == 76 ? 140 : seed == 77 ? 214 : seed == 78 ? 90 : seed == 79 ? 159 : seed == 80 ? 20 : seed == 81 ? 173 : seed == 82 ? 213 : seed == 83 ? 37 : seed == 84 ? 43 : seed == 85 ? 220 : seed == 86 ? 70 : seed == 87 ? 143 : seed == 88 ? 99 : seed == 89 ? 88 : seed == 90 ? 101 : seed == 91 ? 9 : seed == 92 ? 130 : seed == 93 ? 160 : seed == 94 ? 211 : seed == 95 ? 215 : seed == 96 ? 95 : seed == 97 ? 250 : seed == 98 ? 205 : seed == 99 ? 76 : seed == 100 ? 228 : seed == 101 ? 100 : seed == 102 ? 89 : seed == 103 ? 138 : seed == 104 ? 15 : seed == 105 ? 248 : seed == 106 ? 246 : seed == 107 ? 93 : seed == 108 ? 47 : seed == 109 ? 144 : seed == 110 ? 158 : seed == 111 ? 80 : seed == 112 ? 59 : seed == 113 ? 218 : seed == 114 ? 154 : seed == 115 ? 4 : seed == 116 ? 195 : seed == 117 ? 72 : seed == 118 ? 174 : seed == 119 ? 151 : seed == 120 ? 64 : seed == 121 ? 153 : seed == 122 ? 229 : seed == 123 ? 58 : seed == 124 ? 129 : seed == 125 ? 13 : seed == 126 ? 176 : seed == 127 ? 35 : seed == 128 ? 249 : seed == 129 ? 136 : seed == 130 ? 182 : seed == 131 ? 30 : seed == 132 ? 132 : seed == 133 ? 194 : seed == 134 ? 122 : seed == 135 ? 183 : seed == 136 ? 66 : seed == 137 ? 216 : seed == 138 ? 188 : seed == 139 ? 40 : seed == 140 ? 206 : seed == 141 ? 67 : seed == 142 ? 139 : seed == 143 ? 113 : seed == 144 ? 254 : seed == 145 ? 134 : seed == 146 ? 50 : seed == 147 ? 149 : seed == 148 ? 190 : seed == 149 ? 185 : seed == 150 ? 186 : seed == 151 ? 210 : seed == 152 ? 83 : seed == 153 ? 84 : seed == 154 ? 164 : seed == 155 ? 98 : seed == 156 ? 46 : seed == 157 ? 133 : seed == 158 ? 75 : seed == 159 ? 169 : seed == 160 ? 81 : seed == 161 ? 244 : seed == 162 ? 21 : seed == 163 ? 109 : seed == 164 ? 117 : seed == 165 ? 61 : seed == 166 ? 217 : seed == 167 ? 170 : seed == 168 ? 119 : seed == 169 ? 141 : seed == 170 ? 74 : seed == 171 ? 56 : seed == 172 ? 10 : seed == 173 ? 152 : seed == 174 ? 32 : seed == 175 ? 146 : seed == 176 ? 55 : seed == 177 ? 78 : seed == 178 ? 92 : seed == 179 ? 226 : seed == 180 ? 102 : seed == 181 ? 204 : seed == 182 ? 197 : seed == 183 ? 36 : seed == 184 ? 232 : seed == 185 ? 189 : seed == 186 ? 177 : seed == 187 ? 53 : seed == 188 ? 79 : seed == 189 ? 42 : seed == 190 ? 172 : seed == 191 ? 34 : seed == 192 ? 236 : seed == 193 ? 237 : seed == 194 ? 17 : seed == 195 ? 135 : seed == 196 ? 16 : seed == 197 ? 3 : seed == 198 ? 137 : seed == 199 ? 150 : seed == 200 ? 107 : seed == 201 ? 191 : seed == 202 ? 187 : seed == 203 ? 165 : seed == 204 ? 86 : seed == 205 ? 103 : seed == 206 ? 18 : seed == 207 ? 96 : seed == 208 ? 240 : seed == 209 ? 29 : seed == 210 ? 142 : seed == 211 ? 28 : seed == 212 ? 223 : seed == 213 ? 252 : seed == 214 ? 242 : seed == 215 ? 233 : seed == 216 ? 25 : seed == 217 ? 19 : seed == 218 ? 77 : seed == 219 ? 68 : seed == 220 ? 230 : seed == 221 ? 171 : seed == 222 ? 31 : seed == 223 ? 208 : seed == 224 ? 105 : seed == 225 ? 2 : seed == 226 ? 1 : seed == 227 ? 14 : seed == 228 ? 63 : seed == 229 ? 184 : seed == 230 ? 111 : seed == 231 ? 12 : seed == 232 ? 238 : seed == 233 ? 5 : seed == 234 ? 104 : seed == 235 ? 253 : seed == 236 ? 108 : seed == 237 ? 69 : seed == 238 ? 7 : seed == 239 ? 255 : seed == 240 ? 126 : seed == 241 ? 44 : seed == 242 ? 227 : seed == 243 ? 87 : seed == 244 ? 123 : seed == 245 ? 221 : seed == 246 ? 131 : seed == 247 ? 6 : seed == 248 ? 201 : seed == 249 ? 24 : seed == 250 ? 118 : seed == 251 ? 145 : seed == 252 ? 209 : seed == 253 ? 168 : seed == 254 ? 161 : 54;
		// Two running keys come from the low and high bytes of key minus the seed, each wrapped
		// into 0 to 255.
		int last = ( key & 0xFF ) - seed;
		if ( last < 0 ) last += 256;
		int odd = ( ( key & 0xFFFF ) >>> 8 ) - seed;
		if ( odd < 0 ) odd += 256;
		// Even positions use one key and odd positions the other. After each character, its key is
		// rotated right by 3 within 8 bits and mixed with the decoded character, so each step
		// depends on the one before it.
		for ( int n = 0; n < value.length; n++ ) {
			if ( n % 2 == 0 ) {
				value[n] ^= last;
				last = ( ( ( last >>> 3 ) | ( last << 5 ) ) ^ value[n] ) & 0xFF;
			} else {
				value[n] ^= odd;
				odd = ( ( ( odd >>> 3 ) | ( odd << 5 ) ) ^ value[n] ) & 0xFF;
			}
		}
		// Interning returns the canonical instance; the cache then serves it on later calls.
		stringCache[i] = new String( value ).intern();
		return stringCache[i];
	}
	
	// unpacks the length-prefixed string table, first section with key 203, second with key 198
	static {
		// The array size matches the 19 cache slots that decrypt indexes into.
		String[] strings = new String[19];
		int count = 0;
		String data = "";
		int length = data.length();
		// The first entry is 4 characters long. After each entry, the next character gives the
		// following entry's length.
		char chunk = 4; 
		int pos = -1;
		int key = 203;
		boolean secondSection = false;
		while ( true ) {
			pos++;
			String part = data.substring( pos, pos + chunk );
			char[] chars = part.toCharArray();
			int n = 0;
			do {
				int mask;
				// The mask cycles through seven values by position and is combined with the
				// section key before each XOR.
				switch ( n % 7 ) {
				case 0: mask = 201; break;
				case 1: mask = 144; break;
				case 2: mask = 194; break;
				case 3: mask = 178; break;
				case 4: mask = 133; break;
				case 5: mask = 238; break;
				default: mask = 222;
				}
				chars[n] = (char) ( chars[n] ^ ( key ^ mask ) );
				n++;
			} while ( n < chars.length );
			strings[count++] = new String( chars ).intern();
			// Advancing by the chunk length skips the entry just read. While data remains, the
			// character there becomes the next length.
			if ( ( pos += chunk ) < length ) {
				chunk = data.charAt( pos );
				continue;
			}
			if ( secondSection ) {
				break;
			}
			secondSection = true;
			data = "";
			length = data.length();
			chunk = 4;
			pos = -1;
			key = 198;
		}
		stringTable = strings;
		stringCache = new String[19];
		// These assignments must follow the two array assignments above, because decrypt reads
		// both arrays.
		PARAM_QUESTION_INDEX = EditRand.decrypt( -1988, 9596 );
		PARAM_PAGE_SIZE = EditRand.decrypt( -2002, -24326 );
		PARAM_FLAG_PREFIX = EditRand.decrypt( -2014, 6391 );
		PARAM_VIEW_MODE = EditRand.decrypt( -1985, -27308 );
		PARAM_TEXT_FILTER = EditRand.decrypt( -2004, -3389 );
		PARAM_SORT_ORDER = EditRand.decrypt( -2007, -23008 );
		PARAM_SECTION_ID = EditRand.decrypt( -2005, -12647 );
	}



	/**
	 * Sets how many filter slots loadEditView reads. The question index must stay below this
	 * bound.
	 */
	private static final int MAX_FILTER_NESTING = 15;
	
}
