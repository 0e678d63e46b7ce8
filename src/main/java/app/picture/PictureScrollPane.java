/*
 * Shows a scrolling list of pictures fetched in pages. loadData first requests the query's full
 * list of picture ids. Then act notices when the view is at the bottom and calls loadNext, which
 * requests the next slice of ids. The returned pictures go to addPictures, which hands them to the
 * subclass's setPictures for layout and appends them to the pictures array. loadState guards
 * against overlapping requests, and nextIndex marks the next unrequested id, with -1 meaning
 * nothing more to load.
 */
package app.picture;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.TimeUtils;
import com.talrarel.coloringforadults.Rest.RestResult;
import com.talrarel.coloringforadults.screens.BaseScreen;

import java.util.Arrays;

import app.core2.Assets;
import app.rest.AssetCache;
import app.rest.RestPicture;
import rest.RestQuery;
import app.rest.RestResponseListener;

public abstract class PictureScrollPane extends ScrollPane implements Disposable {
    private final String logTag = "PictureScrollPane";
    private String dataKey = "";
    public Table content; // Внутренний контент

    /**
     * 0 means idle and 1 means a request is running; loadData and loadNext set it to 1, and their
     * callbacks set it back to 0.
     */
    private byte loadState = 0;// Загружаем ли следующую порцию
    private int[] pictureIds = new int[0];//Идентификаторы всех картинок
    private int nextIndex = 0;

    protected RestPicture[] pictures = new RestPicture[0];// Загруженные картинки
    /**
     * pageSize is the slice size for later pages, and defaultPage is the size of the first slice,
     * replaced by the minCount passed to loadData.
     */
    private int pageSize = 20, defaultPage = 6;
    public RestQuery query = new RestQuery();
    public boolean autoLoad = true;

    private final AssetCache client;
    private final BaseScreen screen;

    public PictureScrollPane(Actor actor, AssetCache client, BaseScreen screen) {
        this(actor, client, screen, "permanent");
    }

    public PictureScrollPane(Actor actor, AssetCache client, BaseScreen screen, String dataKey) {
        super(actor);
        this.client = client;
        this.screen = screen;
        content = (Table) actor;
        content.top();
        this.dataKey = dataKey;
    }

    synchronized private void reset() {
        pictures = new RestPicture[0];
        // -1 blocks loadNext until loadData's success callback sets it to 0 for the new id list.
        nextIndex = -1;
        pictureIds = new int[0];
        // disposeAll walks content's children, so it must run before they are cleared.
        disposeAll();
        content.clearChildren();
    }

    synchronized private void loadNext(int limit) {
        // Skips when every id has been requested or a request is already running.
        if (nextIndex == -1 || loadState != 0) {
            Gdx.app.debug("PictureScrollPane.LoadNext", "End of pictures");
        } else {
            Gdx.app.log(logTag, String.format("Load next: %d-%d", nextIndex, nextIndex + limit));
            loadState = 1;
            // Clamps the slice to the id array: with 45 ids, nextIndex 40 and limit 20, lastIndex
            // is 45 and nextIndex becomes -1.
            int lastIndex = (nextIndex + limit > pictureIds.length ? pictureIds.length : nextIndex + limit);
            int[] ids = Arrays.copyOfRange(pictureIds, nextIndex, lastIndex);
            if (lastIndex == pictureIds.length) nextIndex = -1;
            else nextIndex = lastIndex;

            if (ids.length > 0) {
                client.request(
                        query.withIds(ids),
                        new RestResponseListener(client, TimeUtils.millis()) {
                            @Override
                            public void onFailure(RestResult result) {
                                // A failed page stops further paging until the next loadData.
                                nextIndex = -1;
                                screen.showRestResult(result);
                                loadState = 0;
                            }

                            @Override
                            public void onSuccess(RestResult result) {
                                try {
                                    if (result.list.length > 0) {
                                        RestPicture[] pictures = RestPicture.createArray(result.list, dataKey);
                                        addPictures(pictures);
                                    }
                                } catch (Exception e) {
                                    // A parse or layout error likewise ends paging, though
                                    // loadState is still cleared below.
                                    nextIndex = -1;
                                    Gdx.app.error("PictureScrollPane", e.getMessage());
                                }
                                loadState = 0;
                                Gdx.graphics.requestRendering();
                            }
                        });
            } else {
                // An empty slice leaves nothing to request, so the state goes back to idle at
                // once.
                loadState = 0;
            }
        }
    }

