/*
 * Imports, describes and removes a content organization for a module request. Each public
 * operation loads the organization again from the request's connection and this manager's base
 * path, so no organization is cached between calls. A tracked launch interface from the request is
 * passed on only when it equals 14. The handlers, item ids, score and tracking flag given to the
 * constructor are fixed for the instance and go into the online-module import. deleteContent calls
 * getLaunchProperties to get a configured organization before it decides whether to delete the
 * source item.
 */
package com.lorlator.content.launch;

import com.lorlator.adapters.courseware.resource.ResourceLauncher;
import com.lorlator.aicc.importer.course.structure.AiccResource;
import com.lorlator.appl.content.ContentItemDao;
import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.course.completion.ModuleRequest;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.CourseOrganization;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.dao.binding.ContentRevision;
import com.lorlator.export.ExportHandler;
import com.lorlator.view.ViewContext;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ContentOrganizationManager {
    /**
     * Set once by the static initializer and passed to ViewContext.trace after an import when
     * launch flags are present.
     */
    private static final String tag;

    // Decodes the tag string when the class is loaded.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char[] buffer = chars;
        int key = 16;
        int state;
        // The loop is a small state machine: state 0 transforms the character at index, and state
        // 1 checks whether every character has been done.
        if (length <= 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                int currentKey = key;
                char[] target = buffer;
                int position = index;
                while (true) {
                    char[] output = target;
                    int outputPosition = position;
                    int outputKey = currentKey;
                    char value = target[position];
                    int mask;
                    // Each character is XORed with the key and with a mask chosen by its position
                    // modulo 7, so the masks repeat every seven characters; for example, index 8
                    // uses the case 1 mask.
                    switch (index % 7) {
                        case 0:
                            mask = 143;
                            break;
                        case 1:
                            mask = 224;
                            break;
                        case 2:
                            mask = 71;
                            break;
                        case 3:
                            mask = 65;
                            break;
                        case 4:
                            mask = 58;
                            break;
                        case 5:
                            mask = 133;
                            break;
                        default:
                            mask = 87;
                            break;
                    }
                    output[outputPosition] = (char) (value ^ (outputKey ^ mask));
                    index++;
                    // The key stays 16, so the inner loop always stops after one character and
                    // control goes back to the bounds check.
                    if (key != 0) {
                        break;
                    }
                    currentKey = key;
                    target = buffer;
                    position = key;
                }
                state = 1;
                continue;
            }
            if (limit <= index) {
                // Interning makes the result the pooled instance shared by equal strings.
                tag = new String(buffer).intern();
                break;
            }
            state = 0;
        }
    }
    private final List<String> itemIds;
    private final boolean trackingEnabled;
    private final String basePath;
    private final float score;
    private final Map<String, AiccResource> handlers;

    /**
     * Stores the arguments as given, with no copying; the map and list are later passed unchanged
     * to the online-module import.
     */
    public ContentOrganizationManager(final String basePath, final Map<String, AiccResource> handlers, final List<String> itemIds, final float score, final boolean trackingEnabled) {
        super();
        this.basePath = basePath;
        this.handlers = handlers;
        this.itemIds = itemIds;
        this.score = score;
        this.trackingEnabled = trackingEnabled;
    }

    public final void importOrganization(final ModuleRequest request) {
        final String[] flags = LaunchFlags.get();
        final ContentOrganization loadOrganization = this.loadOrganization(request);
        // The request's tracked launch interface is applied only when it is present and equals 14;
        // any other value leaves the loaded organization's own setting.
        if (request.trackedLaunchInterface().filter(ContentOrganizationManager::isTerminationStatus).isPresent()) {
            loadOrganization.setTrackedLaunchInterface(request.trackedLaunchInterface().get());
        }
        loadOrganization.importAsOnlineModule(request.connection, request.launchContext, request.folderId, request.moduleId, request.course, request.title(), request.startDate, request.endDate, request.catalog, request.course.courseId, this.handlers, this.itemIds, this.score, request.overwrite, this.trackingEnabled, request.importSettings(), Locale.getDefault(), request.user);
        // The trace runs only after importAsOnlineModule returns normally, because an exception
        // from the import skips it.
        if (flags != null) {
            ViewContext.trace(ContentOrganizationManager.tag);
        }
    }

    /**
     * Each call gives a newly loaded organization, so changes made through one call's instance are
     * not carried to the next call.
     */
    private ContentOrganization loadOrganization(final ModuleRequest request) {
        return ContentOrganization.load(request.connection, this.basePath);
    }

    public final CourseOrganization getLaunchProperties(final ModuleRequest request) {
        final ContentOrganization loadOrganization = this.loadOrganization(request);
        if (request.trackedLaunchInterface().filter(ContentOrganizationManager::isCompletionStatus).isPresent()) {
            loadOrganization.setTrackedLaunchInterface(request.trackedLaunchInterface().get());
        }
        return loadOrganization.launchProperties();
    }

    public final void deleteContent(final ModuleRequest request) {
        final String[] flags = LaunchFlags.get();
        // A composite request removes the module from its composite enrollment and, without launch
        // flags, stops there; with flags set, it also goes through the single-item path below.
        if (request.isComposite()) {
            CompositeEnrollment.removeModule(request.moduleId, this.loadOrganization(request), request.connection, request.launchContext.entryPoint, request.user);
            if (flags == null) {
                return;
            }
        }
        final ContentRevision revision = request.content.getRevision();
        final String itemId = revision.getSource().itemId;
        // Goes through getLaunchProperties so that the same tracked-interface rule applies before
        // the organization is configured and given the revision.
        final CourseOrganization launchProperties = this.getLaunchProperties(request);
        ESignature.applyTo(request.user, launchProperties);
        launchProperties.configure(request.moduleId, request.connection, request.launchContext.entryPoint, request.content.getOwner());
        launchProperties.applyRevision(request.connection, revision.getRevisionNumber(), revision.getLocation(), launchProperties.launchData);
        // The source item is deleted only when the mode is not 14 and its id differs from the
        // organization's item id, so an item the organization still points to is kept.
        if (launchProperties.mode != 14 && !itemId.equals(launchProperties.itemId)) {
            final ContentItemDao contentItemDao = new ContentItemDao(request.connection);
            final ExportHandler handler = revision.getHandler();
            // The content id is taken from the handler's content item when the handler is a
            // ResourceLauncher, which saves a lookup; otherwise the item is first loaded by id.
            contentItemDao.delete(itemId, (handler instanceof ResourceLauncher ? ((ResourceLauncher) handler).contentItem : contentItemDao.load(itemId)).getContentId());
        }
    }

    /**
     * The Integer is unboxed for the comparison; Optional.filter only calls this with a present,
     * non-null value.
     */
    private static boolean isCompletionStatus(final Integer status) {
        return status == 14;
    }

    private static boolean isTerminationStatus(final Integer status) {
        return status == 14;
    }
}
