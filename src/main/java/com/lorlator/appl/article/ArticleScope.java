package com.lorlator.appl.article;

/**
 * What an article target reaches: everyone, a value of one of the user attributes (company, region,
 * division, department, team, office, site, role), a group, a user, an organization, the login page
 * or a learning space object. The code is the number stored with the target; where a scope is also
 * a target type of {@link com.lorlator.appl.R.ArticleType} it has the same number.
 */
public enum ArticleScope {
    /**
     * The codes are stored values, and no constant has code 2 or 3; changing a code misreads
     * existing targets.
     */
    GENERAL(0),
    GROUP(1),
    ORGANIZATION(4),
    USER(5),
    COMPANY(6),
    REGION(7),
    DIVISION(8),
    DEPARTMENT(9),
    TEAM(10),
    OFFICE(11),
    SITE(12),
    ROLE(13),
    LOGIN(14),
    LEARNING_SPACE_OBJECT(15),
    COMPUTER(16),
    ALL_USERS(17),
    SPECIAL(18),
    MAPPED(19);

    private final int code;

    ArticleScope(int code) {
        this.code = code;
    }

    /**
     * Use this rather than ordinal(), which stops matching from ORGANIZATION on.
     */
    public int code() {
        return code;
    }
}
