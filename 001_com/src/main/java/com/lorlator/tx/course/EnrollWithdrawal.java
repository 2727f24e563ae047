/*
 * Runs a single course withdrawal request from start to finish. It reads the request parameters,
 * finds the caller's enrollment for the current course and requires an e-signature before any data
 * changes. It then builds an EnrollmentRecord and drives an AttemptTracker inside a manually
 * committed JDBC transaction, committing or rolling back by the record's outcome. The result goes
 * back as rendered AJAX content, a view, or both, depending on whether the request is AJAX and
 * whether a session ID exists. Parameter names and bundle keys come from decryptString, which
 * decodes a static string table once per entry and caches the result.
 */
package com.lorlator.tx.course;

import com.lorlator.transcript.course.TabListSessions;
import com.google.common.collect.Lists;
import com.lorlator.appl.ESignatureValidator;
import com.lorlator.appl.Course;
import com.lorlator.appl.course.ActionOutcome;
import com.lorlator.appl.course.AttemptTracker;
import com.lorlator.appl.course.CourseEnrollment;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.EnrollmentAudit;
import com.lorlator.appl.course.EnrollmentRecord;
import com.lorlator.appl.course.PolicyLoader;
import com.lorlator.appl.catalog.policy.EnrollmentPolicy;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.enrollment.EnrollmentQuery;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.transcript.Enrollment2;
import com.lorlator.appl.transcript.SessionOrigin;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.content.Bucket;
import com.lorlator.content.Content;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.course.EnrollmentWriter;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.error.AppException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.ESignatureChecker;
import com.lorlator.util.SignatureCredentials;
import com.lorlator.util.Validate;
import com.lorlator.util.ViewHelper;
import com.lorlator.view.Section;
import com.lorlator.view.ViewContext;
import com.lorlator.view.MessageView;
import com.lorlator.view.util.CourseListOptions;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds no instance fields, so each execute call works only from its TransactionContext and the
 * static string tables shared by all instances and the nested views.
 */
