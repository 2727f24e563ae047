/*
 * Computes how complete one catalog item is for a user's enrollment in a course, as a capped
 * percentage. All the work happens in the constructor, which adds amounts to completedWeight and
 * totalWeight. A home-page item sums its linked child items, building a child instance for each
 * through createChild, which makes the calculation recursive. Any other item counts as one unit
 * that is either done or not. getPercentComplete then turns the two weights into
 * completed*100/total. An enrollment with status SHARED is first swapped for its equivalent
 * record.
 */
package com.lorlator.custom.porsche.tx.performancereview;

import com.lorlator.appl.CatalogItem;
import com.lorlator.appl.CatalogListener;
import com.lorlator.appl.course.CourseEquivalenceRules;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.enrollment.CourseRecord;
import com.lorlator.appl.enrollment.CourseSession;
import com.lorlator.appl.enrollment.Enrollment;
import com.lorlator.appl.records.RecordLoader;
import com.lorlator.appl.language.LanguageBundleService;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.transcript.Enrollment2;
import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.enrollment.CatalogEnrollmentDao;
import com.lorlator.dao.transcript.DetailDao;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.tx.course.CourseProgress;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ZPTPercentageOfCompletenessLO {

		/**
		 * Public, static and mutable, so it is shared by every instance. Every unit of weight, for
		 * leaves and for mandatory items alike, uses this value.
		 */
		public static Double unitValue = 1.0;
		
		private final CatalogItem catalogItem;
		
		/**
		 * Null when the course has no enrollment. It may be replaced by the shared equivalent
		 * record, and later steps read the replacement.
		 */
		private Enrollment2 transcript;
		
		private Double totalWeight 		= 0.0, 
		completedWeight = 0.0;
		
		/**
		 * Set only for a non-home item that has enrollment items. A parent then counts this item
		 * as complete without looking at its record.
		 */
		private boolean hasLinkedItems = false;
		
		private boolean inheritsCompletion = false;
		
		private static final String logMessageFormat = "";
		
		public ZPTPercentageOfCompletenessLO(ContextManager cm, Connection c, String courseId, String itemId, CourseEquivalenceRules courseEquivalenceRules) { 
			final RecordLoader recordLoader = cm.getRecordLoader();
			catalogItem = recordLoader.loadItem(c, itemId);

			// orNull gives null when no enrollment exists for the course id.
			this.transcript = new EnrollmentDao(c, recordLoader).findByCourseId(courseId).orNull();
			List<?> enrollmentItems = new ArrayList<>();

			// Unless catalog enrollment is enabled, enrollmentItems stays empty, so the non-empty
			// branches below cannot be taken.
			if(cm.isCatalogEnrollmentEnabled()) {
				enrollmentItems = new CatalogEnrollmentDao(c).findEnrollmentItems(cm, courseEquivalenceRules, transcript, false);
			}
			if( transcript != null && transcript.getStatus() == CourseStatus.SHARED ) {
				String sharedCourseId = transcript.getSharedCourseId();
				Enrollment2 sharedTranscript = courseEquivalenceRules.findEquivalent(transcript.getSharedCourseId());
				if(sharedTranscript != null) {
					transcript = sharedTranscript;
					if (CourseStatus.isCompleted(transcript.getStatus())) {
						inheritsCompletion = true;
					}
				}else{
					AbstractLogger.getLogger().log(LogLevel.WARNING, String.format(logMessageFormat,courseId,sharedCourseId));
				}
			}

			/* if item is a course with items, then check if course is completed,
			 * we simply check if this is a linked course, and then look at what items exist,
			 * if the items exist, we add each item's points + the completion of this course.
			 * this is done only when the item code is the course's code or home page for a course.
			 */
			if ( enrollmentItems.isEmpty() == false && catalogItem.getNavPage() == NavPage.homePage )
			{
				// Home page with enrollment items: the totals come only from addItemsOf, and the
				// linked children's records are not read.
				addItemsOf(catalogItem);
				return;
			}
			/* if item is a course, then check if items completed, and check those
			 * of linked courses as well.
			 */
			else if ( catalogItem.getNavPage() == NavPage.homePage )
			{
				accumulateLinkedChildren(cm,recordLoader,c,catalogItem, courseEquivalenceRules);
				return;
			}


			// A non-home item with enrollment items counts as one finished unit, giving 1/1 and
			// therefore 100%.
			if(enrollmentItems.isEmpty() == false) {
				addUnitWeight();
				hasLinkedItems = true;
				return;
			}

			// A plain leaf gives 0/unit or unit/unit, so its percentage is either 0 or 100.
			this.completedWeight = computeCompletion();
			this.totalWeight 		= getUnitValue();
		}

		/**
		 * 
		 * Specifically mark an item as completed.
		 */
		private void addUnitWeight()
		{
			this.completedWeight 	+= unitValue;
			this.totalWeight  		+= unitValue;
		}

		/**
		 * Only items at level 0 contribute. At any other level nothing is added, and
		 * getPercentComplete returns 0.0 because the total stays zero.
		 */
		private void addItemsOf(CatalogItem catalogItem) {
			if(catalogItem.getLevel() !=0) return;

			CourseSession linkedRecord 	= findLinkedRecord(catalogItem);
			if (linkedRecord != null && Validate.isEmpty(linkedRecord.getItems()) == false)
			{
				linkedRecord.getItems().
				stream().
				filter((i) -> i.isMandatory()).
				forEach(this::addItemWeight);

				// The same amounts go into both weights, so this path always gives 100%. For
				// example, 3 mandatory items with minScore 2 give 5/5.
				this.completedWeight	+= linkedRecord.getMinScore();
				this.totalWeight 		+= linkedRecord.getMinScore();
				return;
			}

			addUnitWeight();
		}

		/**
		 * 
		 * Computes the completeness, or progress, for this item.
		 * The following is the logic.
		 * A. If transcript ==  null, completed	=	0.
		 * B. If enrollment status not completed and completion is not inherited from a shared course,	=	0.
		 * C. Otherwise it is the unit value.
		 */
		private Double computeCompletion()
		{
			if ( transcript == null || (CourseStatus.isCompleted(transcript.getStatus()) == false && inheritsCompletion == false) )
			{
				return 0.0;
			}
			return getUnitValue();
		}
		
		private Double getUnitValue() {
			return unitValue;
		}
		
		/**
		 * Looks at the linked items of the course, finds the progress of each item
		 * and adds it to the completion amount and to the total amount.
		 */
		private void accumulateLinkedChildren(final ContextManager cm, RecordLoader recordLoader, Connection c, CatalogItem catalogItem, CourseEquivalenceRules courseEquivalenceRules)
		{
			CourseSession linkedRecord 	= findLinkedRecord(catalogItem);
			if (linkedRecord != null)
			{
				boolean itemsCarryResult = false;
				// minScore caps what optional items can add. When it is zero or less, optional
				// items are ignored.
				double itemScore = 0.0, itemsTotal = linkedRecord.getMinScore();
				if(Validate.isEmpty(linkedRecord.getItems())) {
					addUnitWeight();
					return;
				}

				Map<String, CourseItem> itemTypeMap 	= mapByCode(linkedRecord.getItems());
				// Reads the field transcript, which is the possibly swapped record. Inside the
				// loop below, the local variable transcript hides that field.
				List<Enrollment2> 		detailRecords 	= new DetailDao(cm,c).
						forUser(transcript.getUserId()).
						listForCourse(transcript.getCourseId()).
						stream().
						map(TranscriptEntry.TO_TRANSCRIPT).
						collect(Collectors.toList());

				Map<String, Enrollment2> latestRecords 	= matchLatestTranscripts(itemTypeMap.keySet(), detailRecords);
				recordLoader.loadItems(c, itemTypeMap.keySet());

				for (String itemId: itemTypeMap.keySet()) {
					final Enrollment2 transcript = latestRecords.get(itemId);
					if(transcript==null) {
						continue;
					}	

					// The child is built from the child's own record, so the same rules apply one
					// level down.
					ZPTPercentageOfCompletenessLO po 	= createChild(cm, c, itemId, transcript, courseEquivalenceRules);
					CourseItem 			ci 				= itemTypeMap.get(itemId);
					LanguageBundleService bundleService = new LanguageBundleService(c, cm, null);

					boolean isComplete = po.hasLinkedItemsFlag() 
							|| inheritsCompletion 
							|| CourseProgress.meetsRequirement(bundleService, po.catalogItem, transcript, linkedRecord.isRequired());

					if ( ci != null )
					{
						if ( ci.isMandatory() )
						{
							// A mandatory child always adds its total weight, but adds its
							// completed weight only when it is complete.
							this.completedWeight += isComplete ? po.completedWeight : 0.0;
							this.totalWeight += po.totalWeight;
						}

						else if(itemsTotal>0.0) {
							// Optional child scores are pooled and added once, after the loop.
							itemsCarryResult = true;
							itemScore += isComplete ? po.completedWeight : 0.0;
						}
					}
				}

				if( itemsCarryResult == true) {
					// For example, itemsTotal 2 and three complete optional children worth 1 each
					// give itemScore 3. The code then adds min(2,3)=2 to completed and 2 to total.
					this.completedWeight	+= Math.min(itemsTotal, itemScore);
					this.totalWeight 		+= itemsTotal;
				}

				return;
			}

			addUnitWeight();
		}

		/**
		 * Only the home-page branch guards against a zero total. Other items always received a
		 * total equal to unitValue in the constructor.
		 */
		public Double getPercentComplete()
		{
			if(catalogItem.getNavPage() == NavPage.homePage) {
				double p = this.totalWeight > 0.0 ? this.completedWeight * 100 / totalWeight : 0.0;
				// Capped at CourseProgress.maxScore, since the weights alone could exceed 100%.
				return Math.min(p, CourseProgress.maxScore);
			}

			double p = (this.completedWeight * 100) / totalWeight;
			return Math.min(p, CourseProgress.maxScore);
		}

		private ZPTPercentageOfCompletenessLO createChild(ContextManager cm, Connection c, String itemCode, Enrollment2 transcript, CourseEquivalenceRules courseEquivalenceRules)
		{
			// A shared child record is measured against its shared course id instead of its own.
			String courseId = transcript.getStatus() == CourseStatus.SHARED 
					? transcript.getSharedCourseId()
							: transcript.getCourseId();
			return new ZPTPercentageOfCompletenessLO( cm, c,courseId,itemCode, courseEquivalenceRules);
		}

		/**
		 * Finds the linked record of the transcript.
		 */
		private CourseSession findLinkedRecord(CatalogItem catalogItem)
		{
			if ( this.transcript == null )
			{
				return null;
			}
			// Throws ClassCastException if the item is not a CourseRecord.
			CourseRecord courseRecord 			= (CourseRecord)catalogItem;
			final String location 		= this.transcript.getSessionId();
			// The session is looked up by the enrollment's session id. If none matches, the result
			// is null, and callers then count a single unit.
			final CatalogListener session = courseRecord.findSession(location).orNull();

			return (CourseSession)session;
		}

		private static Map<String,CourseItem> mapByCode(List<CourseItem> items)
		{
			if(Validate.isEmpty(items)) return new HashMap<>();
			// Collectors.toMap throws IllegalStateException when two items share a code.
			return items.stream().collect(Collectors.toMap(Enrollment::getCode, Function.identity()));
		}

		/**
		 * For each item id, keeps the record whose course id is greatest as a string. This
		 * compares text, not numbers, so "C9" wins over "C10". Item ids with no record are left
		 * out of the map.
		 */
		private static Map<String,Enrollment2> matchLatestTranscripts( Set<String> itemIds, List<Enrollment2>  allTranscript )
		{
			final Map<String,Enrollment2> map = new HashMap<>();
			for (final String itemId : itemIds)
			{
				Enrollment2 found = null;
				for (final Enrollment2 item : allTranscript)
				{
					if(itemId.equals(item.getItemId())) {
						if(found == null) {
							found = item;
							continue;
						}
						boolean newer = item.getCourseId().compareTo(found.getCourseId())>0;
						if(newer)  {
							found = item;
						}
					}
				}

				if(found!=null) {
					map.put(itemId, found); 
				}
			}

			return map;
		}
		
		public boolean hasLinkedItemsFlag() {
			return hasLinkedItems;
		}
		
		/**
		 * 
		 * Counts the item as completed.
		 */
		private void addItemWeight(CourseItem item)
		{	
			addUnitWeight();
		}

}
