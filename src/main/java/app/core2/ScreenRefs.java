package app.core2;

import app.services.FileService;
import app.services.GameServices;
import app.services.ScreenshotService;
import app.services.ShareTargetProvider;

/**
 * Место для доступа к задачам сервисов.
 */
public abstract class ScreenRefs {

	public static ShareTargetProvider stage;
	public static FileService files;
	public static ScreenshotService screenshots;
	public static GameServices imageSaver;
	
}