public final class EnrollWithdrawal implements Transaction
{
  /**
   * Reports its result only through txContext.setContent and txContext.setView. Auto-commit is
   * switched off before the tracker work and switched back on at the end, so every write made by
   * prepare, the audit insert and the tracker joins one commit or rollback.
   */
  @Override
  public final void execute(TransactionContext txContext) throws SQLException
  {
	  ResourceBundle bundle = txContext.getBundle();

	  String sessionID = TabListSessions.getSessionID();

	  CourseListOptions options = new CourseListOptions(txContext);

	  StringBuilder sb = txContext.getPageBuffer();

	  // The encrypted enrollment ID serves three purposes: it finds the enrollment, it loads the
	  // Enrollment2 row through the DAO, and it becomes the record's ID and the audit key. Each
	  // call to decryptString for a given id and seed returns the same cached string.
	  String encEnrID = txContext.decryptStringParameter(decryptString(19510, 25198));
	  // A missing display mode or page context becomes an empty string rather than null. Both
	  // values are used only when building WithdrawalView.
	  String displayMode = txContext.getStringParameter(decryptString(19504, 13197), "");
	  String fromPage = txContext.getStringParameter(decryptString(19509, -3620));
	  String pageContext = txContext.getStringParameter(decryptString(19508, -24133), "");
	  // Defaults to true, so leaving out this parameter does not stop wasRedirected from being
	  // true.
	  boolean sigConfirmed = txContext.getBooleanParameter(decryptString(19519, 8501), true);
	  String purpose = txContext.getStringParameter(decryptString(19512, 3064), "");
	  // Defaults to 0. Only the value 1 causes an EnrollmentAudit row to be written on the
	  // finalize path.
	  int auditMode = txContext.getIntParameter(decryptString(19511, -22425), 0);

	  // True only when the list options are not disabled, are enabled, and the signature flag
	  // holds. Only WithdrawalView receives this value.
	  boolean wasRedirected = !options.isDisabled() && options.isEnabled() && sigConfirmed;
	  boolean isAjax = txContext.isAjax();

	  ESignatureHelper esigHelper = ESignatureHelper.forContext(txContext);

	  // A non-blank purpose parameter is copied into the helper's update meaning only when the
	  // helper has no purpose yet. A blank parameter leaves the helper unchanged.
	  if (StringUtils.isBlank(esigHelper.getPurpose()))
	  {
		  if (!StringUtils.isBlank(purpose))
		  {
			  esigHelper.setUpdateMeaning(purpose);
		  }
	  }

	  String courseID = TabListSessions.getCourseID(txContext);

	  if (Validate.isBlank(courseID))
	  {
		  // For an AJAX request, error content is rendered from the bundle message chosen by this
		  // key.
		  if (isAjax)
		  {
			  txContext.setContent(Content.build(ESignatureValidator.ERROR, new Bucket(decryptString(19506, -7096), Content.text(bundle.getString(decryptString(19517, -10721))))).render());
		  }
		  // An AJAX request that has a session ID gets only the content. Every other request also
		  // gets a message view built from the same key.
		  if (!isAjax || sessionID == null)
		  {
			  txContext.setView(MessageView.create(decryptString(19517, -10721), false));
		  }
	  }

	  // obtain context objects needed to complete the request

	  ContextManager ctxMgr    = txContext.getContextManager();
	  // Loads the acting user from the context's current assignment. Its user ID is used for the
	  // signature check, the record and the audit row.
	  UserAssignment currentUser = UserAssignment.load(ctxMgr, txContext.getConnection(), txContext.assignment().get().getId());

	  // find the enrollment to be updated

	  Connection conn = txContext.getConnection();

	  // The lookup goes through the course's user assignment, narrowed to the context manager's
	  // current scope, and matches on the encrypted enrollment ID.
	  CourseEnrollment enrollment = UserAssignment.forCourse(ctxMgr, conn, courseID)
	                                    .withScope(ctxMgr, ctxMgr.getScope())
	                                      .findEnrollment(conn, encEnrID, bundle);

	  if (enrollment == null)
	  {
		  // When no enrollment is found, an AJAX request gets error content and stops here if a
		  // session ID exists. Any other request gets the result view, and returns if a session ID
		  // exists.
		  if (isAjax)
		  {
			  txContext.setContent(Content.build(ESignatureValidator.ERROR, new Bucket(decryptString(19506, -7096), Content.text(bundle.getString(decryptString(19514, -7940))))).render());
			  if (sessionID != null)
			  {
				  return;
			  }
		  }
		  txContext.setView(buildResultView(options));
		  if (sessionID != null)
		  {
			  return;
		  }
	  }

	  // Course key, navigation module and status are read once here. They are reused for the
	  // signature check, the pending-approval test, the record and the finalize decision.
	  String courseKey = enrollment.courseKey;

	  Module fromNavPage = enrollment.navPage;

	  CourseStatus disenrollStatus = enrollment.getStatus();

	  // Checks the signature for the single course key under the WITHDRAW_COURSE configuration. If
	  // the check fails, the signature form is shown and the method returns before any record is
	  // built or any write happens.
	  if (!new ESignatureChecker(conn, ctxMgr).checkSignature(SignatureCredentials.fromContext(txContext), currentUser.getUserID(), Lists.newArrayList(courseKey), txContext, ESignatureConfig.WITHDRAW_COURSE)) {
		  ViewHelper.showSignatureForm(txContext);
		  return;
	  }

	  // Only a PENDING_APPROVAL enrollment can end at the confirmation step. For example, if the
	  // course exists and its policy needs no unmet signature, canWithdraw is true, so the
	  // confirmation message is shown instead of withdrawing.
	  if (disenrollStatus == CourseStatus.PENDING_APPROVAL)
	  {
		  // get policy for course checking to see if unenrollment is allowed
		  boolean canWithdraw = canWithdraw(txContext, courseKey);

		  if (canWithdraw)
		  {
			  if (isAjax)
			  {
				  // Uses the same bundle key as the ConfirmationView title, so the AJAX response
				  // and the page show the same text.
				  txContext.setContent(Content.build(ESignatureValidator.ERROR, new Bucket(decryptString(19506, -7096), Content.text(bundle.getString(decryptString(19515, -1290))))).render());
				  if (sessionID != null)
				  {
					  return;
				  }
			  }
			  txContext.setView(buildConfirmationView());
			  if (sessionID != null)
			  {
				  return;
			  }
		  }
	  }

	  // fetch the object

	  EnrollmentDao enrDAO = new EnrollmentDao(conn);
	  // Loads the full Enrollment2 object for the same ID, which the record is built from.
	  Enrollment2 enrollmentObj = enrDAO.findByID(encEnrID);

	  // create enrollment record

	  EnrollmentRecord enrolRec = new EnrollmentRecord(enrollmentObj, ctxMgr, currentUser.getUserID());

	  // The record carries the encrypted ID and the status captured earlier, not values re-read
	  // from enrollmentObj.
	  enrolRec.setEnrollmentID(encEnrID);
	  enrolRec.setStatus(disenrollStatus);

	  // The page reference and title are copied into the record only when the enrollment's
	  // navigation module is ROOT.
	  if (fromNavPage == Module.ROOT)
	  {
		  enrolRec.setPageReference(enrollment.pageReference);
		  enrolRec.setPageTitle(enrollment.getPageTitle());
	  }

	  // check the section enrollments of the master for cross-listings

	  boolean finalizeMultiView = true;

	  // Starts from the master enrollment. The loop below can switch finalizeMultiView to false,
	  // and that flag reaches the record only when withdrawal is immediate.
	  Enrollment2 master = enrollment.masterEnrollment;

	  EnrollmentDao dao2 = new EnrollmentDao(conn);

	  // A null master course key falls back to the master's own course ID. For example, a master
	  // with no master key and course ID "C1" makes the loop search sections under "C1".
	  String masterCourseKey = (master.getMasterCourseKey() != null) ? master.getMasterCourseKey() : master.getCourseId();

	  // One active cross-listing among the sections is enough to clear finalizeMultiView. Later
	  // sections cannot set it back to true.
	  for (Enrollment2 e : dao2.findByMasterKey(masterCourseKey))
	  {
		  if (hasCrossListing(conn, e))
		  {
			  finalizeMultiView = false;
		  }
		  // Without a session ID, the loop stops after the first section, so only that section is
		  // tested for a cross-listing.
		  if (sessionID == null)
		  {
			  break;
		  }
	  }

	  boolean finalizeOption;

	  // The site-wide setting wins. The enrollment's own withdrawal rule is consulted only when
	  // the global option is off.
	  boolean canWithdrawImmediately = txContext.getContextManager().getConfiguration().getEnrollmentOptions().isWithdrawalImmediate();

	  if (!canWithdrawImmediately)
	  {
		  canWithdrawImmediately = enrollment.getWithdrawalRule().isImmediate();
	  }

	  if (canWithdrawImmediately)
	  {
		  // An immediate withdrawal always finalizes and records whether the master may be
		  // finalized, based on the cross-listing scan.
		  enrolRec.setFinalizeMaster(finalizeMultiView);
		  finalizeOption = true;
		  enrolRec.setImmediate(true);
	  }
	  else
	  {
		  // When withdrawal is not immediate, finalizing is skipped only for an IN_PROCESS
		  // enrollment whose navigation module is enabled. For example, IN_PROCESS with an enabled
		  // module gives false, while PENDING_APPROVAL with the same module gives true.
		  finalizeOption = !(disenrollStatus == CourseStatus.IN_PROCESS && fromNavPage.isEnabled());
	  }

	  // turn off auto-commit for all remaining work

	  conn.setAutoCommit(false);

	  // process the enrollment record

	  try
	  {
		  // prepare runs on the connection after auto-commit is off, so its work is covered by the
		  // commit or rollback below.
		  AttemptTracker tracker = ctxMgr.createTracker(esigHelper, enrolRec.prepare(conn));

		  if (finalizeOption)
		  {
			  // The audit row stores the user, the enrollment ID, and the helper's purpose, update
			  // meaning and legal name. It is written through the context's connection.
			  if (auditMode == 1)
			  {
				  EnrollmentAudit audit = new EnrollmentAudit(currentUser.getUserID(), encEnrID, esigHelper.getPurpose(), esigHelper.getUpdateMeaning(), esigHelper.getUpdaterLegalName());
				  new EnrollmentWriter(txContext.getConnection(), txContext.getIDManager()).insert(audit);
			  }
			  // The order is fixed: mark the attempt final, complete it, finalize it against the
			  // record with its origin, then save it.
			  tracker.setFinal(true);
			  tracker.complete();
			  // Review mode tags the attempt with the REVIEW origin. Any other request uses SELF.
			  tracker.finalizeAttempt(conn, enrolRec, TabListSessions.isReviewMode(txContext) ? SessionOrigin.REVIEW : SessionOrigin.SELF);
			  tracker.save(conn);
		  }

		  // withdraw runs whenever finalizing was skipped. Without a session ID, it also runs
		  // after a finalize.
		  if (!finalizeOption || sessionID == null)
		  {
			  tracker.withdraw(conn, enrolRec, TabListSessions.isReviewMode(txContext) ? SessionOrigin.REVIEW : SessionOrigin.SELF);
		  }
	  }
	  catch (Exception ex)
	  {
		  // Any exception from the tracker, audit or prepare step is turned into SYSTEM_ERROR,
		  // which leads to the rollback below.
		  enrolRec.setOutcome(ActionOutcome.SYSTEM_ERROR);
	  }

	  // commit or rollback all changes based upon final execution status

	  switch (enrolRec.getOutcome())
	  {
	      // Only these six outcomes commit. With a session ID the switch ends here after the
	      // commit.
	      case SUCCESSFUL_SELF_ACTION:
	      case SUCCESSFUL_SELF_ACTION_SOLE_MASTER:
	      case SUCCESSFUL_SELF_COMPLETION:
	      case SUCCESSFUL_ADMIN_ACTION:
	      case SUCCESSFUL_ADMIN_ACTION_SOLE_MASTER:
	      case SUCCESSFUL_ADMIN_COMPLETION_OVERRIDE:

	    	  conn.commit();
	    	  if (sessionID != null)
	    	  {
	    		  break;
	    	  }
	    	  // falls through

	      default:

	          // Every other outcome, including SYSTEM_ERROR, rolls back all writes made since
	          // auto-commit was switched off.
	          conn.rollback();
	  }

	  if (isAjax)
	  {
		  // Only four outcomes get the success message. The two admin outcomes
		  // ADMIN_ACTION_SOLE_MASTER and COMPLETION_OVERRIDE are committed above but take the
		  // default message here.
		  switch (enrolRec.getOutcome())
		  {
		      case SUCCESSFUL_SELF_ACTION:
		      case SUCCESSFUL_SELF_ACTION_SOLE_MASTER:
		      case SUCCESSFUL_SELF_COMPLETION:
		      case SUCCESSFUL_ADMIN_ACTION:
			      // With a session ID, the success content is kept. Without one, the cases below
			      // run as well, and the last setContent call replaces earlier content.
			      txContext.setContent(Content.build(ESignatureValidator.SUCCESS, new Bucket(decryptString(19516, -16152), Content.text(bundle.getString(decryptString(19518, 27942))))).render());
			      if (sessionID != null)
			      {
				      break;
			      }
			      // falls through
		      case SYSTEM_ERROR:
			      txContext.setContent(Content.build(ESignatureValidator.ERROR, new Bucket(decryptString(19506, -7096), Content.text(bundle.getString(decryptString(19513, 8846))))).render());
			      if (sessionID != null)
			      {
				      break;
			      }
			      // falls through
		      default:
			      // The message for any outcome not named above, and the last content set whenever
			      // there is no session ID.
			      txContext.setContent(Content.build(ESignatureValidator.ERROR, new Bucket(decryptString(19506, -7096), Content.text(bundle.getString(decryptString(19505, 31353))))).render());
		  }
	  }

	  // A non-AJAX request always gets the view. An AJAX request gets it only when there is no
	  // session ID, in addition to the content.
	  if (!isAjax || sessionID == null)
	  {
		  // Of all these arguments, WithdrawalView keeps only the record, whose outcome chooses
		  // the page title.
		  txContext.setView(new WithdrawalView(this, enrolRec, bundle, pageContext, displayMode, txContext, fromPage, ctxMgr, conn, enrollment, sb, finalizeOption, fromNavPage, wasRedirected));
	  }

	  // turn auto-commit back on

	  conn.setAutoCommit(true);
  }

