/*
 * Holds one learner's identity and organisational fields, which are fixed at construction, along
 * with the TrainingHistoryLoader used to fetch that learner's transcript. load builds an instance
 * from a transaction context by reading a user id parameter and looking up the matching
 * UserAssignment; it is the only path that sets a preferred name. As a learning path node this
 * class is a leaf: accept simply hands the object to the visitor's visitItem. The static
 * initializer creates a shared ViewContext array that subclasses and TrainingHistoryLoader read
 * before their loops.
 */
package com.lorlator.appl.manager;

import com.lorlator.appl.learningpath.LearningPathNode;
import com.lorlator.appl.learningpath.LearningPathVisitor;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

/**
 * Encapsulate the dataset required for Learning Path lookups for a single user.
 */
public class LearningPathUser extends LearnerContext implements LearningPathNode {
    private final TrainingHistoryLoader loader;
    private final String userId;
    private final String fullName;
    private final String department;
    private final String division;
    private final String location;
    private final String managerId;
    private final String email;
    private final String phone;
    private final String jobTitle;
    private String preferredName;

    public LearningPathUser(TrainingHistoryLoader loader,
                            final String fullName,
                            final String userId,
                            final String department,
                            final String division,
                            final String location,
                            final String jobTitle,
                            final String managerId,
                            final String email,
                            final String phone) {
        // userId goes both to the LearnerContext parent and into this class's own field.
        super(userId);
        this.loader = loader;
        this.userId = userId;
        this.fullName = fullName;
        this.department = department;
        this.division = division;
        this.location = location;
        this.jobTitle = jobTitle;
        this.managerId = managerId;
        this.phone = phone;
        this.email = email;
    }

    public TrainingHistoryLoader getLoader() {
        return loader;
    }


    public String getUserId() {
        return userId;
    }

    public final String getDepartment() { return department; }

    public final String getDivision() {
        return division;
    }

    public final String getLocation() {
        return location;
    }

    public final String getJobTitle() {
        return jobTitle;
    }

    public String getManagerId() {
        return managerId;
    }

    /**
     * Null for users built directly through the constructor, since only load assigns it.
     */
    public final String getPreferredName() {
        return preferredName;
    }

    public String getEmail() { return email; }

    public String getPhone() {
        return phone;
    }

    public String getFullName() {
        return fullName;
    }

    private void setPreferredName(String preferredName) {
        this.preferredName = preferredName;
    }

    public static LearningPathUser load(TransactionContext context) {
        LearningPathUser rv = null;
        // The method returns null when no UserAssignment exists for this id.
        String userId = context.getStringParameter(userIdParam);
        UserAssignment ua = UserAssignment.load(context.getContextManager(), context.getConnection(), userId);
        if (ua != null) {
            // Mind the argument order: the organization name fills division and the formatted
            // person name fills the job title slot.
            rv = new LearningPathUser(
                    new TrainingHistoryLoader(context.getConnection(), context.getContextManager(), ua),
                    ua.getFullName(), userId, ua.getDepartment(), ua.getOrganizationName(), ua.getLocation(), context.getContextManager().getNameFormatter().formatName(ua.getPersonName()), ua.getManagerId(), ua.getEmail(),ua.getPhone());
            // orNull turns an absent Guava Optional into null.
            rv.setPreferredName(ua.getPreferredName().orNull());
        }
        return rv;
    }

    @Override
    public void accept(LearningPathVisitor v) {
        v.visitItem(this);
    }


    /**
     * Loops in CourseEnrollments, LearningPathJobUser and TrainingHistoryLoader stop after their
     * first element whenever this is null. The static initializer sets it to a four-slot array, so
     * that happens only after setSharedPool(null).
     */
    private static ViewContext[] sharedPool;

    private static final String userIdParam;

    static {
        // Runs when the class initializes, before any instance or subclass can read getSharedPool.
        setSharedPool(new ViewContext[4]);
        char[] chars = "".toCharArray();
        int index = 0;
        // XOR each character with the key and a mask chosen by its position
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 236;
                    break;
                case 1:
                    mask = 113;
                    break;
                case 2:
                    mask = 129;
                    break;
                case 3:
                    mask = 189;
                    break;
                case 4:
                    mask = 163;
                    break;
                case 5:
                    mask = 245;
                    break;
                default:
                    mask = 120;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (14 ^ mask));
            index++;
        } while (index < chars.length);
        userIdParam = new String(chars).intern();
    }

    public static void setSharedPool(ViewContext[] sharedPool) {
        LearningPathUser.sharedPool = sharedPool;
    }

    public static ViewContext[] getSharedPool() {
        return sharedPool;
    }

}
