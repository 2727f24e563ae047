/*
 * Plain holder that groups a signature config resolver, a JDBC executor and a boolean flag as
 * final public fields.
 */
package com.lorlator.appl.learningpath;

import com.lorlator.util.SignatureConfigResolver;

public class ReportFlags {

	public final SignatureConfigResolver resolver;
	public final JdbcExecutor executor;
	public final boolean flag;
	
	public ReportFlags(
			final SignatureConfigResolver resolver,
			final JdbcExecutor executor,
			final boolean flag) {
		this.resolver= resolver;
		this.executor= executor;
		this.flag= flag;
	}
}
