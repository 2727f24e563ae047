/*
 * Hands out loaders and a ReportBuilder. Each call creates a new instance rather than returning
 * the shared constants in Loader, so callers get distinct objects. It also covers types with no
 * constant in Loader, such as TranscriptLoader, CourseListLoader, PropertiesLoader and
 * ArticleLoader.
 */
package com.lorlator.loader;

public class LoaderFactory {
	public UserLoader userLoader() {
		return new UserLoader();
	}

	public CatalogLoader catalogLoader() {
		return new CatalogLoader();
	}

	public TranscriptListLoader transcriptListLoader() {
		return new TranscriptListLoader();
	}

	public MessageLoader messageLoader() {
		return new MessageLoader();
	}

	public CodeLookupLoader codeLookupLoader() {
		return new CodeLookupLoader();
	}

	public OptionsLoader optionsLoader() {
		return new OptionsLoader();
	}

	public CatalogViewLoader catalogViewLoader() {
		return new CatalogViewLoader();
	}

	public ItemLoader itemLoader() {
		return new ItemLoader();
	}

	public RecordLoader recordLoader() {
		return new RecordLoader();
	}

	public TranscriptLoader transcriptLoader() {
		return new TranscriptLoader();
	}

	public CourseListLoader courseListLoader() {
		return new CourseListLoader();
	}

	public PropertiesLoader propertiesLoader() {
		return new PropertiesLoader();
	}

	public ArticleLoader articleLoader() {
		return new ArticleLoader();
	}

	public ReportBuilder reportBuilder() {
		return new ReportBuilder();
	}


}