    synchronized public void removePicture(final RestPicture picture) {
        // Compacts pictureIds in place, keeping order and dropping every id equal to the removed
        // picture's id.
        int j = 0;
        for (int i = 0; i < pictureIds.length; i++) {
            if (picture.id != pictureIds[i]) {
                pictureIds[j] = pictureIds[i];
                j++;
            } else {
                // Each dropped id before nextIndex shifts the unrequested part left: ids
                // [5,7,9,11] with nextIndex 3, minus 7, become [5,9,11] with nextIndex 2, still
                // pointing at 11; -1 stays -1.
                if (j < nextIndex) {
                    nextIndex--;
                }
            }
        }
        pictureIds = Arrays.copyOf(pictureIds, j);
        j = 0;
        // This pass compares references, so only that exact RestPicture object is removed.
        for (int i = 0; i < pictures.length; i++) {
            RestPicture pic = pictures[i];
            if (pic != picture) {
                pictures[j] = pic;
                j++;
            }
        }
        pictures = Arrays.copyOf(pictures, j);

        // postRunnable defers disposal and local deletion to the application thread's next frame.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                picture.dispose();
                picture.deleteLocal();
            }
        });

        // Rebuilds the content from the remaining pictures instead of removing one actor, and then
        // reattaches the table.
        content.clear();
        setPictures(pictures);
        content.layout();
        setWidget(content);
    }

    public void hideAll() {
        for (final Actor actor : content.getChildren()) {
            if (actor instanceof PictureImage) {
                ((PictureImage) actor).hide();
            }
        }
    }

    public void disposeAll() {
        for (final Actor actor : content.getChildren()) {
            if (actor instanceof PictureImage) {
                ((PictureImage) actor).dispose();
            }
        }
    }

    synchronized public void reload() {
        loadData(defaultPage);
    }

    synchronized public void loadData(int minCount) {
        // While any request is running (state 1, including one from loadNext), the call does
        // nothing.
        if (loadState != 1) {
            loadState = 1;
            this.defaultPage = minCount;
            Gdx.app.log("loadData", "Load new data");
            reset();

            screen.reportPending = true;
            client.request(
                    query.toString(),
                    new RestResponseListener(client, TimeUtils.millis()) {
                        @Override
                        public void onFailure(RestResult result) {
                            loadState = 0;
                            screen.showRestResult(result);
                        }

                        @Override
                        public void onSuccess(RestResult result) {
                            try {
                                // Paging restarts from the first id. If reading the ids throws,
                                // pictureIds stays empty as reset left it, and the next loadNext
                                // ends paging.
                                nextIndex = 0;
                                if (result.list.length > 0) {
                                    pictureIds = RestPicture.readIds(result.list);
                                } else {
                                    pictureIds = new int[0];
                                }
                            } catch (Exception e) {
                                Gdx.app.error("PictureScrollPane", e.getMessage());
                                screen.showRestResult(result);
                            }
                            loadState = 0;
                            screen.reportPending = false;
                            Gdx.graphics.requestRendering();
                        }
                    });
        }
    }

    @Override
    synchronized public void act(float delta) {
        super.act(delta);
        // Loads the next page when the view is at the bottom. Content shorter than the pane has
        // max Y 0 and also qualifies, so a short list keeps requesting pages until the ids run
        // out.
        if (loadState == 0 && (getMaxY() - getScrollY()) == 0f) {
            loadNext(pictures.length == 0 ? defaultPage : pageSize);
        }
    }

    @Override
    public void dispose() {
        // Only hides the images, which releases their textures; the actors stay in the table.
        hideAll();
    }

    @Override
    synchronized public void draw(Batch batch, float parentAlpha) {
        // The override only adds synchronization, so drawing cannot overlap the synchronized
        // loading and removal methods.
        super.draw(batch, parentAlpha);
    }

    synchronized public boolean addPictures(RestPicture[] newPics) {
        Gdx.app.log("PictureScrollPane.addPicture", String.format("Add %d to %d", newPics.length, pictures.length));
        // setPictures gets only the new batch while pictures still holds the old ones, so a
        // subclass can append just the new rows.
        setPictures(newPics);
        RestPicture[] data = new RestPicture[pictures.length + newPics.length];
        System.arraycopy(pictures, 0, data, 0, pictures.length);
        System.arraycopy(newPics, 0, data, pictures.length, newPics.length);
        pictures = data;
        screen.reportPending = false;
        return true;
    }

    /**
     * Subclasses lay the given pictures out into content. addPictures passes only a new batch, and
     * removePicture passes the whole remaining list after clearing content.
     */
    protected abstract void setPictures(RestPicture[] newPics);

    public Actor createSeparator() {
        Image sep = new Image(Assets.getSkin(), "separator");
        sep.setScaling(Scaling.fit); // чтобы он не обрезался
        return sep;
    }

}
