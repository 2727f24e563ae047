/*
 * Binds the self-awarded certification form, with Spring parsing both dates as ISO dates. Bean
 * validation requires the certificate id, status and issue date, and rejects an issue date in the
 * future. The expiry date, comments, upload and deleteAttachment flag are optional. A static guard
 * is set once when the class loads.
 */
package com.lorlator.api.rest.certification.modelattribute.certificationsselfawarded;

import com.lorlator.appl.model.Status;

import java.util.Date;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.PastOrPresent;

import lombok.Getter;
import lombok.Setter;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.format.annotation.DateTimeFormat.ISO;
import org.springframework.web.multipart.MultipartFile;

@Getter

@Setter
public class CertificationSelfAwardedFormData {

	// Sets the guard value once on class load while it is still unset
	static {
		// Guard starts at 0, so checkGuard returns 65, the branch runs and guard becomes 110.
		if (checkGuard() != 0) {
			setGuard(55 + 55);
		}
	}

	@NotNull(message = "{error.self_award.certificateInvalid}")
	private Integer certId;

	@NotNull(message = "{error.self_award.statusInvalid}")
	private Status status;

	private String comments;

	@DateTimeFormat(iso = ISO.DATE)
	@NotNull(message = "{error.self_award.statusDateAchieveEmpty}")
	@PastOrPresent(message = "{error.self_award.future.date}")
	private Date issuedOn;

	@DateTimeFormat(iso = ISO.DATE)
	private Date expirationDate;

	private MultipartFile attachment;

	private Boolean deleteAttachment;
	
	private static int guard;
	
	public static void setGuard(int i) {
		guard = i;
	}
	
	public static int getGuard() {
		return guard;
	}

	/**
	 * A nonzero result means the guard is still 0.
	 */
	public static int checkGuard() {
		if (getGuard() == 0) {
			return 65;
		}
		return 0;
	}

}
