/*
 * Saves, loads, deletes and looks up language bundles of learning objects, keeping course delivery
 * rows, answer and alternate records, course caches and the search index in step.
 * LanguageBundleService implements CohortLimit's DaoUtil hooks by casting to
 * LearningObjectTranslation and calling same-named typed methods. Reads prefer the user's edit
 * cache, then the shared course cache, then the database; descriptor lookups take cached entries
 * first and batch the rest through the SaveAction DAO. Course items also carry an ItemFields row
 * per bundle, rebuilt through an EngineHelper on save and produced by createRevision for new
 * translations. Without a PermittedObjectPool every permission check passes.
 */
package com.lorlator.appl.language;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.adapters.courseware.resource.ResourceLauncher;
import com.lorlator.adapters.courseware.resource.RusticiEngineLauncherFactory;
import com.lorlator.appl.CatalogItem;
import com.lorlator.appl.CatalogListener;
import com.lorlator.appl.LanguageItem;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.cache.CourseCache;
import com.lorlator.appl.cache.PoolHolder;
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.content.ContentItem;
import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.content.Resource;
import com.lorlator.appl.content.RunTimeEnvironment;
import com.lorlator.appl.course.CourseDetails;
import com.lorlator.appl.course.CourseInfo;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.search.SearchIndex;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.archive.FileCopier;
import com.lorlator.core.ContextManager;
import com.lorlator.core.DataSource;
import com.lorlator.core.ObjectContext;
import com.lorlator.core.RequestContext;
import com.lorlator.core.UserSession;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.appl.AlternateDao;
import com.lorlator.dao.appl.AnswerDao;
import com.lorlator.dao.appl.AnswerEntry;
import com.lorlator.dao.appl.CourseDao;
import com.lorlator.dao.appl.LearningObjectLookup;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.appl.course.CourseInfoLoader;
import com.lorlator.dao.appl.course.CourseLoader;
import com.lorlator.dao.appl.course.CourseRecordDao;
import com.lorlator.dao.appl.course.OrganizationRequest;
import com.lorlator.dao.order.AnswerRecord;
import com.lorlator.dao.order.DaoUtil;
import com.lorlator.dao.order.FieldLimits;
import com.lorlator.dao.order.ItemFields;
import com.lorlator.dao.order.LearningObjectTranslation;
import com.lorlator.dao.order.SaveAction;
import com.lorlator.dao.order.TableUtils;
import com.lorlator.dao.order.TranslationStore;
import com.lorlator.delivery.DeliveryDetails;
import com.lorlator.delivery.EngineHelper;
import com.lorlator.delivery.GroupHandler;
import com.lorlator.hierarchy.CollectionConverter;
import com.lorlator.listener.core.ChangeListener;
import com.lorlator.objects.ObjectType;
import com.lorlator.query.param.QueryParameter;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.Pair;

import java.io.File;
import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

/**
 * Holds per-call context for bundle operations; every constructor funnels into the nine-argument
 * one, which hands a new SaveAction built on the same connection to CohortLimit so that dao() can
 * cast it back.
 */
public class LanguageBundleService extends CohortLimit
{
	/**
	 * Shared course cache; updateCaches, load, getLearningObject, buildPairMap and buildTable
	 * check it for null and then skip the step or fall back to the database.
	 */
	private final CourseCache courseCache;
	/**
	 * Source of the per-user edit cache; when null, load and updateCaches skip their edit-cache
	 * branches.
	 */
	private final UserSession userSession;
	/**
	 * When null, indexObject and removeFromIndex do nothing; copyToBundle still passes it on to
	 * CatalogItem.indexTranslation.
	 */
	private final SearchIndex searchIndex;
	/**
	 * Passed through to the EngineHelper when updateDetails creates or updates delivery details;
	 * the shorter constructors leave it null.
	 */
	private final ObjectContext objectContext;
	/**
	 * Flags read with contains: TURBO_SAVE switches saveBundleFields to the field-only path and
	 * SKIP_INDEXING turns off both index updates.
	 */
	private final List<CLOSE_MARKER> saveOptions;
	/**
	 * Handed to CourseInfo.updateEnrollments when a course bundle is created; every shorter
	 * constructor leaves it null.
	 */
	private final String organizationId;

	/**
	 * Takes connection, context manager and user session from tc; the pool, object context, save
	 * options and organization id all get their defaults.
	 */
	public LanguageBundleService(TransactionContext tc)
	{
		this(tc.getConnection(), tc.getContextManager(), tc.getUserSession());
	}

	/**
	 * Pulls data source, course cache and search index from the context manager and leaves the
	 * permitted object pool null, so canView, canEdit and the session checks all return true.
	 */
	public LanguageBundleService(Connection connection, ContextManager contextManager, UserSession userSession)
	{
		this(connection, contextManager.getDataSource(), contextManager.getCourseCache(), userSession, contextManager.getSearchIndex(), null);
	}

	/**
	 * Each shorter constructor supplies one more default to the next: a null object context, then
	 * an empty save-option list, then a null organization id.
	 */
	public LanguageBundleService(Connection connection, DataSource d, CourseCache courseCache, UserSession userSession, SearchIndex searchIndex, PermittedObjectPool permittedObjectPool)
	{
		this(connection, d, courseCache, userSession, searchIndex, permittedObjectPool, null);
	}

	/**
	 * The empty list makes contains() false for every flag, so the full save path and indexing
	 * both apply.
	 */
	public LanguageBundleService(Connection connection, DataSource d, CourseCache courseCache, UserSession userSession, SearchIndex searchIndex, PermittedObjectPool permittedObjectPool, ObjectContext objectContext)
	{
		this(connection, d, courseCache, userSession, searchIndex, permittedObjectPool, objectContext, Collections.emptyList());
	}
	public LanguageBundleService(Connection connection, DataSource d, CourseCache courseCache, UserSession userSession, SearchIndex searchIndex, PermittedObjectPool permittedObjectPool, ObjectContext objectContext, List<CLOSE_MARKER> saveOptions)
	{
		this(connection, d, courseCache, userSession, searchIndex, permittedObjectPool, objectContext, saveOptions, null);
	}
	
	/**
	 * Full constructor; the SaveAction given to super shares this connection, and that instance is
	 * what dao() returns.
	 */
	public LanguageBundleService(Connection connection, DataSource d, CourseCache courseCache, UserSession userSession, SearchIndex searchIndex, PermittedObjectPool permittedObjectPool, ObjectContext objectContext, List<CLOSE_MARKER> saveOptions, String organizationId)
	{
		super(connection, d, new SaveAction(connection), permittedObjectPool);
		this.courseCache = courseCache;
		this.searchIndex = searchIndex;
		this.userSession = userSession;
		this.objectContext = objectContext;
		this.saveOptions = saveOptions;
		this.organizationId = organizationId;
	}

	/**
	 * The cast holds because every constructor here passes a SaveAction to super.
	 */
	@Override
	protected SaveAction dao()
	{
		return (SaveAction) super.dao();
	}

	/**
	 * Used as the object type for edit and view checks in canEdit and for translation store
	 * deletes of removed answers and alternates.
	 */
	@Override
	protected ObjectType objectType()
	{
		return ObjectType.LEARNING_OBJECT;
	}

	/**
	 * Routes a lookup value by its shape: an all-digit string such as "123" becomes numeric id
	 * 123, while "A12" or "-5" (StringUtils.isNumeric rejects the sign) becomes the lo id. Digit
	 * strings beyond int range make Integer.parseInt throw NumberFormatException.
	 */
	protected LearningObjectTranslation applyValue(LearningObjectTranslation lo, String value) throws LocalizedException
	{
		if (StringUtils.isNumeric(value))
		{
			lo.setNumericId(Integer.parseInt(value));
		}
		else
		{
			lo.setLoId(value);
		}

		return lo;
	}

	/**
	 * Saves the fields first; only when permissions are checked does it then copy the result into
	 * the catalog item and search index, reloading the item through getLearningObject and passing
	 * no previous item.
	 */
	protected void save(LearningObjectTranslation lo, boolean checkPermissions, boolean addModifyDate, boolean doAuditLog) throws LocalizedException
	{
		saveBundleFields(lo, checkPermissions, addModifyDate, doAuditLog);
		if (checkPermissions)
		{
			copyToBundle(lo, getLearningObject(lo), null);
		}
	}

	/**
	 * Called as hasChanged(new, old), so a missing stored row always counts as a change. Otherwise
	 * course id, duration, launch type, launch options, content id, resolved location and revision
	 * are compared with null-safe Objects.equal; durations are compared after
	 * CourseDetails.toDuration combines amount and unit, and locations are resolved without a
	 * connection.
	 */
	private boolean hasChanged(ItemFields before, ItemFields after)
	{
		return after == null || !Objects.equal(before.getCourseId(), after.getCourseId()) || !Objects.equal(CourseDetails.toDuration(before.getDuration(), before.getDurationUnit()), CourseDetails.toDuration(after.getDuration(), after.getDurationUnit())) || !Objects.equal(before.getDeliveryDetails().launchType, after.getDeliveryDetails().launchType) || !Objects.equal(before.getDeliveryDetails().launchOptions, after.getDeliveryDetails().launchOptions) || !Objects.equal(before.getDeliveryDetails().contentId, after.getDeliveryDetails().contentId) || !Objects.equal(before.resolveLocation((Connection) null), after.resolveLocation((Connection) null)) || !Objects.equal(before.getRevision(), after.getRevision());
	}

