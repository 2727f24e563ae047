/*
 * Holds the filters for a session summary listing and writes them into a LstsummarySession
 * document in populateSessions. The service-type and session-type arrays are copied in the
 * constructor and the setters, so both must be non-null there. populateSessions reads a mode value
 * from UserUpdate when it starts, and while that value is zero each type loop stops after its
 * first entry. At its end the method raises the value through UserUpdate.setMode when
 * ViewContext.getCurrent() is non-null, which affects only later calls. The constructor reports
 * label through ViewContext when UserUpdate's fallback code is nonzero.
 */
package com.lorlator.adapters.virtualclassroom.request;

import com.lorlator.adapters.virtualclassroom.reporting.request.meeting.ServiceTypeCode;
import com.lorlator.adapters.virtualclassroom.webex.request.session.SessionStatus;
import com.lorlator.view.ViewContext;
import com.webex.schemas.x2002.x06.service.ep.DateScopeType;
import com.webex.schemas.x2002.x06.service.ep.LstsummarySession;
import com.webex.schemas.x2002.x06.service.ep.OrderByType;

import java.math.BigInteger;

public class SessionSummaryQuery {
    private Long confId;
    private String confName;
    private String endDateEnd;
    private String endDateStart;
    /**
     * Each service type is sent as its getValue() code, while the session types are BigIntegers
     * sent unchanged.
     */
    private ServiceTypeCode[] serviceTypes;
    private BigInteger[] sessionTypes;
    private SessionStatus status;
    private String hostEmail;
    private String hostWebExId;
    private Boolean inclAudioOnly;
    private Boolean invited;
    private Boolean recurrence;
    private Boolean returnPsoFields;
    private Boolean returnSpecifiedTimeZone;
    private Long sessionKey;
    /**
     * These three fields are reached through getStartDateEnd, getStartDateStart and getTimeZoneId
     * and their setters, whose names do not carry the Text or Value suffix.
     */
    private String startDateEndText;
    private String startDateStartText;
    private BigInteger timeZoneIdValue;
    /**
     * Set once during class initialization, and used only as the argument of ViewContext.report in
     * the constructor.
     */
    private static final String label;

    static {
        // decodes the label characters in place
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        boolean decodeNext = length <= 1;

        while (true) {
            if (decodeNext) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 33;
                        break;
                    case 1:
                        key = 26;
                        break;
                    case 2:
                        key = 24;
                        break;
                    case 3:
                        key = 115;
                        break;
                    case 4:
                        key = 156;
                        break;
                    case 5:
                        key = 172;
                        break;
                    default:
                        key = 172;
                        break;
                }

                chars[index] = (char) (chars[index] ^ (46 ^ key));
                ++index;
            }

            if (length <= index) {
                break;
            }

