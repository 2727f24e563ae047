package com.lorlator.appl.article;

/**
 * The kinds of article, by the code an article's data keeps (ArticleData.getArticleType()).
 */
public enum ArticleType {

	NEWS("news"),
	NEWSLETTER("newsletter"),
	PROMOTION("promotion");

	private final String code;

	ArticleType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Returns the same stored string as getCode.
	 */
	public String code() {
		return code;
	}
}