	/**
	 * Copy values to catalog item language bundle and search indexes
	 */
	public void copyToBundle(LearningObjectTranslation lo, CatalogItem learningObject, CatalogItem existing)
	{
		// Same as saveBundle with saveToIndex set to true.
		saveBundle(lo, learningObject, existing, true);
	}

	/**
	 * Copy values to catalog item language bundle
	 */
	public void saveBundle(LearningObjectTranslation lo, CatalogItem learningObject, CatalogItem existing, boolean saveToIndex)
	{
		// Indexing applies to every item type; everything after it applies to course types only.
		if (saveToIndex)
		{
			CatalogItem.indexTranslation(getConnection(), searchIndex, lo, lo.getSignature());
		}

		if (NavPage.isCourse(learningObject.getType()))
		{
			TableUtils tableUtils = new TableUtils(getConnection());
			ItemFields newDetails = lo.getItemFields();
			// The stored row, looked up by bundle id, is the baseline for both change checks
			// below.
			ItemFields oldDetails = tableUtils.findById(lo.getId());
			
			// Runs before hasChanged so any delivery details the engine helper returns take part
			// in the comparison and in the course info update.
			updateDetails(newDetails, learningObject, lo.getSignature(), oldDetails);

			// Only the fields hasChanged watches trigger a course info update; other edits skip
			// it.
			if (hasChanged(newDetails, oldDetails))
			{
				CourseInfoLoader infoData = new CourseInfoLoader(getConnection());
				infoData.updateCourseInfo(newDetails.getCourseId(), CourseDetails.toDuration(newDetails.getDuration(), newDetails.getDurationUnit()), newDetails.getDeliveryDetails().launchType, newDetails.getDeliveryDetails().launchOptions, newDetails.getDeliveryDetails().contentId, newDetails.resolveLocation((Connection) null), lo.getSignature(), newDetails.getRevision());
			}

			// Only the original bundle writes back to the course object itself; translations
			// change only their own ItemFields row.
			if (lo.isOriginal())
			{
				// The cast holds because NavPage.isCourse passed above; existing is passed on as
				// given, which is null when reached through save.
				CourseDetails details = (CourseDetails) learningObject;
				copyProperties(details, lo.getItemFields());
				details.setObjectives(lo.getObjectives());
				details.saveChanges(getConnection(), (ChangeListener) null, (CourseDetails) existing);
			}

			// Objects.equal is false when no row was stored, so a first save also writes the row
			// here.
			if (!Objects.equal(newDetails, oldDetails))
			{
				tableUtils.update(newDetails);
			}
		}
	}

	private void saveBundleFields(LearningObjectTranslation lo, boolean checkPermissions, boolean addModifyDate, boolean doAuditLog) throws LocalizedException
	{
		try
		{
			// Full save: answer and alternate ids are assigned before super.save, so the records
			// in the field values already carry ids when the parent stores them.
			if (!saveOptions.contains(CLOSE_MARKER.TURBO_SAVE))
			{
				saveChoices(lo);
				saveAlternates(lo);
				super.save(lo, checkPermissions, addModifyDate, doAuditLog);
				return;
			}

			// turbo save only stores the field values
			FieldLimits[] fieldTypesSaved =
			{ FieldLimits.TITLE, FieldLimits.SUMMARY, FieldLimits.DESCRIPTION };
			// Only title, summary and description are written; answers, alternates and the parent
			// save are skipped, so no choice ids are reassigned.
			saveFieldValues(lo.getFieldValues().values(), fieldTypesSaved, lo.getLoId(), doAuditLog);
			// The original's own row is saved only with permission checking on, matching save(),
			// which copies to the bundle only in that case too.
			if(checkPermissions && lo.isOriginal())
			{
				dao().saveOriginal(lo);
			}
		}
		catch (LocalizedException e)
		{
			// unwrap returns the same exception, so the rethrow keeps its type and message.
			throw unwrap(e);
		}
	}

	/**
	 * Aligns stored answers with the new choice list by position. For the original with 5 stored
	 * and 3 new, subList(3, 5) is deleted and choices 0–2 take stored ids 0–2; with 2 stored and 4
	 * new, choices 0–1 reuse ids and choices 2–3 are inserted at positions 2 and 3 and get the new
	 * ids. A translation only borrows ids by position.
	 */
	private void saveChoices(LearningObjectTranslation lo) throws LocalizedException
	{
		AnswerDao ad = new AnswerDao(getConnection());
		TranslationStore store = getTranslationStore();
		List<AnswerRecord> choices = lo.getFieldValues().get(FieldLimits.ANSWERS);
		List<AnswerEntry> existingAnswers = ad.findByLoIds(Collections.singletonList(lo.getLoId())).get(lo.getLoId());
		try
		{
			if (lo.isOriginal())
			{
				if (existingAnswers.size() > choices.size())
				{
					// answers beyond the new count are removed
					List<AnswerEntry> orphanAnswers = existingAnswers.subList(choices.size(), existingAnswers.size());
					// Translation store entries for the removed answers are deleted first, each
					// answer mapped through RecordFactory, and then the answer rows themselves.
					store.delete(Collections2.transform(orphanAnswers, new RecordFactory(this)), objectType());
					ad.delete(decodeString(23930, 8991), orphanAnswers);
				}
				// i is declared outside the loop so the insert loop starts at the first choice
				// that has no stored answer.
				int i = 0;
				for (; i < existingAnswers.size(); i++)
				{
					String oldAltId = existingAnswers.get(i).getId();

					if (i < choices.size())
					{
						choices.get(i).setId(oldAltId);
					}
				}
				for (; i < choices.size(); i++)
				{
					// Passes the 0-based index i as the position of the new answer.
					String newAltId = ad.insert(getDataSource(), lo, i, choices.get(i).getValue());
					choices.get(i).setId(newAltId);
				}
			}
			else
			{
				// Translations cannot add answers: the stored count must reach
				// lo.getAnswerCount(), or the save stops with a LocalizedException before any id
				// is set.
				if (existingAnswers.size() < lo.getAnswerCount())
				{
					throw new LocalizedException(decodeString(23922, 19954));
				}
				// Each choice takes the stored id at the same index; if choices outnumber stored
				// answers, get(i) throws IndexOutOfBoundsException.
				for (int i = 0; i < choices.size(); i++)
				{
					choices.get(i).setId(existingAnswers.get(i).getId());
				}
			}
		}
		catch (LocalizedException e)
		{
			throw unwrap(e);
		}
	}

	/**
	 * Same positional alignment as saveChoices, for alternates: extras are deleted, kept positions
	 * reuse ids and have changed text rewritten, and new ones are inserted. updateValue receives
	 * index i while insert receives i + 1, so with 2 stored and 3 new the third alternate is
	 * inserted with position 3.
	 */
	private void saveAlternates(LearningObjectTranslation lo) throws LocalizedException
	{
		AlternateDao ad = new AlternateDao(getConnection());
		TranslationStore store = getTranslationStore();
		List<AnswerRecord> choices = lo.getFieldValues().get(FieldLimits.ALTERNATES);
		List<LanguageItem> existingAlternates = ad.findByLoIds(Collections.singletonList(lo.getLoId())).get(lo.getLoId());
		try
		{
			if (lo.isOriginal())
			{
				if (existingAlternates.size() > choices.size())
				{
					List<LanguageItem> orphans = existingAlternates.subList(choices.size(), existingAlternates.size());
					// Each removed alternate is mapped through AlternateRecordFactory for the
					// translation store delete, before the rows are deleted.
					store.delete(Collections2.transform(orphans, new AlternateRecordFactory(this)), objectType());
					ad.delete(decodeString(23926, -194), orphans);
				}
				int i = 0;
				for (; i < existingAlternates.size(); i++)
				{
					String oldAltId = existingAlternates.get(i).getId();

					if (i < choices.size())
					{
						choices.get(i).setId(oldAltId);
						// Only alternates whose text differs are rewritten; equals is called on
						// the stored value.
						if (!existingAlternates.get(i).getValue().equals(choices.get(i).getValue()))
						{
							ad.updateValue(lo, choices.get(i).getValue(), i);
						}
					}
				}
				for (; i < choices.size(); i++)
				{
					String newAltId = ad.insert(getDataSource(), lo, i + 1, choices.get(i).getValue());
					choices.get(i).setId(newAltId);
				}
			}
			else
			{
				// Translations cannot add alternates: fewer stored rows than
				// lo.getAlternateCount() stops the save with a LocalizedException.
				if (existingAlternates.size() < lo.getAlternateCount())
				{
					throw new LocalizedException(decodeString(23925, 7106));
				}
				for (int i = 0; i < choices.size(); i++)
				{
					choices.get(i).setId(existingAlternates.get(i).getId());
				}
			}
		}
		catch (LocalizedException e)
		{
			throw unwrap(e);
		}
	}

	/**
	 * Reapplies the saved bundle to whichever caches hold the learning object. The second argument
	 * becomes applyLanguageBundle's replaceCurrent, so true makes this bundle the item's default
	 * and false stores it beside the others. The course cache path also puts the item back and
	 * invalidates the LEARNING_PATH pool.
	 */
	protected void updateCaches(LearningObjectTranslation targetBundle, boolean addModifyDate)
	{
		if (courseCache != null && courseCache.contains(targetBundle.getLoId()))
		{
			CatalogItem catalogItem = courseCache.get(getConnection(), targetBundle.getLoId());
			applyLanguageBundle(targetBundle.getId(), targetBundle, catalogItem, addModifyDate);
			courseCache.put(catalogItem);
			courseCache.invalidate(PoolHolder.LEARNING_PATH);
		}
		// The edit cache gets the bundle applied in place and also records the bundle id against
		// the lo id.
		if (userSession != null && userSession.getEditCache().contains(targetBundle.getLoId()))
		{
			CatalogItem catalogItem = userSession.getEditCache().get(getConnection(), targetBundle.getLoId());
			applyLanguageBundle(targetBundle.getId(), targetBundle, catalogItem, addModifyDate);
			userSession.getEditCache().setLanguageBundle(targetBundle.getLoId(), targetBundle.getId());
		}
	}

