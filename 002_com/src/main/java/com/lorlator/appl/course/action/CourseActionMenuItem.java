/*
 * Base class for course action menu entries. The constructor stores the shared collaborators, then
 * loads the transcript named in the action parameters and the program it belongs to. Subclasses
 * supply the message key, the visibility test, the target path and optional attributes.
 * createActionItem combines these into a ComponentActionItem. resolveCourseRule follows the
 * transcript to its owner's course manager and returns the rule of the transcript's item.
 */
package com.lorlator.appl.course.action;

import com.google.common.collect.Lists;
import com.lorlator.appl.Program;
import com.lorlator.appl.course.CourseElement;
import com.lorlator.appl.course.CourseManager;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.user.User;
import com.lorlator.core.DaoFactory;
import com.lorlator.core.SessionContext;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.component.ComponentActionItem;

import java.sql.Connection;
import java.util.List;
import java.util.ResourceBundle;

public abstract class CourseActionMenuItem {
    
    //---------------------------------------------------------------- Fields
    
    protected Connection connection;
    protected DaoFactory daoFactory;
    protected ResourceBundle messages;
    protected SessionContext context;
    protected User currentUser;
    /**
     * Stays null when the parameters carry no transcript id or the lookup throws.
     */
    protected Transcript transcript = null;
    /**
     * Stays null when neither the transcript nor the parameters give a program id.
     */
    protected Program program = null;
    protected ActionHelper courseParams;
    
    //---------------------------------------------------------------- Constructors

    public CourseActionMenuItem(Connection connection, DaoFactory daoFactory, ResourceBundle messages, SessionContext context, User currentUser, ActionHelper courseParams) {
        this.connection = connection;
        this.daoFactory = daoFactory;
        this.messages = messages;
        this.context = context;
        this.currentUser = currentUser;
        this.courseParams = courseParams;

        // Order matters: loadProgram reads the transcript loaded here before it falls back to the
        // parameter's program id.
        loadCourse();
        loadProgram();
    }
    
    //---------------------------------------------------------------- Members
    
    protected abstract String getMessageKey();
    protected abstract boolean isVisible();
    protected abstract String getTargetPath();
    
    //---------------------------------------------------------------- Helper
    
    protected void configure(ActionContext actionContext) {}
    
    /**
     * Default yields no attributes; subclasses override to add name/value pairs to the item.
     */
    protected List<Pair<String, String>> getAttributes() {
        return Lists.newArrayList();
    }
    
    //---------------------------------------------------------------- Action Creation
    
    public ComponentActionItem createActionItem() {
        final int[] key = getXorKey();
        
        // Hidden items return null, so callers must check the result; a key missing from the
        // bundle makes getString throw MissingResourceException.
        if (isVisible()) {
            ComponentActionItem item = new ComponentActionItem(messages.getString(getMessageKey()), prefixed(getTargetPath()));
            for (Pair<String, String> pair : getAttributes()) {
                item.addAttribute(pair.getFirst(), pair.getSecond());
                
                if (key != null) {
                    break;
                }
            }
            return item;
        }
        return null;
    }

    public static final String prefixed(String s) {
        return PREFIX + s;
    }

    //---------------------------------------------------------------- Loading
    
    private void loadCourse() {
        final String transcriptId = courseParams.getTranscriptId();
        
        // A blank id skips the database lookup entirely, leaving transcript null.
        if (!Validate.isBlank(transcriptId)) {
            try {
                TranscriptDao transcriptDao = new TranscriptDao(connection, daoFactory.getDao());
                transcript = transcriptDao.findById(transcriptId);
            }
            catch (Exception e) {
                // transcript stays null when it cannot be loaded
            }
        }
    }
    
    private void loadProgram() {
        // The transcript's program wins over the parameter, e.g. a transcript in program P1 with
        // parameter P2 loads P1.
        String programId = transcript == null ? courseParams.getProgramId() : transcript.getProgramId();
        
        if (!Validate.isBlank(programId)) {
            program = daoFactory.getDao().getProgram(connection, programId);
        }
    }
    
    //---------------------------------------------------------------- Utility
    
    protected CourseElement resolveCourseRule() {
        // Returns null when there is no transcript, its user is not found, or the item is not
        // found in that user's course manager.
        CourseElement itemRule = null;
        
        if (transcript != null) {
            // Uses the transcript's owner, not currentUser, so the rule comes from the owner's
            // course manager.
            User user = daoFactory.getDao().getUser(connection, transcript.getUserId());
            
            if (user != null) {
                CourseManager courseManager = user.getCourseManager(daoFactory, daoFactory.getSiteContext());
                CourseElement element = courseManager.findElement(connection, transcript.getItemId());
                
                if (element != null) {
                    itemRule = element.getRule(connection, courseManager);
                }
            }
        }
        return itemRule;
    }

    /**
     * Static, so one value is shared by every instance; the static block starts it at null.
     */
    private static int[] xorKey;
    private static final String PREFIX;
    static {
        setXorKey(null);
        PREFIX = "";
    }

	public static void setXorKey(int[] key) {
		// Stores the caller's array reference as is, so later changes to that array are seen
		// through getXorKey.
		xorKey = key;
	}

	public static int[] getXorKey() {
		return xorKey;
	}
    

}
