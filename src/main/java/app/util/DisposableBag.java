package app.util;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * Collects Disposables so that a screen can free them all at once.
 */
public class DisposableBag implements Disposable {

    private final Array<Disposable> items = new Array<>();

    public void add(Disposable item) {
        // Nothing is checked here: an item added twice is disposed twice, and a null item makes
        // dispose throw.
        items.add(item);
    }

    /**
     * Disposes every item in the order added and empties the bag, so a second call does nothing.
     */
    @Override
    public void dispose() {
        for (Disposable item : items) {
            item.dispose();
        }
        // If an item throws, the later items stay undisposed and the bag is not emptied.
        items.clear();
    }
}
