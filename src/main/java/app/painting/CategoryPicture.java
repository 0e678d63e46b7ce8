/*
 * Tracks one picture of a category and the files behind it. These are the source image under the
 * category's Big folder, plus a saved cim and png pair whose paths carry an optional variant
 * suffix. Construction resolves both saved files, moving them in from the old pictures path for
 * downloaded categories, and drops the pair unless both exist. Saving copies a variant to the
 * plain paths and removes it, and loadVariant promotes a stored variant into the plain slot.
 * Timestamped copies or renames keep older work, and fetch downloads the source image when it is
 * missing.
 */
package app.painting;

import network.HttpCallback;
import network.HttpService;
import network.NetUtils;
import app.bridge.ActionCallback;
import app.bridge.Analytics;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.TimeUtils;
import com.galratec.framework.coloring.dynamicCategories.Category;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Class to hold everything related to a picture in a categories, like the paths to the various files, the category, etc.
 */

public class CategoryPicture {

	/**
	 * Source image at <category folder>/Big/<name>.png; the cim and png paths are built from its
	 * path.
	 */
	protected final FileHandle picFile;
	private FileHandle cimFile;

	private FileHandle pngFile;

	private Category category;

	/**
	 * Empty for the plain picture; otherwise a suffix added to the cim and png paths, such as the
	 * timestamp set by saveWithTimestamp.
	 */
	private String variant;
	private boolean fromFallback = false;
	boolean dirty = false;
	private boolean invalid;

	public void deleteIfCategory() {

		if(picFile.pathWithoutExtension().contains("Categories"))
			picFile.delete();

	}

	public String cacheKey() {
		return this.category.getName()+"~"+this.name;
	}
	/**
	 * Order matters: deleteBrokenFiles needs both handles resolved first.
	 */
	void init() {
		cimFile = findCimFile();
		pngFile = findPngFile();
		deleteBrokenFiles();
	}
	private FileHandle findCimFile() {
		String bigPic = picFile.path();
		String cimPath;
		FileHandle result = null;

		try {

			cimPath = getCimPath();

			result = CimPaths.resolveFile(cimPath);

			// Tried only when the variant-aware path finds nothing; a hit there marks the picture
			// as a fallback.
			if (result == null && (result = CimPaths.resolveFile(CimPaths.getBigPath(bigPic))) != null) {
				this.fromFallback = true;                              // fallback
			} else if(result==null) {
				if(!category.isBundled()) {
					// For downloaded categories, work saved under the old bundled "pictures" name is
					// moved into place and the lookup runs again.
					if ((result = CimPaths.resolveFile(CimPaths.getBinaryPath(
							bigPic.replaceFirst("Categories", "pictures"))))!=null) {
						result.moveTo(Gdx.files.local(cimPath));
						// Runs the lookup again, which now finds the moved file at cimPath.
						return findCimFile();
					}
				}
			}

		} catch (Exception e) {
			Analytics.logReadError(e);
		}

		return result;
	}

	/**
	 * Keeps the cim and png files only when both exist; otherwise deletes whichever exists.
	 */
	private void deleteBrokenFiles() {

		if ((cimFile == null || cimFile.exists()) &&
				(pngFile == null || pngFile.exists()) &&
				pngFile != null && cimFile != null) {
			return;
		}

		if (cimFile != null && cimFile.exists())
			cimFile.delete();
		if (pngFile != null && pngFile.exists())
			pngFile.delete();
		cimFile = null;
		pngFile = null;
	}
	public void saveFiles() {
		// A plain picture's files already are at the plain paths: copied onto themselves and then
		// removed by loadVariant, the work would be lost.
		if(variant.isEmpty()) return;

		// The variant's files are copied over the plain cim and png paths, and loadVariant then
		// deletes the variant files, so the work remains only under the plain names.
		if(cimFile!=null) {
			String cimPath = CimPaths.getBinaryPath(picFile.path());
			cimFile.copyTo(
					Gdx.files.getFileHandle(cimPath , cimFile.type()));
		}
		if(pngFile!=null) {
			String pngPath = CimPaths.getPath(picFile.path());
			pngFile.copyTo(
					Gdx.files.getFileHandle(pngPath , pngFile.type()));
		}
		this.loadVariant();

	}

	/**
	 * Deletes the current cim and png. For the plain picture it then looks in the same folder for
	 * the first saved variant and promotes it by building a CategoryPicture for it and calling
	 * saveFiles.
	 */
	public void loadVariant() {

		// Files are deleted before a variant is loaded
		if(cimFile != null && cimFile.exists())
			cimFile.delete();
		if(pngFile != null && pngFile.exists())
			pngFile.delete();

		if(variant.isEmpty() && cimFile != null){
			FileHandle[] cimArr = this.getCimFile().parent().list(new FilenameFilter(){
				@Override
				public boolean accept(File dir, String name) {
					boolean matchesName = name.endsWith(CategoryPicture.this.getName()+".png.cim");
					boolean containsCat = name.contains("@"+CategoryPicture.this.getCategory().getName()+"@Big@");

                    return matchesName && containsCat;
				}});

				if(cimArr!=null && cimArr.length > 0) {
					String variantVal = "";
					// Splits on @ and dots into at most six parts. Index 3 is the name when index
					// 4 is png; otherwise index 3 is the variant and index 4 the name. Names
					// giving fewer than six parts are skipped.
					String[] variantArr = cimArr[0].name().split("[@\\.]",6);
					if(variantArr.length == 6){
						String nameVal = variantArr[3];
						if(!variantArr[4].equals("png")) {
							variantVal = variantArr[3];
							nameVal = variantArr[4];
						}
						CategoryPicture replacePicture = new CategoryPicture(
								this.category,nameVal,variantVal);
						replacePicture.saveFiles();
					}


				}
		}
	}

