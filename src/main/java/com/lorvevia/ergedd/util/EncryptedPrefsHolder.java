/*
 * Lazily builds one EncryptedPreferences instance on the application context with a fixed
 * password, and hands that same instance to every later caller.
 */
package com.lorvevia.ergedd.util;

import com.lorvevia.ergedd.AppContext;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;

public abstract class EncryptedPrefsHolder {

	public static EncryptedPreferences preferences;

	public static EncryptedPreferences getPreferences() {
		if (preferences == null) {
			preferences = new EncryptedPreferences.Builder(AppContext.getApplication())
					.withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER")
					.build();
		}
		return preferences;
	}

}