  /**
   * Returns true when the enrollment belongs to a different primary course whose course list holds
   * an active item for this course ID. For example, primary "P" and course "S" load P's list, and
   * an active item S gives true.
   */
  private boolean hasCrossListing(Connection conn, Enrollment2 enrollment) throws SQLException {
      // A missing primary course, or one that is the same as the enrollment's own course, never
      // counts as a cross-listing.
      if (enrollment.getPrimaryCourseID() == null || enrollment.getPrimaryCourseID().equals(enrollment.getCourseId())) {
          return false;
      }

      CourseItem item = EnrollmentQuery.load(conn, enrollment.getPrimaryCourseID(), enrollment.getPrimaryCourseType()).getCourseItem(enrollment.getCourseId());
      return item != null && item.isActive();
  }

  /**
   * Returns false when the course is not found, when loading the policy throws AppException, or
   * when the policy requires a signature whose settings are not satisfied. Otherwise it returns
   * true.
   */
  private boolean canWithdraw(TransactionContext txContext, String courseID)
  {
  	ContextManager ctxMgr = txContext.getContextManager();
  	Connection conn = txContext.getConnection();

  	// obtain the course object

    Course course = Course.find(conn, courseID);

    if (course != null)
    {
    	// get policy for course checking to see if unenrollment is allowed

    	try
    	{
    		// Sets the course as the context's current item before the policy is loaded. This
    		// stays in place whatever the result.
    		ViewHelper.setCurrentItem(txContext, course);

    		EnrollmentPolicy policy = (new PolicyLoader(ctxMgr)).load(conn, course, txContext.assignment());

    		// A policy that does not require a signature always allows the confirmation step,
    		// whatever its settings say.
    		if (policy.isRequiresSignature())
    		{
    			if (policy.getSettings().isSatisfied() == false)
    			{
    				return false;
    			}
    		}
    	}
    	catch (AppException ex)
    	{
    		return false;
    	}
    }
    else
    {
    	return false;
    }

    return true;
  }

