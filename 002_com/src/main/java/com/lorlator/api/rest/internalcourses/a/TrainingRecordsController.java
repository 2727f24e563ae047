/*
 * Serves training records through a JSON REST API: a filtered, paged list, the sessions available
 * for a record, and moving a record to another session. Each handler passes its request values and
 * the injected TransactionContext to TrainingRecordsService and returns the service's result. A
 * static String array shared by all instances is set to null at class initialisation. The
 * constructor replaces it with a two-element array when ViewContext has no state, and the list
 * handler reads it and sets a one-element array on ViewContext when it is non-null.
 */
package com.lorlator.api.rest.internalcourses.a;

import com.lorlator.api.rest.core.dto.DataResponse;
import com.lorlator.api.rest.core.modelattribute.Pagination;
import com.lorlator.api.rest.course.dto.EnrollRequestBody;
import com.lorlator.api.rest.course.dto.TrainingRecordInfo;
import com.lorlator.api.rest.internalcourses.b.TrainingRecordsService;
import com.lorlator.api.rest.internalcourses.dto.AvailableSessionsResponse;
import com.lorlator.api.rest.internalcourses.dto.TrainingRecordsResponse;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.mvcsupport.annotation.EkpTxMeta;
import com.lorlator.servlet.BadRequestException;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import java.util.List;

import javax.validation.Valid;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The class-level mapping prefixes every handler path, so the list answers GET
 * /api/v1/training-records and the other two add /{recordId}/ plus their own suffix.
 */
@RestController
@EkpTxMeta(txCode = "training-records", feature = Permission.SYSTEM, accessLevel = AccessLevel.READ_ONLY)
@RequestMapping(value = { "/api/v1/training-records" })
public class TrainingRecordsController
{
    public static final String label;
    // Both collaborators arrive by constructor injection and are never reassigned.
    private final TrainingRecordsService service;
    private final TransactionContext transactionContext;
    // Static, so one value is shared by every instance of the controller; it is read and written
    // only through getState and setState.
    private static String[] state;
    
    static {
        // Runs before any instance exists, so state stays null until a constructor replaces it.
        setState(null);
        // XOR-decodes the constant in place
        final char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 197;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 206;
                    break;
                case 4:
                    key = 209;
                    break;
                case 5:
                    key = 216;
                    break;
                default:
                    key = 203;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (134 ^ key));
            ++index;
        } while (index < chars.length);
        label = new String(chars).intern();
    }
    
    @Autowired
    public TrainingRecordsController(final TrainingRecordsService service, final TransactionContext transactionContext) {
        this.service = service;
        this.transactionContext = transactionContext;
        // The shared array is replaced only when ViewContext holds no state; otherwise the value
        // already set is kept.
        if (ViewContext.getState() == null) {
            setState(new String[2]);
        }
    }
    
    @GetMapping(produces = { "application/json" })
    public TrainingRecordsResponse listTrainingRecords(@Valid @ModelAttribute final Pagination pagination, @RequestParam(name = "keyword", required = false) final String searchKeyword, @RequestParam(name = "status", required = false) final List<String> status, @RequestParam(name = "learningType", required = false) final List<String> learningType, @RequestParam(name = "startDateAfter", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) final DateTime startDateAfter, @RequestParam(name = "endDateBefore", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) final DateTime endDateBefore, @RequestParam(name = "sortByPriority", required = false) final boolean sortByPriority) {
        // Captured before the service call, so the check below uses the value that was current
        // when the request started.
        final String[] currentState = getState();
        final TrainingRecordsResponse response = this.service.getTrainingRecords(pagination, searchKeyword, status, learningType, startDateAfter, endDateBefore, sortByPriority, this.transactionContext);
        // When the shared state is non-null, a new one-element array is set on ViewContext; the
        // response is returned either way.
        if (currentState != null) {
            ViewContext.setState(new String[1]);
        }
        return response;
    }
    
    @GetMapping(value = { "/{recordId}/available-sessions" }, produces = { "application/json" })
    public AvailableSessionsResponse getAvailableSessions(@PathVariable("recordId") final String recordId) throws BadRequestException {
        // The record id is passed to the service as given, and any BadRequestException the service
        // raises propagates to the caller.
        return this.service.getAvailableSessions(this.transactionContext, recordId);
    }
    
    @PostMapping(value = { "/{recordId}/change-session" }, consumes = { "application/json" }, produces = { "application/json" })
    public DataResponse<TrainingRecordInfo> changeSession(@PathVariable("recordId") final String recordId, @RequestBody final EnrollRequestBody requestBody) throws BadRequestException {
        // The service's enroll call performs the session change using the request body, and its
        // TrainingRecordInfo result is wrapped in a DataResponse.
        return new DataResponse<TrainingRecordInfo>(this.service.enroll(this.transactionContext, recordId, requestBody));
    }

    // Public and static, so any caller can replace the shared array for all instances, including
    // with null.
    public static void setState(final String[] state) {
        TrainingRecordsController.state = state;
    }

    public static String[] getState() {
        return state;
    }
}