	/**
	 * Re-indexes the whole learning object, then refreshes the entry for this bundle.
	 */
	protected void updateIndexes(LearningObjectTranslation matchingBundle, boolean doAuditLog)
	{
		indexObject(matchingBundle);
		removeFromIndex(matchingBundle);
	}

	/**
	 * Looks up the learning object's CollectionConverter by lo id and indexes it as
	 * LEARNING_OBJECT.
	 */
	private void indexObject(LearningObjectTranslation lo)
	{
		if (searchIndex != null && !saveOptions.contains(CLOSE_MARKER.SKIP_INDEXING))
		{
			LearningObjectLookup learningObjectLookup = new LearningObjectLookup(getConnection());
			CollectionConverter lookupValue = learningObjectLookup.lookup(lo.getLoId());
			searchIndex.index(IndexType.LEARNING_OBJECT, getConnection(), lookupValue, true);
		}
	}

	/**
	 * Passes bundle id and lo id to CatalogItem.updateIndex under the same null-index and
	 * SKIP_INDEXING guard as indexObject.
	 */
	private void removeFromIndex(LearningObjectTranslation lo)
	{
		if (searchIndex != null && !saveOptions.contains(CLOSE_MARKER.SKIP_INDEXING))
		{
			CatalogItem.updateIndex(getConnection(), searchIndex, lo.getId(), lo.getLoId());
		}
	}

	/**
	 * Copies a bundle into a catalog item; a null item makes it a no-op. For a translation only
	 * the answer and alternate counts are refreshed by counting rows for the lo id. For the
	 * original, the bundle's ItemFields are reloaded by id and then its text fields, session texts
	 * and, for courses, delivery fields overwrite the item's. Finally the bundle id becomes the
	 * default or is stored in the item's bundle map.
	 */
	public void applyLanguageBundle(String languageBundleId, LearningObjectTranslation sourceBundle, CatalogItem existingItem, boolean replaceCurrent)
	{
		if (existingItem != null)
		{
			boolean isBundleInitialized = sourceBundle.isOriginal();
			if (!isBundleInitialized)
			{
				sourceBundle.setAnswerCount(new AnswerDao(getConnection()).count(decodeString(23934, -21028), decodeString(23924, -16828), QueryParameter.ofString(sourceBundle.getLoId())));
				sourceBundle.setAlternateCount(new AlternateDao(getConnection()).count(decodeString(23927, -8052), decodeString(23924, -16828), QueryParameter.ofString(sourceBundle.getLoId())));
			}
			else
			{
				// Replaces the ItemFields the bundle carried with the stored row, so the course
				// copy below uses stored values.
				sourceBundle.setItemFields(new TableUtils(getConnection()).findById(sourceBundle.getId()));
				existingItem.setTitle(sourceBundle.getTitle());
				existingItem.setDescription(sourceBundle.getDescription());
				existingItem.setObjectives(sourceBundle.getObjectives());
				existingItem.setKeywords(sourceBundle.getKeywords());
				existingItem.setPrerequisites(sourceBundle.getPrerequisites());
				existingItem.setAlternateTitles(sourceBundle.getAlternateTitles());
				existingItem.setLanguage(sourceBundle.getLanguage());

				// Sessions are matched by id; a session missing from either map gets a null title
				// or description.
				Map<String, String> fields = sourceBundle.getSessionTitles();
				Map<String, String> headers = sourceBundle.getSessionDescriptions();
				if (NavPage.hasSessions(existingItem.getType()))
				{
					for (CatalogListener catalogListener : existingItem.getSessions().values())
					{
						catalogListener.setTitle(fields.get(catalogListener.getId()));
						catalogListener.setDescription(headers.get(catalogListener.getId()));
					}
				}

				if (NavPage.isCourse(existingItem.getType()))
				{
					copyProperties((CourseDetails) existingItem, sourceBundle.getItemFields());
				}
				// Every bundle on the item takes the original's counts, so all languages report
				// the same answer and alternate counts.
				for (LearningObjectTranslation bundle : (Iterable<LearningObjectTranslation>) existingItem.getLanguageBundles())
				{
					bundle.setAnswerCount(sourceBundle.getAnswerCount());
					bundle.setAlternateCount(sourceBundle.getAlternateCount());
				}
			}
			if (replaceCurrent)
			{
				existingItem.setDefaultLanguageBundle(languageBundleId);
			}
			else
			{
				existingItem.setLanguageBundle(languageBundleId, sourceBundle);
			}
		}
	}

	/**
	 * Copies delivery, enrolment and completion settings from an ItemFields row onto a course; the
	 * launch type is set on its own and again inside the delivery details.
	 */
	private void copyProperties(CourseDetails details, ItemFields itemFields)
	{
		details.setLaunchType(itemFields.getDeliveryDetails().launchType);
		details.setEnrollable(itemFields.getEnrollable());
		details.setRequiresApproval(itemFields.getRequiresApproval());
		details.setDeliveryDetails(itemFields.getDeliveryDetails());
		details.setEngineHelper(itemFields.getEngineHelper());
		details.setDurationUnit(itemFields.getDurationUnit());
		details.setDuration(itemFields.getDuration());
		details.setMaximumAttempts(itemFields.getMaximumAttempts());
		details.setPassingScore(itemFields.getPassingScore());
		details.setCompletionRule(itemFields.getCompletionRule());
	}

	/**
	 * Fills text fields from the user's edit cache, which must hold the lo id, as load checks
	 * first. The original reads them from the item itself, with alternate titles copied into a new
	 * list; a translation reads them from the item's bundle with its id and takes the answer count
	 * from the item and the alternate count from the length of the item's alternate titles.
	 */
	public void loadFromUserSession(LearningObjectTranslation lo)
	{
		CatalogItem learningObject = userSession.getEditCache().get(getConnection(), lo.getLoId());
		if (lo.isOriginal())
		{
			lo.setTitle(learningObject.getTitle());
			lo.setDescription(learningObject.getDescription());
			lo.setObjectives(learningObject.getObjectives());
			lo.setKeywords(learningObject.getKeywords());
			lo.setPrerequisites(learningObject.getPrerequisites());
			lo.setAlternateTitles(Lists.newArrayList(learningObject.getAlternateTitles()));
			lo.setCatalogEntries(learningObject.getCatalogEntries(lo.getId()));
			lo.setSessionTitles(learningObject.getSessionTitles());
			lo.setSessionDescriptions(learningObject.getSessionDescriptions());
		}
		else
		{
			LearningObjectTranslation existingBundle = learningObject.getLanguageBundle(lo.getId());
			lo.setTitle(existingBundle.getTitle());
			lo.setDescription(existingBundle.getDescription());
			lo.setObjectives(existingBundle.getObjectives());
			lo.setKeywords(existingBundle.getKeywords());
			lo.setPrerequisites(existingBundle.getPrerequisites());
			lo.setAlternateTitles(existingBundle.getAlternateTitles());
			lo.setAnswerCount(learningObject.getAnswerCount());
			lo.setAlternateCount(learningObject.getAlternateTitles().length);
			lo.setCatalogEntries(existingBundle.getCatalogEntries());
			lo.setSessionTitles(existingBundle.getSessionTitles());
			lo.setSessionDescriptions(existingBundle.getSessionDescriptions());
		}
	}

	/**
	 * Adds catalog entries to each bundle from the parent's list and, for course types, its
	 * ItemFields with delivery details expanded by the CourseDetails variant for the row's launch
	 * type. The type is looked up once per lo id; bundles without an ItemFields row keep the item
	 * fields they had.
	 */
	@Override
	public List<LearningObjectTranslation> findByLoId(String loId)
	{
		List<LearningObjectTranslation> languageBundles = super.findByLoId(loId);
		Connection conn = getConnection();
		CourseLoader courseLoader = new CourseLoader(conn);
		TableUtils tableUtils = new TableUtils(conn);
		NavPage type = CourseDao.getType(conn, loId);

		for (LearningObjectTranslation languageBundle : languageBundles)
		{
			List<CatalogEntry> details = courseLoader.findEntries(loId, languageBundle.getId());
			languageBundle.setCatalogEntries(details);
			if (NavPage.isCourse(type))
			{
				ItemFields fields = tableUtils.findById(languageBundle.getId());
				if (fields != null)
				{
					CourseDetails course = CourseDetails.forLaunchType(fields.getDeliveryDetails().launchType, type);
					fields.setDeliveryDetails(course.loadDeliveryDetails(conn, loId, fields.getDeliveryDetails()));
					languageBundle.setItemFields(fields);
				}
			}
		}
		return languageBundles;
	}