            decodeNext = true;
        }

        label = (new String(chars)).intern();
    }

    /**
     * returnSpecifiedTimeZone comes first and status last; serviceTypes and sessionTypes are
     * cloned, so passing null for either throws a NullPointerException.
     */
    public SessionSummaryQuery(Boolean returnSpecifiedTimeZone, String startDateStartText, String startDateEndText, String endDateStart, String endDateEnd, BigInteger timeZoneIdValue, ServiceTypeCode[] serviceTypes, BigInteger[] sessionTypes, Long confId, String confName, String hostEmail, String hostWebExId, Boolean inclAudioOnly, Boolean invited, Boolean recurrence, Boolean returnPsoFields, Long sessionKey, SessionStatus status) {
        this.returnSpecifiedTimeZone = returnSpecifiedTimeZone;
        this.startDateStartText = startDateStartText;
        this.startDateEndText = startDateEndText;
        // The fallback code is sampled partway through construction, and the report at the end is
        // made only if it was nonzero at that moment, after every field has been assigned.
        int fallbackCode = UserUpdate.getFallbackCode();
        this.endDateStart = endDateStart;
        int reportCode = fallbackCode;
        this.endDateEnd = endDateEnd;
        this.timeZoneIdValue = timeZoneIdValue;
        this.serviceTypes = (ServiceTypeCode[])serviceTypes.clone();
        this.sessionTypes = (BigInteger[])sessionTypes.clone();
        this.confId = confId;
        this.confName = confName;
        this.hostEmail = hostEmail;
        this.hostWebExId = hostWebExId;
        this.inclAudioOnly = inclAudioOnly;
        this.invited = invited;
        this.recurrence = recurrence;
        this.returnPsoFields = returnPsoFields;
        this.sessionKey = sessionKey;
        this.status = status;
        if (reportCode != 0) {
            ViewContext.report(label);
        }

    }

    public final Long getConfId() {
        return this.confId;
    }

    public final String getConfName() {
        return this.confName;
    }

    public final String getEndDateEnd() {
        return this.endDateEnd;
    }

    public final String getEndDateStart() {
        return this.endDateStart;
    }

    /**
     * Returns the stored array, not a copy, so changes to its elements affect the next
     * populateSessions call.
     */
    public final ServiceTypeCode[] getServiceTypes() {
        return this.serviceTypes;
    }

    public final BigInteger[] getSessionTypes() {
        return this.sessionTypes;
    }

    public final SessionStatus getStatus() {
        return this.status;
    }

    public final String getHostEmail() {
        return this.hostEmail;
    }

    public final String getHostWebExId() {
        return this.hostWebExId;
    }

    public final Long getSessionKey() {
        return this.sessionKey;
    }

    public final String getStartDateEnd() {
        return this.startDateEndText;
    }

    public final String getStartDateStart() {
        return this.startDateStartText;
    }

    public final BigInteger getTimeZoneId() {
        return this.timeZoneIdValue;
    }

    public final Boolean getInclAudioOnly() {
        return this.inclAudioOnly;
    }

    public final Boolean getInvited() {
        return this.invited;
    }

    public final Boolean getRecurrence() {
        return this.recurrence;
    }

    public final Boolean getReturnPsoFields() {
        return this.returnPsoFields;
    }

    public final Boolean getReturnSpecifiedTimeZone() {
        return this.returnSpecifiedTimeZone;
    }

    public final void setConfId(Long value) {
        this.confId = value;
    }

    public final void setConfName(String value) {
        this.confName = value;
    }

    public final void setEndDateEnd(String value) {
        this.endDateEnd = value;
    }

    public final void setEndDateStart(String value) {
        this.endDateStart = value;
    }

    public final void setServiceTypes(ServiceTypeCode[] value) {
        this.serviceTypes = (ServiceTypeCode[])value.clone();
    }

    public final void setSessionTypes(BigInteger[] value) {
        this.sessionTypes = (BigInteger[])value.clone();
    }

    public final void setStatus(SessionStatus value) {
        this.status = value;
    }

    public final void setHostEmail(String value) {
        this.hostEmail = value;
    }

    public final void setHostWebExId(String value) {
        this.hostWebExId = value;
    }

    public final void setInclAudioOnly(Boolean value) {
        this.inclAudioOnly = value;
    }

    public final void setInvited(Boolean value) {
        this.invited = value;
    }

    public final void setRecurrence(Boolean value) {
        this.recurrence = value;
    }

    public final void setReturnPsoFields(Boolean value) {
        this.returnPsoFields = value;
    }

    public final void setReturnSpecifiedTimeZone(Boolean value) {
        this.returnSpecifiedTimeZone = value;
    }

    public final void setSessionKey(Long value) {
        this.sessionKey = value;
    }

    public final void setStartDateEnd(String value) {
        this.startDateEndText = value;
    }

    public final void setStartDateStart(String value) {
        this.startDateStartText = value;
    }

    public final void setTimeZoneId(BigInteger value) {
        this.timeZoneIdValue = value;
    }

    /**
     * Each call adds new date-scope, list-control, order and type elements to the given document,
     * so it expects a document that does not yet have them.
     */
    public final void populateSessions(LstsummarySession session) {
        // The mode is read once here, so the increment at the end of the method does not change
        // how this call's loops behave.
        int mode = UserUpdate.getMode();
        // returnSpecifiedTimeZone alone does not create the scope; for example, with only that
        // flag set to true and every bound and the time zone null, no date scope is added and the
        // flag is not sent.
        if (this.getStartDateStart() != null || this.getStartDateEnd() != null || this.getEndDateStart() != null || this.getEndDateEnd() != null || this.getTimeZoneId() != null) {
            DateScopeType dateScope = session.addNewDateScope();
            if (this.getReturnSpecifiedTimeZone() != null) {
                dateScope.setReturnSpecifiedTimeZone(this.getReturnSpecifiedTimeZone());
            }

            if (this.getStartDateStart() != null) {
                dateScope.setStartDateStart(this.getStartDateStart());
            }

            if (this.getStartDateEnd() != null) {
                dateScope.setStartDateEnd(this.getStartDateEnd());
            }

            if (this.getEndDateStart() != null) {
                dateScope.setEndDateStart(this.getEndDateStart());
            }

            if (this.getEndDateEnd() != null) {
                dateScope.setEndDateEnd(this.getEndDateEnd());
            }

            if (this.getTimeZoneId() != null) {
                dateScope.setTimeZoneID(this.getTimeZoneId());
            }
        }

        // Every request is capped at 5 results ordered by start time.
        session.addNewListControl().setMaximumNum(BigInteger.valueOf(5L));
        session.addNewOrder().addOrderBy(OrderByType.STARTTIME);
        if (this.getServiceTypes() != null && this.getServiceTypes().length > 0) {
            // Each service type gets its own ServiceTypes container from addNewServiceTypes; with
            // a nonzero mode and two types, the document gets two containers holding one entry
            // each.
            for (ServiceTypeCode serviceType : this.getServiceTypes()) {
                session.addNewServiceTypes().addServiceType(serviceType.getValue());
                // only the first entry is added while the mode is zero
                if (mode == 0) {
                    break;
                }
            }
        }

        if (this.getSessionTypes() != null && this.getSessionTypes().length > 0) {
            for (BigInteger sessionType : this.getSessionTypes()) {
                // Session types follow the same pattern, with one new SessionTypes container for
                // each entry added.
                session.addNewSessionTypes().addSessionType(sessionType);
                // only the first entry is added while the mode is zero
                if (mode == 0) {
                    break;
                }
            }
        }

        // The remaining scalar filters are copied only when non-null, and status is sent as its
        // getValue() code.
        if (this.getConfId() != null) {
            session.setConfID(this.getConfId());
        }

        if (this.getConfName() != null) {
            session.setConfName(this.getConfName());
        }

        if (this.getHostEmail() != null) {
            session.setHostEmail(this.getHostEmail());
        }

        if (this.getHostWebExId() != null) {
            session.setHostWebExID(this.getHostWebExId());
        }

        if (this.getInclAudioOnly() != null) {
            session.setInclAudioOnly(this.getInclAudioOnly());
        }

        if (this.getInvited() != null) {
            session.setInvited(this.getInvited());
        }

        if (this.getRecurrence() != null) {
            session.setRecurrence(this.getRecurrence());
        }

        if (this.getReturnPsoFields() != null) {
            session.setReturnPSOFields(this.getReturnPsoFields());
        }

        if (this.getSessionKey() != null) {
            session.setSessionKey(this.getSessionKey());
        }

        if (this.getStatus() != null) {
            session.setStatus(this.getStatus().getValue());
        }

        // The mode is raised by one and stored back only when a current view context exists; for
        // example, a value of 0 at entry becomes 1, and a later call that reads 1 adds every type
        // entry.
        if (ViewContext.getCurrent() != null) {
            mode++;
            UserUpdate.setMode(mode);
        }
    }
}
