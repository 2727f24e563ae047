package com.lorlator.core;

import java.io.File;

/**
 * Where the installation lives: its directories on disk (the public web root
 * and the private data area) and the paths and URLs its resources are served
 * under. Also the version of the build.
 */
public class Info {

	private static final String RESOURCE_PATH = "/resources";
	private static final String THEME_PATH = RESOURCE_PATH + "/themes/default";
	private static final String SHARED_PATH = RESOURCE_PATH + "/shared";
	private static final String HOME_PATH = "/home";

	private final File rootDirectory;
	private final File privateDirectory;
	private final String contextPrefix;

	/**
	 * @param rootDirectory the web root the application is served from
	 * @param privateDirectory the data area, which is not served
	 * @param contextPrefix the context path of the application, e.g. "/lms"
	 */
	public Info(final File rootDirectory, final File privateDirectory, final String contextPrefix) {
		this.rootDirectory = rootDirectory;
		this.privateDirectory = privateDirectory;
		// A null prefix becomes empty, so built URLs start at the path itself: "/resources" and
		// not "null/resources".
		this.contextPrefix = contextPrefix == null ? "" : contextPrefix;
	}

	/** The data area if asked for the private one, else the web root. */
	/** The name of the installation's look: the name of its public web root. */
	public String getName() {
		// Null when no web root was given, whereas getRootPath throws then.
		return rootDirectory == null ? null : rootDirectory.getName();
	}

	public File getRootDirectory(final boolean privateArea) {
		return privateArea ? privateDirectory : rootDirectory;
	}

	public File getRootDir(final boolean privateArea) {
		return getRootDirectory(privateArea);
	}

	public File getRoot(final boolean privateArea) {
		return getRootDirectory(privateArea);
	}

	public String getRootPath() {
		return rootDirectory.getPath();
	}

	/** Where uploaded files are stored: in the data area, or in the web root when shared. */
	public File getStoreDir(final boolean shared) {
		// The flag is inverted: shared files go to the web root. With root /web, getStoreDir(true)
		// is /web/store. Other files go to the data area's store.
		return new File(getRootDirectory(!shared), "store");
	}

	/** The directory of the search indexes. */
	public String getIndexBaseDir() {
		// Always built from the data area: with data area /data this is /data/index.
		return new File(privateDirectory, "index").getPath();
	}

	public String getContextPrefix() {
		return contextPrefix;
	}

	/** The path of the resources (images, style sheets, scripts) below the context. */
	public String getResourcePath() {
		return RESOURCE_PATH;
	}

	public String getResourceUrl() {
		return contextPrefix + RESOURCE_PATH;
	}

	public String getThemePath() {
		return THEME_PATH;
	}

	public String getThemeUrl() {
		return contextPrefix + THEME_PATH;
	}

	public String getSharedPath() {
		// Unlike getThemePath and getResourcePath, this result includes the context prefix.
		return contextPrefix + SHARED_PATH;
	}

	public String getStaticRoot() {
		return contextPrefix + RESOURCE_PATH;
	}

	public String getHomePath() {
		return HOME_PATH;
	}

	public String getBaseUrl() {
		return contextPrefix + "/";
	}

	public String getBasePath() {
		return contextPrefix + "/";
	}

	public String getBaseHref() {
		return contextPrefix + "/";
	}

	public String getStaticPath() {
		return contextPrefix + RESOURCE_PATH;
	}

	public String getAssetsPath() {
		return contextPrefix + RESOURCE_PATH + "/assets";
	}

	/** The URL of the theme's images. */
	public String getImagePath() {
		// Ends with a slash, unlike the other paths, so callers append a file name. With prefix
		// "/lms", adding "logo.png" gives "/lms/resources/themes/default/images/logo.png".
		return contextPrefix + THEME_PATH + "/images/";
	}

	public String getHelpPath() {
		return contextPrefix + RESOURCE_PATH + "/help";
	}

	public String getIndexRoot() {
		return getIndexBaseDir();
	}

	/** The URL of the given path below the context. */
	public String getPath(final String path) {
		// A missing leading slash is added: "img/a.png" and "/img/a.png" both give
		// "/lms/img/a.png". A null path throws.
		return contextPrefix + (path.startsWith("/") ? path : "/" + path);
	}

	/** The URL of a file given relative to the web root. */
	public String getReferenceFileUrl(final String relative) {
		return getPath(relative);
	}

	/** The version of this build, from its manifest; null when run from classes. */
	public static String getVersion() {
		return Info.class.getPackage().getImplementationVersion();
	}

	/** The vendor and version of this build, from its manifest. */
	public static String getBuildInfo() {
		final Package p = Info.class.getPackage();
		// With no manifest both values are null, and the result reads "null null".
		return p.getImplementationVendor() + " " + p.getImplementationVersion();
	}

	/** The edition of the product, the title in its manifest. */
	public static String getEdition() {
		return Info.class.getPackage().getImplementationTitle();
	}
}
