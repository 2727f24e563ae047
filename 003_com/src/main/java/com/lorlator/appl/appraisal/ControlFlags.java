/*
 * Immutable settings for one section: its record kind, entry count limits, display texts, rating
 * basis, weight and section type, plus up to three mail templates and an owner template. The
 * templates are loaded through CodeDao while the constructor runs, so the connection passed in
 * must be open at that point; it is not kept afterwards.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.dao.competency.CodeDao;
import com.lorlator.reminder.mail.MailMessage;

import java.sql.Connection;

public class ControlFlags {
		public final RecordKind kind;
		public final String title;
		public final int minCount;
		public final int maxCount;
		public final String heading;
		public final String helpText;
		public final String prompt;
		public final String footer;
		public final String hint;
		public final String code;
		public final MailMessage firstTemplate;
		public final MailMessage secondTemplate;
		public final MailMessage thirdTemplate;
		
		public final String firstTemplateKey;
		public final String secondTemplateKey;
		public final String thirdTemplateKey;
		public final RatingBasis basis;
		public final String remark;
		public final float weight;
		public final SectionType sectionType;
		
		/**
		 * Linked template taken from the body of the first non-null template, or null when all
		 * three are null.
		 */
		public final MailMessage ownerTemplate;
		
		
		public ControlFlags(Connection con,RecordKind kind, String title, int minCount,
				int maxCount, String heading, String helpText, String prompt,
				String footer,String hint,String code,
				String firstTemplateKey,String secondTemplateKey,String thirdTemplateKey,
				RatingBasis basis,String remark,float weight,SectionType sectionType)  {
			this.kind = kind;
			this.title = title;
			this.minCount = minCount;
			this.maxCount = maxCount;
			this.heading = heading;
			this.helpText = helpText;
			this.prompt = prompt;
			this.footer = footer;
			this.hint=hint;
			this.code=code;
			// The same DAO serves every template lookup below, so the order is first, second,
			// third, and then the linked lookup.
			CodeDao codeDao = new CodeDao(con);
			this.firstTemplate= codeDao.getTemplate(firstTemplateKey);
			this.secondTemplate = codeDao.getTemplate(secondTemplateKey);
			this.thirdTemplate = codeDao.getTemplate(thirdTemplateKey);
			// The first non-null template wins. For example, if the first key finds nothing and
			// the second finds a template, the owner template is linked from the second template's
			// body, and the third is never consulted for it.
			if(firstTemplate != null){
				ownerTemplate = codeDao.getLinkedTemplate(firstTemplate.getBody());
			}else if(secondTemplate != null){
				ownerTemplate = codeDao.getLinkedTemplate(secondTemplate.getBody());
			}else if(thirdTemplate != null){
				ownerTemplate = codeDao.getLinkedTemplate(thirdTemplate.getBody());
			}else {
				ownerTemplate = null;
			}
			
			this.firstTemplateKey = firstTemplateKey;
			this.secondTemplateKey = secondTemplateKey;
			this.thirdTemplateKey = thirdTemplateKey;
			this.basis=basis;
			this.remark=remark;
			this.weight=weight;
			this.sectionType = sectionType;
		}
	}
