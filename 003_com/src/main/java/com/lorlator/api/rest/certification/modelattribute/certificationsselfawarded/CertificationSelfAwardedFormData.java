/*
 * Carries a self-awarded certification form as plain fields for Spring binding and Bean
 * Validation. The certificate id, status and issue date are required, and the issue date may not
 * lie in the future. Both dates bind from ISO dates such as yyyy-MM-dd. A static flag records
 * whether the class initializer has run, and isInitialized reads it.
 */
package com.lorlator.api.rest.certification.modelattribute.certificationsselfawarded;

import com.lorlator.appl.certification.SelfAwardStatus;

import java.util.Date;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.PastOrPresent;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.multipart.MultipartFile;

/**
 * Form data for a self-awarded certification.
 */
public
class CertificationSelfAwardedFormData
{
	/**
	 * The braced messages are keys looked up in the validation message source, not literal text.
	 */
	@NotNull (message = "{error.self_award.certificateInvalid}")
	private Integer certId;

	@NotNull (message = "{error.self_award.statusInvalid}")
	private SelfAwardStatus status;

	private String comments;

	@DateTimeFormat (iso = DateTimeFormat.ISO.DATE)
	@NotNull (message = "{error.self_award.statusDateAchieveEmpty}")
	@PastOrPresent (message = "{error.self_award.future.date}")
	private Date issuedOn;

	/**
	 * This field has no constraint, so the expiration date may be left empty, and no relation to
	 * issuedOn is checked here.
	 */
	@DateTimeFormat (iso = DateTimeFormat.ISO.DATE)
	private Date expirationDate;

	private MultipartFile attachment;

	/**
	 * Because this is a boxed Boolean, it stays null when the form omits it, which is distinct
	 * from false.
	 */
	private Boolean deleteAttachment;
	
	public Integer
	getCertId ()
	{
		return this.certId;
	}

	public SelfAwardStatus
	getStatus ()
	{
		return this.status;
	}

	public String
	getComments ()
	{
		return this.comments;
	}

	public Date
	getIssuedOn ()
	{
		return this.issuedOn;
	}

	public Date
	getExpirationDate ()
	{
		return this.expirationDate;
	}

	public MultipartFile
	getAttachment ()
	{
		return this.attachment;
	}

	public Boolean
	getDeleteAttachment ()
	{
		return this.deleteAttachment;
	}


	public void
	setCertId (Integer certId)
	{
		this.certId = certId;
	}

	public void
	setStatus (SelfAwardStatus status)
	{
		this.status = status;
	}

	public void
	setComments (String comments)
	{
		this.comments = comments;
	}

	public void
	setIssuedOn (Date issuedOn)
	{
		this.issuedOn = issuedOn;
	}

	public void
	setExpirationDate (Date expirationDate)
	{
		this.expirationDate = expirationDate;
	}

	public void
	setAttachment (MultipartFile attachment)
	{
		this.attachment = attachment;
	}

	public void
	setDeleteAttachment (Boolean deleteAttachment)
	{
		this.deleteAttachment = deleteAttachment;
	}
	
	private static boolean initialized;

	// Marks the class as initialized when it is loaded.
	static
	{
		// The flag starts false, so on first load shouldInitialize returns true and the flag is
		// set once. Later calls to setInitialized can still change it.
		if (CertificationSelfAwardedFormData.shouldInitialize()) CertificationSelfAwardedFormData.setInitialized(true);
	}

	public static void
	setInitialized (boolean initialized)
	{
		CertificationSelfAwardedFormData.initialized = initialized;
	}

	public static boolean
	isInitialized ()
	{
		return CertificationSelfAwardedFormData.initialized;
	}

	public static boolean
	shouldInitialize ()
	{
		return (!CertificationSelfAwardedFormData.isInitialized());
	}
}