	/**
	 * Fills a bundle with precedence edit cache, then course cache, then database. The course
	 * cache item is fetched even when the edit cache wins and then only supplies the type; without
	 * it the type comes from CourseDao. For course types the ItemFields row is reloaded last in
	 * every branch and, when a row exists, replaces what the earlier branch set.
	 */
	protected void load(LearningObjectTranslation lo)
	{
		CatalogItem learningObject = null;
		if (courseCache != null && courseCache.contains(lo.getLoId()))
		{
			learningObject = courseCache.getIfLoaded(lo.getLoId());
		}
		if (userSession != null && userSession.getEditCache().contains(lo.getLoId()))
		{
			loadFromUserSession(lo);
		}
		else if (learningObject != null)
		{
			LearningObjectTranslation permittedBundle = learningObject.getLanguageBundle(lo.getId());
			lo.setFieldValues(permittedBundle.getFieldValues());
			lo.setCatalogEntries(permittedBundle.getCatalogEntries());
			lo.setAnswerCount(learningObject.getAnswerCount());
			lo.setAlternateCount(learningObject.getAlternateTitles().length);
		}
		else
		{
			super.load(lo);
			lo.setCatalogEntries(new CourseLoader(getConnection()).findEntries(lo.getLoId(), lo.getId()));
			// Both counts are read from the database by lo id, as in applyLanguageBundle for
			// translations.
			lo.setAnswerCount(new AnswerDao(getConnection()).count(decodeString(23934, -21028), decodeString(23924, -16828), QueryParameter.ofString(lo.getLoId())));
			lo.setAlternateCount(new AlternateDao(getConnection()).count(decodeString(23927, -8052), decodeString(23924, -16828), QueryParameter.ofString(lo.getLoId())));
		}

		NavPage type = (learningObject != null) ? learningObject.getType() : CourseDao.getType(getConnection(), lo.getLoId());
		if (NavPage.isCourse(type))
		{
			ItemFields fields = new TableUtils(getConnection()).findById(lo.getId());
			if (fields != null)
			{
				CourseDetails course = CourseDetails.forLaunchType(fields.getDeliveryDetails().launchType, type);
				fields.setDeliveryDetails(course.loadDeliveryDetails(getConnection(), lo.getLoId(), fields.getDeliveryDetails()));
				lo.setItemFields(fields);
			}
		}
	}

	/**
	 * The usage checks throw before super.delete runs, so a referenced bundle is left in place.
	 */
	protected void delete(LearningObjectTranslation lo) throws LocalizedException
	{
		checkCanDelete(lo);
		super.delete(lo);
	}

	/**
	 * Cleans up course-only data after a bundle is deleted, then marks the bundle unavailable for
	 * every type. fromBundle holds the learning object's id and toBundle the deleted bundle's id;
	 * enrollments are removed first so findByBundle reads the course info rows before removeBundle
	 * runs on the same pair.
	 */
	protected void afterDelete(LearningObjectTranslation lo) throws LocalizedException
	{
		CatalogItem existingItem = getLearningObject(lo);
		String fromBundle = existingItem.getId();
		String toBundle = lo.getId();
		try
		{
			if (NavPage.isCourse(existingItem.getType()))
			{
				deleteFromGroups(lo, existingItem, fromBundle, toBundle);
				cleanUpOrganizations(lo, fromBundle, toBundle);
				notifyChange(lo, toBundle);
			}
		}
		catch (LocalizedException e)
		{
			throw unwrap(e);
		}
		CourseLoader courseLoader = new CourseLoader(getConnection());
		// Runs for every item type, outside the try, once any course cleanup has succeeded.
		courseLoader.setAvailable(lo.getLoId(), lo.getId(), false);
	}

	/**
	 * Blocks deletion while the bundle is referenced: home pages check organization use first,
	 * then every bundle-capable type checks catalog use, and both raise the same message. Types
	 * without bundle support skip all checks.
	 */
	private void checkCanDelete(LearningObjectTranslation lo) throws LocalizedException
	{
		CatalogItem item = getLearningObject(lo);
		if (item.getType().supportsLanguageBundles())
		{
			String languageBundleId = lo.getId();
			try
			{
				if (item.getType().equals(NavPage.homePage))
				{
					boolean used = OrganizationRequest.isInUse(getConnection(), languageBundleId);
					if (used)
					{
						throw new LocalizedException(decodeString(23920, 2442));
					}
				}

				CatalogDao catalogDao = new CatalogDao(getConnection());
				if (catalogDao.isInUse(languageBundleId))
				{
					throw new LocalizedException(decodeString(23920, 2442));
				}
			}
			catch (LocalizedException e)
			{
				throw unwrap(e);
			}
		}
	}

	private void notifyChange(LearningObjectTranslation lo, String deleteId)
	{
		// Deletes the path built four levels under the file store directory: two fixed names from
		// decodeString, then the lo id, then the deleted bundle id.
		File deleteFile = resolveFile(resolveFile(resolveFile(resolveFile(getPermittedObjectPool().getContextManager().getFileStore().getDirectory(true), decodeString(23935, -7187)), decodeString(23933, -29795)), lo.getLoId()), deleteId);
		FileCopier.delete(deleteFile);
	}

	/**
	 * Organization ids are collected before removeBundle runs; then the organizations and finally
	 * the ItemFields rows for the pair are removed.
	 */
	private void cleanUpOrganizations(LearningObjectTranslation lo, String fromBundle, String toBundle)
	{
		List<String> organizationIds = ContentOrganization.findOrganizationIdsForAllCourseRevisionsPerBundle(getConnection(), fromBundle, toBundle);
		CourseInfoLoader infoData = new CourseInfoLoader(getConnection());
		infoData.removeBundle(fromBundle, toBundle);
		CourseRecordDao.removeOrganizations(getConnection(), fromBundle, organizationIds, lo.getSignature(), false);

		TableUtils tableUtils = new TableUtils(getConnection());
		tableUtils.deleteByBundle(fromBundle, toBundle);
	}

	/**
	 * Every group handler for the course type removes every enrollment found for the pair, so 2
	 * handlers and 3 enrollments mean 6 removeEnrollment calls.
	 */
	private void deleteFromGroups(LearningObjectTranslation lo, CatalogItem existingItem, String fromBundle, String toBundle)
	{
		CourseInfoLoader infoData = new CourseInfoLoader(getConnection());
		List<CourseInfo> enrolledAssignments = infoData.findByBundle(fromBundle, toBundle);
		for (GroupHandler groupHandler : CourseDetails.forType(existingItem.getType()).getGroupHandlers())
		{
			for(CourseInfo info : enrolledAssignments)
			{
				groupHandler.removeEnrollment(getConnection(), fromBundle, info.getEnrollmentId(), lo.getSignature());
			}
		}
	}

	private File resolveFile(File baseFile, String fileName)
	{
		return new File(baseFile, fileName);
	}

	/**
	 * After the parent creates the bundle, course types get an ItemFields row: a translation gets
	 * fresh fields from createRevision, replacing any it carried, while the original keeps its
	 * fields re-keyed to its new id. Enrollments are then updated for the new bundle with
	 * organizationId.
	 */
	protected void create(LearningObjectTranslation lo, String entityId) throws LocalizedException
	{
		super.create(lo, entityId);
		NavPage type = CourseDao.getType(getConnection(), lo.getLoId());
		if (NavPage.isCourse(type))
		{
			TableUtils tableUtils = new TableUtils(getConnection());
			ItemFields fields = lo.getItemFields();
			if (!lo.isOriginal())
			{
				fields = createRevision(lo, type);
				lo.setItemFields(fields);
			}
			else
			{
				fields.setId(lo.getId());
			}
			tableUtils.insert(fields);
			CourseInfo.updateEnrollments(getConnection(), lo.getLoId(), null, lo.getSignature(), true, lo.getId(), organizationId);
		}
	}

	/**
	 * Cached learning objects are loaded through the cache's loader rather than get, others
	 * straight from CatalogItem.load; neither result is put into the cache here.
	 */
	private CatalogItem getLearningObject(LearningObjectTranslation lo)
	{
		CatalogItem learningObject;
		String loId = lo.getLoId();
		if (courseCache != null && courseCache.contains(loId))
		{
			learningObject = courseCache.getLoader().load(getConnection(), loId);
		}
		else
		{
			learningObject = CatalogItem.load(getConnection(), loId);
		}
		return learningObject;
	}

	/**
	 * Rebuilds delivery details through the engine helper, if the new fields have one; typeChanged
	 * compares launch types as ints and reads the stored row. Quick pages drop the previous launch
	 * type's content when the type changed and are always updated; other types get new details on
	 * a type change, updated ones when content is not locked, and keep theirs when locked.
	 */
	private void updateDetails(ItemFields newDetails, CatalogItem learningObject, SignatureInfo sigInfo, ItemFields oldDetails)
	{
		EngineHelper engineHelper = newDetails.getEngineHelper();
		if (engineHelper != null)
		{
			DeliveryDetails updatedDetails = newDetails.getDeliveryDetails();
			String courseId = newDetails.getCourseId();
			boolean typeChanged = updatedDetails.launchType.intValue() != oldDetails.getDeliveryDetails().launchType.intValue();
			NavPage type = learningObject.getType();
			if (NavPage.isQuickPage(type))
			{
				if (typeChanged)
				{
					CourseDetails previous = CourseDetails.forLaunchType(oldDetails.getDeliveryDetails().launchType, type);
					previous.deleteContent(getConnection(), courseId, updatedDetails.contentId, sigInfo);
				}

				updatedDetails = engineHelper.updateDeliveryDetails(getConnection(), courseCache, getDataSource(), objectContext, courseId, updatedDetails, sigInfo);
			}
			else if (typeChanged)
			{
				updatedDetails = engineHelper.createDeliveryDetails(getConnection(), courseCache, getDataSource(), courseId, objectContext, sigInfo);
			}
			else if (!((CourseDetails) learningObject).contentLocked)
			{
				updatedDetails = engineHelper.updateDeliveryDetails(getConnection(), courseCache, getDataSource(), objectContext, courseId, updatedDetails, sigInfo);

			}
			// Whatever the helper returned, the launch type asked for in newDetails is put back
			// before storing.
			updatedDetails.launchType = newDetails.getDeliveryDetails().launchType;
			newDetails.setDeliveryDetails(updatedDetails);
		}
	}

