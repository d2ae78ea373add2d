/*
 * Before launch, sets the LWJGL stack-size system property to 2048 when it is unset or blank, and
 * leaves any value that is already configured in place.
 */
package net.rentavio;

import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;

public final class LwjglCompatPreLaunch implements PreLaunchEntrypoint {
	private static final String STACK_SIZE_PROPERTY = "org.lwjgl.system.stackSize";
	private static final String DEFAULT_STACK_SIZE_KB = "2048";

	@Override
	public void onPreLaunch() {
		String configuredValue = System.getProperty(STACK_SIZE_PROPERTY);
		if (configuredValue == null || configuredValue.isBlank()) {
			System.setProperty(STACK_SIZE_PROPERTY, DEFAULT_STACK_SIZE_KB);
		}
	}
}
