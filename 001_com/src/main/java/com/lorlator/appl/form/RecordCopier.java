/*
 * Copies an appraisal by first saving a new header to get the new ID, then reading each kind of
 * child data for the source ID and inserting it again under the new ID through DAOs that share one
 * connection. The child data covers associations, reviews, mappings, references, notes, competency
 * ratings, history, options, keyed objective entries and question answers. Reads are scoped by the
 * context's user, that user's group IDs, the period code and the template ID. Every copy loop also
 * reads StatusRecord's static cache and stops after its first item when the cache is non-null.
 * Callers can run a copy through copyRecord on the caller's transaction, through copyRecordWith
 * via the context manager's task executor, or through the static runCopy.
 */
package com.lorlator.appl.form;

import com.lorlator.appl.goal.Goal;
import com.lorlator.appl.appraisal.ReferenceSection;
import com.lorlator.appl.appraisal.PastAchievementSection;
import com.lorlator.appl.appraisal.HistorySection;
import com.lorlator.appl.appraisal.AppraisalComponent;
import com.lorlator.appl.appraisal.UserSelector;
import com.lorlator.appl.appraisal.ParticipantSection;
import com.lorlator.appl.appraisal.EntryType;
import com.lorlator.appl.appraisal.AppraisalQuestionComponent;
import com.lorlator.appl.appraisal.AssociationEntry;
import com.lorlator.appl.appraisal.HistoryEntry;
import com.lorlator.appl.appraisal.AppraisalRecord;
import com.lorlator.appl.appraisal.AppraisalScope;
import com.lorlator.appl.appraisal.ReviewRow;
import com.lorlator.appl.appraisal.ObjectiveEntry;
import com.lorlator.appl.appraisal.ReferenceEntry;
import com.lorlator.appl.appraisal.OptionEntry;
import com.lorlator.appl.appraisal.ParticipantRow;
import com.lorlator.appl.appraisal.ReviewRecord;
import com.lorlator.appl.appraisal.RatingEntry;
import com.lorlator.appl.appraisal.AppraisalContext;
import com.lorlator.appl.appraisal.PastCompetencyRating;
import com.lorlator.appl.appraisal.ObjectivesSection;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.RoleRegistry;
import com.lorlator.core.ContextManager;
import com.lorlator.core.DataSource;
import com.lorlator.dao.appl.limit.CombinedLimit;
import com.lorlator.dao.form.MembershipFilter;
import com.lorlator.dao.form.KeyedEntryDao;
import com.lorlator.dao.form.MappingDao;
import com.lorlator.dao.form.ReferenceDao;
import com.lorlator.dao.form.BundleDao;
import com.lorlator.dao.form.AssociationDao;
import com.lorlator.dao.form.SecondaryAssociationDao;
import com.lorlator.dao.form.PrimaryAssociationDao;
import com.lorlator.dao.form.ParticipantDao;
import com.lorlator.dao.form.NoteDao;
import com.lorlator.dao.form.AttachmentDao;
import com.lorlator.dao.form.HistoryDao;
import com.lorlator.dao.form.AppraisalDao;
import com.lorlator.dao.form.AppraisalBuilder;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.EKPDate;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

public class RecordCopier {

  /**
   * Written into the new header as both creator and last modifier.
   */
  private final String userName;

  public RecordCopier(String userName) {
    this.userName = userName;
  }

  /**
   * Runs the whole copy on the transaction's connection, ID manager, context manager and access
   * manager, and returns the new appraisal ID.
   */
  public String copyRecord(TransactionContext tc, AppraisalContext user) {
    return copyAll(tc.getConnection(), user, tc.getIDManager(), tc.getContextManager(), tc.getAccessManager());
  }

  /**
   * Hands a CourseUserMatcher, built from this copier and the arguments, to the context manager's
   * task executor, with the connection wrapped as an Optional that is empty when it is null. On
   * ExecutionException the stack trace is printed, nothing is rethrown and null is returned.
   */
  public String copyRecordWith(AppraisalContext user, DataSource idManager, ContextManager contextManager, RoleRegistry accessManager, Connection connection) {
    String result = null;

    try {
      result = contextManager.getTaskExecutor().execute(new CourseUserMatcher(this, user, idManager, contextManager, accessManager), Optional.ofNullable(connection));
    }
    catch (ExecutionException ee) {
      ee.printStackTrace();
    }

    return result;
  }

