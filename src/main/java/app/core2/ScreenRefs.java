package app.core2;

import app.bridge.AnalyticsSink;
import app.bridge.ConfigValues;
import app.bridge.ShareTargetProvider;
import app.core.ColoringApp;
import app.services.GameServices;

/**
 * Место для доступа к задачам сервисов.
 */
public abstract class ScreenRefs {

	public static ShareTargetProvider shareTargets;
	public static AnalyticsSink analyticsSink;
	public static ConfigValues screenshots;
	public static GameServices services;

	/**
	 * Settings worked out from the services above.
	 */
	public static class Preset {

		/** Base URL of the online gallery server (remote config "inspiration_url"). */
		public static String getServerUrl() {
			return screenshots.getInspirationUrl();
		}

		public static boolean isAdsEnabled() {
			return !ColoringApp.getServices().isAdFree();
		}
	}

}
