/*
 * Binds the root document element of the course document into fields that JAXB fills directly on
 * reading. Simple values are strings, yes or no flags use YesOrNoType, and repeating parts sit in
 * static nested wrapper classes whose lists are created on first access. The top-level class and
 * its nested classes expose only getters, so their content comes from reading a document rather
 * than from calls.
 */
package com.netdimensions.custom.fr.course;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The course document: what a document importer creates from the content it is given. Its
 * elements are read by the course document importers.
 */
@XmlRootElement(name = "document")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "documentType")
public class DocumentType {

	@XmlElement(name = "title")
	protected String title;
	@XmlElement(name = "description")
	protected String description;
	/**
	 * Null when the element is absent, which a caller must tell apart from an explicit No.
	 */
	@XmlElement(name = "showInCatalog")
	protected YesOrNoType showInCatalog;
	/**
	 * Wrapper objects such as this one stay null when their element is missing; only the lists
	 * inside them are created on demand.
	 */
	@XmlElement(name = "catalogs")
	protected Catalogs catalogs;
	@XmlElement(name = "audiences")
	protected Audiences audiences;
	/**
	 * The annotation fixes the element name as eSignatures, so the binding does not depend on how
	 * the field or getter name is spelled.
	 */
	@XmlElement(name = "eSignatures")
	protected ESignatures eSignatures;
	/**
	 * Holds one mandatory flag for the whole list of exam ids, not one flag for each exam.
	 */
	@XmlElement(name = "exams")
	protected Exams exams;
	@XmlElement(name = "certification")
	protected String certification;
	@XmlElement(name = "evaluation")
	protected Evaluation evaluation;
	@XmlElement(name = "enrollmentPolicy")
	protected String enrollmentPolicy;
	/**
	 * A named schema type kept in its own class, unlike the anonymous wrappers nested below.
	 */
	@XmlElement(name = "contentObject")
	protected ContentObjectType contentObject;
	/**
	 * Refers to the nested Sessions class below, whose list holds SessionType entries.
	 */
	@XmlElement(name = "sessions")
	protected Sessions sessions;
	@XmlElement(name = "permissionTemplate")
	protected String permissionTemplate;
	@XmlElement(name = "moduleAttributes")
	protected ModuleAttributes moduleAttributes;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public YesOrNoType getShowInCatalog() {
		return showInCatalog;
	}

	public Catalogs getCatalogs() {
		return catalogs;
	}

	public Audiences getAudiences() {
		return audiences;
	}

	public ESignatures getESignatures() {
		return eSignatures;
	}

	public Exams getExams() {
		return exams;
	}

	public String getCertification() {
		return certification;
	}

	public Evaluation getEvaluation() {
		return evaluation;
	}

	public String getEnrollmentPolicy() {
		return enrollmentPolicy;
	}

	public ContentObjectType getContentObject() {
		return contentObject;
	}

	public Sessions getSessions() {
		return sessions;
	}

	public String getPermissionTemplate() {
		return permissionTemplate;
	}

	public ModuleAttributes getModuleAttributes() {
		return moduleAttributes;
	}

