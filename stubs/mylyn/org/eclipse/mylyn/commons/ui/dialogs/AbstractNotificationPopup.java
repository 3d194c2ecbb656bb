package org.eclipse.mylyn.commons.ui.dialogs;

import org.eclipse.swt.widgets.Display;

/**
 * Replacement for Mylyn's notification popup, which no registry serves: it keeps the name the
 * plug-in's popups extend and hands the work on to the Eclipse platform's notification popup
 * (bundle org.eclipse.jface.notifications). It is compiled into the plug-in.
 */
public abstract class AbstractNotificationPopup extends org.eclipse.jface.notifications.AbstractNotificationPopup {

	public AbstractNotificationPopup(Display display) {
		super(display);
	}
}