  /**
   * The header must be copied first, because every later step writes under the ID it returns,
   * while they all read by the source ID from user.getId(). Keyed entries take no scope because
   * they are looked up by appraisal ID alone.
   */
  private String copyAll(Connection connection, AppraisalContext user, DataSource idManager, ContextManager contextManager, RoleRegistry accessManager) {
    String userID = copyHeader(connection, idManager, contextManager, accessManager, user);

    copyAssociations(connection, idManager, user.getId(), userID, user.getScope());
    copyDetails(connection, idManager, user.getId(), userID, user.getScope());
    copyMappings(connection, idManager, user.getId(), userID, user.getScope());
    copyReferences(connection, idManager, user.getId(), userID, user.getScope());
    copyNotes(connection, idManager, user.getId(), userID, user.getScope());
    copyAttachments(connection, idManager, user.getId(), userID, user.getScope());
    copyHistory(connection, idManager, user.getId(), userID, user.getScope());
    copyOptions(connection, idManager, user.getId(), userID, user.getScope());
    copyKeyedEntries(connection, idManager, user.getId(), userID);
    copyTags(connection, idManager, user.getId(), userID, user.getScope());

    return userID;
  }

  private String copyHeader(Connection connection, DataSource idManager, ContextManager contextManager, RoleRegistry accessManager, AppraisalContext user) {
    // The supervisor and manager assignments are resolved from the source context's IDs so that
    // the copy is built against the same people.
    UserAssignment supervisedBy = UserAssignment.find(contextManager, connection, user.getSupervisorId());
    UserAssignment managedBy = UserAssignment.find(contextManager, connection, user.getManagerId());
    AppraisalBuilder builder = new AppraisalBuilder(connection, idManager, accessManager);

    // createCopy starts from the source appraisal; the header fields below are then overwritten
    // before anything is saved.
    AppraisalContext _user = builder.createCopy(user.getId(), supervisedBy, managedBy);

    // The period comes from the scope and the closed date is cleared. Created and modified dates
    // share one timestamp, so the new header shows no edit after its creation.
    _user.getHeader().periodId = user.getScope().getPeriod().getId();
    Timestamp createdDate = EKPDate.now();
    _user.getHeader().closedDate = null;
    _user.getHeader().createdBy = userName;
    _user.getHeader().createdDate = createdDate;
    _user.getHeader().modifiedDate = createdDate;
    _user.getHeader().modifiedBy = userName;

    // The ID returned by save is the key that every later copy step writes under.
    String userID = builder.save(_user);

    return userID;
  }

  /**
   * Both association DAOs go through the same generic copy, the primary one first.
   */
  private void copyAssociations(Connection connection, DataSource idManager, String userID, String _userID, AppraisalScope cc) {
    copyEntries(connection, idManager, new PrimaryAssociationDao(connection, idManager), userID, _userID, cc);

    copyEntries(connection, idManager, new SecondaryAssociationDao(connection, idManager), userID, _userID, cc);
  }

  /**
   * Casts each found component to UserSelector, so a component of any other type throws
   * ClassCastException. A null or empty association list is skipped, and each association is added
   * under the new ID with its item ID and item type.
   */
  private <T extends Goal> void copyEntries(Connection connection, DataSource idManager, AssociationDao<T, ? extends CombinedLimit<T>> associationDao, String userID, String _userID, AppraisalScope cc) {
    ViewContext[] cache = StatusRecord.getCache();
    MembershipFilter filter = new MembershipFilter(connection, idManager);

    // Components are found for the source appraisal, filtered by the scope user, that user's group
    // IDs, the period code and the template ID.
    for (AppraisalComponent _ca : associationDao.findComponents(userID, cc.getUser().id, filter.getGroupIds(cc.getUser().id), cc.getPeriod().getCode(), cc.getTemplate().getId())) {
      List<AssociationEntry> associations = ((UserSelector) _ca).getAssociations();

      if (associations != null && associations.size() > 0) {
        for (AssociationEntry entry : associations) {
          associationDao.addAssociation(_userID, entry.getItemId(), entry.getItemType());

          if (cache != null) {
            break;
          }
        }
      }

      if (cache != null) {
        break;
      }
    }
  }