	/**
	 * Builds ItemFields for a new course translation from a fresh course object of the same type.
	 * The signature falls back to one created for the pool's user. Launch type 14 gets a launcher
	 * from RusticiEngineLauncherFactory; launch type 5 reuses the current course's launcher and
	 * content; other types let the new course's engine helper create delivery details if it has
	 * one.
	 */
	private ItemFields createRevision(LearningObjectTranslation lo, NavPage type)
	{
		ContextManager contextManager = getPermittedObjectPool().getContextManager();
		Connection conn = getConnection();
		CourseRecordDao crd = contextManager.getCourseRecordDao();
		SignatureInfo signature = lo.getSignature();
		if (signature == null)
		{
			signature = ESignatureHelper.createFor(getPermittedObjectPool().getUser());
		}

		CourseDetails fromDaoBean = (CourseDetails) type.newCourse(crd.config, contextManager.getSettings());
		CourseDetails oldDetails = (CourseDetails) courseCache.get(conn, lo.getLoId());
		if(oldDetails.getLaunchType() == 14)
		{
			fromDaoBean.setLaunchType(14);
			fromDaoBean.setEngineHelper(new RusticiEngineLauncherFactory().create(crd.config));
		}	
		else if (oldDetails.getLaunchType() == 5)
		{
			EngineHelper launcher = oldDetails.loadEngineHelper(conn);
			ContentItem oldContent = ((ResourceLauncher) launcher).contentItem;
			String contentId;
			// For TEST run-time content a new content item is created from the test id; other
			// content keeps the old item id.
			if (oldContent.contentObject.getRunTimeEnvironment().equals(RunTimeEnvironment.TEST))
			{
				Resource knowledgeCheckResource = new Resource("", RunTimeEnvironment.TEST, oldContent.contentObject.getTestId(), decodeString(23923, -2676));
				ContentItem newKnowledgeCheck = new ContentItem(knowledgeCheckResource, "", false, false, "", "", "", false, null);

				contentId = newKnowledgeCheck.create(conn, contextManager.getDataSource().getSiteId(), signature);
			}
			else
			{
				contentId = oldContent.getItemId();
			}
			fromDaoBean.setDeliveryDetails(new DeliveryDetails("", "", true, true, null, false, contentId, "", null, 5));
			fromDaoBean.setEngineHelper(launcher);
		}
		else if(fromDaoBean.getEngineHelper() != null)
		{
			RequestContext requestContext = new RequestContext(conn, getDataSource(), courseCache);
			fromDaoBean.setDeliveryDetails(fromDaoBean.getEngineHelper().createDeliveryDetails(requestContext.connection, courseCache, getDataSource(), lo.getLoId(), crd.objectContext, signature));
		}

		// The converted fields get the bundle's id, lo id, the chosen engine helper and the
		// bundle's signature.
		ItemFields oldDetailsBean = fromDaoBean.toItemFields();

		oldDetailsBean.setId(lo.getId());
		oldDetailsBean.setLoId(lo.getLoId());
		oldDetailsBean.setEngineHelper(fromDaoBean.getEngineHelper());
		oldDetailsBean.setSignature(lo.getSignature());
		return oldDetailsBean;
	}

	/**
	 * Loads every bundle for the lo id, course details included, and returns the first whose
	 * language equals name exactly, or null.
	 */
	public LearningObjectTranslation findByName(String name, String loId)
	{
		for(LearningObjectTranslation bundle : findByLoId(loId))
		{
			if(bundle.getLanguage().equals(name))
			{
				return bundle;
			}
		}
		return null;
	}

	/**
	 * Fetch descriptors for the given id pairs, from the course cache where possible.
	 */
	public ImmutableMap<String, LanguageDescriptor> getDescriptors(Collection<Pair<String, String>> pairs)
	{
		// Empty input returns an empty map without touching cache or database. Pairs are
		// deduplicated into a HashSet unless already a Set; cached descriptors come from
		// buildPairMap, the ids are narrowed with ValueFilter, and the rest go to one
		// findDescriptors call with firsts and seconds as separate collections.
		if (pairs.isEmpty())
		{
			return ImmutableMap.of();
		}
		Collection<Pair<String, String>> ids = (pairs instanceof Set<?>) ? pairs : new HashSet<>(pairs);
		ImmutableMap<String, LanguageDescriptor> bundles = buildPairMap(ids);
		// ids to fetch from database
		if (!bundles.isEmpty())
		{
			ids = Collections2.filter(ids, new ValueFilter(this, bundles));
			if (ids.isEmpty())
			{
				return bundles;
			}
		}
		// load ids from database
		Collection<String> bundleIds = Pair.GetFirsts(ids);
		Collection<String> loIds = Pair.GetSeconds(ids);
		ImmutableMap<String, LanguageDescriptor> loaded = dao().findDescriptors(bundleIds, loIds);
		if (bundles.isEmpty())
		{
			return loaded;
		}
		// ImmutableMap.Builder.build throws IllegalArgumentException for a key present in both
		// maps, so the cached and loaded key sets must not overlap.
		return ImmutableMap.<String, LanguageDescriptor> builder().putAll(bundles).putAll(loaded).build();
	}

	/**
	 * Returns an empty map when there is no course cache, leaving every pair to the database.
	 */
	private ImmutableMap<String, LanguageDescriptor> buildPairMap(Collection<Pair<String, String>> originalBundles)
	{
		if(courseCache == null)
		{
			return ImmutableMap.of();
		}
		ImmutableMap.Builder<String, LanguageDescriptor> bundles = ImmutableMap.builder();
		// getAll runs once with the distinct first values rather than once per pair.
		Map<String, CatalogItem> catalogItems = courseCache.getAll(originalBundles.stream().map(LanguageBundleService::firstOf).collect(Collectors.toSet()));
		for(Pair<String, String> pair : originalBundles)
		{
			String bundleId = pair.first;
			String loId = pair.second;
			if(catalogItems.containsKey(bundleId))
			{
				CatalogItem catalogItem = catalogItems.get(bundleId);
				if(catalogItem != null)
				{
					// The pair's second value names the bundle; pairs whose item or bundle is
					// absent are left out, and results are keyed by translation id.
					LearningObjectTranslation translation = catalogItem.getLanguageBundle(loId);
					if(translation != null)
					{
						bundles.put(translation.getId(), new LanguageDescriptor(catalogItem.getId(), translation.getTitle(), translation.getDescription(), translation.getObjectives(), translation.getKeywords(), translation.getId(), translation.getLanguage(), translation.isOriginal()));
					}
				}
			}
		}
		return bundles.build();
	}

	/**
	 * Resolves a {@link LanguageDescriptor} for each learning object id using the user's language codes.
	 */
	public ImmutableMap<String, Optional<LanguageDescriptor>> getOptionalByKey(Collection<String> ids, UserAssignment userAssignment)
	{
		// Ids are deduplicated, the user's language codes come from BundleResolver, and each id is
		// resolved against the table; every distinct id gets an entry, absent when nothing
		// resolved.
		Collection<String> ids2 = (ids instanceof Set<?>) ? ids : new HashSet<>(ids);
		ImmutableList<String> languageCodes = BundleResolver.languageCodesFor(userAssignment);
		ImmutableTable<String, String, LanguageDescriptor> map = getTable(ids2, languageCodes);
		ImmutableMap.Builder<String, Optional<LanguageDescriptor>> options = ImmutableMap.builder();
		for(String id : ids2)
		{
			Optional<LanguageDescriptor> fetch = BundleResolver.resolve(id, languageCodes, map);
			options.put(id, fetch.isPresent() ? fetch : Optional.absent());
		}
		return options.build();
	}

	/**
	 * Returns {@link LanguageDescriptor}s indexed by learning object id and language code.
	 */
	public ImmutableTable<String, String, LanguageDescriptor> getTable(Collection<String> ids, Collection<String> languageCodes)
	{
		// Returns descriptors by lo id (row) and language (column); empty ids or codes return an
		// empty table at once.
		if (ids.isEmpty() || languageCodes.isEmpty())
		{
			return ImmutableTable.of();
		}
		Collection<String> ids2 = (ids instanceof Set<?>) ? ids : new HashSet<>(ids);
		// ids to fetch from database
		ImmutableTable<String, String, LanguageDescriptor> bundles = buildTable(ids2, languageCodes);
		if (!bundles.isEmpty())
		{
			// The cast holds because ids2 is either the caller's Set or the HashSet made above.
			// Whole ids are removed, so an id with at least one cached language is not queried for
			// its other codes.
			ids2 = Sets.difference((Set<String>) ids2, bundles.rowKeySet());
			if (ids2.isEmpty())
			{
				return bundles;
			}
		}
		// load ids from database
		ImmutableTable<String, String, LanguageDescriptor> table = dao().findDescriptorTable(ids2, languageCodes);
		if (bundles.isEmpty())
		{
			return table;
		}
		return ImmutableTable.<String, String, LanguageDescriptor> builder().putAll(bundles).putAll(table).build();
	}

