/*
 * Acts as a pipeline service that does no work of its own. It looks up a ServiceDelegate from the
 * job context and hands the context to it. It reports order 0, is always enabled, and takes its
 * name from a static constant.
 */
package com.lorlator.q.redirect;

import com.lorlator.importer.AbstractService;
import com.lorlator.importer.JobContext;
import com.lorlator.importer.ProcessException;
import com.lorlator.importer.Service;
import com.lorlator.importer.ServiceException;

public class DelegatingStep extends AbstractService implements Service {

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void execute(JobContext context) throws ServiceException, ProcessException {
		try {
			ServiceDelegate serv = lookup(context, ServiceDelegate.class);
			serv.execute(context);
		} catch (ServiceException e) {
			// Only the message is carried over, so the delegate's original exception and stack
			// trace are dropped. A ProcessException from the delegate passes through unwrapped.
			throw new ServiceException(e.getMessage());
		}
	}

	@Override
	public int getOrder() {
		return 0;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	private static final String name;
	// decodes the obfuscated text at class load
	 static { char[] chars = "".toCharArray(); int i = 0; do { chars[i] = (char) (chars[i] ^ (137 ^ (i%7 == 0 ?217:(i%7==1?200:(i%7==2?190:(i%7==3?211:(i%7==4?193:(i%7==5?188:213)))))))); i++; } while (i < chars.length); name = new String(chars).intern(); }

}
