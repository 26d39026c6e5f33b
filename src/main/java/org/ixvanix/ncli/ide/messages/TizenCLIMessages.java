package org.ixvanix.ncli.ide.messages;

import org.eclipse.osgi.util.NLS;

/**
 * Messages shown to the user, from TizenCLIMessages.properties beside this class.
 */
public class TizenCLIMessages extends NLS {

	private static final String BUNDLE_NAME = TizenCLIMessages.class.getName();

	/** {0}: the path of the profiles file. */
	public static String SIGN_NO_PROFILES;

	public static String SIGN_NO_CONFIG_PROFILES;

	static {
		NLS.initializeMessages(BUNDLE_NAME, TizenCLIMessages.class);
	}
}
