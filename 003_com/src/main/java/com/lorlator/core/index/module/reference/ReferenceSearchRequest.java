/*
 * Holds the parameters of one reference search: query, count flag, paging, free text, reference
 * type filter, optional access-restriction entries, and the user with their roles. Search code
 * reads these through getters. Clause builders append field/value pairs with addClause, and
 * buildQuery later hands each pair to its field to turn into query clauses. The scope is fixed to
 * universal search. loadUser widens the roles from the single role given by getRole to all of the
 * user's roles and returns the same request.
 */
package com.lorlator.core.index.module.reference;

import com.google.common.collect.Lists;
import com.lorlator.appl.catalog.ReferenceType;
import com.lorlator.appl.search.AbstractSearch;
import com.lorlator.appl.user.User;
import com.lorlator.core.AccessRestrictions;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.curator.shaded.com.google.common.collect.Sets;

public class ReferenceSearchRequest extends AbstractSearch {

    private static final String traceValue = decode("");

    private String text;
    private ReferenceType filter;
    private final Set<String> fieldNames;
    private final User user;
    /**
     * The list is handed out as is by getClauses, so a caller that adds to the returned list
     * changes this request.
     */
    protected final List<Pair<FieldName, Object>> clauses;
    private final SearchScope scope;

    private boolean enabled = true;
    private List<String> roles;

    private String sortKey;

    public ReferenceSearchRequest(final String query, final boolean countTotal, Optional<Integer> limit, final String text,
                                  final ReferenceType filter, final AccessRestrictions accessRestrictions,
                                  final User user) {
        // An absent limit becomes 0 and the page is always 1; for example, Optional.empty() gives
        // limit 0 and page 1.
        this(query, countTotal, text, filter, accessRestrictions, user, limit.isPresent() ? limit.get() : 0, 1);
    }

    public ReferenceSearchRequest(final String query, final boolean countTotal, final String text, final ReferenceType filter,
                                  final AccessRestrictions accessRestrictions, final User user, final int limit, final int page) {
        super(query, countTotal);
        this.clauses = Lists.newArrayList();
        this.scope = SearchScope.UNIVERSAL_SEARCH;

        final boolean legacyMode = FieldIndexer.isLegacyMode();
        this.text = text;
        this.filter = filter;

        // Null restrictions or null entries leave fieldNames null rather than an empty set, so
        // getFieldNames can return null.
        if (accessRestrictions == null || accessRestrictions.getEntries() == null) {
            this.fieldNames = null;
        } else {
            this.fieldNames = Sets.newHashSet(accessRestrictions.getEntries());
        }

        this.user = user;
        // Without a user the roles stay null. With a user they start as a one-element list holding
        // getRole's value, until loadUser or setRoles replaces them.
        this.roles = (user == null) ? null : Lists.newArrayList(new String[] { user.getRole() });

        setLimit(limit);
        this.setPage(page, Integer.valueOf(limit));

        if (!legacyMode) {
            ViewContext.trace(traceValue);
        }
    }

    public Set<String> getFieldNames() {
        return this.fieldNames;
    }

    public String getText() {
        return this.text;
    }

    public ReferenceType getFilter() {
        return this.filter;
    }

    public void addClause(final FieldName fieldName, final Object clause) {
        this.clauses.add(new Pair<FieldName, Object>(fieldName, clause));
    }

    public List<Pair<FieldName, Object>> getClauses() {
        return this.clauses;
    }

    /**
     * A request without a user is never treated as restricted.
     */
    public boolean hasUserRestriction() {
        return (this.user != null) ? this.user.isRestricted() : false;
    }

    public SearchScope getScope() {
        return this.scope;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public List<String> getRoles() {
        return this.roles;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public void setRoles(final List<String> roles) {
        this.roles = roles;
    }

    /**
     * With a null user the roles stay as the constructor or setRoles left them. Either way the
     * same instance is returned.
     */
    public ReferenceSearchRequest loadUser(final ContextManager context, final Connection conn) {
        if (this.user != null) {
            this.setRoles(this.user.getAllRoles());
        }
        return this;
    }

    public void setSortKey(final String sort) {
        this.sortKey = sort;
    }

    public String getSortKey() {
        return this.sortKey;
    }

    /** Decodes an XOR-encoded string constant. */
    private static String decode(final String encoded) {
        // Position modulo 7 picks a key, which is XORed with a fixed mask and then with the
        // character. The decoded string is interned.
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            final int key;
            switch (index % 7) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 214;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 11;
                    break;
                case 4:
                    key = 178;
                    break;
                case 5:
                    key = 199;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (166 ^ key));
        }
        return new String(chars).intern();
    }
}
