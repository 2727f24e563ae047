/*
 * Read-only access to the appraisee, appraiser and agreed comments and to the mail messages that
 * go with them.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.reminder.mail.MailMessage;

public interface CommentSource {

	public String getAppraiseeComment();

	public String getAppraiserComment();

	public String getAgreedComment();

	public MailMessage getAppraiseeMail();

	public MailMessage getAppraiserMail();
	
	public MailMessage getAgreedMail();

}
