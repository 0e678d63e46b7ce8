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

	public static ShareTargetProvider stage;
	public static AnalyticsSink files;
	public static ConfigValues screenshots;
	public static GameServices imageSaver;

	/**
	 * Settings worked out from the services above.
	 */
	public static class Preset {

		/** Base URL of the online gallery server (remote config "inspiration_url"). */
		public static String getCacheConfig() {
			return screenshots.getInspirationUrl();
		}

		public static boolean isAdsEnabled() {
			return !ColoringApp.getServices().isAdFree();
		}
	}

}