  private final Section buildConfirmationView()
  {
    // The transaction argument is not kept by the view.
    return new ConfirmationView(this);
  }

  private final Section buildResultView(CourseListOptions options)
  {
    // Neither the transaction nor the options are kept by the view. Its title comes from the
    // not-found bundle key.
    return new ResultView(this, options);
  }

  /**
   * The encoded strings table.
   */
  private static final String []encodedStrings;

  /**
   * The decoded strings table.
   */
  private static final String []decodedStrings;

  /**
   * Splits the packed data into length-prefixed chunks and unmasks each of them.
   */
  static
  {
  // Fifteen slots, filled in chunk order. decryptString indexes into this array.
  String strings[] = new String[15];
  int count = 0;
  String data = "";
  int dataLength = data.length();
  // The first chunk's length is 7. Each later length is read from the character that follows the
  // chunk before it.
  char chunkLength = '\007';
  int pos = -1;
  // The key for the first data block. The second block switches to 23.
  int key = 156;
  boolean lastBlock = false;
  for (;;)
  {
   // pos points at the length character, or at -1 before the start. The pre-increment moves past
   // it. For example, with pos -1 and length 7, the chunk covers positions 0 to 6.
   String chunk = data.substring(++pos, pos + chunkLength);
   char chars[] = chunk.toCharArray();
   // the first character is always unmasked, even for an empty chunk
   int j = 0;
   do
   {
    int mask;
    // Masks repeat every seven positions, so characters 0 and 7 of a chunk share mask 135.
    switch (j % 7)
    {
     case 0: mask = 135; break;
     case 1: mask = 235; break;
     case 2: mask = 36; break;
     case 3: mask = 127; break;
     case 4: mask = 132; break;
     case 5: mask = 215; break;
     default: mask = 37; break;
    }
    // Each character is XORed with key XOR mask. For example, with key 156 at position 0 the
    // combined value is 156 ^ 135 = 27.
    chars[j] = (char) (chars[j] ^ (key ^ mask));
    j++;
   } while (j < chars.length);
   // Interning makes repeated decodes of equal text share one String instance.
   strings[count++] = new String(chars).intern();
   // After this step pos points at the next length character, if there is one.
   if ((pos += chunkLength) < dataLength)
   {
    chunkLength = data.charAt(pos);
    continue;
   }
   if (lastBlock)
   {
    break;
   }
   // When the first block runs out, the loop restarts on the second block with a starting length
   // of 33 ('!'), key 23 and pos reset. The lastBlock flag makes that block's end stop the loop.
   data = "";
   dataLength = data.length();
   chunkLength = '!';
   pos = -1;
   key = 23;
   lastBlock = true;
  }
  // Published only after both blocks are unpacked. Static initialization runs once for the class.
  encodedStrings = strings;

  // Starts as all nulls and is filled one entry at a time by decryptString.
  decodedStrings = new String[15];
  }