  /**
   * Static, unlike its siblings, since it reads no instance state. Each participant's review is
   * rebuilt with its section ID, name, score and comment; three fields are passed as null and the
   * flag as false. The rebuilt review is added under the same section key on the new appraisal.
   */
  private static void copyDetails(Connection connection, DataSource idManager, String userID, String _userID, AppraisalScope cc) {
    ParticipantDao assignmentDao0 = new ParticipantDao(connection, idManager);
    ViewContext[] cache = StatusRecord.getCache();
    MembershipFilter filter = new MembershipFilter(connection, idManager);

    for (AppraisalComponent _ca : assignmentDao0.findComponents(userID, cc.getUser().id, filter.getGroupIds(cc.getUser().id), cc.getPeriod().getCode(), cc.getTemplate().getId())) {
      List<ParticipantRow> agrs = ((ParticipantSection) _ca).getParticipants();

      if (agrs != null && agrs.size() > 0) {
        for (ParticipantRow agr : agrs) {
          ReviewRow reference = agr.getReview();
          ReviewRow reference0 = new ReviewRow(reference.sectionId, reference.name, null, null, null, false, reference.score, reference.comment);

          assignmentDao0.addReview(_userID, ((ParticipantSection) _ca).getKey(), reference0);

          if (cache != null) {
            break;
          }
        }
      }

      if (cache != null) {
        break;
      }
    }
  }

  /**
   * Works in two phases. copyComponents first creates the new components from the source list; the
   * new ones are then read back so that each of their rows can receive the score and comment of
   * the matching source row.
   */
  private void copyMappings(Connection connection, DataSource idManager, String userID, String _userID, AppraisalScope cc) {
    MappingDao mappingDao = new MappingDao(connection, idManager);
    ViewContext[] cache = StatusRecord.getCache();
    List<AppraisalComponent> mappings0 = null;
    List<AppraisalComponent> mappings = null;

    MembershipFilter filter = new MembershipFilter(connection, idManager);

    mappings0 = mappingDao.findComponents(userID, cc.getUser().id, filter.getGroupIds(cc.getUser().id), cc.getPeriod().getCode(), cc.getTemplate().getId());

    // With no source components nothing is copied, and the method returns without the second read.
    if (mappings0 != null && mappings0.size() > 0) {
      mappingDao.copyComponents(_userID, mappings0);
    }
    else {
      return;
    }

    // The second read is needed because updateRow addresses rows by their new row IDs, which only
    // exist after copyComponents. When the cache is non-null, the method returns before this read.
    if (cache == null) {
      mappings = mappingDao.findComponents(_userID, cc.getUser().id, filter.getGroupIds(cc.getUser().id), cc.getPeriod().getCode(), cc.getTemplate().getId());
    }
    else {
      return;
    }

    if (mappings != null && mappings.size() > 0) {
      for (AppraisalComponent _ca : mappings) {
        EntryType gu = (EntryType) _ca;

        // Relies on every new component keeping its source key and row names. Example: source key
        // K with row "a" scored 3 leads to the new row "a" under K being updated to score 3. A key
        // or row with no source match gives null here, and the dereference that follows fails.
        EntryType source = findItem(mappings0, gu.getKey());
        Map<String, ReviewRow> imap = source.getRows();
        Map<String, ReviewRow> gumap = gu.getRows();

        for (String featureName : gumap.keySet()) {
          ReviewRow src = imap.get(featureName);
          ReviewRow target = gumap.get(featureName);
          mappingDao.updateRow(target.getRowId(), false, null, null, null, src.score, src.comment);

          if (cache != null) {
            break;
          }
        }

        if (cache != null) {
          break;
        }
      }
    }
  }

  /**
   * Linear search by component key that returns the first match as an EntryType, or null when no
   * key matches. With the cache set, only the first component is compared.
   */
  private EntryType findItem(List<AppraisalComponent> mappings0, String okey) {
    ViewContext[] cache = StatusRecord.getCache();

    for (AppraisalComponent _ca : mappings0) {
      if (okey.equals(_ca.getKey())) {
        return (EntryType) _ca;
      }

      if (cache != null) {
        break;
      }
    }

    return null;
  }