	public CategoryPicture(Category category, String name) {
		this(category, name, "");
	}

	/**
	 * Files are resolved at once through init, so moves and deletions happen during construction.
	 */
	public CategoryPicture(Category category, String name, String variant) {
		this.category = category;
		this.name = name;
		this.variant = variant;
		this.picFile = category.getFolder().child("Big").child(name + ".png");
		init();
	}

	public Category getCategory() {
		return category;
	}

	public FileHandle getPicFile() {
		return picFile;
	}

	public String getCimPath() {

		String bigPic = picFile.path();

		if(variant.isEmpty())
			return CimPaths.getBinaryPath(bigPic);
		else
			return CimPaths.getBinaryPathWithSuffix(bigPic,variant);

	}

	public FileHandle getCimFile() {
		return cimFile;
	}

	/**
	 * Decodes the cim into a Pixmap, uploads it as a Texture and frees the Pixmap. Returns null
	 * when there is no cim or reading fails; in the failure case the cim is deleted.
	 */
	public Texture loadTexture() {
		Texture texture = null;
		try {
			if (cimFile != null && cimFile.exists()) {
				Pixmap pixmap = PixmapIO.readCIM(cimFile);
				texture = new Texture(pixmap);
				pixmap.dispose();
			}
		} catch (Exception e) {
			if (cimFile.exists())
				cimFile.delete(); // Gotta remove broken images
					Analytics.logReadError(e);
			return null;
		}
		return texture;
	}

	 protected String name;

	public boolean isDirty() {
		return dirty;
	}

	public boolean isInvalid() {
		return invalid;
	}

	public String getName() {
		return this.name;
	}
	FileHandle findPngFile() {
		String bigPic = picFile.path();
		String pngPath;
		FileHandle result = null;

		try {
			pngPath = getPngPath();  // add variation name to back
			result = CimPaths.resolveFile(pngPath);
			if(result==null && !category.isBundled()) {
				if ((result = CimPaths.resolveFile(CimPaths.getPath(bigPic.replaceFirst("Categories", "pictures"))))!=null) {
					result.moveTo(Gdx.files.local(pngPath));
					return findPngFile();
				}
			}
		} catch (Exception e) {
			Analytics.logReadError(e);
		}

		return result;
	}

	public FileHandle getPngFile() {
		return pngFile;
	}
	public String getPngPath() {

		String bigPic = picFile.path();

		if(this.variant.isEmpty())
			return CimPaths.getPath(bigPic);
		else
			return CimPaths.getPathWithSuffix(bigPic,variant);



	}

	public boolean hasCimFile() {
		return (this.cimFile != null && this.cimFile.exists());
	}

	public boolean isFallback() {
		return fromFallback;
	}

	/**
	 * Copies the pair to paths suffixed with the current millis. A non-empty variant switches to
	 * that timestamp, while cimFile and pngFile keep pointing at the old files.
	 */
	public void saveWithTimestamp() {
		String timestampStr = Long.toString(TimeUtils.millis());
		if(cimFile!=null) {
			String cimPath = CimPaths.getBinaryPathWithSuffix(picFile.path(),timestampStr);
			cimFile.copyTo(
					Gdx.files.getFileHandle(cimPath, cimFile.type()));
		}
		if(pngFile!=null) {
			String pngPath = CimPaths.getPathWithSuffix(picFile.path(),timestampStr);
			pngFile.copyTo(
					Gdx.files.getFileHandle(pngPath, pngFile.type()));
		}
		if(!variant.isEmpty())
			variant = timestampStr;

	}

	/**
	 * Succeeds at once when the source image is on disk. Otherwise it downloads <category
	 * name>/<name>.png through HttpService and saves it to picFile, or fails when the service is
	 * unavailable or the request fails.
	 */
	public void fetch(final ActionCallback callback) {
		if(picFile.exists()) {
			callback.onSuccess();
		} else if(HttpService.isAvailable()) {
			HttpService.getInstance().get(
					NetUtils.buildUrl(category.getName(), name + ".png"),
					new HttpCallback() {
						@Override
						public void onResponse(Net.HttpResponse r) {
							NetUtils.saveResponse(r, CategoryPicture.this.getPicFile());
							callback.onSuccess();

						}
						@Override
						public void onFailure() {
							callback.onFailure();
						}
					});

		} else {
			callback.onFailure();
		}
	}

	/**
	 * Like saveWithTimestamp but moves the files, freeing their old paths; variant and the handles
	 * stay unchanged.
	 */
	public void renameWithTimestamp() {
		String timestampStr = Long.toString(TimeUtils.millis());
		if(cimFile!=null) {
			String cimPath = CimPaths.getBinaryPathWithSuffix(picFile.path(),timestampStr);
			cimFile.moveTo(
					Gdx.files.getFileHandle(cimPath, cimFile.type()));
		}
		if(pngFile!=null) {
			String pngPath = CimPaths.getPathWithSuffix(picFile.path(),timestampStr);
			pngFile.moveTo(
					Gdx.files.getFileHandle(pngPath, pngFile.type()));

		}

	}

	public void clearFallback(){
		fromFallback = false;
	}

	public void markNeedsSave() {
		this.dirty = true;
	}

	public void markInvalid() {
		this.invalid = true;
	}

}
