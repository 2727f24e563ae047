/*
 * Carries a self-awarded certification form that Spring binds from a request, including an
 * optional uploaded file. Bean Validation rejects a missing certificate id, a missing status or a
 * missing issue date, and also an issue date in the future. Each message key is resolved from the
 * message bundle. The comments, expiration date, attachment and deleteAttachment fields have no
 * constraints. The static label is shared by all instances and is set to an empty string at class
 * initialization if it is still null.
 */
package com.lorlator.api.rest.certification.modelattribute.certificationsselfawarded;

import com.lorlator.appl.transcriptdelivery.CertificationStatus;

import java.util.Date;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.PastOrPresent;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.multipart.MultipartFile;

public class CertificationSelfAwardedFormData {
		@NotNull(
						message = "{error.self_award.certificateInvalid}"
		)
		private Integer certId;
		@NotNull(
						message = "{error.self_award.statusInvalid}"
		)
		private CertificationStatus status;
		private String comments;
		@DateTimeFormat(
						iso = DateTimeFormat.ISO.DATE //从表单获取的日期将被解析为ISO格式的日期。 例: 2021-08-18
		)
		@NotNull(
						message = "{error.self_award.statusDateAchieveEmpty}"
		)
		@PastOrPresent(
					message = "{error.self_award.future.date}"
		)
		private Date issuedOn;
		/**
		 * Has no constraint, so null and any date, past or future, are accepted.
		 */
		@DateTimeFormat(
						iso = DateTimeFormat.ISO.DATE
		)
		private Date expirationDate;
		private MultipartFile attachment;
		/**
		 * Boxed, so it stays null when the form omits the field, which keeps it distinct from an
		 * explicit false.
		 */
		private Boolean deleteAttachment;
		/**
		 * Static, so a value set through setLabel is seen by every instance and every request in
		 * the same class loader.
		 */
		private static String label;

		public Integer getCertId() {
				return certId;
		}

		public CertificationStatus getStatus() {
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

		public void setStatus(CertificationStatus status) {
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

		public static void setLabel(String label) {
				CertificationSelfAwardedFormData.label = label;
		}

		public static String getLabel() {
				return label;
		}

		static {
				// Runs once when the class is initialized and replaces the initial null. After
				// that, getLabel returns null only if setLabel(null) is called later.
				if (getLabel() == null) {
								setLabel("");
				}

		}
}
