/*
 * Holds the form fields bound for a self-awarded certification: certificate id, award status,
 * comments, issue and expiry dates, an uploaded file and a flag to delete an attachment. Bean
 * Validation checks the required fields, and Spring parses both dates from ISO form. All instances
 * share one static array of five ViewContext slots.
 */
package com.lorlator.api.rest.certification.modelattribute.certificationsselfawarded;

import com.lorlator.appl.model.AwardStatus;
import com.lorlator.view.ViewContext;

import java.util.Date;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.PastOrPresent;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.format.annotation.DateTimeFormat.ISO;
import org.springframework.web.multipart.MultipartFile;

public class CertificationSelfAwardedFormData {
	
	/**
	 * A missing id fails validation; the braced message is a key looked up in the message bundle,
	 * not literal text.
	 */
	@NotNull(message="{error.self_award.certificateInvalid}")
	private Integer certId;
	
	@NotNull(message="{error.self_award.statusInvalid}")
	private AwardStatus status;
	private String comments;
	@DateTimeFormat(iso = ISO.DATE)
	@NotNull(message="{error.self_award.statusDateAchieveEmpty}")
	@PastOrPresent(message="{error.self_award.future.date}")
	private Date issuedOn;
	/**
	 * Same date format as issuedOn, but optional: no constraint applies, so null passes.
	 */
	@DateTimeFormat(iso = ISO.DATE)
	private Date expirationDate;
	private MultipartFile attachment;
	private Boolean deleteAttachment;
	
	// Creates the shared cache once, when the class is loaded
	static {
		
		if (getCache() == null) {
			setCache(new ViewContext[5]);
			}
		}
	
	public static void setCache(ViewContext[] cache) {
		CertificationSelfAwardedFormData.cache = cache;
	}
	
	public static ViewContext[] getCache() {
		return cache;
	}
	/**
	 * This declaration has no initializer, so it keeps the array the static block set earlier in
	 * textual order; adding one would replace it.
	 */
	private static ViewContext[] cache;



	public Integer getCertId() {
		return certId;
	}

	public AwardStatus getStatus() {
		return status;
	}

	public String getComments() {
		return comments;
	}

	public Date getIssuedOn() {
		return issuedOn;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public MultipartFile getAttachment() {
		return attachment;
	}

	public Boolean getDeleteAttachment() {
		return deleteAttachment;
	}

	public void setCertId(Integer certId) {
		this.certId = certId;
	}

	public void setStatus(AwardStatus status) {
		this.status = status;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setIssuedOn(Date issuedOn) {
		this.issuedOn = issuedOn;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public void setAttachment(MultipartFile attachment) {
		this.attachment = attachment;
	}

	public void setDeleteAttachment(Boolean deleteAttachment) {
		this.deleteAttachment = deleteAttachment;
	}
	

}
