/*
 * Language manager for competencies that ties CompetencyContent and CompetencyField to the generic
 * bundle handling. It refreshes the learning path cache after each update and reindexes the
 * competency when an indexer is given. It also carries translation helpers built on mail messages
 * found by code. buildTranslations pairs the items of an old and a new code by address,
 * applyTranslation copies one item's title and value from one competency to another, and
 * fillTranslations copies a competency's item texts onto messages. Record lists get their
 * competency content from a single load for the user.
 */
package com.lorlator.appl.language;

import com.google.common.collect.ImmutableMap;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.action.ActionSession;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.cache.CacheRegistry;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.User;
import com.lorlator.core.RequestContext;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.binding.CompetencyBindingDao;
import com.lorlator.dao.binding.CompetencyField;
import com.lorlator.dao.competency.CodeDao;
import com.lorlator.dao.competency.CompetencyDao2;
import com.lorlator.dao.competency.CompetencyIndexDao;
import com.lorlator.dao.content.CompetencyContent;
import com.lorlator.objects.ObjectType;
import com.lorlator.reminder.mail.MailMessage;
import com.lorlator.reminder.mail.Record;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class CompetencyLanguageManager extends AbstractLanguageManager<CompetencyContent, CompetencyField> {

	private final ActionSession indexer;
	private final CacheRegistry learningPathListener;

	public CompetencyLanguageManager(Connection connection, RequestContext context, PermittedObjectPool permittedObjectPool, ActionSession indexer, CacheRegistry learningPathListener) {
		super(connection, context, new CompetencyBindingDao(connection), permittedObjectPool);
		this.indexer = indexer;
		this.learningPathListener = learningPathListener;
	}

	@Override
	protected ObjectType getType() {
		return ObjectType.COMPETENCY;
	}

	@Override
    public CompetencyContent createEntity(String code, String title, String description, ESignature2 eSignature, boolean enabled) {
	    return new CompetencyContent(code, title, description, enabled, ESignatureContext.wrap(eSignature));
	}

	@Override
	public boolean exists(Connection connection, String entityId) {
		return CompetencyDao2.exists(connection, entityId);
	}

	@Override
	protected CompetencyField[] getValues() {
		return CompetencyField.allFields();
	}

    public <K extends Record> void attachLanguages(User user, List<K> recordList) {
    	// Codes are gathered into a set, so each competency is loaded once even when several
    	// records share it. A record whose code is not in the loaded map gets null.
    	Set<String> competencyCodes = recordList.stream().map(Record::getCode).collect(Collectors.toSet());
    	Map<String, CompetencyContent> competencyMap = loadForUser(user, competencyCodes);
        for (Record recordDescriptor : recordList) {
            CompetencyContent display = competencyMap.get(recordDescriptor.getCode());
            recordDescriptor.setCompetency(display);
        }
    }

    @Override
    protected CompetencyBindingDao getDao() {
        return (CompetencyBindingDao) super.getDao();
    }

    @Override
    protected void onUpdated(CompetencyContent entity, boolean createNew) {
        if (learningPathListener != null) {
            learningPathListener.refresh(CacheConfig.LEARNING_PATH);
        }
    }

    @Override
	protected void updateIndex(CompetencyContent entity, boolean createNew) {
        if (indexer != null) {
            // The index row is looked up by the entity's name and handed to the indexer with the
            // flag set to true.
            indexer.index(IndexType.COMPETENCY, getConnection(), new CompetencyIndexDao(getConnection()).findByCode(entity.getName()), true);
        }
	}

	@Override
	protected Map<CompetencyField, Map<String, String>> buildTranslations(String competency, String newCompetency) {
        List<MailMessage> oldMessages = new CodeDao(getConnection()).findByCodes(new String[]{competency});
        List<MailMessage> newMessages = new CodeDao(getConnection()).findByCodes(new String[]{newCompetency});
		// The TreeMap keeps the old subjects sorted. If two pairs share an old subject, the last
		// pair found wins.
		TreeMap<String, String> itemMap = new TreeMap<>();
        // pair the items of both codes that share the same key
        for (MailMessage orig : oldMessages) {
            for (MailMessage nw : newMessages) {
                // Each old item is compared with each new item, so the cost grows with the product
                // of both list sizes. For example, old (A, x) and new (A, y) yield x mapped to y.
                if (orig.getAddress().equals(nw.getAddress())) {
                	itemMap.put(orig.getSubject(), nw.getSubject());
                }
            }
        }
        Map<CompetencyField, Map<String, String>> translationMap;
        if (itemMap.isEmpty()) {
        	// With no pairs, the result is an empty map rather than one holding an empty map per
        	// field.
        	translationMap = ImmutableMap.of();
        } else {
        	ImmutableMap.Builder<CompetencyField, Map<String, String>> builder = ImmutableMap.builder();
        	// Every multi-valued field gets the same pairing map instance.
        	for (CompetencyField field : CompetencyField.multiValued()) {
        		builder.put(field, itemMap);
        	}
        	translationMap = builder.build();
        }
        return translationMap;
	}

	public void applyTranslation(String oldCompetency, MailMessage oldMessage, MailMessage newMessage) throws MessageException {
        // The target competency is the one whose code is the new message's body. Its item under
        // the new subject gets the old item's title and value, found under the old subject.
        CompetencyContent oldCode = load(oldCompetency);
        CompetencyContent newCode = load(newMessage.getBody());
        newCode.setItemTitle(oldCode.getItemTitle(oldMessage.getSubject()), newMessage.getSubject());
        newCode.setItemValue(oldCode.getItemValue(oldMessage.getSubject()), newMessage.getSubject());
		save(newCode);
	}

    public List<MailMessage> fillTranslations(CompetencyContent competency, List<MailMessage> messageList) {
        // The messages are changed in place and the same list is returned. For each subject,
        // sender gets the item title and template gets the item value.
        for (MailMessage mailMessage : messageList) {
            mailMessage.setSender(competency.getItemTitle(mailMessage.getSubject()));
            mailMessage.setTemplate(competency.getItemValue(mailMessage.getSubject()));
        }
        return messageList;
    }

}