	/**
	 * For each cached id and each requested code, adds the bundle findLanguageBundle returns; the
	 * column key is the bundle's getLanguage rather than the code asked for.
	 */
	private ImmutableTable<String, String, LanguageDescriptor> buildTable(Collection<String> ids, Collection<String> languageCodes)
	{
		if (courseCache == null)
		{
			return ImmutableTable.of();
		}
		ImmutableTable.Builder<String, String, LanguageDescriptor> bundles = ImmutableTable.builder();
		for (String id : ids)
		{
			if (courseCache.contains(id))
			{
				CatalogItem catalogItem = courseCache.get(getConnection(), id);
				// An id the cache claims but returns null for gets no row, so getTable still asks
				// the database for it.
				if (catalogItem == null)
				{
					continue;
				}
				for (String code : languageCodes)
				{
					Optional<LearningObjectTranslation> optional = catalogItem.findLanguageBundle(code);
					if (optional.isPresent())
					{
						LearningObjectTranslation translation = optional.get();
						String title = translation.getLanguage();
						bundles.put(id, title, new LanguageDescriptor(id, translation.getTitle(), translation.getDescription(), translation.getObjectives(),
								translation.getKeywords(), translation.getId(), title, translation.isOriginal()));
					}
				}
			}
		}
		return bundles.build();
	}

	/**
	 * Parent results get catalog entries and ItemFields attached in batch.
	 */
	@Override
	public List<LearningObjectTranslation> getByIds(Collection<String> ids)
	{
		return attachLanguageBundles(super.getByIds(ids));
	}

	@Override
	public List<LearningObjectTranslation> getByKeys(Collection<String> keys)
	{
		return attachLanguageBundles(super.getByKeys(keys));
	}

	/**
	 * Runs two batch queries keyed by bundle id (DaoUtil.TO_ID) instead of one per bundle; empty
	 * input skips both.
	 */
	private List<LearningObjectTranslation> attachLanguageBundles(List<LearningObjectTranslation> los)
	{
		if (los.isEmpty() == false)
		{
			List<String> ids = FluentIterable.from(los).transform(DaoUtil.TO_ID).toList();
			Multimap<String, CatalogEntry> languageBundles = new CourseLoader(getConnection()).findEntriesByIds(ids);
			Map<String, ItemFields> detailsMap = new TableUtils(getConnection()).findByIds(ids);
			attachDetails(los, languageBundles, detailsMap);
		}
		return los;
	}

	/**
	 * Each bundle gets a mutable copy of its entries, or an empty list, and its ItemFields, null
	 * when no row exists for its id.
	 */
	private void attachDetails(List<LearningObjectTranslation> los, Multimap<String, CatalogEntry> languageBundles, Map<String, ItemFields> detailsMap)
	{
		for (LearningObjectTranslation lo : los)
		{
			String loId = lo.getId();
			Collection<CatalogEntry> bundles = languageBundles.get(loId);
			ItemFields details = detailsMap.get(loId);
			lo.setCatalogEntries(bundles != null ? Lists.newArrayList(bundles) : Collections.emptyList());
			lo.setItemFields(details);
		}
	}

	/**
	 * True only when CourseDao.findId returns the same id; the caller's connection is used, not
	 * the service's.
	 */
	@Override
	public boolean exists(Connection conn, String loId)
	{
		return loId.equals(CourseDao.findId(conn, loId));
	}

	/**
	 * Builds an unsaved bundle whose ItemFields and DeliveryDetails hold null, zero and false
	 * values; packageId and the plugin flag go to the bundle only.
	 */
	@Override
	public LearningObjectTranslation createNew(String loId, String bundleId, String packageId, SignatureInfo signature, boolean isLocalizationPlugin)
	{
		ItemFields fields = new ItemFields(null, bundleId, 0, null, 0, 0, false, false, null, new DeliveryDetails(null, null, false, true, null, false, null, "", null, 0), signature);
		return new LearningObjectTranslation(loId, bundleId, packageId, isLocalizationPlugin, null, fields, signature);
	}

	@Override
	protected FieldLimits[] getRelatedTypes()
	{
		return FieldLimits.forLearningObject();
	}

	/**
	 * Resolves descriptors for all objects in one getOptionalByKey call, then calls consumer once
	 * per object whose lo id resolved, in the collection's order. Objects without a descriptor are
	 * skipped, consumer's return value is ignored, and fetchLoId runs twice per object.
	 */
	public <T> void applyToEach(Collection<T> objects, UserAssignment ua, Function<T, String> fetchLoId, Function<Pair<T, LanguageDescriptor>, T> consumer)
	{
		List<String> ids = FluentIterable.from(objects).transform(fetchLoId).toList();
		Map<String, Optional<LanguageDescriptor>> map = this.getOptionalByKey(ids, ua);
		for(T object : objects)
		{
			String id = fetchLoId.apply(object);
			Optional<LanguageDescriptor> info = map.get(id);
			if(info != null && info.isPresent())
			{
				consumer.apply(new Pair<>(object, info.get()));
			}
		}
	}

	/**
	 * Iterables.any stops at the first value HasValuePredicate accepts.
	 */
	private boolean anyValueMatches(Map<String, String> descriptions)
	{
		return Iterables.any(descriptions.values(), new HasValuePredicate(this));
	}

	/**
	 * True as soon as KeyMatchPredicate accepts one key against the types in use.
	 */
	private boolean anyKeyMatches(Map<String, String> fields, List<String> typesInUse) {
		return Iterables.any(fields.keySet(), new KeyMatchPredicate(this, typesInUse));
	}

	/**
	 * Home pages read used types from organizations, others from the catalog. A session title or
	 * description key matching a used type raises one message; otherwise a home page whose titles
	 * hold a value HasValuePredicate accepts raises another; anything else passes.
	 */
	protected void validateLanguage(LearningObjectTranslation lb) throws LocalizedException
	{
		try
		{
			boolean isHomepage = (CourseDao.getType(getConnection(), lb.getLoId()) == NavPage.homePage);
			List<String> typesInUse = (isHomepage) ? OrganizationRequest.findUsedTypes(getConnection(), lb.getLoId()) : new CatalogDao(getConnection()).findUsedTypes(lb.getLoId());
			if (!anyKeyMatches(lb.getSessionTitles(), typesInUse) && !anyKeyMatches(lb.getSessionDescriptions(), typesInUse))
			{
				if (!isHomepage || !anyValueMatches(lb.getSessionTitles()))
				{
					return;
				}
				throw new LocalizedException(new ErrorMessage(decodeString(23932, 19892)));
			}
			throw new LocalizedException(new ErrorMessage(decodeString(23921, 17216)));
		}
		catch (LocalizedException e)
		{
			throw unwrap(e);
		}
	}

	/**
	 * Viewable through catalog permissions with no course id or, failing that, through view rights
	 * on every session.
	 */
	public boolean canView(LearningObjectTranslation lb)
	{
		return canViewSession(lb, null) || hasPermission(getPermittedObjectPool(), lb, getConnection());
	}

