package com.lorlator.modulecatalog;

import com.lorlator.appl.MessageException;
import com.lorlator.appl.Permissions;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.cache.BundleCache;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.ContextManager;
import com.lorlator.json.Attribute2;
import com.lorlator.json.JsonValue;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.AuthorizationRecord;
import com.lorlator.view.ViewContext;
import com.lorlator.view.editor.EditorView;

import java.sql.Connection;

/**
 * The base of the pages that edit one entity of a module and its language bundles: the request it
 * answers, the permissions of its user, the connection and the session's bundle cache, and the
 * request parameters every such page reads.
 *
 * @param <E> the entity the page edits
 * @param <L> the language service that loads and saves it
 */
public abstract class BaseModulePage<E, L> {

	/** The session attribute the user's bundle cache is kept under. */
	private static final String BUNDLE_CACHE_ATTRIBUTE = "modulecatalog.bundleCache";

	protected final TransactionContext request;
	protected final AccessRights permissions;
	protected final Connection contextId;
	protected final BundleCache sessionCache;
	protected final Attribute2 idAttribute;

	/**
	 * request must be assigned first, since getBundleCache and getIdParam read it. Both can be
	 * overridden, and an override runs before the subclass's own fields are set.
	 */
	protected BaseModulePage(TransactionContext context) {
		this.request = context;
		this.permissions = context.getAccessControl();
		// contextId is the request's connection, the same one getSessionContext returns.
		this.contextId = context.getConnection();
		this.sessionCache = getBundleCache();
		// The id is read once, here; a later change to the parameter does not reach idAttribute.
		this.idAttribute = new Attribute2("id", JsonValue.string(getIdParam()));
	}

	public abstract L getLanguageService();

	public abstract Permissions.AccessRight getModuleType();

	public abstract E createEntity() throws MessageException;

	public abstract E findEntity();

	public abstract Attribute2[] buildFieldList(E entity);

	public abstract EditorView<E, L, ? extends BaseModulePage<E, L>> createView(E entity);

	public abstract boolean processActions(E entity) throws MessageException;

	public abstract void setDescription(String description);

	public abstract void invokeCurrentAction() throws MessageException;

	public abstract void invokeAction() throws MessageException;

	public abstract String getName();

	public abstract int getMaxLength();

	public abstract AuthorizationRecord getPermissionSet();

	public abstract void setLanguageBundle(E entity);

	public abstract boolean canEdit(E entity);

	/** The connection of the request. */
	public Connection getSessionContext() {
		return request.getConnection();
	}

	/** The objects the user of the request may reach. */
	public PermittedObjectPool getSettings() {
		return request.getPermittedObjectPool();
	}

	/** The id of the entity the request names. */
	public String getIdParam() {
		return request.getStringParameter("id");
	}

	/** The id of the course the request names. */
	public String getCourseIdParam() {
		return request.getStringParameter("courseId");
	}

	/** The id of the root entity the request names: its id parameter. */
	public String getRootId() {
		return getIdParam();
	}

	/** The bundles the user's session has read and changed, kept in the session. */
	public BundleCache getBundleCache() {
		// The cache lives in the user's session, so every editor page of that session shares it.
		BundleCache cache = (BundleCache) request.getUserSession().getAttribute(BUNDLE_CACHE_ATTRIBUTE);
		if (cache == null) {
			// The first request of a session that reaches here builds the cache and stores it for
			// the later ones.
			cache = new BundleCache(request.getContextManager().enrollments());
			request.getUserSession().setAttribute(BUNDLE_CACHE_ATTRIBUTE, cache);
		}
		return cache;
	}

	/** The signature of the request's change, where it is signed; null where none is given. */
	public ESignature2 getVersionMarker() {
		// Always null here; a page that signs its changes overrides this.
		return null;
	}

	/** The application context of the page. */
	public ContextManager getPageContext() {
		return request.getContextManager();
	}

	/** The view the page's texts come from. */
	public ViewContext getResources() {
		// The request itself serves as the view context.
		return request;
	}

	/** Checks the parameters every editor page reads: the id of the entity. */
	public void validateBaseFields() throws MessageException {
		// An id of only whitespace counts as missing.
		if (getIdParam() == null || getIdParam().trim().isEmpty()) {
			throw new MessageException(getResources().getBundle().getString("error.idRequired"));
		}
	}
}