  /**
   * findByAppraisal returns the entries grouped in a map. Every group is walked, and a null or
   * empty group is skipped.
   */
  private void copyKeyedEntries(Connection connection, DataSource idManager, String userID, String _userID) {
    ViewContext[] cache = StatusRecord.getCache();
    KeyedEntryDao keyedEntryDao = new KeyedEntryDao(connection, idManager);
    Map<String, List<ObjectiveEntry>> keyedEntries = keyedEntryDao.findByAppraisal(userID);

    for (String ek : keyedEntries.keySet()) {
      List<ObjectiveEntry> keyedEntries0 = keyedEntries.get(ek);

      if (keyedEntries0 != null && keyedEntries0.size() > 0) {
        for (ObjectiveEntry keyedEntry : keyedEntries0) {
          // Only the appraisal ID is replaced with the new one; the source entry's own id and all
          // other fields are passed unchanged.
          ObjectiveEntry _keyedEntry = new ObjectiveEntry(keyedEntry.id, _userID, keyedEntry.objectiveId, keyedEntry.title, keyedEntry.description, keyedEntry.weight, keyedEntry.target, keyedEntry.result, keyedEntry.comment, keyedEntry.status);

          keyedEntryDao.insert(_keyedEntry);

          if (cache != null) {
            break;
          }
        }
      }

      if (cache != null) {
        break;
      }
    }
  }

  /**
   * For each component the ratings are rebuilt into a local list, which is then written in one
   * insertAll call per component. Each rebuilt rating keeps its identity, level, required level,
   * weight, category, order and creator fields; six middle fields are passed as null.
   */
  private void copyAttachments(Connection connection, DataSource idManager, String userID, String _userID, AppraisalScope cc) {
    AttachmentDao attachmentDao = new AttachmentDao(connection, idManager);
    ViewContext[] cache = StatusRecord.getCache();

    MembershipFilter filter = new MembershipFilter(connection, idManager);

    List<AppraisalComponent> attachments = attachmentDao.findComponents(userID, cc.getUser().id, filter.getGroupIds(cc.getUser().id), cc.getPeriod().getCode(), cc.getTemplate().getId());

    for (AppraisalComponent _ca : attachments) {
      List<RatingEntry> av = ((PastCompetencyRating) _ca).getRatings();
      List<RatingEntry> avs = new ArrayList<RatingEntry>();

      if (av != null && av.size() > 0) {
        for (RatingEntry rating : av) {
          RatingEntry _rating = new RatingEntry(rating.id, _userID, rating.competencyId, rating.name, null, null, null, null, null, null, rating.level, rating.requiredLevel, rating.weight, rating.category, rating.sortOrder, rating.createdBy, rating.createdDate);

          avs.add(_rating);

          if (cache != null) {
            break;
          }
        }

        // save...
        if (avs != null && avs.size() > 0) {
          attachmentDao.insertAll(avs);
        }
      }

      if (cache != null) {
        break;
      }
    }

  }

  /**
   * Only components with a target produce a row. The new ReferenceEntry gets a null id, the new
   * appraisal ID, the component key and the target's ID.
   */
  private void copyReferences(Connection connection, DataSource idManager, String userID, String _userID, AppraisalScope cc) {
    ReferenceDao referenceDao = new ReferenceDao(connection, idManager);
    MembershipFilter filter = new MembershipFilter(connection, idManager);
    ViewContext[] cache = StatusRecord.getCache();

    List<AppraisalComponent> cas = referenceDao.findComponents(userID, cc.getUser().id, filter.getGroupIds(cc.getUser().id), cc.getPeriod().getCode(), cc.getTemplate().getId());

    if (cas != null && cas.size() > 0) {
      for (AppraisalComponent _ca : cas) {
        ReferenceSection reference = (ReferenceSection) _ca;

        if (reference.getTarget() != null) {
          // save...
          referenceDao.insert(new ReferenceEntry(null, _userID, reference.getKey(), reference.getTarget().targetId));
        }

        if (cache != null) {
          break;
        }
      }
    }
  }

