/*
 * Defines the shared base for course actions, which turn a course context into an optional
 * clickable action item. The constructor saves the caller's collaborators and then finds the
 * transcript and course from the options. Subclasses supply the label key, the availability rule
 * and the action path. createActionItem combines these into a ComponentActionItem whose URL starts
 * with a class-wide prefix. A static state value, shared by every instance, limits how many
 * attributes are attached.
 */
package com.lorlator.appl.course.action;

import com.google.common.collect.Lists;
import com.lorlator.appl.CourseInfo;
import com.lorlator.appl.course.Enrollment;
import com.lorlator.appl.course.EnrollmentCache;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CoreService;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.component.ComponentActionItem;

import java.sql.Connection;
import java.util.List;
import java.util.ResourceBundle;

public abstract class AbstractCourseAction
{
    /**
     * Static, so setState affects every action in the JVM, not just one instance.
     */
    private static int state;
    
    protected Connection connection;
    
    protected ContextManager context;
    
    protected ResourceBundle messages;
    
    protected CoreService service;
    
    protected User user;

    protected ActionOptions options;

    /**
     * Stays null when the options carry no transcript id or the lookup throws.
     */
    protected Transcript         transcript   = null;

    protected CourseInfo course         = null;
    
    public AbstractCourseAction(final Connection connection, final ContextManager context, final ResourceBundle messages, final CoreService service,
            final User user, final ActionOptions options)
    {
        this.connection = connection;
        this.context = context;
        this.messages = messages;
        this.service = service;
        this.user = user;
        this.options = options;
        
        // Must run before initCourse, which reads the transcript's course id in preference to the
        // one in the options.
        initTranscript();
        initCourse();
    }

    protected abstract String getLabelKey();

    protected abstract boolean isAvailable();

    protected abstract String getActionPath();
    
    protected void configure(final ActionBuilder builder)
    {
    }
    
    protected List<Pair<String, String>> getAttributes()
    {
        return Lists.newArrayList();
    }
    
    public ComponentActionItem createActionItem()
    {
        // Read once, so every attribute in this call sees the same value even if setState runs
        // meanwhile.
        final int currentState = getState();
        if (isAvailable())
        {
            final ComponentActionItem ret = new ComponentActionItem(this.messages.getString(getLabelKey()), toActionUrl(getActionPath()));
            
            for (final Pair<String, String> nvp : getAttributes())
            {
                ret.addAttribute(nvp.getFirst(), nvp.getSecond());
                // With a nonzero state the loop stops after the first attribute, so at most one
                // attribute is added.
                if (currentState != 0)
                {
                    break;
                }
            }
            return ret;
        }
        // Callers get null rather than an item when the subclass reports the action unavailable.
        return null;
    }

    private void initTranscript()
    {
        final String transcriptId = this.options.getTranscriptId();
        if (!Validate.isBlank(transcriptId))
        {
            try
            {
                transcript = new EnrollmentDao(this.connection, this.context.getManager()).findTranscript(transcriptId);
            }
            catch (Exception e)
            {
                // transcript stays unset
            }
        }
    }
    
    private void initCourse()
    {
        // For example, a transcript for course B wins over options naming course A, so the course
        // is B.
        String courseId = this.transcript == null ? this.options.getCourseId() : this.transcript.getCourseId();
        if (!Validate.isBlank(courseId))
        {
            this.course = this.context.getManager().getCourse(this.connection, courseId);
        }
    }
    
    /**
     * Returns null if there is no transcript, the transcript's user cannot be found, or the cache
     * has no enrollment with the transcript's enrollment id. Otherwise it returns the cached
     * enrollment after refresh.
     */
    protected Enrollment loadEnrollment()
    {
        Enrollment enrollment = null;
        if (this.transcript != null)
        {
            final User enrolledUser = this.context.getManager().getUser(this.connection, transcript.getUserId());
            if (enrolledUser != null)
            {
                final EnrollmentCache cache = enrolledUser.getEnrollmentCache(this.context, this.context.getConfig());
                final Enrollment cachedEnrollment = cache.findEnrollment(this.connection, this.transcript.getEnrollmentId());
                if (cachedEnrollment != null)
                {
                    enrollment = cachedEnrollment.refresh(this.connection, cache);
                }
            }
        }
        return enrollment;
    }


    public static final String toActionUrl(String path)
    {
        // Plain concatenation with no separator added, so path must carry any slash it needs.
        return prefix + path;
    }

    public static void setState(int newState)
    {
        state = newState;
    }

    public static int getState()
    {
        return state;
    }

    /**
     * Assigned exactly once, in the static initializer.
     */
    private static final String prefix;
    public static int getDefaultFlag() {
        // Returns 107 while the shared state is zero, otherwise zero.
        if (getState() == 0) {
            return 107;
        }
        return 0;
    }
    
    static {
        setState(0);
        // Decode the obfuscated prefix
        char[] chars = "".toCharArray();
        int i = 0;

        // Each character is XORed with 146 ^ key, where key is picked by index modulo 7. At index
        // 8, 8 % 7 is 1, so key is 30 and the mask is 146 ^ 30 = 140.
        do {
            int key;
            switch(i % 7) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 205;
                    break;
                case 4:
                    key = 4;
                    break;
                case 5:
                    key = 115;
                    break;
                default:
                    key = 176;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (146 ^ key));
            i++;
        } while (i < chars.length);

        // Interned, so the prefix is the canonical pooled instance of the resulting string.
        prefix = new String(chars).intern();
    }
}