  /**
   * Decodes an entry of the string table on first use and caches the result.
   *
   * @param stringId The string map key.
   * @param seed The key seed for the even and odd characters.
   * @return The decoded String.
   */
  private static String decryptString(int stringId, int seed)
  {
      // Maps the ID to a table index by XOR with 0x4c3c. For example, 19504 (0x4C30) gives 12 and
      // 19519 (0x4C3F) gives 3.
      int index = (stringId ^ 0x4c3c) & 0xffff;
      // Once an entry is cached, later calls return it and ignore the seed. Every call in this
      // class pairs each ID with one seed only.
      if (decodedStrings[index] == null)
      {
          char c[] = encodedStrings[index].toCharArray();

          // the first character selects the key offset
          int offset;
          // The offset is taken from a fixed table using the low byte of the stored first
          // character. That character is then decoded like the rest.
          switch (c[0] & 0xFF)
          {
            case 0: offset = 109; break;
            case 1: offset = 235; break;
            case 2: offset = 106; break;
            case 3: offset = 161; break;
            case 4: offset = 170; break;
            case 5: offset = 207; break;
            case 6: offset = 140; break;
            case 7: offset = 68; break;
            case 8: offset = 57; break;
            case 9: offset = 62; break;
            case 10: offset = 199; break;
            case 11: offset = 166; break;
            case 12: offset = 103; break;
            case 13: offset = 225; break;
            case 14: offset = 252; break;
            case 15: offset = 215; break;
            case 16: offset = 214; break;
            case 17: offset = 72; break;
            case 18: offset = 20; break;
            case 19: offset = 172; break;
            case 20: offset = 249; break;
            case 21: offset = 211; break;
            case 22: offset = 76; break;
            case 23: offset = 137; break;
            case 24: offset = 53; break;
            case 25: offset = 203; break;
            case 26: offset = 35; break;
            case 27: offset = 99; break;
            case 28: offset = 210; break;
            case 29: offset = 158; break;
            case 30: offset = 77; break;
            case 31: offset = 193; break;
            case 32: offset = 217; break;
            case 33: offset = 15; break;
            case 34: offset = 27; break;
            case 35: offset = 253; break;
            case 36: offset = 25; break;
            case 37: offset = 230; break;
            case 38: offset = 11; break;
            case 39: offset = 204; break;
            case 40: offset = 88; break;
            case 41: offset = 245; break;
            case 42: offset = 234; break;
            case 43: offset = 156; break;
            case 44: offset = 134; break;
            case 45: offset = 129; break;
            case 46: offset = 33; break;
            case 47: offset = 65; break;
            case 48: offset = 34; break;
            case 49: offset = 102; break;
            case 50: offset = 242; break;
            case 51: offset = 21; break;
            case 52: offset = 169; break;
            case 53: offset = 123; break;
            case 54: offset = 200; break;
            case 55: offset = 216; break;
            case 56: offset = 255; break;
            case 57: offset = 24; break;
            case 58: offset = 167; break;
            case 59: offset = 119; break;
            case 60: offset = 128; break;
            case 61: offset = 120; break;
            case 62: offset = 151; break;
            case 63: offset = 52; break;
            case 64: offset = 136; break;
            case 65: offset = 213; break;
            case 66: offset = 152; break;
            case 67: offset = 41; break;
            case 68: offset = 7; break;
            case 69: offset = 209; break;
            case 70: offset = 87; break;
            case 71: offset = 226; break;
            case 72: offset = 132; break;
            case 73: offset = 96; break;
            case 74: offset = 17; break;
            case 75: offset = 104; break;
            case 76: offset = 73; break;
            case 77: offset = 184; break;
            case 78: offset = 174; break;
            case 79: offset = 31; break;
            case 80: offset = 121; break;
            case 81: offset = 89; break;
            case 82: offset = 66; break;
            case 83: offset = 155; break;
            case 84: offset = 8; break;
            case 85: offset = 164; break;
            case 86: offset = 195; break;
            case 87: offset = 115; break;
            case 88: offset = 219; break;
            case 89: offset = 177; break;
            case 90: offset = 43; break;
            case 91: offset = 180; break;
            case 92: offset = 243; break;
            case 93: offset = 90; break;
            case 94: offset = 237; break;
            case 95: offset = 86; break;
            case 96: offset = 202; break;
            case 97: offset = 188; break;
            case 98: offset = 92; break;
            case 99: offset = 42; break;
            case 100: offset = 91; break;
            case 101: offset = 138; break;
            case 102: offset = 82; break;
            case 103: offset = 191; break;
            case 104: offset = 185; break;
            case 105: offset = 98; break;
            case 106: offset = 142; break;
            case 107: offset = 231; break;
            case 108: offset = 146; break;
            case 109: offset = 30; break;
            case 110: offset = 10; break;
            case 111: offset = 116; break;
            case 112: offset = 50; break;
            case 113: offset = 110; break;
            case 114: offset = 186; break;
            case 115: offset = 125; break;
            case 116: offset = 40; break;
            case 117: offset = 130; break;
            case 118: offset = 143; break;
            case 119: offset = 83; break;
            case 120: offset = 176; break;
            case 121: offset = 95; break;
            case 122: offset = 241; break;
            case 123: offset = 194; break;
            case 124: offset = 93; break;
            case 125: offset = 126; break;
            case 126: offset = 205; break;
            case 127: offset = 3; break;
            case 128: offset = 201; break;
            case 129: offset = 190; break;
            case 130: offset = 23; break;
            case 131: offset = 157; break;
            case 132: offset = 101; break;
            case 133: offset = 18; break;
            case 134: offset = 16; break;
            case 135: offset = 69; break;
            case 136: offset = 48; break;
            case 137: offset = 111; break;
            case 138: offset = 81; break;
            case 139: offset = 232; break;
            case 140: offset = 47; break;
            case 141: offset = 229; break;
            case 142: offset = 74; break;
            case 143: offset = 251; break;
            case 144: offset = 212; break;
            case 145: offset = 56; break;
            case 146: offset = 44; break;
            case 147: offset = 84; break;
            case 148: offset = 2; break;
            case 149: offset = 148; break;
            case 150: offset = 113; break;
            case 151: offset = 112; break;
            case 152: offset = 179; break;
            case 153: offset = 224; break;
            case 154: offset = 254; break;
            case 155: offset = 154; break;
            case 156: offset = 160; break;
            case 157: offset = 238; break;
            case 158: offset = 54; break;
            case 159: offset = 187; break;
            case 160: offset = 153; break;
            case 161: offset = 58; break;
            case 162: offset = 71; break;
            case 163: offset = 175; break;
            case 164: offset = 247; break;
            case 165: offset = 79; break;
            case 166: offset = 22; break;
            case 167: offset = 122; break;
            case 168: offset = 236; break;
            case 169: offset = 240; break;
            case 170: offset = 105; break;
            case 171: offset = 141; break;
            case 172: offset = 173; break;
            case 173: offset = 37; break;
            case 174: offset = 60; break;
            case 175: offset = 6; break;
            case 176: offset = 4; break;
            case 177: offset = 107; break;
            case 178: offset = 149; break;
            case 179: offset = 117; break;
            case 180: offset = 70; break;
            case 181: offset = 135; break;
            case 182: offset = 150; break;
            case 183: offset = 80; break;
            case 184: offset = 124; break;
            case 185: offset = 108; break;
            case 186: offset = 223; break;
            case 187: offset = 78; break;
            case 188: offset = 181; break;
            case 189: offset = 192; break;
            case 190: offset = 246; break;
            case 191: offset = 14; break;
            case 192: offset = 244; break;
            case 193: offset = 13; break;
            case 194: offset = 55; break;
            case 195: offset = 227; break;
            case 196: offset = 59; break;
            case 197: offset = 196; break;
            case 198: offset = 64; break;
            case 199: offset = 0; break;
            case 200: offset = 32; break;
            case 201: offset = 239; break;
            case 202: offset = 162; break;
            case 203: offset = 233; break;
            case 204: offset = 114; break;
            case 205: offset = 38; break;
            case 206: offset = 28; break;
            case 207: offset = 178; break;
            case 208: offset = 75; break;
            case 209: offset = 46; break;
            case 210: offset = 145; break;
            case 211: offset = 208; break;
            case 212: offset = 12; break;
            case 213: offset = 97; break;
            case 214: offset = 67; break;
            case 215: offset = 144; break;
            case 216: offset = 248; break;
            case 217: offset = 206; break;
            case 218: offset = 168; break;
            case 219: offset = 51; break;
            case 220: offset = 39; break;
            case 221: offset = 250; break;
            case 222: offset = 133; break;
            case 223: offset = 1; break;
            case 224: offset = 85; break;
            case 225: offset = 221; break;
            case 226: offset = 147; break;
            case 227: offset = 198; break;
            case 228: offset = 165; break;
            case 229: offset = 189; break;
            case 230: offset = 197; break;
            case 231: offset = 5; break;
            case 232: offset = 94; break;
            case 233: offset = 228; break;
            case 234: offset = 61; break;
            case 235: offset = 139; break;
            case 236: offset = 220; break;
            case 237: offset = 222; break;
            case 238: offset = 36; break;
            case 239: offset = 183; break;
            case 240: offset = 49; break;
            case 241: offset = 26; break;
            case 242: offset = 159; break;
            case 243: offset = 29; break;
            case 244: offset = 182; break;
            case 245: offset = 171; break;
            case 246: offset = 19; break;
            case 247: offset = 45; break;
            case 248: offset = 100; break;
            case 249: offset = 63; break;
            case 250: offset = 127; break;
            case 251: offset = 218; break;
            case 252: offset = 9; break;
            case 253: offset = 131; break;
            case 254: offset = 163; break;
            default: offset = 118; break;
          }

          // The even key is the seed's low byte minus the offset, and the odd key is bits 8 to 15
          // minus the offset, each wrapped into 0 to 255. For example, seed -7096 has a low byte
          // of 72 and a second byte of 228.
          int evenKey = (seed & 0xFF) - offset;
          if (evenKey < 0) evenKey += 256;
          int oddKey = ((seed & 0xFFFF) >>> 8) - offset;
          if (oddKey < 0) oddKey += 256;

          // even and odd positions each use their own rolling key
          for (int a = 0; a < c.length; a++) {
        	  // Each key changes after every use: it is rotated right by three bits within a byte,
        	  // then XORed with the character it just produced. A character therefore depends on
        	  // all earlier characters in the same parity.
        	  if (a % 2 == 0) {
        		  c[a] = (char) (c[a] ^ evenKey);
        		  evenKey = (((evenKey >>> 3) | (evenKey << 5)) ^ c[a]) & 0xFF;
        	  } else {
        		  c[a] = (char) (c[a] ^ oddKey);
        		  oddKey = (((oddKey >>> 3) | (oddKey << 5)) ^ c[a]) & 0xFF;
        	  }
          }

          // The interned result is cached so this decode runs at most once per index.
          decodedStrings[index] = new String(c).intern();
      }

      return decodedStrings[index];
  }

