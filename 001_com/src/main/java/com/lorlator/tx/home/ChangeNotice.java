package com.lorlator.tx.home;

import com.lorlator.appl.ContextResolver;
import com.lorlator.appl.navigation.ReviewableNavPage;
import com.lorlator.appl.session.ContextHistory;
import com.lorlator.core.UserSession;
import com.lorlator.dao.transcript.EnrollmentDao;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Creates a message explaining that the context generated is out-of-sync
 * with the users current session status
 */
public class ChangeNotice{

	private static final String bundleKey = decode("");

	/**
	 * Decodes an obfuscated string constant.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
				case 0:
					key = 16;
					break;
				case 1:
					key = 41;
					break;
				case 2:
					key = 251;
					break;
				case 3:
					key = 77;
					break;
				case 4:
					key = 194;
					break;
				case 5:
					key = 78;
					break;
				default:
					key = 120;
					break;
			}
			chars[i] = (char) (chars[i] ^ (117 ^ key));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
	
	/**
	 * Pulls the most recently used context and steps through the list until 
	 * an appropriate review permissions are found.
	 * 
	 * @param obj the titles last reviewed in the session, per context
	 * @return the notice, or null when nothing changed
	 */
	public static String buildNotice(UserSession us, Connection conn, 
			String contextPath, ResourceBundle messages, 
			ContextResolver cr, boolean admin, ContextHistory obj){

		String rc=null;
		EnrollmentDao ecd=new EnrollmentDao(conn);
		List<NoticeRow> stack = ecd.findByContextPath(contextPath);
		NoticeRow nr= null;
		for (NoticeRow chrow : stack) {
			if(((ReviewableNavPage) chrow.getStatus()).isAllowed(false, admin, chrow.getRule())){
				nr = chrow;
				break;
			}
		}
		
		if (isChanged(nr, obj, contextPath)){
			final Object[] objArray = { nr.getLabel() };
            final MessageFormat messageFormat = new MessageFormat(messages.
    				getString(bundleKey));
            rc = messageFormat.format(objArray);
			obj.setTitle(contextPath, nr.getTitle());
		}
		
		
		return rc;
	}

	/**
	 * When comparing a {@link NoticeRow} to a {@link ContextHistory} row, one 
	 * really only needs to compare the two titles.
	 * @param o1 this is a the row that is currently live
	 * @param o2 this is the last session row reviewed 
	 * @param test the context path
	 * @return whether the live title differs from the last reviewed one
	 */
	private static boolean isChanged(NoticeRow o1, ContextHistory o2, String test) {
		boolean rc=false;
		
		if (o1!=null){
			if (o2.getTitle(test)==null || !o2.getTitle(test).equals(o1.getTitle())) {
				rc=true;
			} 
		}
		return rc;
	}
	
}
