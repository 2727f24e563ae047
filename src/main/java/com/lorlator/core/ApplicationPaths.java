package com.lorlator.core;

/**
 * Where the application's files are reached: the root of the application (absolute, with
 * scheme and host, and relative to the context path) and the folders of images, scripts and
 * other static files under it.
 */
public class ApplicationPaths {

	private final String absoluteRoot;
	private final String relativeRoot;

	/**
	 * @param absoluteRoot the root URL of the application, e.g. "https://host/app/"
	 * @param relativeRoot the root under the context path, e.g. "/"
	 */
	public ApplicationPaths(String absoluteRoot, String relativeRoot) {
		this.absoluteRoot = withSlash(absoluteRoot);
		this.relativeRoot = withSlash(relativeRoot);
	}

	private static String withSlash(String path) {
		// A slash is added only if missing: "/app" gives "/app/", and "/app/" stays. A null path
		// throws NullPointerException.
		return path.endsWith("/") ? path : path + "/";
	}

	public String getAbsoluteRoot() {
		return absoluteRoot;
	}

	public String getRelativeRoot() {
		return relativeRoot;
	}

	/** The folder of the images, under the relative root. */
	public String getImageBase() {
		return relativeRoot + "images/";
	}

	/** The folder of the static files (style sheets and the like), under the relative root. */
	public String getStaticRoot() {
		return relativeRoot + "static/";
	}

	/** The folder of the scripts, under the relative root. */
	public String getScriptRoot() {
		return relativeRoot + "js/";
	}

	/** A file of the application, by its path under the root. */
	public String getPath(String name) {
		// One leading slash is dropped, so with root "/" both "/css/a.css" and "css/a.css" give
		// "/css/a.css".
		return relativeRoot + (name.startsWith("/") ? name.substring(1) : name);
	}
}
