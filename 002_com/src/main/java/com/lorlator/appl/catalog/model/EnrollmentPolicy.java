package com.lorlator.appl.catalog.model;

import com.lorlator.hierarchy.Statistics;
import com.lorlator.db.StatementParams;
import com.lorlator.db.ResultSetReader;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.cache2.SqlCachedObject;
import com.lorlator.appl.catalog.policy.CatalogSettings;
import com.lorlator.appl.catalog.policy.PolicyEntry;
import com.lorlator.appl.catalog.policy.PolicyFragment;
import com.lorlator.appl.catalog.policy.PolicyLink;
import com.lorlator.appl.catalog.policy.PolicySettings;
import com.lorlator.appl.display2.ReferenceResolver;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.policy.PolicyLookup;
import com.lorlator.dao.appl.catalog.policy.SettingsDao;
import com.lorlator.database.QueryExecutor;
import com.lorlator.session.user.UserContext;
import com.lorlator.objects.ObjectType;
import com.lorlator.data.persist.Persistable;
import com.lorlator.error.AppException;
import com.lorlator.exception.AccessException;
import com.lorlator.core.DataException;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.db.RowMapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * java bean to contain enrollment policy.
 */
public final class EnrollmentPolicy extends SqlCachedObject implements Persistable,
		SignatureContext {
	/** serial UID. */
	private static final long serialVersionUID = 9222120754483290460L;

	/** text shown as display ID when the policy has no ID. */
	public static final String DEFAULT_KEY;

	private static final String SELECT_SQL;

	private static final String UPDATE_SQL;

	/** encoded string table. */
	private static final String[] DECODED_TABLE;

	/** decoded strings, filled on first use. */
	private static final String[] DECODED_CACHE;

	/** last update note. */
	private String lastUpdateNote = null;

	/** record creation date. */
	private Timestamp createdDate = null;

	/** last updated by uid. */
	private String lastUpdatedByUid = null;

	/** last updated date. */
	private Timestamp lastUpdatedDate = null;

	/** database ID. */
	private String policyId;

	/** policy name. */
	private String name = ""; //$NON-NLS-1$

	/** policy description. */
	private String description = ""; //$NON-NLS-1$

	/** policy enabled. */
	private boolean enabled = true;

	/** condition uid. */
	private String condition;

	/** condition name. */
	private String conditionName;

	/** expression uid. */
	private String expression;

	/** expression name. */
	private String expressionName;

	/** label g. */
	private String kindG;

	/** label g name. */
	private String kindGName;

	/** label e. */
	private String kindE;

	/** label e name. */
	private String kindEName;

	/** label f. */
	private String kindF;

	/** label f name. */
	private String kindFName;

	/** enroll required flag. */
	private boolean required = false;

	/** locked field flag. */
	private boolean locked = false;

	/** archived flag. */
	private boolean archived = false;

	/** label h. */
	private String kindH;

	/** label h name. */
	private String kindHName;

	/** default flag A. */
	private boolean defaultFlagA = true;

	/** flag B. */
	private boolean flagB = false;

	/** flag D. */
	private boolean flagD = false;

	/** flag C. */
	private boolean flagC = false;

	/** context manager. */
	private transient ContextManager contextManager;

	/** policy label. */
	private String label = ""; //$NON-NLS-1$

	/** label j. */
	private String kindJ;

	/** label j name. */
	private String kindJName;

	/** label k. */
	private String kindK;

	/** label k name. */
	private String kindKName;

	/** setting info. */
	private transient UserContext settings;

	/** Policy Configuration. */
	private PolicySettings policyConfig;

	/** e-signature meaning. */
	private String updateMeaning;

	/** e-signature legal name. */
	private String updaterLegalName;

	// unpacks the encoded string table
	static {
		String[] table = new String[12];
		int count = 0;
		setInitialized(true);
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\t';
		int position = -1;
		int seed = 68;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 108; break;
					case 1: mask = 144; break;
					case 2: mask = 50; break;
					case 3: mask = 48; break;
					case 4: mask = 244; break;
					case 5: mask = 220; break;
					default: mask = 50; break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u029c';
			position = -1;
			seed = 250;
			lastPart = true;
		}
		DECODED_TABLE = table;
		DECODED_CACHE = new String[12];
		DEFAULT_KEY = decode(-26987, 23209);
		SELECT_SQL = decode(-26982, -23233);
		UPDATE_SQL = decode(-26984, 32536);
	}

	/**
	 * Creates a policy bound to the current context manager.
	 * 
	 * @param policyId
	 *            database ID
	 * @param settings
	 *            settings
	 */
	public EnrollmentPolicy(String policyId, UserContext settings) {
		super(ContextManager.current() != null ? ContextManager.current().getAccessContext() : null);
		this.policyId = policyId;
		contextManager = ContextManager.current();
		this.settings = settings;
	}

	/**
	 * Read Object.
	 * 
	 * @param in
	 *            object input stream
	 * @throws IOException
	 *             IO exception
	 * @throws ClassNotFoundException
	 *             class not found exception
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		ContextManager contextManager;
		contextManager = ContextManager.current();
		UserContext settings;
		settings = contextManager != null ? contextManager.getUserContext() : null;
		AccessContext appContext;
		appContext = contextManager != null ? contextManager.getAccessContext() : null;
		this.contextManager = contextManager;
		this.settings = settings;
		this.dbSession = appContext;
	}

	/**
	 * 
	 * @param contextManager contextManager
	 */
	public void attachContext(ContextManager contextManager) {
		if (this.contextManager == null) {
			this.contextManager = contextManager;
		}

		if (settings == null) {
			settings = contextManager.getUserContext();
		}
	}

	/**
	 * Get policyId - database ID.
	 * 
	 * @return policyId database ID
	 */
	public final String getPolicyId() {
		return policyId;
	}

	/**
	 * 
	 * @see com.lorlator.appl.persistence.PersistentRecord#primaryKey()
	 * {@inheritDoc}
	 */
	@Override
	protected final String primaryKey() {
		return policyId;
	}

	/**
	 * Set policyId - database ID.
	 * 
	 * @param policyId
	 *            database ID
	 */
	public final void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

	/**
	 * Get name.
	 * 
	 * @return name
	 */
	public String getName() {
		if (name == null) {
			return ""; //$NON-NLS-1$
		}
		return name;
	}

	/**
	 * Set name.
	 * 
	 * @param name
	 *            name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get description.
	 * 
	 * @return description
	 */
	public String getDescription() {
		if (description == null) {
			return ""; //$NON-NLS-1$
		}
		return description;
	}

	/**
	 * Set description.
	 * 
	 * @param description
	 *            description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Get enabled.
	 * 
	 * @return enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Set enabled.
	 * 
	 * @param enabled
	 *            enabled
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Get expression.
	 * 
	 * @return expression
	 */
	public String getExpression() {
		if (expression == null) {
			return ""; //$NON-NLS-1$
		}
		return expression;
	}

	/**
	 * Get expressionName - expression name.
	 * 
	 * @return expressionName expression name
	 */
	public String getExpressionName() {
		if (expressionName == null) {
			return ""; //$NON-NLS-1$
		}
		return expressionName;
	}

	/**
	 * Set expression.
	 * 
	 * @param expression
	 *            expression
	 */
	public void setExpression(String expression) {
		boolean isUninitialized = isUninitialized();
		if ((expression != null) && expression.trim().equals("")) {
			this.expression = null;

			if (!isUninitialized) {
				return;
			}
		}
		this.expression = expression;
	}

	/**
	 * Get kindG.
	 * 
	 * @return kindG
	 */
	public String getKindG() {
		if (kindG == null) {
			return ""; //$NON-NLS-1$
		}
		return kindG;
	}

	/**
	 * Get kindH.
	 * 
	 * @return kindH
	 */
	public String getKindH() {
		if (kindH == null) {
			return ""; //$NON-NLS-1$
		}
		return kindH;
	}

	/**
	 * Set kindG.
	 * 
	 * @param kindG
	 *            kindG
	 */
	public void setKindG(String kindG) {
		boolean isUninitialized = isUninitialized();
		if (kindG != null && kindG.trim().equals("")) {
			this.kindG = null;

			if (!isUninitialized) {
				return;
			}
		}
		this.kindG = kindG;
	}

	/**
	 * Get kindGName - kindG name.
	 * 
	 * @return kindGName kindG name
	 */
	public String getKindGName() {
		if (kindGName == null) {
			return ""; //$NON-NLS-1$
		}
		return kindGName;
	}

	/**
	 * get label e.
	 * 
	 * @return the kindE
	 */
	public String getKindE() {
		return kindE;
	}

	/**
	 * set label e.
	 * 
	 * @param kindE
	 *            the kindE to set
	 */
	public void setKindE(String kindE) {
		this.kindE = kindE;
	}

	/**
	 * get label e name.
	 * 
	 * @return the kindEName
	 */
	public String getKindEName() {
		if (kindEName == null) {
			return ""; //$NON-NLS-1$
		}
		return kindEName;
	}

	/**
	 * get label f.
	 * 
	 * @return the kindF
	 */
	public String getKindF() {
		return kindF;
	}

	/**
	 * get label f name.
	 * 
	 * @return the kindFName
	 */
	public String getKindFName() {
		if (kindFName == null) {
			return ""; //$NON-NLS-1$
		}
		return kindFName;
	}

	/**
	 * set label f.
	 * 
	 * @param kindF
	 *            the kindF to set
	 */
	public void setKindF(String kindF) {
		this.kindF = kindF;
	}

	/**
	 * get kindH name.
	 * 
	 * @return the kindHName
	 */
	public String getKindHName() {
		if (kindHName == null) {
			return ""; //$NON-NLS-1$
		}
		return kindHName;
	}

	/**
	 * set kindH.
	 * 
	 * @param kindH
	 *            the kindH to set
	 */
	public void setKindH(String kindH) {
		boolean isUninitialized = isUninitialized();
		if (kindH != null && kindH.trim().equals("")) {
			this.kindH = "";

			if (!isUninitialized) {
				return;
			}
		}
		this.kindH = kindH;
	}

	/**
	 * Get conditionName - condition name.
	 * 
	 * @return conditionName condition name
	 */
	public String getConditionName() {
		if (conditionName == null) {
			return ""; //$NON-NLS-1$
		}
		return conditionName;
	}

	/**
	 * Get condition.
	 * 
	 * @return condition
	 */
	public String getCondition() {
		if (condition == null) {
			return ""; //$NON-NLS-1$
		}
		return condition;
	}

	/**
	 * Set condition.
	 * 
	 * @param condition
	 *            condition
	 */
	public void setCondition(String condition) {
		boolean isInitialized = isInitializedStatic();
		if (condition != null && condition.trim().equals("")) {
			this.condition = "";

			if (isInitialized) {
				return;
			}
		}
		this.condition = condition;
	}

	/**
	 * enroll required flag.
	 * 
	 * @return required the required to get
	 */
	public boolean isRequired() {
		return required;
	}

	/**
	 * the required to set.
	 * 
	 * @param required
	 *            the required to set
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * locked field flag.
	 * 
	 * @return locked the locked to get
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * locked field flag.
	 * 
	 * @param locked
	 *            the locked to set
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * archived flag.
	 * 
	 * @return archived the archived to get
	 */
	public boolean isArchived() {
		return archived;
	}

	/**
	 * archived flag.
	 * 
	 * @param archived
	 *            the archived to set
	 */
	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	/**
	 * get label j.
	 * 
	 * @return the kindJ
	 */
	public String getKindJ() {
		if (kindJ == null) {
			return ""; //$NON-NLS-1$
		}
		return kindJ;
	}

	/**
	 * get label k name.
	 * 
	 * @return the kindKName
	 */
	public String getKindKName() {
		if (kindKName == null) {
			return ""; //$NON-NLS-1$
		}
		return kindKName;
	}

	/**
	 * set label j.
	 * 
	 * @param kindJ
	 *            the kindJ to set
	 */
	public void setKindJ(String kindJ) {
		boolean isInitialized = isInitializedStatic();
		if (kindJ != null && kindJ.trim().equals("")) {
			this.kindJ = null;
			if (isInitialized) {
				return;
			}
		}
		this.kindJ = kindJ;
	}

	/**
	 * get label j name.
	 * 
	 * @return the kindJName
	 */
	public String getKindJName() {
		if (kindJName == null) {
			return ""; //$NON-NLS-1$
		}
		return kindJName;
	}

	/**
	 * get label k.
	 * 
	 * @return the kindK
	 */
	public String getKindK() {
		if (kindK == null) {
			return ""; //$NON-NLS-1$
		}
		return kindK;
	}

	/**
	 * set label k.
	 * 
	 * @param kindK
	 *            the kindK to set
	 */
	public void setKindK(String kindK) {
		boolean isUninitialized = isUninitialized();
		if (kindK != null && kindK.trim().equals("")) {
			this.kindK = null;

			if (!isUninitialized) {
				return;
			}
		}
		this.kindK = kindK;
	}

	/**
	 * resolves the names of the referenced values; a value that cannot be resolved is logged and cleared.
	 * 
	 * @param connection
	 *            connection
	 */
	public final void saveRelatedFields(Connection connection) {
		try {
			if (!(Validate.isBlank(kindF))) {
				kindFName = ReferenceResolver.resolve(contextManager, connection, kindF, settings).getName();
			}
		} catch (AppException e) {
			LoggerFactory.getLogger().error(decode(-26992, -28307) + policyId + decode(-26985, 11356) + kindF);
			kindF = null;
		}
		try {
			if (!(Validate.isBlank(condition))) {
				conditionName = ReferenceResolver.resolve(contextManager, connection, condition, settings).getName();
			}
		} catch (AppException e) {
			LoggerFactory.getLogger().error(decode(-26992, -28307) + policyId + decode(-26985, 11356) + condition);
			condition = null;
		}

		try {
			if (!(Validate.isBlank(expression))) {
				expressionName = ReferenceResolver.resolve(contextManager, connection, expression, settings).getName();
			}
		} catch (AppException e) {
			LoggerFactory.getLogger().error(decode(-26992, -28307) + policyId + decode(-26985, 11356) + expression);
			expression = null;
		}

		try {
			if (!(Validate.isBlank(kindG))) {
				kindGName = ReferenceResolver.resolve(contextManager, connection, kindG, settings).getName();
			}
		} catch (AppException e) {
			LoggerFactory.getLogger().error(decode(-26992, -28307) + policyId + decode(-26985, 11356) + kindG);
			kindG = null;
		}
		try {
			if (!(Validate.isBlank(kindE))) {
				kindEName = ReferenceResolver.resolve(contextManager, connection, kindE, settings).getName();
			}
		} catch (AppException e) {
			LoggerFactory.getLogger().error(decode(-26992, -28307) + policyId + decode(-26985, 11356) + kindE);
			kindE = null;
		}
		try {
			if (!(Validate.isBlank(kindH))) {
				kindHName = ReferenceResolver.resolve(contextManager, connection, kindH, settings).getName();
			}
		} catch (AppException e) {
			LoggerFactory.getLogger().error(decode(-26992, -28307) + policyId + decode(-26985, 11356) + kindH);
			kindH = null;
		}

		try {
			if (!(Validate.isBlank(kindJ))) {
				kindJName = ReferenceResolver.resolve(contextManager, connection, kindJ, settings).getName();
			}
		} catch (AppException e) {
			LoggerFactory.getLogger().error(decode(-26992, -28307) + policyId + decode(-26985, 11356) + kindJ);
			kindJ = null;
		}
		try {
			if (!(Validate.isBlank(kindK))) {
				kindKName = ReferenceResolver.resolve(contextManager, connection, kindK, settings).getName();
			}
		} catch (AppException e) {
			LoggerFactory.getLogger().error(decode(-26992, -28307) + policyId + decode(-26985, 11356) + kindK);
			kindK = null;
		}
	}

	/**
	 * get policy label.
	 * 
	 * @return label label
	 */
	public final String getLabel() {
		return StringUtils.defaultString(label);
	}

	/**
	 * set policy label.
	 * 
	 * @param label
	 *            the label to set
	 */
	public final void setLabel(String label) {
		this.label = label;
	}

	/**
	 * verifies that no other policy uses the given name.
	 * 
	 * @param connection
	 *            connection
	 * @param policyName
	 *            policy name
	 */
	private final void verifyNameAvailable(Connection connection, final String policyName) {
		String existingKey = new PolicyLookup(connection).findCodeByName(policyName);
		if (!(existingKey == null || existingKey.equals(policyId))) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Insert to database.
	 * 
	 * @param connection
	 *            connection
	 */
	@Override
	public final void insert(Connection connection) {
		try {
			// the name must not be used by another policy
			verifyNameAvailable(connection, name);
			PreparedStatement stmt = connection.prepareStatement(decode(-26981, 10361));
			try {
				int i = 1;

				stmt.setString(i++, policyId);
				stmt.setString(i++, name);
				stmt.setString(i++, description);
				StatementParams.setBoolean(stmt, i++, enabled);
				stmt.setString(i++, expression);
				stmt.setString(i++, kindG);
				StatementParams.setBoolean(stmt, i++, required);
				StatementParams.setBoolean(stmt, i++, locked);
				StatementParams.setBoolean(stmt, i++, archived);
				stmt.setString(i++, kindH);
				stmt.setString(i++, condition);
				stmt.setString(i++, BooleanStrings.toFlag(defaultFlagA));
				stmt.setString(i++, BooleanStrings.toFlag(flagB));
				stmt.setString(i++, BooleanStrings.toFlag(flagC));
				StatementParams.setBoolean(stmt, i++, flagD);
				stmt.setString(i++, label);
				stmt.setString(i++, kindJ);
				stmt.setString(i++, kindK);
				createdDate = new Timestamp(System.currentTimeMillis());
				stmt.setString(i++, lastUpdateNote);
				stmt.setTimestamp(i++, createdDate);
				stmt.setString(i++, getLastUpdatedByUid());
				stmt.setTimestamp(i++, getLastUpdatedDate());
				stmt.setString(i++, getUpdateMeaning());
				stmt.setString(i++, getUpdaterLegalName());
				stmt.setString(i++, getKindE());
				stmt.setString(i++, getKindF());

				saveRelatedFields(connection);
				stmt.executeUpdate();
			} finally {
				stmt.close();
			}
			CatalogSettings.create(connection, policyId);
			SettingsDao.insert(connection, policyId);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Load from database.
	 * 
	 * @param connection
	 *            connection
	 */
	@Override
	public final void load(Connection connection) {
		boolean isUninitialized = isUninitialized();
		Statistics.enrollmentPolicies.loadCount.incrementAndGet();
		try {
			PreparedStatement stmt = connection.prepareStatement(SELECT_SQL);
			try {
				stmt.setString(1, policyId);
				ResultSet rs = stmt.executeQuery();
				try {
					if (rs.next()) {
						name = rs.getString(1);
						description = rs.getString(2);
						enabled = ResultSetReader.getBoolean(rs, 3);
						expression = rs.getString(4);
						kindG = rs.getString(5);
						required = ResultSetReader.getBoolean(rs, 6);
						locked = ResultSetReader.getBoolean(rs, 7);
						archived = ResultSetReader.getBoolean(rs, 8);
						kindH = rs.getString(9);
						condition = rs.getString(10);
						defaultFlagA = ResultSetReader.getBoolean(rs, 11);
						flagB = ResultSetReader.getBoolean(rs, 12);
						flagC = ResultSetReader.getBoolean(rs, 13);
						flagD = ResultSetReader.getBoolean(rs, 14);
						label = StringUtils.defaultString(rs.getString(15)).trim();
						kindJ = rs.getString(16);
						kindK = rs.getString(17);
						lastUpdateNote = rs.getString(18);
						createdDate = rs.getTimestamp(19);
						lastUpdatedByUid = rs.getString(20);
						lastUpdatedDate = rs.getTimestamp(21);
						updateMeaning = rs.getString(22);
						updaterLegalName = rs.getString(23);
						kindE = rs.getString(24);
						kindF = rs.getString(25);

						loadPolicySettings(contextManager, connection);

						// resolve the names of the referenced values
						saveRelatedFields(connection);

						if (!isUninitialized) {
							return;
						}
					}
					throw new AccessException();
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Load the enrollment policies.
	 * 
	 * @param contextManager
	 *            context manager
	 * @param connection
	 *            connection
	 * @param settings
	 *            settings
	 * @return enrollment policy list
	 */
	public static final List<EnrollmentPolicy> findAll(ContextManager contextManager, Connection connection,
			UserContext settings) {
		return QueryExecutor.queryList(decode(-26988, 25974),
				connection, decode(-26983, -14433), new Guard(settings, contextManager, connection));
	}

	/**
	 * save to database.
	 * 
	 * @param connection
	 *            connection
	 * @param dmlAuditSql
	 *            not used here
	 */
	@Override
	protected final void sqlSave(Connection connection, String dmlAuditSql) {
		verifyNameAvailable(connection, name);
		try {
			PreparedStatement stmt = connection.prepareStatement(UPDATE_SQL);
			try {
				int i = 1;
				stmt.setString(i++, name);
				stmt.setString(i++, description);
				StatementParams.setBoolean(stmt, i++, enabled);
				stmt.setString(i++, expression);
				stmt.setString(i++, kindG);
				StatementParams.setBoolean(stmt, i++, required);
				StatementParams.setBoolean(stmt, i++, locked);
				StatementParams.setBoolean(stmt, i++, archived);
				stmt.setString(i++, kindH);
				stmt.setString(i++, condition);
				stmt.setString(i++, BooleanStrings.toFlag(defaultFlagA));
				stmt.setString(i++, BooleanStrings.toFlag(flagB));
				stmt.setString(i++, BooleanStrings.toFlag(flagC));
				StatementParams.setBoolean(stmt, i++, flagD);

				stmt.setString(i++, label);
				stmt.setString(i++, kindJ);
				stmt.setString(i++, kindK);

				// last update
				stmt.setString(i++, lastUpdatedByUid);

				lastUpdatedDate = new Timestamp(System.currentTimeMillis());
				stmt.setTimestamp(i++, lastUpdatedDate);
				// ESIG meaning & legal name
				stmt.setString(i++, updateMeaning);
				stmt.setString(i++, updaterLegalName);
				stmt.setString(i++, kindE);
				stmt.setString(i++, kindF);
				stmt.setString(i++, policyId);
				saveRelatedFields(connection);

				if (stmt.executeUpdate() < 1) {
					throw new AccessException();
				}
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Delete from database.
	 * 
	 * @param connection
	 *            connection
	 * @throws DataException
	 *             on error
	 */
	@Override
	protected final void sqlDelete(Connection connection) throws DataException {
		PolicyLink.deleteByPolicy(connection, policyId);
		CourseSection.deleteByKey(connection, policyId);
		PolicyEntry.deleteByPolicy(connection, policyId);
		CatalogSettings.destroy(connection, policyId);
		SettingsDao.delete(connection, policyId);
		try {
			PreparedStatement stmt = connection.prepareStatement(decode(-26989, 2151));
			try {
				stmt.setString(1, policyId);
				if (stmt.executeUpdate() < 1) {
					throw new AccessException();
				}
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * list enrollment policy entries.
	 * 
	 * @param connection
	 *            connection
	 * @return list of policy entries
	 */
	public final List<PolicyEntry> listEntries(Connection connection) {
		return PolicyEntry.listByPolicy(connection, policyId);
	}

	/**
	 * list enrollment policy filters.
	 * 
	 * @param connection
	 *            connection
	 * @return filter list
	 */
	public final List<PolicyFragment> listFilters(Connection connection) {
		return PolicyFragment.listByPolicy(connection, policyId);
	}

	/**
	 * list course sections.
	 * 
	 * @param contextManager
	 *            context manager
	 * @param connection
	 *            connection
	 * @param settings
	 *            settings
	 * @return section list of this policy
	 */
	public final List<CourseSection> listSections(ContextManager contextManager, Connection connection,
			UserContext settings) {
		return CourseSection.findAll(contextManager, connection, policyId, settings);
	}

	/**
	 * Find the next section.
	 * 
	 * @param connection
	 *            connection
	 * @param section
	 *            section
	 * @param settings
	 *            settings
	 * @return return null if there is no more section, otherwise return the next section
	 * @throws AccessException
	 *             on error
	 */
	public final CourseSection findSection(Connection connection, CourseSection section, UserContext settings)
			throws AccessException {

		// if the given section is null, return the first object
		if (section == null) {
			return CourseSection.findByKey(connection, policyId, 1, settings);
		} else if (section.getSectionNumber() >= CourseSection.countRecords(connection, policyId)) {
			// if the given section is the last section, return null
			return null;
		} else {
			// return the next section
			return CourseSection.findByKey(connection, policyId, section.getSectionNumber() + 1, settings);
		}
	}

	/**
	 * Gets the policy ID.
	 * 
	 * @return policy ID
	 * @see com.lorlator.data.store.Storable#getObjectId()
	 *      {@inheritDoc}
	 */
	@Override
	public final String getObjectId() {
		return getPolicyId();
	}

	/**
	 * Gets enrollment policy object type.
	 * 
	 * @see com.lorlator.data.store.Storable#getObjectType() {@inheritDoc}
	 */
	@Override
	public final ObjectType getObjectType() {
		return ObjectType.ENROLLMENT_POLICY;
	}

	/**
	 * Counts the items of this policy.
	 * 
	 * @param connection
	 *            The JDBC connection to query the database.
	 * @return The number of items.
	 */
	public final int countItems(Connection connection) {
		return CourseSection.countOtherRecords(connection, policyId);
	}

	/**
	 * Obtains default flag A.
	 * 
	 * @return default flag A
	 */
	public final boolean isDefaultFlagA() {
		return defaultFlagA;
	}

	/**
	 * Sets default policy flagA.
	 * 
	 * @param defaultFlagA
	 *            The defaultFlag to use.
	 */
	public final void setDefaultFlagA(boolean defaultFlagA) {
		this.defaultFlagA = defaultFlagA;
	}

	/**
	 * flag B.
	 * 
	 * @return flagB
	 */
	public final boolean isFlagB() {
		return flagB;
	}

	/**
	 * 
	 * @param flagB
	 *            flagB
	 */
	public final void setFlagB(boolean flagB) {
		this.flagB = flagB;
	}

	/**
	 * flag C.
	 * 
	 * @return boolean
	 */
	public final boolean isFlagC() {
		return flagC;
	}

	/**
	 * 
	 * @param flagC
	 *            flag C
	 */
	public final void setFlagC(boolean flagC) {
		this.flagC = flagC;
	}

	/**
	 * flag D.
	 * 
	 * @return boolean
	 */
	public final boolean isFlagD() {
		return flagD;
	}

	/**
	 * flag D
	 * 
	 * @param flagD
	 *            flag D
	 */
	public final void setFlagD(boolean flagD) {
		this.flagD = flagD;
	}

	/**
	 * get last update note.
	 * 
	 * @return lastUpdateNote
	 */
	public String getLastUpdateNote() {
		return lastUpdateNote;
	}

	/**
	 * get createdDate.
	 * 
	 * @return createdDate
	 */
	public Timestamp getCreatedDate() {
		return createdDate;
	}

	/**
	 * get last updated by uid.
	 * 
	 * @return lastUpdatedByUid
	 */
	@Override
	public String getLastUpdatedByUid() {
		return lastUpdatedByUid;
	}

	/**
	 * get last updated date.
	 * 
	 * @return lastUpdatedDate
	 */
	@Override
	public Timestamp getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	/**
	 * Retrieves kindK without default.
	 * 
	 * @return the kindK
	 */
	public String getLabelG() {
		return kindK;
	}

	/**
	 * Sets kindK.
	 * 
	 * @param kindK
	 *            the kindK to set
	 */
	public void setLabelG(String kindK) {
		this.kindK = kindK;
	}

	/**
	 * @param lastUpdateNote
	 *            the lastUpdateNote to set
	 */
	public void setLastUpdateNote(String lastUpdateNote) {
		this.lastUpdateNote = lastUpdateNote;
	}

	/**
	 * @param createdDate
	 *            the createdDate to set
	 */
	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * @param lastUpdatedByUid
	 *            the lastUpdatedByUid to set
	 */
	@Override
	public void setLastUpdatedByUid(String lastUpdatedByUid) {
		this.lastUpdatedByUid = lastUpdatedByUid;
	}

	/**
	 * @param lastUpdatedDate
	 *            the lastUpdatedDate to set
	 */
	@Override
	public void setLastUpdatedDate(Timestamp lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}

	/**
	 * @see com.lorlator.appl.esignature.SignatureContext#setUpdateMeaning(java.lang.String)
	 * @param updateMeaning
	 *            the updateMeaning to set
	 * {@inheritDoc}
	 */
	@Override
	public void setUpdateMeaning(String updateMeaning) {
		this.updateMeaning = updateMeaning;

	}

	/**
	 * @see com.lorlator.appl.esignature.SignatureContext#getUpdateMeaning()
	 * {@inheritDoc}
	 */
	@Override
	public String getUpdateMeaning() {
		return updateMeaning;
	}

	/**
	 * 
	 * @see com.lorlator.appl.esignature.SignatureContext#setUpdaterLegalName(java.lang.String)
	 * @param updaterLegalName
	 *            the updaterLegalName to set
	 * {@inheritDoc}
	 */
	@Override
	public void setUpdaterLegalName(String updaterLegalName) {
		this.updaterLegalName = updaterLegalName;
	}

	@Override
	public String getUpdaterLegalName() {
		return updaterLegalName;
	}

	/**
	 * set condition name.
	 */
	private void setConditionName(String conditionName) {
		this.conditionName = conditionName;
	}

	private void setExpressionName(String expressionName) {
		this.expressionName = expressionName;
	}

	/**
	 * set kindFName.
	 */
	private void setKindFName(String kindFName) {
		this.kindFName = kindFName;
	}

	/**
	 * setter for kindEName.
	 */
	private void setKindEName(String kindEName) {
		this.kindEName = kindEName;
	}

	/**
	 * setter for kindGName.
	 */
	private void setKindGName(String kindGName) {
		this.kindGName = kindGName;
	}

	/**
	 * setter for kindHName.
	 */
	private void setKindHName(String kindHName) {
		this.kindHName = kindHName;
	}

	/**
	 * setter for kindJName.
	 */
	private void setKindJName(String kindJName) {
		this.kindJName = kindJName;
	}

	/**
	 * setter for kindKName.
	 */
	private void setKindKName(String kindKName) {
		this.kindKName = kindKName;
	}

	/**
	 * @return the policyConfig
	 */
	public PolicySettings getPolicySettings() {
		return policyConfig;
	}

	/**
	 * load policy configurations; creates an empty one when none is stored.
	 * 
	 * @param contextManager
	 *            contextManager
	 * @param connection
	 *            connection
	 */
	private final void loadPolicySettings(ContextManager contextManager, Connection connection) {
		policyConfig = SettingsDao.load(contextManager, connection, policyId);
		if (policyConfig == null) {
			policyConfig = new PolicySettings(policyId);
		}
	}

	/**
	 * Retrieves the display ID of this policy; if the ID is blank, returns a placeholder text.
	 * 
	 * @return The display ID of this policy.
	 */
	public final String getDisplayId() {
		String result = getPolicyId();
		return StringUtils.isBlank(result) ? decode(-26987, 23209) : result;
	}

	/**
	 * Checks if the policy has items.
	 * 
	 * @return True if the object has items, false otherwise.
	 */
	public final boolean hasItems(Connection connection) {
		return countItems(connection) > 0;
	}

	/**
	 * Removes this entity from cache.
	 * 
	 * @see com.lorlator.appl.persistence.PersistentRecord#removeFromCache() {@inheritDoc}
	 */
	@Override
	public void removeFromCache() {
		if (dbSession != null) {
			dbSession.remove(policyId);
		}
	}

	/** set to true by the static initializer. */
	private static boolean initialized;

	/**
	 * @param initialized initialized
	 */
	public static void setInitialized(boolean initialized) {
		EnrollmentPolicy.initialized = initialized;
	}

	/**
	 *
	 * @return boolean
     */
	public static boolean isInitializedStatic() {
		return initialized;
	}

	/**
	 * @return true if not initialized
	 */
	public static boolean isUninitialized() {
		return !isInitializedStatic();
	}

	/**
	 * Decodes and caches the string stored at the given slot.
	 */
	private static String decode(int index, int seed) {
		int slot = (index ^ 0xffff9691) & 0xffff;
		if (DECODED_CACHE[slot] == null) {
			char[] chars = DECODED_TABLE[slot].toCharArray();
			int key;
			switch (chars[0] & 0xff) {
				case 0: key = 220; break;
				case 1: key = 235; break;
				case 2: key = 56; break;
				case 3: key = 254; break;
				case 4: key = 174; break;
				case 5: key = 48; break;
				case 6: key = 166; break;
				case 7: key = 86; break;
				case 8: key = 205; break;
				case 9: key = 24; break;
				case 10: key = 195; break;
				case 11: key = 107; break;
				case 12: key = 9; break;
				case 13: key = 127; break;
				case 14: key = 13; break;
				case 15: key = 233; break;
				case 16: key = 162; break;
				case 17: key = 75; break;
				case 18: key = 179; break;
				case 19: key = 21; break;
				case 20: key = 175; break;
				case 21: key = 49; break;
				case 22: key = 59; break;
				case 23: key = 51; break;
				case 24: key = 97; break;
				case 25: key = 92; break;
				case 26: key = 236; break;
				case 27: key = 68; break;
				case 28: key = 54; break;
				case 29: key = 135; break;
				case 30: key = 149; break;
				case 31: key = 52; break;
				case 32: key = 172; break;
				case 33: key = 158; break;
				case 34: key = 79; break;
				case 35: key = 26; break;
				case 36: key = 212; break;
				case 37: key = 218; break;
				case 38: key = 117; break;
				case 39: key = 16; break;
				case 40: key = 214; break;
				case 41: key = 141; break;
				case 42: key = 102; break;
				case 43: key = 168; break;
				case 44: key = 43; break;
				case 45: key = 41; break;
				case 46: key = 243; break;
				case 47: key = 70; break;
				case 48: key = 183; break;
				case 49: key = 197; break;
				case 50: key = 46; break;
				case 51: key = 153; break;
				case 52: key = 223; break;
				case 53: key = 192; break;
				case 54: key = 136; break;
				case 55: key = 188; break;
				case 56: key = 201; break;
				case 57: key = 217; break;
				case 58: key = 131; break;
				case 59: key = 173; break;
				case 60: key = 10; break;
				case 61: key = 100; break;
				case 62: key = 139; break;
				case 63: key = 69; break;
				case 64: key = 250; break;
				case 65: key = 45; break;
				case 66: key = 129; break;
				case 67: key = 8; break;
				case 68: key = 84; break;
				case 69: key = 206; break;
				case 70: key = 249; break;
				case 71: key = 39; break;
				case 72: key = 142; break;
				case 73: key = 148; break;
				case 74: key = 126; break;
				case 75: key = 133; break;
				case 76: key = 143; break;
				case 77: key = 140; break;
				case 78: key = 67; break;
				case 79: key = 0; break;
				case 80: key = 146; break;
				case 81: key = 85; break;
				case 82: key = 144; break;
				case 83: key = 60; break;
				case 84: key = 33; break;
				case 85: key = 157; break;
				case 86: key = 72; break;
				case 87: key = 81; break;
				case 88: key = 187; break;
				case 89: key = 191; break;
				case 90: key = 184; break;
				case 91: key = 73; break;
				case 92: key = 123; break;
				case 93: key = 204; break;
				case 94: key = 134; break;
				case 95: key = 89; break;
				case 96: key = 255; break;
				case 97: key = 74; break;
				case 98: key = 5; break;
				case 99: key = 31; break;
				case 100: key = 237; break;
				case 101: key = 76; break;
				case 102: key = 165; break;
				case 103: key = 169; break;
				case 104: key = 150; break;
				case 105: key = 160; break;
				case 106: key = 181; break;
				case 107: key = 145; break;
				case 108: key = 125; break;
				case 109: key = 176; break;
				case 110: key = 108; break;
				case 111: key = 215; break;
				case 112: key = 239; break;
				case 113: key = 226; break;
				case 114: key = 25; break;
				case 115: key = 193; break;
				case 116: key = 216; break;
				case 117: key = 207; break;
				case 118: key = 219; break;
				case 119: key = 232; break;
				case 120: key = 22; break;
				case 121: key = 98; break;
				case 122: key = 161; break;
				case 123: key = 71; break;
				case 124: key = 128; break;
				case 125: key = 106; break;
				case 126: key = 50; break;
				case 127: key = 241; break;
				case 128: key = 196; break;
				case 129: key = 227; break;
				case 130: key = 101; break;
				case 131: key = 66; break;
				case 132: key = 53; break;
				case 133: key = 11; break;
				case 134: key = 118; break;
				case 135: key = 154; break;
				case 136: key = 230; break;
				case 137: key = 159; break;
				case 138: key = 57; break;
				case 139: key = 58; break;
				case 140: key = 90; break;
				case 141: key = 221; break;
				case 142: key = 104; break;
				case 143: key = 78; break;
				case 144: key = 35; break;
				case 145: key = 30; break;
				case 146: key = 247; break;
				case 147: key = 240; break;
				case 148: key = 147; break;
				case 149: key = 37; break;
				case 150: key = 103; break;
				case 151: key = 177; break;
				case 152: key = 65; break;
				case 153: key = 170; break;
				case 154: key = 64; break;
				case 155: key = 155; break;
				case 156: key = 77; break;
				case 157: key = 38; break;
				case 158: key = 28; break;
				case 159: key = 27; break;
				case 160: key = 20; break;
				case 161: key = 194; break;
				case 162: key = 229; break;
				case 163: key = 203; break;
				case 164: key = 91; break;
				case 165: key = 12; break;
				case 166: key = 55; break;
				case 167: key = 121; break;
				case 168: key = 61; break;
				case 169: key = 152; break;
				case 170: key = 124; break;
				case 171: key = 32; break;
				case 172: key = 185; break;
				case 173: key = 200; break;
				case 174: key = 114; break;
				case 175: key = 119; break;
				case 176: key = 112; break;
				case 177: key = 19; break;
				case 178: key = 3; break;
				case 179: key = 130; break;
				case 180: key = 88; break;
				case 181: key = 96; break;
				case 182: key = 151; break;
				case 183: key = 178; break;
				case 184: key = 222; break;
				case 185: key = 62; break;
				case 186: key = 7; break;
				case 187: key = 36; break;
				case 188: key = 252; break;
				case 189: key = 23; break;
				case 190: key = 2; break;
				case 191: key = 95; break;
				case 192: key = 132; break;
				case 193: key = 111; break;
				case 194: key = 208; break;
				case 195: key = 122; break;
				case 196: key = 189; break;
				case 197: key = 171; break;
				case 198: key = 94; break;
				case 199: key = 137; break;
				case 200: key = 213; break;
				case 201: key = 83; break;
				case 202: key = 17; break;
				case 203: key = 82; break;
				case 204: key = 182; break;
				case 205: key = 1; break;
				case 206: key = 115; break;
				case 207: key = 224; break;
				case 208: key = 210; break;
				case 209: key = 93; break;
				case 210: key = 156; break;
				case 211: key = 116; break;
				case 212: key = 186; break;
				case 213: key = 202; break;
				case 214: key = 246; break;
				case 215: key = 164; break;
				case 216: key = 234; break;
				case 217: key = 6; break;
				case 218: key = 242; break;
				case 219: key = 231; break;
				case 220: key = 225; break;
				case 221: key = 163; break;
				case 222: key = 180; break;
				case 223: key = 138; break;
				case 224: key = 113; break;
				case 225: key = 253; break;
				case 226: key = 29; break;
				case 227: key = 47; break;
				case 228: key = 110; break;
				case 229: key = 198; break;
				case 230: key = 211; break;
				case 231: key = 18; break;
				case 232: key = 251; break;
				case 233: key = 15; break;
				case 234: key = 14; break;
				case 235: key = 228; break;
				case 236: key = 40; break;
				case 237: key = 244; break;
				case 238: key = 245; break;
				case 239: key = 87; break;
				case 240: key = 167; break;
				case 241: key = 105; break;
				case 242: key = 63; break;
				case 243: key = 42; break;
				case 244: key = 248; break;
				case 245: key = 4; break;
				case 246: key = 99; break;
				case 247: key = 199; break;
				case 248: key = 190; break;
				case 249: key = 34; break;
				case 250: key = 209; break;
				case 251: key = 238; break;
				case 252: key = 109; break;
				case 253: key = 80; break;
				case 254: key = 44; break;
				default: key = 120; break;
			}
			int evenKey = (seed & 0xff) - key;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - key;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			DECODED_CACHE[slot] = new String(chars).intern();
		}
		return DECODED_CACHE[slot];
	}

	/**
	 * Turns a row of the policy list into an enrollment policy: the policy id, then the columns
	 * EnrollmentPolicy.load reads, in its order; the names of its referenced values are resolved too.
	 */
	static class Guard implements RowMapper<EnrollmentPolicy> {

		private final UserContext settings;
		private final ContextManager contextManager;
		private final Connection connection;

		Guard(UserContext settings, ContextManager contextManager, Connection connection) {
			this.settings = settings;
			this.contextManager = contextManager;
			this.connection = connection;
		}

		@Override
		public EnrollmentPolicy mapRow(ResultSet rs) throws SQLException {
			int i = 1;
			EnrollmentPolicy policy = new EnrollmentPolicy(rs.getString(i++), settings);
			if (contextManager != null) {
				policy.attachContext(contextManager);
			}
			policy.setName(rs.getString(i++));
			policy.setDescription(rs.getString(i++));
			policy.setEnabled(ResultSetReader.getBoolean(rs, i++));
			policy.setExpression(rs.getString(i++));
			policy.setKindG(rs.getString(i++));
			policy.setRequired(ResultSetReader.getBoolean(rs, i++));
			policy.setLocked(ResultSetReader.getBoolean(rs, i++));
			policy.setArchived(ResultSetReader.getBoolean(rs, i++));
			policy.setKindH(rs.getString(i++));
			policy.setCondition(rs.getString(i++));
			policy.setDefaultFlagA(ResultSetReader.getBoolean(rs, i++));
			policy.setFlagB(ResultSetReader.getBoolean(rs, i++));
			policy.setFlagC(ResultSetReader.getBoolean(rs, i++));
			policy.setFlagD(ResultSetReader.getBoolean(rs, i++));
			policy.setLabel(StringUtils.defaultString(rs.getString(i++)).trim());
			policy.setKindJ(rs.getString(i++));
			policy.setKindK(rs.getString(i++));
			policy.setLastUpdateNote(rs.getString(i++));
			policy.setCreatedDate(rs.getTimestamp(i++));
			policy.setLastUpdatedByUid(rs.getString(i++));
			policy.setLastUpdatedDate(rs.getTimestamp(i++));
			policy.setUpdateMeaning(rs.getString(i++));
			policy.setUpdaterLegalName(rs.getString(i++));
			policy.setKindE(rs.getString(i++));
			policy.setKindF(rs.getString(i++));
			policy.saveRelatedFields(connection);
			return policy;
		}
	}
}
