/*
 * Copies the application's instance id into the context's instance setting and saves it as one
 * property through PropertiesDao on the given connection, passing a key derived once when the
 * class loads.
 */
package com.lorlator.core.jdbc;

import com.lorlator.config.app.AppSettings;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.props.PropertiesDao;

import java.io.IOException;
import java.sql.Connection;
import java.util.Properties;

public class ProfileSaver implements ConnectionTask {

	private static final String configKey;
	static {
		//
		// Decode the stored key.
		//
		char[] theChars = "".toCharArray();
		// Each character is XORed with 84 XOR a mask chosen by its index modulo 7, so the masks
		// repeat every seven characters.
		for (int i = 0; i < theChars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 82;
				break;
			case 1:
				mask = 73;
				break;
			case 2:
				mask = 162;
				break;
			case 3:
				mask = 226;
				break;
			case 4:
				mask = 53;
				break;
			case 5:
				mask = 175;
				break;
			default:
				mask = 4;
				break;
			}
			theChars[i] = (char) (theChars[i] ^ (84 ^ mask));
		}
		configKey = (new String(theChars))
				.intern();
	}

	@Override
	public void execute(Connection conn, ContextManager session) throws IOException {
		AppSettings conf = session.getAppSettings();
		//
		// Update instance id.
		//
		ContextSettings sett = session.getContextSettings();
		sett.getInstanceSetting()
				.set(sett.target, Integer.toString(conf.getInstanceId()));
		//
		// Save the property.
		Properties config = new Properties();
		// The property uses the instance setting's own key, so the stored entry matches the
		// setting updated above.
		config.setProperty(sett.getInstanceSetting()
				.getKey(), Integer.toString(conf.getInstanceId()));
		new PropertiesDao(conn)
				.save(config, configKey, session);
	}

}
