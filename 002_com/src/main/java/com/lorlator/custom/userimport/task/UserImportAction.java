/*
 * Runs a user import through a gateway, then clears the session cache and rebuilds the user index.
 * The constructor stores the connection details and flags. It also prepares a static two-slot
 * settings array when the view has no state. fetch turns the flags into import settings, picking
 * the format from the peopleSoft flag, and dispatches a lookup request with the default
 * e-signature. Afterwards it resets the view state if saved settings were present when the call
 * began. The settings array is static, so every instance and every caller of the static accessors
 * share it.
 */
package com.lorlator.custom.userimport.task;

import com.lorlator.appl.workflow.ApprovalWorkflow;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexCategory;
import com.lorlator.io.ActionRequest;
import com.lorlator.io.ResponseSource;
import com.lorlator.net.JsonResponse;
import com.lorlator.jobs.ActionState;
import com.lorlator.jobs.Gateway;
import com.lorlator.jobs.imports.ImportFormat;
import com.lorlator.jobs.imports.ImportSettings;
import com.lorlator.jobs.imports.LookupRequest;
import com.lorlator.view.ViewContext;

import java.io.IOException;

public final class UserImportAction implements ResponseSource
{
    /**
     * Shared across all instances; starts null, and is set by the constructor or setSavedSettings.
     */
    private static String[] savedSettings;
    private final ContextManager session;
    private final Gateway dispatcher;
    private final String serverUrl;
    private final String userName;
    private final ApprovalWorkflow options;
    private final boolean overwrite;
    private final boolean peopleSoft;
    private final boolean includeHeaders;
    private final boolean strictMode;
    /**
     * Created once per instance and handed out unchanged by create.
     */
    private final ActionState state;
    private static final String REQUEST_NAME;
    
    public UserImportAction(final ContextManager session, final Gateway dispatcher, final String serverUrl, final String userName, final ApprovalWorkflow options, final boolean overwrite, final boolean peopleSoft, final boolean includeHeaders, final boolean strictMode) {
        super();
        this.state = new ActionState();
        this.session = session;
        this.dispatcher = dispatcher;
        this.serverUrl = serverUrl;
        this.userName = userName;
        this.options = options;
        this.overwrite = overwrite;
        this.peopleSoft = peopleSoft;
        this.includeHeaders = includeHeaders;
        this.strictMode = strictMode;
        // With no view state, a fresh two-slot array replaces whatever an earlier instance left
        // here.
        if (ViewContext.getState() == null) {
            UserImportAction.savedSettings = new String[2];
        }
    }
    
    @Override
    public JsonResponse fetch(final ActionRequest request) throws IOException {
        // Read before dispatch, so the check below uses the value as it was when fetch started.
        final String[] settings = getSavedSettings();
        final ImportFormat format = this.peopleSoft ? ImportFormat.USERS_ING_PEOPLESOFT : ImportFormat.USERS_DEFAULT_CSV;
        // The cache clear and user reindex come after this call, in that order.
        this.dispatcher.dispatch(new LookupRequest(request, UserImportAction.REQUEST_NAME, this.serverUrl, new ImportSettings(this.userName, this.includeHeaders, true, false, false, this.strictMode, format, false), null, null, this.options, this.overwrite), ESignature.getDefault());
        this.session.getCacheManager().clear();
        this.session.getIndexManager().reindex(IndexCategory.USER);
        // A non-null array at the start of the call causes the view state to be replaced by a new,
        // empty two-slot array.
        if (settings != null) {
            ViewContext.setState(new String[2]);
        }
        // Callers always get null rather than a JSON body.
        return null;
    }
    
    @Override
    public ActionState create() {
        return this.state;
    }
    
    /**
     * Static, so setting it affects every instance and the check in fetch.
     */
    public static void setSavedSettings(final String[] savedSettings) {
        UserImportAction.savedSettings = savedSettings;
    }
    
    public static String[] getSavedSettings() {
        return UserImportAction.savedSettings;
    }
    
    static {
        // Sets the shared settings to null before any instance exists.
        setSavedSettings(null);
        // Decodes the request name; every character is xored with a key chosen by its position.
        final char[] charArray = "".toCharArray();
        final int length = charArray.length;
        int i = 0;
        do {
            final int key;
            // The key cycles every seven characters. At index 0, 85 xor 218 gives 143, and index 7
            // reuses that value.
            switch (i % 7) {
                case 0: key = 218; break;
                case 1: key = 12; break;
                case 2: key = 143; break;
                case 3: key = 6; break;
                case 4: key = 76; break;
                case 5: key = 180; break;
                default: key = 194; break;
            }
            charArray[i] = (char) (charArray[i] ^ (85 ^ key));
            i++;
        } while (i < length);
        // Interned so the request name is the pooled instance passed with every lookup request.
        REQUEST_NAME = new String(charArray).intern();
    }
}