  /**
   * The page shown instead of withdrawing when the enrollment still waits for an approval.
   */
  static final class ConfirmationView extends MessageView implements Section
  {
    /**
     * Shown in place of the withdrawal on the pending-approval path. No state is kept, and the
     * message comes only from the title.
     */
    ConfirmationView(EnrollWithdrawal transaction)
    {
      super(null);
    }

    @Override
    protected String getTitle(ViewContext context)
    {
      // Uses the same key as the pending-approval AJAX message, so both say the same thing.
      return context.getBundle().getString(decryptString(19515, -1290));
    }
  }

  /**
   * The page shown when the enrollment to withdraw from is not found.
   */
  static final class ResultView extends MessageView implements Section
  {
    /**
     * Used when the enrollment lookup returns null. Its title uses the same key as the AJAX
     * not-found error.
     */
    ResultView(EnrollWithdrawal transaction, CourseListOptions options)
    {
      super(null);
    }

    @Override
    protected String getTitle(ViewContext context)
    {
      return context.getBundle().getString(decryptString(19514, -7940));
    }
  }

  /**
   * The page shown once the withdrawal has run: its outcome, as the AJAX answer gives it.
   */
  static final class WithdrawalView extends MessageView
  {
    private final EnrollmentRecord record;

    /**
     * Only the record is stored. Every other argument is accepted and dropped.
     */
    WithdrawalView(EnrollWithdrawal transaction, EnrollmentRecord record, ResourceBundle bundle, String pageContext, String displayMode,
                   TransactionContext txContext, String fromPage, ContextManager ctxMgr, Connection conn, CourseEnrollment enrollment,
                   StringBuilder sb, boolean finalizeOption, Module fromNavPage, boolean wasRedirected)
    {
      super(null);
      this.record = record;
    }

    @Override
    protected String getTitle(ViewContext context)
    {
      // Uses the same three-way mapping as the AJAX response: the four listed successes,
      // SYSTEM_ERROR, and every other outcome, which includes the two admin outcomes that commit.
      switch (record.getOutcome())
      {
        case SUCCESSFUL_SELF_ACTION:
        case SUCCESSFUL_SELF_ACTION_SOLE_MASTER:
        case SUCCESSFUL_SELF_COMPLETION:
        case SUCCESSFUL_ADMIN_ACTION:
          return context.getBundle().getString(decryptString(19518, 27942));
        case SYSTEM_ERROR:
          return context.getBundle().getString(decryptString(19513, 8846));
        default:
          return context.getBundle().getString(decryptString(19505, 31353));
      }
    }
  }
}
