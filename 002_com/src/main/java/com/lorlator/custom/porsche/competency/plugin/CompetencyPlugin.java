/*
 * Sequencing-control plugin of type COMPETENCY, whose identifier is built once in the static
 * initializer and shared by every instance. Only users with the COMPETENCY_MANAGER permission may
 * reach it. A class-wide disabled flag is set to true at load and read through isDisabled and its
 * negation, isEnabled.
 */
package com.lorlator.custom.porsche.competency.plugin;

import com.lorlator.appl.AccessControl;
import com.lorlator.core.Release;
import com.lorlator.framework.security.UserAccount;
import com.lorlator.lms.plugin.base.SequencingControl;
import com.lorlator.lms.plugin.base.TaskStatus;

import java.util.Properties;

public class CompetencyPlugin extends SequencingControl {
 
	private final static String identifier;
	private static boolean disabled;
	
	
	static {
		// The plugin therefore starts disabled until setDisabled(false) is called, and because the
		// flag is static that one call covers every instance.
		setDisabled(true);
		// Decode the obfuscated identifier with a rotating XOR key
		char[] chars = "".toCharArray();
		for (int i=0; i<chars.length; i++) {
			chars[i]=(char)(chars[i]  ^ (209 ^ ((i%7==0)?232:((i%7==1)?165:((i%7==2)?114:((i%7==3)?189:((i%7==4)?2:((i%7==5)?47:136))))))));
		}
		String tmp = new String(chars).intern();
		identifier = tmp;
	}
	
	public CompetencyPlugin(Properties p_props) {
		super(p_props);
	}
	
	@Override
	public final TaskStatus getType() {
		return TaskStatus.COMPETENCY;
	}
	
	@Override
	public final String getIdentifier() {
		return CompetencyPlugin.identifier;
	}

	@Override
	public final Release getRelease() {
		return Release.RELEASE_111;
	}
	
	@Override
	public final String getDescription() {
		// Callers receive null, not an empty string.
		return null;
	}
	
	@Override
	public final boolean isAvailableFor(UserAccount userAccount) {
		return userAccount.hasPermission(AccessControl.Permission.COMPETENCY_MANAGER);
	}

	
	public static void setDisabled(boolean disabled) {
		CompetencyPlugin.disabled = disabled;
	}
	public static boolean isDisabled() {
		return disabled;
	}

	public static boolean isEnabled() {
		return !isDisabled();
	}
	
}
