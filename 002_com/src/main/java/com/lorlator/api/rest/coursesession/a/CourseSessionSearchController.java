/*
 * Serves course session search over GET and POST, and both routes feed one private routine that
 * turns request parameters into the arguments of the search service call. GET binds query
 * parameters to the basic parameter type. POST reads an optional JSON body of the advanced type,
 * whose extra fields add learning-type, start-date, location and timezone filters. Binding errors
 * and failed checks on learning types or timezone IDs surface as a bad-request exception.
 */
package com.lorlator.api.rest.coursesession.a;

import com.lorlator.api.rest.core.dto.PaginatedResult;
import com.lorlator.api.rest.core.modelattribute.Pagination;
import com.lorlator.api.rest.coursesession.dto.AdvancedSearchParameters;
import com.lorlator.api.rest.coursesession.dto.CourseSession;
import com.lorlator.api.rest.coursesession.dto.SearchParameters;
import com.lorlator.api.rest.coursesession.result.CourseSessionSearchService;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.mvcsupport.annotation.EkpTxMeta;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CoreException;
import com.lorlator.servlet.BadRequestException;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.EKPDate;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.validation.Valid;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/course-session-search")
@EkpTxMeta(
        txCode = "course-session-search",
        feature = Permission.CATALOG_SEARCH,
        accessLevel = AccessLevel.READ_ONLY
)
public class CourseSessionSearchController {
    /**
     * Passed through to the search service and used to reach the current session for the status
     * setting and the learning-type visibility check.
     */
    private final TransactionContext transactionContext;
    private final CourseSessionSearchService searchService;

    @Autowired
    public CourseSessionSearchController(final TransactionContext transactionContext, final CourseSessionSearchService searchService) {
        this.transactionContext = transactionContext;
        this.searchService = searchService;
    }

    @GetMapping(value = "", produces = MediaType.APPLICATION_JSON_VALUE)
    public PaginatedResult<CourseSession> searchByQuery(
            @Valid @ModelAttribute final SearchParameters params,
            final BindingResult bindingResult
    ) throws BadRequestException, CoreException, IOException {
        // Any binding or bean-validation error on the query parameters is rejected before
        // searching, with no detail of which field failed.
        if (bindingResult.hasErrors()) {
            throw new BadRequestException();
        }

        return doSearch(params);
    }

    @PostMapping(value = "", produces = MediaType.APPLICATION_JSON_VALUE)
    public PaginatedResult<CourseSession> searchByAdvancedQuery(
            @Valid @RequestBody(required = false) final AdvancedSearchParameters params,
            final BindingResult bindingResult
    ) throws BadRequestException, CoreException, IOException {
        if (bindingResult.hasErrors()) {
            throw new BadRequestException();
        }

        // The body is optional. Without one, a default basic parameter object is searched, so none
        // of the advanced filters apply and all of them stay null.
        return doSearch(params == null ? new SearchParameters() : params);
    }

    /**
     * Builds pagination from offset and limit and resolves the status flag. Only for advanced
     * parameters does it fill the extra filters; otherwise they reach the service as null.
     */
    private PaginatedResult<CourseSession> doSearch(final SearchParameters params) throws BadRequestException, CoreException, IOException {
        Pagination pagination = Pagination.builder()
                .offset(params.getOffset())
                .limit(params.getLimit())
                .build();

        String keyword = params.getKeyword();
        final boolean predetermineSessionLanguage = params.isPredetermineSessionLanguage();

        // Falls back to the session setting when the request does not specify it
        boolean ignoreCourseSessionStatus = ObjectUtils.defaultIfNull(params.getIgnoreCourseSessionStatus(), shouldIgnoreCourseSessionStatus());

        boolean includeStartedSessions = params.isIncludeStartedSessions();

        Set<Module> learningTypes = null;

        Timestamp startDateAfter = null;
        Timestamp startDateBefore = null;

        String timezone = null;
        Set<String> region = null;

        if (params instanceof AdvancedSearchParameters) {
            AdvancedSearchParameters advancedParams = ((AdvancedSearchParameters) params);
            learningTypes = toLearningTypes(advancedParams.getLearningType());

            startDateAfter = EKPDate.toTimestamp(advancedParams.getStartDateAfter());
            startDateBefore = EKPDate.toTimestamp(advancedParams.getStartDateBefore());

            // The request's location is passed as the service's timezone argument, while the
            // request's timezone list becomes the region set after validation.
            timezone = advancedParams.getLocation();
            if (CollectionUtils.isNotEmpty(advancedParams.getTimezone())) {
                validateTimeZones(advancedParams.getTimezone());
                // Copying into a set drops duplicate IDs. An empty or null list leaves region null
                // rather than an empty set.
                region = new HashSet<>(advancedParams.getTimezone());
            }
        }

        return searchService.search(
                transactionContext,
                predetermineSessionLanguage,
                ignoreCourseSessionStatus,
                includeStartedSessions,

                learningTypes,
                startDateAfter,
                startDateBefore,
                timezone,
                region,

                keyword,
                pagination
        );
    }

    /**
     * Reads the ignore-status flag from the current session's settings; it is used only as the
     * default when the request omits the flag.
     */
    private boolean shouldIgnoreCourseSessionStatus() {
        return transactionContext.getContextManager().getSession().getSettings().isIgnoreStatus();
    }

    /**
     * Returns null for a null or empty list, so no learning-type filter reaches the service.
     * Otherwise each code must map to a module that is both enabled and available in the current
     * session, and the first failing code aborts the whole request. Repeated codes collapse into
     * one set entry.
     */
    private Set<Module> toLearningTypes(final List<String> learningTypeCodes) throws BadRequestException {
        if (CollectionUtils.isEmpty(learningTypeCodes)) {
            return null;
        }

        // Reject learning types that are not enabled or not visible to the current user
        final ContextManager contextManager = transactionContext.getContextManager();
        Set<Module> types = new HashSet<>();
        for (String code : learningTypeCodes) {
            Module item = Module.fromKey(code);
            boolean navItemEnabled = Module.enabledModules.contains(item);
            if (!navItemEnabled) {
                throw new BadRequestException();
            }

            boolean visibleToUser = item.isAvailableIn(contextManager.getSession());
            if (!visibleToUser) {
                throw new BadRequestException();
            }

            types.add(item);
        }

        return types;
    }

    /**
     * Matches each ID exactly, including case, against the JVM's known timezone IDs: Europe/Paris
     * passes while europe/paris throws. Each entry triggers a linear scan of the list.
     */
    private static void validateTimeZones(List<String> timezones) throws BadRequestException {
        final List<String> timezoneIds = Arrays.asList(TimeZone.getAvailableIDs());
        for (String timezone : timezones) {
            if (!timezoneIds.contains(timezone)) {
                throw new BadRequestException();
            }
        }
    }
}
