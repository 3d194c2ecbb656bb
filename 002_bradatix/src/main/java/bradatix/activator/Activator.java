package bradatix.activator;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the plug-in; its preference store holds NAME, EMAIL and HOST.
 */
public class Activator extends AbstractUIPlugin {

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start, so getDefault never hands out a plug-in that has not
		// started.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so callers get null rather than a stopping plug-in.
		plugin = null;
		super.stop(context);
	}

	/**
	 * The shared instance, set while the bundle is active.
	 */
	public static Activator getDefault() {
		return plugin;
	}
}
