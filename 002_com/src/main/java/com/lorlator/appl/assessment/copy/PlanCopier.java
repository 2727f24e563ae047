/*
 * Copies a competency under a new code. It loads the source, builds and inserts a duplicate, and
 * re-homes the source's items to the new code. It then copies language texts, remaps related ids
 * and copies approval grants when needed, and re-creates the source's links. Every step uses the
 * same connection, user, session and config given to the constructor, plus one
 * LanguageBundleService built from them. The order matters: the duplicate is inserted before texts
 * and permissions use its id. The item id map is filled before the link loop reads it.
 */
package com.lorlator.appl.assessment.copy;

import com.google.common.collect.Maps;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.UserStatus;
import com.lorlator.appl.config.AppConfig;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.language.LanguageBundleService;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.permission.Permission2;
import com.lorlator.core.ContentContext;
import com.lorlator.dao.binders.CompetencyItem;
import com.lorlator.dao.binders.ItemDao;
import com.lorlator.dao.jobprofile.CompetencyDao;
import com.lorlator.dao.jobprofile.CompetencyLink;
import com.lorlator.dao.jobprofile.LearnerDao;
import com.lorlator.s.compare.Competency;
import com.lorlator.s.compare.Item2;
import com.lorlator.objects.ObjectType;
import com.lorlator.tx.system.PermissionsTX;
import com.lorlator.util.StringUtil2;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlanCopier {
	private final Connection connection;
	private final String currentUser;
	private final ContentContext session;
	private final AppConfig appConfig;
	private final ContextManager appContext;
	/**
	 * Built once from the constructor's arguments. It serves item text copying, competency text
	 * copying, and item listing and updating in refreshItems.
	 */
	private LanguageBundleService languageBundleService;
	
	public PlanCopier(Connection connection, String currentUser, ContentContext session,
			PermittedObjectPool pool, AppConfig appConfig, ContextManager appContext) {
		this.connection = connection;
		this.currentUser = currentUser;
		this.session = session;
		this.appConfig = appConfig;
		this.appContext = appContext;
		this.languageBundleService = new LanguageBundleService(connection,
				session, pool, appConfig, appContext);
	}
	
	/**
	 * Returns the inserted copy. The target code is definitionCode, and all database work runs on
	 * this instance's connection.
	 */
	public Competency copyCompetency(String sourceCode,String definitionCode) throws LocalizedException {
		Competency independentCompetency  = CompetencyDao.findCompetency(this.connection, sourceCode);
		
		String relatedIds = independentCompetency.getRelatedIds();
		// The source's related ids are reformatted with StringUtil2.formatList. They are then
		// remapped against the codes the DAO lists for them, and the result becomes the copy's
		// related-id value.
		String class1Ids = StringUtil2.formatList(relatedIds, 85);
		String user = StringUtil2.remapIds(CompetencyDao.listCompetencyCodes(this.connection, class1Ids), class1Ids);
		String[] flags = Options.flags();
		
		// Every argument is taken from the source except four: the new code, the remapped related
		// ids, this class's constant string and a null.
		Competency copy = new Competency(independentCompetency.getDomain(),
				definitionCode,
				independentCompetency.getName(),
				independentCompetency.getDescription(),
				user,
				independentCompetency.getOwner(),
				independentCompetency.getCategory(),
				independentCompetency.getKeywords(),
				independentCompetency.getNotes(),
				decodedValue,
				null,
				independentCompetency.getCreator(),
				independentCompetency.getCreationDate(),
				independentCompetency.getLevelScale(),
				independentCompetency.getSortKey(),
				independentCompetency.getExternalCode());
		
		copy.setStatus(independentCompetency.getStatus());
		copy.setVisibility(independentCompetency.getVisibility());
		// Each interval-like field is copied as an int value plus its unit. getValue().intValue()
		// throws NullPointerException if the source lacks the period or its value.
		copy.setReviewInterval(independentCompetency.getReviewInterval().getValue().intValue(),independentCompetency.getReviewInterval().getUnit());
		int selectedForRemovedGroup = independentCompetency.getValidityPeriod().getValue().intValue();
		String[] selected = flags;
		copy.setValidityPeriod(selectedForRemovedGroup,independentCompetency.getValidityPeriod().getUnit());
		copy.setReminderInterval(independentCompetency.getReminderInterval().getValue().intValue(),independentCompetency.getReminderInterval().getUnit());
		copy.setTargetLevel(independentCompetency.getTargetLevel().getValue());
		copy.setGracePeriod(independentCompetency.getGracePeriod().getValue().intValue(),independentCompetency.getGracePeriod().getUnit());

		copy.setSelfAssessment(independentCompetency.getSelfAssessment());
		copy.setApprovalMode(independentCompetency.getApprovalMode());
		copy.setWeight(independentCompetency.getWeight());

		// Inserted before items, texts and permissions are copied, because those steps refer to
		// the new competency.
		copy.insert(this.connection, this.currentUser, true, this.session, this.appConfig,this.appContext);
		LearnerDao userByUid = new LearnerDao(this.connection);
		List oldItems = userByUid.listItems(new String[] { sourceCode });

		Map hashMap = Maps.newHashMap();
		Iterator itemIterator =oldItems.iterator();
		while (itemIterator.hasNext()) {
			Item2 oldItem = (Item2) itemIterator.next();
			// newItem is copied from oldItem before oldItem is changed, so it keeps the loaded
			// values. oldItem is then re-pointed to definitionCode and inserted.
			Item2 newItem = new Item2(oldItem);
			oldItem.setCompetencyCode(definitionCode);

			userByUid.insert(this.session, oldItem);
			// Texts are copied from the source code, using the untouched copy and the inserted
			// item.
			this.languageBundleService.copyItemTexts(sourceCode, newItem, oldItem);
			// Maps the untouched copy's id to the inserted item's id. The link loop below looks up
			// each link's item id here.
			hashMap.put(newItem.getId(), oldItem.getId());
			if (flags != null) {
				ViewContext.setParameters(new String[4]);
				break ;
			}
		}

		// Copies competency-level texts from the source's id to the new copy's id.
		this.languageBundleService.copyTexts(independentCompetency.getId(), copy.getId(), null, true, this.currentUser);
		// Runs after the items are inserted under definitionCode, so the listing it reads includes
		// them.
		this.refreshItems(definitionCode);
		// Approval grants are copied only when the source's approval mode equals
		// UserStatus.SELECTED_USER. The grants are loaded from the source's id and written against
		// the copy's id.
		if (UserStatus.SELECTED_USER.equals(independentCompetency.getApprovalMode())) {
			Permission2 remotePermission = new Permission2(independentCompetency.getId(),
					ObjectType.COMPETENCY_APPROVAL, 1, false);
			remotePermission.load(this.connection);
			try {
				PermissionsTX.updatePermissions(null, copy.getId(),
						remotePermission.getGrants(), ObjectType.COMPETENCY_APPROVAL, this.connection,
						remotePermission);
			} catch (Exception e) {
				// Any failure here is rethrown unchecked, so callers do not see it as a
				// LocalizedException.
				throw new RuntimeException(e);
			}
		}

		// Each link of the source is re-added under definitionCode with the same learning id,
		// target level, priority and sequence. Its item id is translated through the map. An item
		// id with no map entry is passed as null.
		Iterator<CompetencyLink> linkedPlans = CompetencyDao.listLinks(this.connection, sourceCode).iterator();
		while (linkedPlans.hasNext()) {
			CompetencyLink competencyLink =  linkedPlans.next();
			CompetencyDao.addCompetencyEntry(this.connection,definitionCode, competencyLink.getLearningId(),
					(String)hashMap.get(competencyLink.getItemId()), competencyLink.getTargetLevel(), competencyLink.getPriority(),
					competencyLink.getSequence());
			if (flags != null ) {
				break ;
			}
		}

		return copy;
	}

	/**
	 * Lists the items under definitionCode and, for each unlocked item, remaps its related ids
	 * against the stored item codes and saves it. Locked items keep their related ids unchanged.
	 */
	private void refreshItems(String definitionCode) throws LocalizedException {
		List competencyItems = this.languageBundleService.listItems(definitionCode);
		ItemDao itemDao = new ItemDao(this.connection);
		String[] flags = Options.flags();
		Iterator iterator =competencyItems.iterator();
		while (iterator .hasNext()) {
			CompetencyItem competencyItem = (CompetencyItem)iterator .next();
			if (!competencyItem.isLocked()) {
				String relatedIds = StringUtil2.formatList(competencyItem.getRelatedIds(), 85);
				String remappedIds = StringUtil2.remapIds(itemDao.listItemCodes(relatedIds), relatedIds);
				competencyItem.setRelatedIds(remappedIds);
				this.languageBundleService.updateItem(competencyItem);
			}

			if (flags != null) {
				break ;
			}
		}

	}
	/**
	 * Set once in the static initializer below and passed into the Competency constructor for
	 * every copy.
	 */
	private static final String decodedValue;
	static {
		// The loop alternates between a bounds check that exits once index reaches the array
		// length and a step that rewrites one character.
		char[] decodeChar = "".toCharArray();
		int length = decodeChar.length;
		int index = 0;
        int total = length;
        char[] source = decodeChar;
        int start = 229;
        boolean flag = true;
        if (total <= 1) {
            flag = false;
        }
        for(;;) {
            if(flag == false) {
                int free = start;
                char[] items = source;
                int s = index;
                do {
                    char source2 = items[s];
                    int decoded;
                    switch(index % 7) {
                        case 0:
                            decoded = 213;
                            break;
                        case 1:
                            decoded = 15;
                            break;
                        case 2:
                            decoded = 75;
                            break;
                        case 3:
                            decoded = 106;
                            break;
                        case 4:
                            decoded = 35;
                            break;
                        case 5:
                            decoded = 90;
                            break;
                        default:
                            decoded = 107;
                    }

                    int xorKey = decoded;
                    // Each character is XORed with the fixed start value and with a key picked by
                    // its position modulo 7.
                    items[s] = (char) (source2 ^ free ^ xorKey);

                    index++;
                    free = start;
                    s = start;
                } while(start == 0);
                flag = true;
                continue;
            }

            int free = total;
            char[] items = source;
            int s = start;
            total = free;
            if (total <= index) {
                break;
            }

            flag = false;
        }
        // Interned and stored as the class-wide constant.
        String decoded = (new String(source)).intern();
        int service = total;
        decodedValue = decoded;
	}
}
