package com.lorlator.tx.test.manage;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.lorlator.appl.assessment.AccessChecker;
import com.lorlator.appl.assessment.Exam;
import com.lorlator.appl.assessment.PositionBinding;
import com.lorlator.appl.ar.permissions.AssignmentDao;
import com.lorlator.appl.ar.assessment.QuestionLoader;
import com.lorlator.appl.ar.assessment.QuestionNode;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.language.LanguageResolver;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.language.SystemLanguages;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.PermissionSet;
import com.lorlator.appl.ad.AssignmentItemModel;
import com.lorlator.appl.ad.QuestionGroupLoader;
import com.lorlator.appl.ad.QuestionPoolUtil;
import com.lorlator.appl.ad.QuestionRef;
import com.lorlator.core.SessionData;
import com.lorlator.core.UserSession;
import com.lorlator.dao.content.LocalizedItem;
import com.lorlator.dao.content.QuestionDao;
import com.lorlator.dao.structure.ExamStructureDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.graph.DatabaseType;
import com.lorlator.graph.SqlParameter;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.test.random.RandomQuestionEditView;
import com.lorlator.view.test.random.RandomQuestionListView;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class EditRand
    implements Transaction
{
    public static final String POOL_PARAM_NAME;
    public static final String ORDER_PARAM_PREFIX;
    public static final String FILTER_PARAM_NAME;
    public static final String SEQUENCE_PARAM_NAME;
    public static final String ASSIGNMENT_KEY_PARAM;
    public static final String QUESTION_PARAM_PREFIX;
    public static final String CURRENT_INDEX_PARAM;

    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    static 
    {
        String[] strings = new String[19];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '\u0004';
        int pos = -1;
        int key = 121;
        boolean lastPart = false;
        // The encoded table is stored in two parts, each a run of length-prefixed chunks
        while(true)
        {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch(index % 7)
                {
                case 0:
                    mask = 145;
                    break;

                case 1:
                    mask = 239;
                    break;

                case 2:
                    mask = 143;
                    break;

                case 3:
                    mask = 229;
                    break;

                case 4:
                    mask = 32;
                    break;

                case 5:
                    mask = 9;
                    break;

                default:
                    mask = 219;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            }
            while(index < chars.length);
            strings[count++] = new String(chars).intern();
            if((pos += chunkLength) < length)
            {
                chunkLength = data.charAt(pos);
                continue;
            }
            if(lastPart)
                break;
            data = "";
            length = data.length();
            chunkLength = '\u0003';
            pos = -1;
            key = 61;
            lastPart = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[19];
        POOL_PARAM_NAME = decode(14628, 9097);
        ORDER_PARAM_PREFIX = decode(14630, -15743);
        FILTER_PARAM_NAME = decode(14624, -285);
        SEQUENCE_PARAM_NAME = decode(14635, -30064);
        ASSIGNMENT_KEY_PARAM = decode(14636, 16747);
        QUESTION_PARAM_PREFIX = decode(14631, -8140);
        CURRENT_INDEX_PARAM = decode(14632, -21743);
    }

    public EditRand()
    {
    }

    @Override
    public final void execute(TransactionContext tc)
        throws SQLException
    {
        boolean isListView = tc.getStringParameter(decode(14654, 23806)) != null
                && tc.getStringParameter(decode(14654, 23806)).equals("");
            
        try
        {
            if(isListView)
            {
                showListView(tc);
            } 
            else
            {
                showEditView(tc);
            } 
        }
        catch(SQLException ex)
        {
            throw propagate(ex);
        }
    }

    private final void showListView(TransactionContext tc)
        throws SQLException
    {
        String assignmentKey = tc.getStringParameter(decode(14653, 6149));
        int treeId = tc.getIntParameter(decode(14652, -17257));
        int poolId = tc.getIntParameter(CURRENT_INDEX_PARAM);
       
        AccessContext accessContext = tc.getContextManager().getAccessContext();
        Connection con = tc.getConnection();
        
        Exam assignment = Exam.load(con, assignmentKey);
         
        Timestamp endDate = assignment.getEndDate() == null ? null : new Timestamp(assignment.getEndDate().getTime());
        
        List questions = loadQuestionList(con, accessContext, endDate, assignmentKey, treeId);
        
        List selectedQuestionIds = new ArrayList();
        List selectedWeights = new ArrayList();
                
        parseSelectedParams(tc, selectedQuestionIds, selectedWeights);
        
        String selectedIds[] = (String[])selectedQuestionIds.toArray(new String[selectedQuestionIds.size()]);
        String selectedWeightArray[] = (String[])selectedWeights.toArray(new String[selectedWeights.size()]);
        
        boolean isEditable = checkEditPermission(tc, con, tc.getUserSession(), assignmentKey) && canEditExamCriteria(
        tc.getUserSession());
        tc.setView(new RandomQuestionListView(treeId, assignmentKey, selectedIds, selectedWeightArray, questions, poolId, isEditable));
    }

    private boolean checkEditPermission(TransactionContext tc, Connection con, UserSession s, String assignmentKey)
    {
        return AccessChecker.check(con, s, assignmentKey, tc);
    }

    private boolean canEditExamCriteria(UserSession userSession)
    {
        return userSession.getMenuPermissions().allows(MenuPermission.EXAM_CRITERIA_EDITOR);
    }

    private final void showEditView(TransactionContext tc)
        throws SQLException
    {
        Connection con = tc.getConnection();
        
        AccessContext accessContext = tc.getContextManager().getAccessContext();
        SessionData dat = tc.getUserSession().getSessionData(tc.getConnection());
        List assignmentList = new ArrayList();
        List bundleIds = new ArrayList();
        String assignmentKey = tc.getStringParameter(decode(14653, 6149));
        int treeId = tc.getIntParameter(decode(14652, -17257));
        boolean isListView = tc.getStringParameter(decode(14625, -23684)) == null;
        int instructionId = tc.getIntParameter(CURRENT_INDEX_PARAM);
        
        int poolId = dat.getPoolId(3);
        
        if(tc.getIntParameter(decode(14633, -10582), -666) == -666)
        {
            // Without a sequence parameter, fall back to the session's pool at levels 2 and 1 while none is set
            for(int level = 3; poolId == -999 && --level > 0;)
                poolId = dat.getPoolId(level);
        }
        else
        {
            List currentList = new ArrayList();
            for(int i = 0; i < 15; i++)
                currentList.add(Integer.valueOf(tc.getIntParameter(ORDER_PARAM_PREFIX + i, -1)));

            poolId = ((Integer)currentList.get(instructionId)).intValue();
            if(poolId == -2 && instructionId > 0)
            {
                instructionId--;
                poolId = ((Integer)currentList.get(instructionId)).intValue();
            }
        }
         
        Exam assignment = Exam.load(con, assignmentKey);
         
        Timestamp endDate = assignment.getEndDate() == null ? null : new Timestamp(assignment.getEndDate().getTime());
        
        List presentationOrder = loadQuestionList(con, accessContext, endDate, assignmentKey, treeId);
         
        if(isListView)
            loadBundleIds(con, assignmentKey, treeId, assignmentList, bundleIds);
        
        List poolList = new ArrayList();
        QuestionPoolUtil.collectPoolAncestors(poolList, poolId, con, accessContext);
        poolList.add(new QuestionRef(-1));
        boolean canSeePool = false;
        AssignmentItemModel model = new AssignmentItemModel(tc.getConnection(), tc.getUserSession(), poolList, tc.assignmentOrNull().isScorm(), accessContext);
        List filteredQuestions = filterPermittedQuestions(con, presentationOrder, tc);
        
        // Fetch permissions
        PermissionSet permissionSet = tc.getUserSession().getPermissionService().getPermissions(tc.getPermittedObjectPool(), con, ObjectType.QUESTION_POOL, true);
        Map writePermissionMap = permissionSet.getWritePermissions();
        Map readPermissionMap = permissionSet.getReadPermissions();
        
        List poolListTopFilter = new ArrayList();
        QuestionPoolUtil.collectPoolAncestors(poolListTopFilter, poolId, con, accessContext);
        
        for(Iterator i = poolListTopFilter.iterator(); i.hasNext();) {
            QuestionRef poolRef = (QuestionRef)i.next();
            
            if((tc.assignmentOrNull().isScorm() || readPermissionMap.get(ObjectType.QUESTION_POOL.getPrefix() + poolRef.getId()) != null || writePermissionMap.get(ObjectType.QUESTION_POOL.getPrefix() + poolRef.getId()) != null))
            {
                canSeePool = true;
                break;
            }
        }

        if(!canSeePool)
            poolId = -999;
        
        if(!assignmentList.contains(Integer.valueOf(poolId)) && poolId != -999 && poolId != -1)
        {
            List groupIds = QuestionGroupLoader.load(poolId, con);
            assignmentList.add(Integer.valueOf(poolId));
            bundleIds.add(Integer.valueOf(0));
            Integer groupId;
            for(Iterator it = groupIds.iterator(); it.hasNext(); bundleIds.add(Integer.valueOf(0)))
            {
                groupId = (Integer)it.next();
                assignmentList.add(groupId);
            }
        }
        
        int idArray[] = new int[assignmentList.size()];
        for(int i = 0; i < assignmentList.size(); i++)
            idArray[i] = ((Integer)assignmentList.get(i)).intValue();

        int valueArray[] = new int[bundleIds.size()];
        for(int i = 0; i < bundleIds.size(); i++)
            valueArray[i] = ((Integer)bundleIds.get(i)).intValue();

        String selectedIds[] = null;
        if(isListView)
            selectedIds = collectPermittedIds(presentationOrder, idArray, writePermissionMap, readPermissionMap);
        else
            selectedIds = collectSelectedIds(tc, presentationOrder, poolId);

        int rightAnswersCompulsory = 0;

        if(poolId == -999 || poolId == -1 || !QuestionGroupLoader.isValidGroup(con, poolId, accessContext))
            rightAnswersCompulsory = -1;
        
        List<LocalizedItem> languages = assignment.getLanguageBundles();
        Set<String> languageNames = languages.stream().map(language -> language.getDescription()).collect(Collectors.toSet());
        List allTabs = new ArrayList();
        QuestionDao questionDao = new QuestionDao(con);
        List questionParams = new ArrayList();
        String localizedTreePath = buildSelectionLabel(con, assignmentKey, treeId, questionParams);
        Set idsToQuery = Sets.newHashSet();
        
        if(!Validate.isEmpty(assignmentList)) {
            Set allAncestorIds = collectAncestorIds(presentationOrder, assignmentList);
            idsToQuery.addAll(allAncestorIds);
            idsToQuery.addAll(collectQuestionIds(tc));
            Set ancestorIdsWithSelectedChildren = idsMatchingCodes(presentationOrder, selectedIds);
            idsToQuery.addAll(ancestorIdsWithSelectedChildren);
        }
        
        Table<Integer, String, Integer> languageCounts = questionDao.diffCounts(Lists.newArrayList(idsToQuery), localizedTreePath, questionParams);
        
        for(Iterator i = presentationOrder.iterator(); i.hasNext();)
        {
            QuestionNode node = (QuestionNode)i.next();
            
            if(!Validate.isEmpty(idsToQuery) && !idsToQuery.contains(Integer.valueOf(node.getId()))) {
                continue;
            }
            
            QuestionRow qw = new QuestionRow();
            int questionId = tc.getIntParameter(QUESTION_PARAM_PREFIX + node.getId());
            int categoryCount = tc.getIntParameter(decode(14626, 7654) + node.getId());
            boolean isChecked = hasIdString(node.getId(), selectedIds);
            if(rightAnswersCompulsory != -1 && rightAnswersCompulsory >= node.getLevel())
                rightAnswersCompulsory = 0;
            if(poolId == node.getId())
                rightAnswersCompulsory = node.getLevel();
            boolean canReadThis = false;
            boolean readOnly = false;
            if(readPermissionMap.get(PermissionManager.key(ObjectType.QUESTION_POOL.getPrefix(), node.getId())) != null)
            {
                readOnly = true;
                canReadThis = true;
            }
            if(tc.assignmentOrNull().isScorm() || writePermissionMap.get(PermissionManager.key(ObjectType.QUESTION_POOL.getPrefix(), node.getId())) != null)
            {
                readOnly = false;
                canReadThis = true;
            }
            
            qw.checked = isChecked;
            qw.readOnly = readOnly;

            // Rows outside the selected pool's subtree stay disabled
            boolean enabled = (rightAnswersCompulsory == -1 || rightAnswersCompulsory > 0)
                    && ((canReadThis && (node.getLevel() == 1 || hasIdString(node.getParentId(), selectedIds)))
                        || isChecked
                        || (hasIdString(node.getParentId(), selectedIds)
                            && hasPoolPermission(tc.getConnection(), writePermissionMap, node.getId(), accessContext)));
            
            String index1 = null;
            String index2 = null;
            
            if(isListView)
                index1 = mapIdToValue(node.getId(), idArray, valueArray);
            else
                index1 = Integer.toString(questionId);
             
            if(isListView)
                index2 = indexOfId(node.getId(), idArray);
            else
                index2 = Integer.toString(categoryCount);
             
            qw.enabled = enabled;
            qw.quantity = index1;
            qw.question = node;
            qw.order = index2;

            qw.languageCounts = scoreRowsForLanguages(tc, node.getId(), languageNames, languageCounts);
            
            allTabs.add(qw);
        }

        
        boolean isEditable = checkEditPermission(tc, con, tc.getUserSession(), assignmentKey) && canEditExamCriteria(
        tc.getUserSession());
        
        tc.setView(new RandomQuestionEditView(treeId, assignmentKey, allTabs, filteredQuestions, model, poolList, languages, instructionId, isEditable));
    }

    private Set<Integer> collectAncestorIds(List<QuestionNode> questionNodes, List<Integer> idsInUse) {
    	
    	Set<Integer> allAncestorIds = Sets.newHashSet();
    	
    	for(Integer id : idsInUse) {
    		allAncestorIds.add(id);
    		addAncestorIds(questionNodes, id, allAncestorIds);
    	}
    	
    	return allAncestorIds;
    	
    }
    
    private void addAncestorIds(List<QuestionNode> questions, Integer id, Set<Integer> allAncestorIds) {
		for(QuestionNode node : questions) {
			
			if (node.getId() == id) {
				if(node.getParentId() == -1) {
					break;
				}
				allAncestorIds.add(node.getParentId());
				addAncestorIds(questions, Integer.valueOf(node.getParentId()), allAncestorIds);
				break;
			}
		}
		
	}

	private List<Integer> collectQuestionIds(TransactionContext tc) {
		List<Integer> idsOfQuestions = Lists.newArrayList();
		for(Enumeration<String> e = tc.getParameterNames(); e.hasMoreElements();) {
            String parameter = e.nextElement();
            
            if(parameter.startsWith(QUESTION_PARAM_PREFIX)) {
            	String questionId = parameter.substring(parameter.indexOf(QUESTION_PARAM_PREFIX) + QUESTION_PARAM_PREFIX.length());
            	
            	try {
            		idsOfQuestions.add(Integer.parseInt(questionId));
            	} catch (Exception e2) {
            		// parameters with a non-numeric suffix are skipped
            	}
            }
		}
        
        return idsOfQuestions;
	}

	static String buildSelectionLabel(Connection con, String assignmentKey, int treeId, List<SqlParameter> questionParams) {
        ExamStructureDao dao = new ExamStructureDao(con);
        if(dao.exists(assignmentKey, treeId)) {
        	return ExamStructureDao.buildLabel(DatabaseType.of(con), assignmentKey, treeId, questionParams);
        }
        
        return "";
    }
	
	public static List<Pair<String, Integer>> scoreRowsForLanguages(TransactionContext tc, int questionId, Set<String> languages, Table<Integer, String, Integer> questionScore) {
		Map<String, Integer> counts = sumRowScores(questionId, languages, questionScore);
    	return toLocalizedPairs(counts, tc);
    }

    static Map<String, Integer> sumRowScores(int questionId, Set<String> languages, Table<Integer, String, Integer> questionScore) {
    	// Make sure result map has data for all languages
    	Map<String, Integer> result = createDefaultMap(languages, Integer.valueOf(0));
    	
    	for(Map.Entry<String, Integer> entry : questionScore.row(questionId).entrySet()) {
    		String tableItemLanguage = entry.getKey();
    		
    		for(String key : languages) {
    			if(languageMatches(key, tableItemLanguage)) {
    				result.put(key, Integer.valueOf(result.get(key) + entry.getValue().intValue()));    				
    			}
    		}
    	}
    
		return result;
	}

	private static <T> Map<String, T> createDefaultMap(Set<String> languages, T defaultValue) {
		Map<String, T> map = Maps.newHashMap();
		putAllKeys(map, languages, defaultValue);
		return map;
	}

	private static <T> void putAllKeys(Map<String, T> map, Set<String> languages, T defaultValue) {
		for(String key : languages) {
    		map.put(key, defaultValue);
    	}
	}

	private static boolean languageMatches(String systemLanguage, String languageInTableItem) {
		if(systemLanguage.equals(languageInTableItem)) {
			return true;
		}
		
		SystemLanguage systemLang = SystemLanguages.get(systemLanguage);
		if(systemLang.isGenericLanguage() && SystemLanguages.get(languageInTableItem).isSubLangugeOf(systemLang)) {
			return true;
		}
		
		return false;
	}

	private static List<Pair<String, Integer>> toLocalizedPairs(Map<String, Integer> counts, TransactionContext tc) {
    	List<Pair<String, Integer>> result = Lists.newArrayList();
    	
    	List<String> keys = Lists.newArrayList(counts.keySet());
    	Collections.sort(keys);
    	
    	for(String systemLanguage : keys) {
    		String localeLanguage = LanguageResolver.localize(tc.getContextManager(), tc.getBundle(), systemLanguage);
    		result.add(new Pair<String, Integer>(localeLanguage, counts.get(systemLanguage)));
    	}
    	
    	return result;
    }
    
    private final List<QuestionNode> filterPermittedQuestions(Connection con, List<QuestionNode> questions, TransactionContext tc)
    {
        List filteredList = new ArrayList();
        Map map = null;
        Map map2 = null;

		boolean isScorm = tc.assignmentOrNull().isScorm();
        
        if(isScorm)
        {
            map = null;
            map2 = null;
        } else
        {
            PermissionSet permissionSet = tc.getUserSession().getPermissionService().getPermissions(tc.getPermittedObjectPool(), con, ObjectType.QUESTION_POOL, true);
            map2 = permissionSet.getWritePermissions();
            map = permissionSet.getReadPermissions();
        }
        
        for(Iterator i = questions.iterator(); i.hasNext();)
        {
            QuestionNode node = (QuestionNode)i.next();
            if(node.getLevel() == 1 && (isScorm || map2.get((ObjectType.QUESTION_POOL.getPrefix() + node.getId()).trim()) != null || map.get((ObjectType.QUESTION_POOL.getPrefix() + node.getId()).trim()) != null))
                filteredList.add(node);
        }


        return filteredList;
    }

    private final List<QuestionNode> loadQuestionList(Connection con, AccessContext accessContext, Timestamp endDate, String assignmentKey, int treeId)
        throws SQLException
    {
        QuestionLoader loader = new QuestionLoader();
        loader.init(con);
        return loader.load(con, accessContext, endDate, assignmentKey, treeId);
    }

    private final boolean hasIdString(int questionId, String ids[])
    {
        if(ids == null)
        {
            return false;
        } else
        {
            String questionIdString = Integer.toString(questionId);
            
            boolean contains = Arrays.stream(ids).anyMatch(idString -> idString.equals(questionIdString));

            return contains;
        }
    }

    public static final QuestionNode findQuestionById(String qid, List questions)
    {
        if(questions == null)
        {
            return null;
        } else
        {
            for(Iterator i = questions.iterator(); i.hasNext();)
            {
                QuestionNode node = (QuestionNode)i.next();
                if(node != null && Integer.toString(node.getId()).equals(qid))
                    return node;
            }

            return null;
        }
    }

    private final String[] collectSelectedIds(TransactionContext tc, List questions, int poolId)
    {

        int selected = -1;
        AccessContext accessContext = tc.getContextManager().getAccessContext();

        List l2 = new ArrayList();
        List ids = new ArrayList();
        List selected2 = new ArrayList();
        
        for(Iterator i = questions.iterator(); i.hasNext();)
        {
            QuestionNode node = (QuestionNode)i.next();

            selected = tc.getIntParameter(decode(14627, 17290) + Integer.toString(node.getId()), node.getId() == poolId ? 1 : 0);
            
            
            if(selected == 1)
                selected = 1;
            else
                selected = 0;

            if(node.getId() == poolId)
            {
                List poolList = new ArrayList();
                QuestionPoolUtil.collectPoolAncestors(poolList, poolId, tc.getConnection(), accessContext);
                if(!ids.contains(Integer.toString(poolId)))
                {
                    if(selected == 1)
                    {
                        ids.add(Integer.toString(poolId));
                        l2.add(node);
                    }
                
                    for(int j = 0; j < poolList.size() - 1; j++)
                    {
                        ids.add(Integer.toString(((QuestionRef)poolList.get(j)).getId()));
                        l2.add(findQuestionById(Integer.toString(((QuestionRef)poolList.get(j)).getId()), questions));
                    }
                }

            }
            
            if(selected == 1 && !ids.contains(Integer.toString(node.getId())))
            {
                l2.add(node);
                ids.add(Integer.toString(node.getId()));
            }
        }

        for(Iterator i = l2.iterator(); i.hasNext();)
        {
            QuestionNode node = (QuestionNode)i.next();
            if(node.getLevel() == 1 || hasIdString(node.getParentId(), (String[])ids.toArray(new String[ids.size()])))
            {
                selected2.add(Integer.toString(node.getId()));
            } else
            {
                ids.remove(Integer.toString(node.getId()));
            }
        }

        String idsArray[] = (String[])selected2.toArray(new String[selected2.size()]);
        return idsArray;
    }

    final static void parseSelectedParams(TransactionContext tc, List orderList, List orderWeightList)
    {
        List toDelete = new ArrayList();
        List selectedWeights = new ArrayList();
        String selectedWeightParam = null;
        int tmpIx = 0;
        for(Iterator questionName = getParameterKeys((ViewContext)tc).iterator(); questionName.hasNext();)
        {
            String questionParamName = (String)questionName.next();
            int questionId = 0;
            
            if(questionParamName.startsWith(QUESTION_PARAM_PREFIX))
            {
                questionId = tc.getIntParameter(questionParamName);
                selectedWeightParam = tc.getStringParameter(decode(14626, 7654) + questionParamName.substring(QUESTION_PARAM_PREFIX.length()));

                
            }
            
            if(questionId > 0)
            {
                int index = -1;
                
                if(selectedWeightParam == null || selectedWeightParam.equals(""))
                {
                    index = -2;
                    selectedWeights.add(Integer.toString(tmpIx));
                    tmpIx++;
                } else
                {
                    for(int j = 0; j < orderWeightList.size(); j++)
                        if(Integer.parseInt(selectedWeightParam, 10) < Integer.parseInt((String)orderWeightList.get(j), 10))
                        {
                            index = j;
                            break;
                        }

                    if(index == -1)
                        orderWeightList.add(selectedWeightParam);
                    else
                        orderWeightList.add(index, selectedWeightParam);
                }
                if(index == -2)
                    toDelete.add(questionParamName.substring(QUESTION_PARAM_PREFIX.length()));
                else
                if(index == -1)
                {
                    orderList.add(questionParamName.substring(QUESTION_PARAM_PREFIX.length()));
                } else
                {
                    orderList.add(index, questionParamName.substring(QUESTION_PARAM_PREFIX.length()));
                }
            }
        }

        int weight = 1;
        if(orderWeightList.isEmpty())
            weight = 1;
        else
            weight = Integer.parseInt((String)orderWeightList.get(orderWeightList.size() - 1), 10) + 1;
        Collections.sort(toDelete);
        for(int a = 0; a < selectedWeights.size(); a++)
        {
            orderWeightList.add(Integer.toString(weight));
            orderList.add(toDelete.get(a));
            weight++;
        }

        return;
    }

    public final static Set<String> getParameterKeys(ViewContext tc)
    {
        Map utf8Params = tc.getUtf8ParameterMap();
        return utf8Params.keySet();
    }

    private final String mapIdToValue(int questionId, int ids[], int values[])
    {
        for(int i = 0; i < ids.length; i++)
            if(questionId == ids[i])
                return Integer.toString(values[i]);

        return Integer.toString(0);
    }

    private final String indexOfId(int questionId, int ids[])
    {
        for(int i = 0; i < ids.length; i++)
            if(questionId == ids[i])
                return Integer.toString(i + 1);

        return Integer.toString(0);
    }

    private final String[] collectPermittedIds(List questions, int poolIds[], Map writePermissionMap, Map readPermissionMap)
    {
        List ids;
        ids = new ArrayList();
        for(int i = 0; i < poolIds.length; i++)
        {
            LoggerFactory.getLogger().debug(decode(14637, -13355) + i + decode(14638, -18235) + poolIds[i]);
            QuestionNode node = findQuestionById(Integer.toString(poolIds[i]), questions);
            while(node != null && node.getParentId() != -1) 
            {
                if(writePermissionMap.get(ObjectType.QUESTION_POOL.getPrefix() + node.getParentId()) != null || readPermissionMap.get(ObjectType.QUESTION_POOL.getPrefix() + node.getParentId()) != null)
                    ids.add(Integer.toString(node.getParentId()));
                node = findQuestionById(Integer.toString(node.getParentId()), questions);
            }
        }
        return (String[])ids.toArray(new String[ids.size()]);
    }

    private final boolean hasPoolPermission(Connection con, Map permissionMap, int poolId, AccessContext accessContext)
    {
        List permittedExtended = new ArrayList();
        QuestionPoolUtil.collectPoolAncestors(permittedExtended, poolId, con, accessContext);
        for(Iterator i = permittedExtended.iterator(); i.hasNext();)
        {
            QuestionRef questionRef = (QuestionRef)i.next();
            if(permissionMap.get(PermissionManager.key(ObjectType.QUESTION_POOL.getPrefix(), questionRef.getId())) != null)
                return true;
        }

        return false;
    }

    private final void loadBundleIds(Connection con, String assignmentKey, int treeId, List assignmentList, List bundleIds)
    {
        PositionBinding positionBinding = AssignmentDao.loadPositions(con, assignmentKey, treeId);
        assignmentList.addAll(positionBinding.getIds());
        bundleIds.addAll(positionBinding.getValues());
    }

	private Set<Integer> idsMatchingCodes(List<QuestionNode> filteredQuestions, String[] ids) {
		Set<Integer> possibleAncestorIds = Sets.newHashSet();
		
		for(QuestionNode node : filteredQuestions) {
			if(hasIdString(node.getParentId(), ids)) {
				possibleAncestorIds.add(node.getId());
			}
		}
		
		return possibleAncestorIds;
	}

	private static SQLException propagate(SQLException e) {
		return e;
	}

	private static String decode(int k, int l)
    {
        int i = (char)(k ^ 0x392c);
        if(decodedStrings[i] == null)
        {
            char ac[] = encodedStrings[i].toCharArray();
            int k1;
            switch(ac[0] & 0xff)
            {
            case 0: k1 = 41; break;
            case 1: k1 = 235; break;
            case 2: k1 = 229; break;
            case 3: k1 = 187; break;
            case 4: k1 = 52; break;
            case 5: k1 = 204; break;
            case 6: k1 = 7; break;
            case 7: k1 = 158; break;
            case 8: k1 = 145; break;
            case 9: k1 = 72; break;
            case 10: k1 = 147; break;
            case 11: k1 = 183; break;
            case 12: k1 = 15; break;
            case 13: k1 = 32; break;
            case 14: k1 = 90; break;
            case 15: k1 = 131; break;
            case 16: k1 = 200; break;
            case 17: k1 = 247; break;
            case 18: k1 = 152; break;
            case 19: k1 = 119; break;
            case 20: k1 = 47; break;
            case 21: k1 = 128; break;
            case 22: k1 = 156; break;
            case 23: k1 = 239; break;
            case 24: k1 = 43; break;
            case 25: k1 = 139; break;
            case 26: k1 = 22; break;
            case 27: k1 = 148; break;
            case 28: k1 = 76; break;
            case 29: k1 = 46; break;
            case 30: k1 = 127; break;
            case 31: k1 = 176; break;
            case 32: k1 = 159; break;
            case 33: k1 = 28; break;
            case 34: k1 = 16; break;
            case 35: k1 = 70; break;
            case 36: k1 = 58; break;
            case 37: k1 = 93; break;
            case 38: k1 = 163; break;
            case 39: k1 = 241; break;
            case 40: k1 = 10; break;
            case 41: k1 = 59; break;
            case 42: k1 = 110; break;
            case 43: k1 = 104; break;
            case 44: k1 = 242; break;
            case 45: k1 = 118; break;
            case 46: k1 = 175; break;
            case 47: k1 = 45; break;
            case 48: k1 = 226; break;
            case 49: k1 = 12; break;
            case 50: k1 = 113; break;
            case 51: k1 = 222; break;
            case 52: k1 = 85; break;
            case 53: k1 = 60; break;
            case 54: k1 = 88; break;
            case 55: k1 = 26; break;
            case 56: k1 = 205; break;
            case 57: k1 = 55; break;
            case 58: k1 = 201; break;
            case 59: k1 = 124; break;
            case 60: k1 = 117; break;
            case 61: k1 = 162; break;
            case 62: k1 = 206; break;
            case 63: k1 = 111; break;
            case 64: k1 = 249; break;
            case 65: k1 = 106; break;
            case 66: k1 = 134; break;
            case 67: k1 = 42; break;
            case 68: k1 = 123; break;
            case 69: k1 = 252; break;
            case 70: k1 = 250; break;
            case 71: k1 = 221; break;
            case 72: k1 = 194; break;
            case 73: k1 = 197; break;
            case 74: k1 = 80; break;
            case 75: k1 = 122; break;
            case 76: k1 = 116; break;
            case 77: k1 = 161; break;
            case 78: k1 = 53; break;
            case 79: k1 = 164; break;
            case 80: k1 = 81; break;
            case 81: k1 = 210; break;
            case 82: k1 = 168; break;
            case 83: k1 = 233; break;
            case 84: k1 = 166; break;
            case 85: k1 = 69; break;
            case 86: k1 = 62; break;
            case 87: k1 = 92; break;
            case 88: k1 = 153; break;
            case 89: k1 = 215; break;
            case 90: k1 = 8; break;
            case 91: k1 = 27; break;
            case 92: k1 = 240; break;
            case 93: k1 = 11; break;
            case 94: k1 = 198; break;
            case 95: k1 = 132; break;
            case 96: k1 = 95; break;
            case 97: k1 = 68; break;
            case 98: k1 = 246; break;
            case 99: k1 = 120; break;
            case 100: k1 = 165; break;
            case 101: k1 = 87; break;
            case 102: k1 = 25; break;
            case 103: k1 = 115; break;
            case 104: k1 = 86; break;
            case 105: k1 = 179; break;
            case 106: k1 = 105; break;
            case 107: k1 = 107; break;
            case 108: k1 = 223; break;
            case 109: k1 = 167; break;
            case 110: k1 = 5; break;
            case 111: k1 = 29; break;
            case 112: k1 = 251; break;
            case 113: k1 = 84; break;
            case 114: k1 = 170; break;
            case 115: k1 = 77; break;
            case 116: k1 = 192; break;
            case 117: k1 = 245; break;
            case 118: k1 = 114; break;
            case 119: k1 = 129; break;
            case 120: k1 = 130; break;
            case 121: k1 = 91; break;
            case 122: k1 = 71; break;
            case 123: k1 = 216; break;
            case 124: k1 = 48; break;
            case 125: k1 = 109; break;
            case 126: k1 = 189; break;
            case 127: k1 = 174; break;
            case 128: k1 = 13; break;
            case 129: k1 = 54; break;
            case 130: k1 = 66; break;
            case 131: k1 = 230; break;
            case 132: k1 = 237; break;
            case 133: k1 = 208; break;
            case 134: k1 = 49; break;
            case 135: k1 = 220; break;
            case 136: k1 = 57; break;
            case 137: k1 = 196; break;
            case 138: k1 = 9; break;
            case 139: k1 = 142; break;
            case 140: k1 = 150; break;
            case 141: k1 = 67; break;
            case 142: k1 = 190; break;
            case 143: k1 = 73; break;
            case 144: k1 = 140; break;
            case 145: k1 = 202; break;
            case 146: k1 = 75; break;
            case 147: k1 = 213; break;
            case 148: k1 = 149; break;
            case 149: k1 = 83; break;
            case 150: k1 = 98; break;
            case 151: k1 = 169; break;
            case 152: k1 = 254; break;
            case 153: k1 = 135; break;
            case 154: k1 = 79; break;
            case 155: k1 = 184; break;
            case 156: k1 = 177; break;
            case 157: k1 = 125; break;
            case 158: k1 = 108; break;
            case 159: k1 = 188; break;
            case 160: k1 = 227; break;
            case 161: k1 = 211; break;
            case 162: k1 = 36; break;
            case 163: k1 = 17; break;
            case 164: k1 = 182; break;
            case 165: k1 = 160; break;
            case 166: k1 = 100; break;
            case 167: k1 = 19; break;
            case 168: k1 = 99; break;
            case 169: k1 = 244; break;
            case 170: k1 = 228; break;
            case 171: k1 = 138; break;
            case 172: k1 = 82; break;
            case 173: k1 = 255; break;
            case 174: k1 = 37; break;
            case 175: k1 = 38; break;
            case 176: k1 = 236; break;
            case 177: k1 = 31; break;
            case 178: k1 = 218; break;
            case 179: k1 = 181; break;
            case 180: k1 = 89; break;
            case 181: k1 = 143; break;
            case 182: k1 = 186; break;
            case 183: k1 = 94; break;
            case 184: k1 = 14; break;
            case 185: k1 = 207; break;
            case 186: k1 = 24; break;
            case 187: k1 = 35; break;
            case 188: k1 = 6; break;
            case 189: k1 = 3; break;
            case 190: k1 = 97; break;
            case 191: k1 = 151; break;
            case 192: k1 = 78; break;
            case 193: k1 = 61; break;
            case 194: k1 = 232; break;
            case 195: k1 = 96; break;
            case 196: k1 = 44; break;
            case 197: k1 = 21; break;
            case 198: k1 = 102; break;
            case 199: k1 = 154; break;
            case 200: k1 = 64; break;
            case 201: k1 = 112; break;
            case 202: k1 = 144; break;
            case 203: k1 = 141; break;
            case 204: k1 = 2; break;
            case 205: k1 = 40; break;
            case 206: k1 = 203; break;
            case 207: k1 = 50; break;
            case 208: k1 = 173; break;
            case 209: k1 = 133; break;
            case 210: k1 = 248; break;
            case 211: k1 = 219; break;
            case 212: k1 = 34; break;
            case 213: k1 = 225; break;
            case 214: k1 = 191; break;
            case 215: k1 = 195; break;
            case 216: k1 = 178; break;
            case 217: k1 = 136; break;
            case 218: k1 = 63; break;
            case 219: k1 = 0; break;
            case 220: k1 = 172; break;
            case 221: k1 = 23; break;
            case 222: k1 = 212; break;
            case 223: k1 = 180; break;
            case 224: k1 = 146; break;
            case 225: k1 = 20; break;
            case 226: k1 = 209; break;
            case 227: k1 = 103; break;
            case 228: k1 = 51; break;
            case 229: k1 = 126; break;
            case 230: k1 = 74; break;
            case 231: k1 = 4; break;
            case 232: k1 = 199; break;
            case 233: k1 = 217; break;
            case 234: k1 = 56; break;
            case 235: k1 = 155; break;
            case 236: k1 = 18; break;
            case 237: k1 = 234; break;
            case 238: k1 = 171; break;
            case 239: k1 = 243; break;
            case 240: k1 = 231; break;
            case 241: k1 = 121; break;
            case 242: k1 = 33; break;
            case 243: k1 = 39; break;
            case 244: k1 = 101; break;
            case 245: k1 = 193; break;
            case 246: k1 = 238; break;
            case 247: k1 = 185; break;
            case 248: k1 = 30; break;
            case 249: k1 = 224; break;
            case 250: k1 = 253; break;
            case 251: k1 = 137; break;
            case 252: k1 = 157; break;
            case 253: k1 = 1; break;
            case 254: k1 = 214; break;
            default: k1 = 65;
            }
            int evenKey = (l & 0xff) - k1;
            if(evenKey < 0)
                evenKey += 256;
            int oddKey = ((l & 0xffff) >>> 8) - k1;
            if(oddKey < 0)
                oddKey += 256;
            for(int i1 = 0; i1 < ac.length; i1++)
                if(i1 % 2 == 0)
                {
                    ac[i1] = (char)(ac[i1] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ ac[i1]) & 0xff;
                } else
                {
                    ac[i1] = (char)(ac[i1] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ ac[i1]) & 0xff;
                }

            decodedStrings[i] = (new String(ac)).intern();
        }
        return decodedStrings[i];
    }
}
