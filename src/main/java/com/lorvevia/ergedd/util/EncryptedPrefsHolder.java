package com.lorvevia.ergedd.util;

import com.lorvevia.ergedd.AppContext;

public abstract class EncryptedPrefsHolder {

	public static com.pddstudio.preferences.encrypted.a preferences;

	/**
	 * Built on the first call and then reused for the rest of the process.
	 */
	public static com.pddstudio.preferences.encrypted.a getPreferences() {
		if (preferences == null) {
			preferences = new  com.pddstudio.preferences.encrypted.a.b(AppContext.getApplication())
					.g("ENCRYPTION_PASSWORD_PLACEHOLDER")
					.f();
		}
		return preferences;
	}

}
