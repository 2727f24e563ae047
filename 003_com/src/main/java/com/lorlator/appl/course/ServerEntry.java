/*
 * Describes one server by host name, display name and an optional path template, and parses such
 * entries from one delimited string. parseAll splits the string, keeps the entries that pass
 * EntryFilter and parses each into a ServerEntry. findMatching returns the first parsed entry
 * accepted by HostFilter, or null. isSameHost compares URLs by protocol and host, ignoring case.
 */
package com.lorlator.appl.course;

import com.google.common.base.Functions;
import com.google.common.collect.Collections2;
import com.lorlator.net.NameValuePair;
import com.lorlator.template.TemplateExpander;
import com.lorlator.util.Elements;
import com.lorlator.util.ItemLists;
import com.lorlator.util.ParamParser;
import com.lorlator.util.MorePredicates;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;

public final class ServerEntry {

    public final String hostName;
    public final String displayName;
    public final String pathPrefix;

    public ServerEntry(String hostName, String displayName, String pathPrefix) {
        this.hostName = hostName;
        this.displayName = displayName;
        this.pathPrefix = pathPrefix;
    }

    /**
     * A candidate that does not parse as a URL is compared directly with the reference's host,
     * ignoring case. A reference that does not parse always gives false.
     */
    public static boolean isSameHost(String candidate, String reference) {
        try {
            URL referenceUrl = new URL(reference);
            try {
                URL candidateUrl = new URL(candidate);

                // The protocol is checked first, so the same host under http and https does not
                // match.
                if (!referenceUrl.getProtocol()
                        .equalsIgnoreCase(candidateUrl.getProtocol()))
                    return false;
                return referenceUrl.getHost()
                        .equalsIgnoreCase(candidateUrl.getHost());
            } catch (MalformedURLException e) {
                // Not a URL: compare it as a bare host name.
                return candidate.equalsIgnoreCase(referenceUrl.getHost());
            }
        } catch (MalformedURLException e) {
            return false;
        }
    }

    public static ServerEntry findMatching(String entries, String host) {
        // Guava's filter and transform return lazy views, so parsing and host matching run while
        // the collection is read.
        Collection<ServerEntry> allEntries = parseAll(entries);
        Collection<ServerEntry> matchingEntries = Collections2.filter(allEntries, new HostFilter(host));
        return (ServerEntry) Elements.firstOrNull(matchingEntries);
    }

    public static Collection<ServerEntry> parseAll(String entries) {
        return Collections2.transform(Collections2.filter(ParamParser.split(entries), new EntryFilter()), new EntryParser());
    }

    private static String findNameValue(Collection<String> entryList, String name) {
        // Each normalized entry is parsed into a name-value pair and kept if the name filter,
        // wrapped by MorePredicates.safe, accepts it.
        Collection filtered = Collections2.filter(Collections2.transform(ItemLists.normalize(entryList), new PairParser()),
                MorePredicates.safe(new PairNameFilter(name)));

        // Returns null when no pair matches; otherwise returns the value of the first match.
        if (filtered.isEmpty()) {
            return null;
        }

        return ((NameValuePair) Elements.first(filtered)).value;
    }

    public final String resolvePath(String currentPath) {
        String replacement;

        // Without a prefix template the current path is used as it is. With one, the template is
        // expanded, and any lookup the expander makes returns currentPath because
        // Functions.constant ignores its input.
        if (pathPrefix == null) {
            replacement = currentPath;
        } else {
            replacement = TemplateExpander.expand(pathPrefix, Functions.constant(currentPath));
        }
        // The result is always lowercased, including when the path is passed through unchanged.
        return replacement.toLowerCase();
    }

    /**
     * Package-level access to findNameValue that accepts a raw Collection.
     */
    static String lookupValue(Collection collection, String name) {
        return findNameValue(collection, name);
    }

}
