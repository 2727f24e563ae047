/*
 * Static entry points that turn an archive into an AICC package. buildPackage collects the
 * matching content files and merges them. importFile opens a zip file, parses it with a given
 * charset and closes it. createSource keeps the same filter settings in a CourseSource for later
 * use. A static views array is shared with AiccSource, which may replace it.
 */
package com.lorlator.aicc.loader;

import com.lorlator.aicc.parser.course.model.AiccPackage;
import com.lorlator.aicc.parser.course.model.PackageFormatException;
import com.lorlator.aicc.parser.course.model.PackageParseException;
import com.lorlator.appl.course.content.ContentFileCollector;
import com.lorlator.course.launch.CourseSource;
import com.lorlator.util.Indexing;
import com.lorlator.util.archive.ZipUtils;
import com.lorlator.util.io.ArchiveFile;
import com.lorlator.view.ViewContext;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

public final class AiccLoader {

	private AiccLoader() {
	}

	public static final AiccPackage buildPackage(ArchiveFile archive, List<String> includes,
			List<String> excludes, boolean strict) throws IOException {
		// Only the values of the collected map are combined, so its keys play no part in the
		// package.
		return Indexing.combine(ContentFileCollector.collect(archive, includes,
				excludes, strict).values());
	}

	public static final CourseSource createSource(String charsetName,
			List<String> includes, List<String> excludes, boolean strict) {
		return new AiccSource(includes, excludes, strict, charsetName);
	}

	public static final void importFile(File file, Charset charset,
			List<String> includes, List<String> excludes, boolean strict)
			throws PackageParseException, PackageFormatException {
		// Views are read before the archive is opened, so any change made while parsing does not
		// affect the check after the import.
		ViewContext [] currentViews = getViews();
		ArchiveFile archive = ZipUtils.open(file);
		try {
			buildPackage(archive, includes, excludes, strict).parse(
					charset);
		} catch (IOException ioex) {
			// I/O failures are wrapped unchecked, while parse and format exceptions propagate as
			// declared.
			throw new RuntimeException(ioex);
		} finally {
			// Closing in finally releases the archive whether parsing succeeds or throws.
			if (archive != null)
				archive.close();
		}
		// only reached after a successful import
		if (currentViews == null) {
			ViewContext.record(marker);
		}
	}

	private static ViewContext [] views;
	static {
 		setViews(new ViewContext [4]);
	}

	private static final String marker = "";

	public static void setViews(ViewContext [] views) {
		AiccLoader.views = views;
	}

	public static ViewContext [] getViews( ) {
		return views;
	}

}
