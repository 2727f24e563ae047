/*
 * Record of one course entry for an owner, holding offering, course and program codes, owner name,
 * grading module, signature, access checker, transcript code and a key. It can be filled field by
 * field or derived from a Transcript, in which case the transcript itself is also kept. Extra
 * string values sit in a set that starts empty.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.appl.transcript.Transcript;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CourseRecord {

        public final String ownerId;
        public final String offeringCode;
        public final String courseCode;
        public final String programCode;
        public final String ownerName;
        public final Module gradingMethod;
        public final ESignature2 signature;
        public final AccessChecker accessChecker;
        public final String transcriptCode;
        /**
         * Left null by the field-by-field constructor and set only by the transcript constructors;
         * it stays writable after construction.
         */
        public Transcript transcript;
        public final String key;
        /**
         * Always starts as an empty HashSet, so duplicate values collapse and iteration order is
         * not kept.
         */
        public final Set<String> additionalValues;

        public CourseRecord(String ownerId,
                        String offeringCode,
                        String courseCode,
                        String programCode,
                        String ownerName,
                        Module gradingMethod,
                        ESignature2 signature,
                        AccessChecker accessChecker,
                        String transcriptCode,
                        String key) {
            this.ownerId = ownerId;
            this.offeringCode = offeringCode;
            this.courseCode = courseCode;
            this.programCode = programCode;
            this.ownerName = ownerName;
            this.gradingMethod = gradingMethod;
            this.signature = signature;
            this.accessChecker = accessChecker;
            this.transcriptCode = transcriptCode;
            this.key = key;
            this.additionalValues = new HashSet<>();
        }


        /**
         * Takes the offering code, program code, owner name, grading method and transcript code
         * from the transcript, so a null transcript fails before any field is set.
         */
        public CourseRecord(String ownerId, Transcript data, String courseCode, ESignature sig, AccessChecker checker, String key) {
            this(ownerId, data.getOfferingCode(), courseCode, data.getProgramCode(),
    
                data.getOwnerName(), data.getGradingMethod(), sig, checker, data.getCode(), key);
            this.transcript = data;
        }
    
        /**
         * Same derivation as the constructor above, with the key passed as securityKey. It then
         * copies values into the set, so a list holding the same value twice yields one entry, and
         * a null list throws NullPointerException.
         */
        public CourseRecord(String ownerId, Transcript data, String courseCode, ESignature sig, AccessChecker checker, String securityKey, List<String> values) {
            this(ownerId, data.getOfferingCode(), courseCode, data.getProgramCode(),
    
                data.getOwnerName(), data.getGradingMethod(), sig, checker, data.getCode(), securityKey);
            this.transcript = data;
            this.additionalValues.addAll(values);
    }
}