  /**
   * Every option field is copied as it is, except the appraisal ID, which is set to the new one.
   */
  private void copyOptions(Connection connection, DataSource idManager, String userID, String _userID, AppraisalScope cc) {
    BundleDao optionDao = new BundleDao(connection, idManager);
    MembershipFilter filter = new MembershipFilter(connection, idManager);
    ViewContext[] cache = StatusRecord.getCache();

    List<AppraisalComponent> ocs = optionDao.findComponents(userID, cc.getUser().id, filter.getGroupIds(cc.getUser().id), cc.getPeriod().getCode(), cc.getTemplate().getId());

    for (AppraisalComponent oc : ocs) {
      List<OptionEntry> options = ((ObjectivesSection) oc).getOptions();

      if (options != null && options.size() > 0) {
        for (OptionEntry option : options) {
          OptionEntry _option = new OptionEntry(option.id, _userID, option.questionId, option.label, option.value, option.score, option.sortOrder, option.selected, option.comment);

          optionDao.insert(_option);

          if (cache != null) {
            break;
          }
        }
      }

      if (cache != null) {
        break;
      }
    }
  }

  /**
   * Each review keeps its title, description, start and end dates, status, rating and comment.
   * Three fields are passed as null and both flags as false.
   */
  private void copyNotes(Connection connection, DataSource idManager, String userID, String _userID, AppraisalScope cc) {
    NoteDao noteDao = new NoteDao(connection, idManager);
    MembershipFilter filter = new MembershipFilter(connection, idManager);
    ViewContext[] cache = StatusRecord.getCache();

    List<AppraisalComponent> cas = noteDao.findComponents(userID, cc.getUser().id, filter.getGroupIds(cc.getUser().id), cc.getPeriod().getCode(), cc.getTemplate().getId());

    for (AppraisalComponent ca : cas) {
      List<ReviewRecord> notes = ((PastAchievementSection) ca).getReviews();

      if (notes != null && notes.size() > 0) {
        for (ReviewRecord note : notes) {
          ReviewRecord gps = note;

          gps = new ReviewRecord(gps.id, _userID, gps.achievementId, gps.title, gps.description, gps.getStartDate(), gps.status, gps.getEndDate(), gps.getRating(), null, null, null, false, gps.comment, false);
          noteDao.insert(gps);

          if (cache != null) {
            break;
          }
        }
      }

      if (cache != null) {
        break;
      }
    }
  }

  /**
   * Each history section holds at most one entry, so each section inserts at most one row, and
   * none when its entry is null.
   */
  private void copyHistory(Connection connection, DataSource idManager, String userID, String _userID, AppraisalScope cc) {
    HistoryDao historyDao = new HistoryDao(connection, idManager);
    MembershipFilter filter = new MembershipFilter(connection, idManager);
    ViewContext[] cache = StatusRecord.getCache();

    List<AppraisalComponent> historyCas = historyDao.findComponents(userID, cc.getUser().id, filter.getGroupIds(cc.getUser().id), cc.getPeriod().getCode(), cc.getTemplate().getId());

    for (AppraisalComponent historyCa : historyCas) {
      HistoryEntry history = ((HistorySection) historyCa).getHistory();

      if (history != null) {
        history = new HistoryEntry(history.id, _userID, history.action, history.actor, history.actionDate, history.remark);
        historyDao.insert(history);
      }

      if (cache != null) {
        break;
      }
    }
  }

  /**
   * Each question component's answer is copied as a new record made from the new ID, the question
   * ID and the answer.
   */
  private void copyTags(Connection connection, DataSource idManager, String userID, String _userID, AppraisalScope cc) {
    AppraisalDao tagDao = new AppraisalDao(connection, idManager);
    ViewContext[] cache = StatusRecord.getCache();
    MembershipFilter filter = new MembershipFilter(connection, idManager);

    List<AppraisalComponent> tagCas = tagDao.findComponents(userID, cc.getUser().id, filter.getGroupIds(cc.getUser().id), cc.getPeriod().getCode(), cc.getTemplate().getId());

    for (AppraisalComponent tagCa : tagCas) {
      AppraisalRecord tag = ((AppraisalQuestionComponent) tagCa).getRecord();

      if (tag != null) {
        tag = new AppraisalRecord(_userID, tag.getQuestionId(), tag.getAnswer());
        tagDao.insert(tag);
      }

      if (cache != null) {
        break;
      }
    }
  }

  /**
   * Static and package-private, so code in the same package can run the full copy with an explicit
   * connection and managers, without going through the executor.
   */
  static String runCopy(RecordCopier copier, Connection connection, AppraisalContext user, DataSource idManager, ContextManager contextManager, RoleRegistry accessManager) {
    return copier.copyAll(connection, user, idManager, contextManager, accessManager);
  }

}
