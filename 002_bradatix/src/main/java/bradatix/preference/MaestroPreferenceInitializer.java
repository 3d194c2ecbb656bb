/*
 * Registers default values for the name, email and host preferences in the plug-in's preference
 * store. Unless the user overrides the host default, BrowserView and log build every server URL
 * from it.
 */
package bradatix.preference;

import bradatix.activator.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class MaestroPreferenceInitializer
        extends
            AbstractPreferenceInitializer {

	public static final String KEY_NAME = "NAME";
    public static final String KEY_EMAIL = "EMAIL";
    public static final String KEY_HOST = "HOST";

    @Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();

        store.setDefault(KEY_NAME, "Eclipse Plugin");
        store.setDefault(KEY_EMAIL, "example@maestro.example");
        store.setDefault(KEY_HOST, "http://maestro.example");
	}

}
