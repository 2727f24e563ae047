package com.lorlator.custom.porsche.competency;

import com.lorlator.core.Release;
import com.lorlator.module.core.base.JdbcExecutor;
import com.lorlator.module.core.base.ModuleCategory;
import com.lorlator.security.permission.PermissionSet;

import java.util.Properties;

/**
 * Competency module definition.
 */
public class CompetencyModule extends JdbcExecutor {
	private static int[] keys;
	private static final String name;
	
	static {
		setKeys(new int[3]);
		// Decodes the obfuscated constant.
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 252;
					break;
				case 1:
					key = 197;
					break;
				case 2:
					key = 174;
					break;
				case 3:
					key = 37;
					break;
				case 4:
					key = 204;
					break;
				case 5:
					key = 25;
					break;
				default:
					key = 39;
					break;
			}
			chars[i] = (char) (chars[i] ^ (5 ^ key));
		}
		name = new String(chars).intern();
	}

	/**
	 * Constructor
	 * 
	 * @param props The module properties
	 */
	public CompetencyModule(final Properties props) {
		super(props);
	}
	
	
	/**
	 * @see com.lorlator.module.core.base.JdbcExecutor#getCategory()
	 */
	@Override
	public final ModuleCategory getCategory() {
		return ModuleCategory.COMPETENCY;
	}
	
	
	/**
	 * @see com.lorlator.module.core.base.JdbcExecutor#getName()
	 */
	@Override
	public final String getName() {
		return CompetencyModule.name;
	}
	
	
	/**
	 * @see com.lorlator.module.core.base.JdbcExecutor#getRelease()
	 */
	@Override
	public final Release getRelease() {
		return Release.RELEASE_111;
	}
	
	
	/**
	 * @see com.lorlator.module.core.base.JdbcExecutor#getDescription()
	 */
	@Override
	public final String getDescription() {
		return null;
	}
	
	
	/**
	 * Returns <code>true</code> if the passed permission set contains the <code>COMPETENCY_MANAGER</code>
	 * application permission.
	 * 
	 * @see com.lorlator.module.core.base.JdbcExecutor#hasAccess(com.lorlator.security.permission.PermissionSet)
	 */
	@Override
	public final boolean hasAccess(final PermissionSet permissionSet) {
		return permissionSet.hasPermission(com.lorlator.appl.Permissions.AccessRight.COMPETENCY_MANAGER);
	}
	/**
	 * @param pKeys the pKeys to set
	 */
	public static void setKeys(final int[] pKeys) {
		keys = pKeys;
	}
	/**
	 * @return the pKeys
	 */
	public static int[] getKeys() {
		return keys;
	}
}
