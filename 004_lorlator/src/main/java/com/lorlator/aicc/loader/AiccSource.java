/*
 * A CourseSource that stores include and exclude patterns, the strict flag and a charset name, and
 * rebuilds the AICC package from an archive on each request. fetchResult and fetchInfo both go
 * through buildReader, which turns every checked failure into a RuntimeException. bindTransaction
 * passes the charset to an encoding-selection view.
 */
package com.lorlator.aicc.loader;

import com.lorlator.aicc.parser.course.model.PackageFormatException;
import com.lorlator.aicc.parser.course.model.PackageParseException;
import com.lorlator.aicc.parser.course.model.SessionMatcher;
import com.lorlator.appl.course.data.AttributeTypeMap;
import com.lorlator.course.launch.CourseLauncher;
import com.lorlator.course.launch.CourseSource;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.catalog.importer.contentpackage.SelectAiccPackageEncodingTx;
import com.lorlator.util.AttributeValue;
import com.lorlator.util.io.ArchiveFile;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.List;

final class AiccSource implements CourseSource {

	private static final long serialVersionUID = -7067072658631259839L;
	
	final List includes;
	final List excludes;
	final boolean strict;
	final String charsetName;
	
	AiccSource(List includes, List excludes, boolean strict,
			String charsetName) {
		this.includes = includes;
		this.excludes = excludes;
		this.strict = strict;
		this.charsetName = charsetName;

 // When no view context is current at construction, the shared views array in AiccLoader is
 // replaced.
 if (ViewContext.current() == null) {
			AiccLoader.setViews(new ViewContext [2]);
		}
	}

	@Override
	public final CourseLauncher fetchResult(AttributeTypeMap dataTypes,
			Timestamp start, ArchiveFile archive, String configName) {
		return buildReader(archive).createLauncher(dataTypes, start, configName);
	}

	/**
	 * Nothing is cached, so each call collects and parses the archive again.
	 */
	private final SessionMatcher buildReader(ArchiveFile archive) {
		try {
			// Charset.forName runs after the package is built and throws its own unchecked
			// exception for an unknown name, which these catches do not wrap.
			return AiccLoader.buildPackage(archive, includes,
				excludes, strict).parse(Charset.forName(charsetName));
		} catch (PackageParseException oex) {
			throw new RuntimeException(oex);
		} catch (PackageFormatException ex) {
			throw new RuntimeException(ex);
		} catch (IOException ioex) {
			throw new RuntimeException(ioex);
		}
	}

	@Override
	public final AttributeValue fetchInfo(ArchiveFile archive) {
		return buildReader(archive).toAttributeValue();
	}

	@Override
	public final void bindTransaction(TransactionContext txc) {
		// Passing the name through Charset.forName turns an alias into the canonical charset name.
		txc.setView(SelectAiccPackageEncodingTx.createView(txc,
				Charset.forName(charsetName).toString()));
	}
}
