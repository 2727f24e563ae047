/*
 * Builds certification settings from a ContextManager's layout configuration when constructed, and
 * exposes certification field values. The constructor picks a date pattern with pickName, inverts
 * the layout's active setting, and formats the layout's date with that pattern when a date is
 * present. These three values are stored in the instance. The certification getters read
 * CertificationField's static members instead, so they do not depend on this instance's state.
 */
package com.lorlator.q.certification;

import com.lorlator.core.ContextManager;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.util.Messages;
import com.lorlator.util.Validate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

public class CertificationDetails {
  private String dateFormat = "";
  /**
   * Stays empty when the layout date is null or when its formatted text is blank per
   * Validate.isBlank.
   */
  private String formattedDate = "";
  private boolean active = false;
  private final ContextManager context;

  public CertificationDetails(ContextManager context) {
    this.context = context;
    // initialize runs during construction, so any layout setting that throws there makes the
    // constructor fail.
    initialize(Messages.getBundle(Locale.ENGLISH, context));
  }

  public String getDateFormat() {
    return this.dateFormat;
  }

  protected void setDateFormat(String format) {
    this.dateFormat = format;
  }

  public String getFormattedDate() {
    return this.formattedDate;
  }

  protected void setFormattedDate(String date) {
    this.formattedDate = date;
  }

  public String getCertificationTitle() {
    return CertificationField.CERTIFICATION_TITLE.getValue();
  }

  public String getCertificationCode() {
    return CertificationField.CERTIFICATION_CODE.getValue();
  }

  public String getComments() {
    return CertificationField.COMMENTS.getValue();
  }

  public String getDateAchieved() {
    return CertificationField.DATE_ACHIEVED.getValue();
  }

  public String getExpireDate() {
    return CertificationField.EXPIRE_DATE.getValue();
  }

  public String getUserId() {
    return CertificationField.USERID.getValue();
  }

  public String getAssignmentId() {
    return CertificationField.ASSIGNMENTID.getValue();
  }

  public String getAction() {
    return CertificationField.ACTION.getValue();
  }
  
  public String getAwardId() {
    return CertificationField.AWARD_ID.getValue();
  }


  public boolean isActive() {
    return this.active;
  }

  protected void setActive(boolean state) {
    this.active = state;
  }

  private final void initialize(ResourceBundle entry) {
    setDateFormat(
        pickName(
          this.context.getLayoutConfig()));

    // Stored as the negation of the setting: a setting of true gives isActive() false, and false
    // gives true.
    setActive(!this.context.getLayoutConfig().getActiveSetting().getValue());

    Date date = this.context.getLayoutConfig().getDateSetting().getValue();
    if (date != null) {
      // Uses the pattern chosen above. An invalid pattern makes SimpleDateFormat throw
      // IllegalArgumentException, which propagates out of the constructor.
      String value = new SimpleDateFormat(getDateFormat()).format(date);
      if (!Validate.isBlank(value))
        setFormattedDate(value);
    }
  }

  public static String pickName(ContextSettings context) {
    String name =
      context.getDateFormatSetting().getValue();
    // The setting's fallback is used only when the configured value is blank. The fallback is
    // returned unchecked, even if it is blank itself.
    if (Validate.isBlank(name))
      name = context.getDateFormatSetting().getFallback();
    return name;
  }

  public String getIsSelfAwarded() {
	  return CertificationField.IS_SELF_AWARDED.getValue();
  }

  public String getStatus() {
	  return CertificationField.STATUS.getValue();
  }
  
  public String getAttachmentUrl() {
	  return CertificationField.ATTACHMENT_URL.getValue();
  }

}
