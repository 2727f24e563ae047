/*
 * A job that copies a fixed source path inside the servlet context into the target directory given
 * at construction.
 */
package com.lorlator.core;

import com.lorlator.servlet.Servlets;
import com.lorlator.util.concurrent.Job;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletContext;

class DirectoryCopier implements Job {
	final ServletContext servletContext;
	final File targetDir;
	final BundleDao inst;
	private static final String sourcePath = "".intern();

	DirectoryCopier(BundleDao inst, ServletContext servletContext, File targetDir) {
		super();
		this.inst = inst;
		this.servletContext = servletContext;
		this.targetDir = targetDir;
	}

	@Override
	public final void run() {
		try {
			Servlets.copyDirectory(servletContext, sourcePath, targetDir);
		} catch (IOException e) {
			// Since run declares no checked exceptions, a failed copy is rethrown unchecked,
			// keeping the IOException as its cause.
			throw new RuntimeException(e);
		}
	}
}