	/**
	 * A null pool or null bundle allows viewing; otherwise catalog view rights on the lo id and
	 * course id are required, and a translation also needs view rights on its own bundle id.
	 */
	public boolean canViewSession(LearningObjectTranslation lb, String courseId)
	{
		if (getPermittedObjectPool() == null || lb == null)
		{
			return true;
		}
		else if (!com.lorlator.appl.catalog.CatalogSecurity.CatalogPermissionChecker.canView(getPermittedObjectPool(), lb.getLoId(), courseId))
		{
			return false;
		}
		else if (!lb.isOriginal())
		{
			if (!getPermittedObjectPool().isViewable(ObjectType.LANGUAGE_BUNDLE, lb.getId()))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * A null pool allows editing. Otherwise three checks in order: an original needs edit rights
	 * on the learning object or on all sessions; every bundle needs view rights on the object or
	 * its sessions; a translation needs edit rights on its bundle.
	 */
	public boolean canEdit(LearningObjectTranslation lv)
	{
		PermittedObjectPool pool = super.getPermittedObjectPool();
		if(pool == null)
		{
			return true;
		}
		if (lv.isOriginal() && !(pool.isEditable(objectType(), lv.getLoId()) || hasAllPermissions(pool, lv, getConnection())))
		{
			return false;
		}
		if (!(pool.isViewable(objectType(), lv.getLoId()) || hasPermission(pool, lv, getConnection())))
		{
			return false;
		}
		if (!lv.isOriginal() && !pool.isEditable(ObjectType.LANGUAGE_BUNDLE, lv.getId()))
		{
			return false;
		}
		return true;
	}

	/**
	 * A translation first needs view rights on its bundle; then every session key of the item,
	 * mapped through SessionKeyFunction, must be viewable as LO_SESSION.
	 */
	private boolean hasPermission(PermittedObjectPool pool, LearningObjectTranslation lv, Connection connection)
	{
		if (!lv.isOriginal() && !pool.isViewable(ObjectType.LANGUAGE_BUNDLE, lv.getId()))
		{
			return false;
		}

		CatalogItem item = getLearningObject(lv);
		Set<String> keys = item.getSessions().keySet();
		return pool.areViewable(ObjectType.LO_SESSION, FluentIterable.from(keys).transform(new SessionKeyFunction(this, lv)).toList());
	}

	/**
	 * Same shape as hasPermission but asks areEditable with SessionKeyPermissionFunction; the
	 * bundle check stays a view check.
	 */
	private boolean hasAllPermissions(PermittedObjectPool pool, LearningObjectTranslation lv, Connection connection)
	{
		if (!lv.isOriginal() && !pool.isViewable(ObjectType.LANGUAGE_BUNDLE, lv.getId()))
		{
			return false;
		}

		CatalogItem item = getLearningObject(lv);
		Set<String> keys = item.getSessions().keySet();
		return pool.areEditable(ObjectType.LO_SESSION, FluentIterable.from(keys).transform(new SessionKeyPermissionFunction(this, lv)).toList());
	}

	/**
	 * Session-level counterpart of canEdit: CatalogPermissionChecker decides edit and view rights
	 * for the lo id and course id, and a translation also needs edit rights on its bundle.
	 */
	public boolean canEditSession(LearningObjectTranslation lv, String courseId)
	{
		if (getPermittedObjectPool() == null)
		{
			return true;
		}
		if (lv.isOriginal() && !com.lorlator.appl.catalog.CatalogSecurity.CatalogPermissionChecker.canEdit(getPermittedObjectPool(), lv.getLoId(), courseId))
		{
			return false;
		}
		if (!com.lorlator.appl.catalog.CatalogSecurity.CatalogPermissionChecker.canView(getPermittedObjectPool(), lv.getLoId(), courseId))
		{
			return false;
		}
		if (!lv.isOriginal() && !getPermittedObjectPool().isEditable(ObjectType.LANGUAGE_BUNDLE, lv.getId()))
		{
			return false;
		}
		return true;
	}

	/**
	 * Keeps the sessions the bundle lets the user view or edit, passing each session id as the
	 * course id; canViewSession is tried first.
	 */
	public List<CatalogListener> getFields(LearningObjectTranslation languageBundle)
	{
		List<CatalogListener> fields = Lists.newArrayList();
		Collection<? extends CatalogListener> listeners = getFieldCollection(languageBundle);
		for(CatalogListener listener : listeners)
		{
			String elementId = listener.getId();
			if(canViewSession(languageBundle, elementId) || canEditSession(languageBundle, elementId))
			{
				fields.add(listener);
			}
		}
		return fields;
	}

	/**
	 * Courses list sessions through getAllSessions, other items through their session map's
	 * values.
	 */
	private Collection<? extends CatalogListener> getFieldCollection(LearningObjectTranslation languageBundle)
	{
		CatalogItem item = getLearningObject(languageBundle);
		if(item instanceof CourseDetails)
		{
			return ((CourseDetails)item).getAllSessions();
		}
		else
		{
			return item.getSessions().values();
		}
	}

	/**
	 * Delegates to the translation store with from and to passed unchanged.
	 */
	public void copyTranslations(String from, String to)
	{
		getTranslationStore().copy(from, to);
	}

	/**
	 * Each DaoUtil override casts to LearningObjectTranslation and calls the typed method of the
	 * same name; any other DaoUtil type raises ClassCastException.
	 */
	@Override
	public boolean canView(DaoUtil item)
	{
		return canView((LearningObjectTranslation) item);
	}

	@Override
	public boolean canEdit(DaoUtil item)
	{
		return canEdit((LearningObjectTranslation) item);
	}

	@Override
	protected void updateIndexes(DaoUtil matchingBundle, boolean doAuditLog)
	{
		updateIndexes((LearningObjectTranslation) matchingBundle, doAuditLog);
	}

	/**
	 * The flag named doAuditLog here arrives as addModifyDate and becomes replaceCurrent in
	 * applyLanguageBundle.
	 */
	@Override
	protected void updateCaches(DaoUtil matchingBundle, boolean doAuditLog)
	{
		updateCaches((LearningObjectTranslation) matchingBundle, doAuditLog);
	}

	@Override
	protected void afterDelete(DaoUtil lo) throws LocalizedException
	{
		afterDelete((LearningObjectTranslation) lo);
	}

	@Override
	protected void delete(DaoUtil lo) throws LocalizedException
	{
		delete((LearningObjectTranslation) lo);
	}

	@Override
	protected void create(DaoUtil lo, String childId) throws LocalizedException
	{
		create((LearningObjectTranslation) lo, childId);
	}

	/**
	 * validate maps onto validateLanguage.
	 */
	@Override
	protected void validate(DaoUtil lo) throws LocalizedException
	{
		validateLanguage((LearningObjectTranslation) lo);
	}

	@Override
	protected DaoUtil applyValue(DaoUtil item, String value) throws LocalizedException
	{
		return applyValue((LearningObjectTranslation) item, value);
	}

	@Override
	protected void load(DaoUtil item)
	{
		load((LearningObjectTranslation) item);
	}

	@Override
	protected void save(DaoUtil item, boolean checkPermissions, boolean addModifyDate, boolean doAuditLog) throws LocalizedException
	{
		save((LearningObjectTranslation) item, checkPermissions, addModifyDate, doAuditLog);
	}

	private static String firstOf(Pair<String, String> pair) {
		return pair.first;
		}

	/**
	 * Returns the same exception, so every catch-and-rethrow in the class keeps the original
	 * exception.
	 */
	private static LocalizedException unwrap(LocalizedException e) {
		return e;
		}

	/**
	 * Returns the text for slot (key ^ 23926) & 65535, computing it once and keeping the interned
	 * result; key 23930 selects slot 12. The first char's low byte picks a delta from the switch,
	 * and two running keys, A from the seed's low byte and B from its high byte, each reduced by
	 * delta modulo 256, are XORed into even and odd chars respectively.
	 */
	private static String decodeString(int key, int seed) {
		key = (key ^ 23926) & 65535;
		if (decodedStrings[key] == null) {
		char buf[] = encodedStrings[key].toCharArray();
		int xor = buf[0] & 255;
		int delta;
		switch (xor) {
		case 0:
		delta = 80;
		break;
		case 1:
		delta = 42;
		break;
		case 2:
		delta = 134;
		break;
		case 3:
		delta = 153;
		break;
		case 4:
		delta = 105;
		break;
		case 5:
		delta = 200;
		break;
		case 6:
		delta = 217;
		break;
		case 7:
		delta = 236;
		break;
		case 8:
		delta = 194;
		break;
		case 9:
		delta = 100;
		break;
		case 10:
		delta = 234;
		break;
		case 11:
		delta = 244;
		break;
		case 12:
		delta = 143;
		break;
		case 13:
		delta = 33;
		break;
		case 14:
		delta = 31;
		break;
		case 15:
		delta = 7;
		break;
		case 16:
		delta = 216;
		break;
		case 17:
		delta = 114;
		break;
		case 18:
		delta = 203;
		break;
		case 19:
		delta = 127;
		break;
		case 20:
		delta = 99;
		break;
		case 21:
		delta = 119;
		break;
		case 22:
		delta = 241;
		break;
		case 23:
		delta = 154;
		break;
		case 24:
		delta = 219;
		break;
		case 25:
		delta = 151;
		break;
		case 26:
		delta = 56;
		break;
		case 27:
		delta = 140;
		break;
		case 28:
		delta = 130;
		break;
		case 29:
		delta = 169;
		break;
		case 30:
		delta = 251;
		break;
		case 31:
		delta = 207;
		break;
		case 32:
		delta = 62;
		break;
		case 33:
		delta = 8;
		break;
		case 34:
		delta = 155;
		break;
		case 35:
		delta = 133;
		break;
		case 36:
		delta = 196;
		break;
		case 37:
		delta = 175;
		break;
		case 38:
		delta = 96;
		break;
		case 39:
		delta = 85;
		break;
		case 40:
		delta = 106;
		break;
		case 41:
		delta = 173;
		break;
		case 42:
		delta = 1;
		break;
		case 43:
		delta = 97;
		break;
		case 44:
		delta = 121;
		break;
		case 45:
		delta = 148;
		break;
		case 46:
		delta = 12;
		break;
		case 47:
		delta = 83;
		break;
		case 48:
		delta = 174;
		break;
		case 49:
		delta = 67;
		break;
		case 50:
		delta = 58;
		break;
		case 51:
		delta = 115;
		break;
		case 52:
		delta = 17;
		break;
		case 53:
		delta = 254;
		break;
		case 54:
		delta = 20;
		break;
		case 55:
		delta = 186;
		break;
		case 56:
		delta = 84;
		break;
		case 57:
		delta = 64;
		break;
		case 58:
		delta = 74;
		break;
		case 59:
		delta = 213;
		break;
		case 60:
		delta = 136;
		break;
		case 61:
		delta = 159;
		break;
		case 62:
		delta = 163;
		break;
		case 63:
		delta = 243;
		break;
		case 64:
		delta = 117;
		break;
		case 65:
		delta = 202;
		break;
		case 66:
		delta = 101;
		break;
		case 67:
		delta = 22;
		break;
		case 68:
		delta = 113;
		break;
		case 69:
		delta = 65;
		break;
		case 70:
		delta = 129;
		break;
		case 71:
		delta = 126;
		break;
		case 72:
		delta = 30;
		break;
		case 73:
		delta = 212;
		break;
		case 74:
		delta = 51;
		break;
		case 75:
		delta = 157;
		break;
		case 76:
		delta = 147;
		break;
		case 77:
		delta = 91;
		break;
		case 78:
		delta = 177;
		break;
		case 79:
		delta = 199;
		break;
		case 80:
		delta = 71;
		break;
		case 81:
		delta = 166;
		break;
		case 82:
		delta = 238;
		break;
		case 83:
		delta = 44;
		break;
		case 84:
		delta = 40;
		break;
		case 85:
		delta = 197;
		break;
		case 86:
		delta = 182;
		break;
		case 87:
		delta = 145;
		break;
		case 88:
		delta = 86;
		break;
		case 89:
		delta = 92;
		break;
		case 90:
		delta = 168;
		break;
		case 91:
		delta = 4;
		break;
		case 92:
		delta = 179;
		break;
		case 93:
		delta = 164;
		break;
		case 94:
		delta = 160;
		break;
		case 95:
		delta = 38;
		break;
		case 96:
		delta = 167;
		break;
		case 97:
		delta = 227;
		break;
		case 98:
		delta = 235;
		break;
		case 99:
		delta = 75;
		break;
		case 100:
		delta = 237;
		break;
		case 101:
		delta = 231;
		break;
		case 102:
		delta = 225;
		break;
		case 103:
		delta = 63;
		break;
		case 104:
		delta = 35;
		break;
		case 105:
		delta = 156;
		break;
		case 106:
		delta = 57;
		break;
		case 107:
		delta = 191;
		break;
		case 108:
		delta = 41;
		break;
		case 109:
		delta = 69;
		break;
		case 110:
		delta = 158;
		break;
		case 111:
		delta = 172;
		break;
		case 112:
		delta = 59;
		break;
		case 113:
		delta = 26;
		break;
		case 114:
		delta = 242;
		break;
		case 115:
		delta = 87;
		break;
		case 116:
		delta = 161;
		break;
		case 117:
		delta = 220;
		break;
		case 118:
		delta = 82;
		break;
		case 119:
		delta = 2;
		break;
		case 120:
		delta = 27;
		break;
		case 121:
		delta = 70;
		break;
		case 122:
		delta = 68;
		break;
		case 123:
		delta = 43;
		break;
		case 124:
		delta = 52;
		break;
		case 125:
		delta = 131;
		break;
		case 126:
		delta = 132;
		break;
		case 127:
		delta = 102;
		break;
		case 128:
		delta = 50;
		break;
		case 129:
		delta = 122;
		break;
		case 130:
		delta = 146;
		break;
		case 131:
		delta = 226;
		break;
		case 132:
		delta = 11;
		break;
		case 133:
		delta = 180;
		break;
		case 134:
		delta = 14;
		break;
		case 135:
		delta = 53;
		break;
		case 136:
		delta = 120;
		break;
		case 137:
		delta = 24;
		break;
		case 138:
		delta = 221;
		break;
		case 139:
		delta = 9;
		break;
		case 140:
		delta = 16;
		break;
		case 141:
		delta = 214;
		break;
		case 142:
		delta = 187;
		break;
		case 143:
		delta = 107;
		break;
		case 144:
		delta = 124;
		break;
		case 145:
		delta = 150;
		break;
		case 146:
		delta = 248;
		break;
		case 147:
		delta = 78;
		break;
		case 148:
		delta = 210;
		break;
		case 149:
		delta = 184;
		break;
		case 150:
		delta = 139;
		break;
		case 151:
		delta = 76;
		break;
		case 152:
		delta = 201;
		break;
		case 153:
		delta = 215;
		break;
		case 154:
		delta = 218;
		break;
		case 155:
		delta = 208;
		break;
		case 156:
		delta = 23;
		break;
		case 157:
		delta = 232;
		break;
		case 158:
		delta = 195;
		break;
		case 159:
		delta = 10;
		break;
		case 160:
		delta = 29;
		break;
		case 161:
		delta = 192;
		break;
		case 162:
		delta = 230;
		break;
		case 163:
		delta = 81;
		break;
		case 164:
		delta = 228;
		break;
		case 165:
		delta = 15;
		break;
		case 166:
		delta = 0;
		break;
		case 167:
		delta = 73;
		break;
		case 168:
		delta = 25;
		break;
		case 169:
		delta = 176;
		break;
		case 170:
		delta = 137;
		break;
		case 171:
		delta = 183;
		break;
		case 172:
		delta = 108;
		break;
		case 173:
		delta = 5;
		break;
		case 174:
		delta = 250;
		break;
		case 175:
		delta = 142;
		break;
		case 176:
		delta = 224;
		break;
		case 177:
		delta = 89;
		break;
		case 178:
		delta = 125;
		break;
		case 179:
		delta = 253;
		break;
		case 180:
		delta = 47;
		break;
		case 181:
		delta = 6;
		break;
		case 182:
		delta = 198;
		break;
		case 183:
		delta = 223;
		break;
		case 184:
		delta = 204;
		break;
		case 185:
		delta = 79;
		break;
		case 186:
		delta = 103;
		break;
		case 187:
		delta = 21;
		break;
		case 188:
		delta = 111;
		break;
		case 189:
		delta = 45;
		break;
		case 190:
		delta = 162;
		break;
		case 191:
		delta = 138;
		break;
		case 192:
		delta = 49;
		break;
		case 193:
		delta = 88;
		break;
		case 194:
		delta = 209;
		break;
		case 195:
		delta = 61;
		break;
		case 196:
		delta = 233;
		break;
		case 197:
		delta = 46;
		break;
		case 198:
		delta = 94;
		break;
		case 199:
		delta = 247;
		break;
		case 200:
		delta = 104;
		break;
		case 201:
		delta = 28;
		break;
		case 202:
		delta = 48;
		break;
		case 203:
		delta = 93;
		break;
		case 204:
		delta = 95;
		break;
		case 205:
		delta = 37;
		break;
		case 206:
		delta = 188;
		break;
		case 207:
		delta = 34;
		break;
		case 208:
		delta = 112;
		break;
		case 209:
		delta = 149;
		break;
		case 210:
		delta = 98;
		break;
		case 211:
		delta = 165;
		break;
		case 212:
		delta = 13;
		break;
		case 213:
		delta = 32;
		break;
		case 214:
		delta = 66;
		break;
		case 215:
		delta = 205;
		break;
		case 216:
		delta = 36;
		break;
		case 217:
		delta = 118;
		break;
		case 218:
		delta = 229;
		break;
		case 219:
		delta = 185;
		break;
		case 220:
		delta = 239;
		break;
		case 221:
		delta = 249;
		break;
		case 222:
		delta = 206;
		break;
		case 223:
		delta = 152;
		break;
		case 224:
		delta = 116;
		break;
		case 225:
		delta = 181;
		break;
		case 226:
		delta = 55;
		break;
		case 227:
		delta = 170;
		break;
		case 228:
		delta = 171;
		break;
		case 229:
		delta = 109;
		break;
		case 230:
		delta = 90;
		break;
		case 231:
		delta = 240;
		break;
		case 232:
		delta = 190;
		break;
		case 233:
		delta = 123;
		break;
		case 234:
		delta = 72;
		break;
		case 235:
		delta = 39;
		break;
		case 236:
		delta = 193;
		break;
		case 237:
		delta = 211;
		break;
		case 238:
		delta = 19;
		break;
		case 239:
		delta = 178;
		break;
		case 240:
		delta = 246;
		break;
		case 241:
		delta = 141;
		break;
		case 242:
		delta = 77;
		break;
		case 243:
		delta = 255;
		break;
		case 244:
		delta = 222;
		break;
		case 245:
		delta = 54;
		break;
		case 246:
		delta = 252;
		break;
		case 247:
		delta = 245;
		break;
		case 248:
		delta = 128;
		break;
		case 249:
		delta = 18;
		break;
		case 250:
		delta = 189;
		break;
		case 251:
		delta = 135;
		break;
		case 252:
		delta = 144;
		break;
		case 253:
		delta = 110;
		break;
		case 254:
		delta = 3;
		break;
		default:
		delta = 60;
		break;
		}
		// Example: with a seed low byte of 31 and delta 80, A = 31 - 80 + 256 = 207.
		int A = (seed & 255) - delta;
		if (A < 0)
		A += 256;
		// Masking before the shift handles negative seeds: -194 becomes 65342, whose high byte is
		// 255.
		int B = ((seed & 65535) >>> 8) - delta;
		if (B < 0)
		B += 256;
		for (int i = 0; i < buf.length; i++)
		{
		if ((i % 2) == 0)
		{
		buf[i] = (char) (buf[i] ^ A);
		// (A >>> 3 | A << 5) & 255 rotates the 8-bit value right by 3 bits, so 1 becomes 32.
		A = (A >>> 3 | A << 5) & 255;
		// The char just produced feeds the next key, so chars must be processed in order from
		// index 0.
		A = (A ^ buf[i]) & 255;
		}
		else
		{
		buf[i] = (char) (buf[i] ^ B);
		B = (B >>> 3 | B << 5) & 255;
		B = (B ^ buf[i]) & 255;
		}
		}
		// Stored so later calls for the same slot skip the loop.
		decodedStrings[key] = new String(buf).intern();
		}
		return decodedStrings[key];
		}

	/**
	 * Raw per-slot strings filled by the static block, in the slot order decodeString computes.
	 */
	private static final String[] encodedStrings;
	/**
	 * Results of decodeString for the same 13 slots, all null until first requested.
	 */
	private static final String[] decodedStrings;

	// unpacks the encrypted string table; each segment is prefixed by its length
	static
	{
		// Each segment is XORed char by char with key ^ mask and stored in the next of the 13
		// slots. The initial segmentLength gives the first segment's length; after each segment
		// the char at the new position gives the next length, and the position++ at the loop top
		// steps past that length char.
		String[] strings = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = '*';
		int position = -1;
		int key = 11;
		boolean lastPart = false;
		while (true)
		{
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
				case 0:
				mask = 199;
				break;
				case 1:
				mask = 2;
				break;
				case 2:
				mask = 237;
				break;
				case 3:
				mask = 7;
				break;
				case 4:
				mask = 151;
				break;
				case 5:
				mask = 204;
				break;
				default:
				mask = 149;
				break;
				}
				// Example: index 8 uses case 8 % 7 = 1, mask 2, so with key 11 the char is XORed
				// with 11 ^ 2 = 9.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);
			strings[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < packedLength)
			{
				segmentLength = packed.charAt(position);
				continue;
			}
			// When the first source runs out the loop restarts on a second source with its own
			// initial length and key 103; running out of that one ends the loop.
			if (lastPart)
			{
				break;
			}
			packed = "";
			packedLength = packed.length();
			segmentLength = '\t';
			position = -1;
			key = 103;
			lastPart = true;
		}
		encodedStrings = strings;
		decodedStrings = new String[13];
	}
}