	/** The codes of the catalogs the course is listed in. */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "catalog" })
	public static class Catalogs {

		// Each catalog child becomes one string entry; repeated codes stay as separate entries, in
		// document order.
		@XmlElement(name = "catalog")
		protected List<String> catalog;

		public List<String> getCatalog() {
			// Lazy creation means a catalogs element with no children reads as an empty list, not
			// null.
			if (catalog == null) {
				catalog = new ArrayList<String>();
			}
			return catalog;
		}
	}

	/** The audiences of the course. */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "audience" })
	public static class Audiences {

		// Each audience child becomes one string entry, in document order.
		@XmlElement(name = "audience")
		protected List<String> audience;

		public List<String> getAudience() {
			if (audience == null) {
				audience = new ArrayList<String>();
			}
			return audience;
		}
	}

	/** The exams of the course and whether they are mandatory. */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "mandatory", "examId" })
	public static class Exams {

		// Comes before the examId elements, as propOrder sets, and applies to all of them.
		@XmlElement(name = "mandatory")
		protected YesOrNoType mandatory;
		// Filled in document order; two examId elements with the same value give two entries.
		@XmlElement(name = "examId")
		protected List<String> examId;

		public YesOrNoType getMandatory() {
			return mandatory;
		}

		public List<String> getExamId() {
			if (examId == null) {
				examId = new ArrayList<String>();
			}
			return examId;
		}
	}

	/** The evaluation of the course by its name, and whether it is mandatory. */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "mandatory", "name" })
	public static class Evaluation {

		// Written before the name, as propOrder sets; null when the element is absent.
		@XmlElement(name = "mandatory")
		protected YesOrNoType mandatory;
		@XmlElement(name = "name")
		protected String name;

		public YesOrNoType getMandatory() {
			return mandatory;
		}

		public String getName() {
			return name;
		}
	}

	/** The sessions of the course. */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "session" })
	public static class Sessions {

		// Each session child becomes one SessionType with its code, title and deadline.
		@XmlElement(name = "session")
		protected List<SessionType> session;

		public List<SessionType> getSession() {
			if (session == null) {
				session = new ArrayList<SessionType>();
			}
			return session;
		}
	}

	/** The module attributes of the course. */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "moduleAttribute" })
	public static class ModuleAttributes {

		// Each entry pairs an attribute code with its value; the list keeps duplicates and
		// document order.
		@XmlElement(name = "moduleAttribute")
		protected List<ModuleAttributeType> moduleAttribute;

		public List<ModuleAttributeType> getModuleAttribute() {
			if (moduleAttribute == null) {
				moduleAttribute = new ArrayList<ModuleAttributeType>();
			}
			return moduleAttribute;
		}
	}

	/** The e-signature settings of the course actions, and whether the course requires e-signatures. */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class ESignatures {

		/**
		 * The require flag stands apart from the per-action settings below, each of which is null
		 * when its element is absent.
		 */
		@XmlElement(name = "require")
		protected YesOrNoType require;
		@XmlElement(name = "courseWithdrawal")
		protected CourseAction courseWithdrawal;
		@XmlElement(name = "courseUpdateDelete")
		protected CourseAction courseUpdateDelete;
		@XmlElement(name = "courseLaunch")
		protected CourseAction courseLaunch;
		@XmlElement(name = "courseImporter")
		protected CourseAction courseImporter;
		@XmlElement(name = "courseFinish")
		protected CourseAction courseFinish;
		@XmlElement(name = "examLaunch")
		protected CourseAction examLaunch;
		@XmlElement(name = "transcriptModifiedWizard")
		protected CourseAction transcriptModifiedWizard;
		@XmlElement(name = "transcriptModifiedReviewer")
		protected CourseAction transcriptModifiedReviewer;
		@XmlElement(name = "transcriptModifiedCatalog")
		protected CourseAction transcriptModifiedCatalog;
		@XmlElement(name = "transcriptAttendance")
		protected CourseAction transcriptAttendance;

		public YesOrNoType getRequire() {
			return require;
		}

		public CourseAction getCourseWithdrawal() {
			return courseWithdrawal;
		}

		public CourseAction getCourseUpdateDelete() {
			return courseUpdateDelete;
		}

		public CourseAction getCourseLaunch() {
			return courseLaunch;
		}

		public CourseAction getCourseImporter() {
			return courseImporter;
		}

		public CourseAction getCourseFinish() {
			return courseFinish;
		}

		public CourseAction getExamLaunch() {
			return examLaunch;
		}

		public CourseAction getTranscriptModifiedWizard() {
			return transcriptModifiedWizard;
		}

		public CourseAction getTranscriptModifiedReviewer() {
			return transcriptModifiedReviewer;
		}

		public CourseAction getTranscriptModifiedCatalog() {
			return transcriptModifiedCatalog;
		}

		public CourseAction getTranscriptAttendance() {
			return transcriptAttendance;
		}
	}
}
