/*
 * Carries one media item to the main thread and publishes it as the view model's latest item.
 */
package app.media;

public final class ItemNotifier implements Runnable {
    public final MediaStoreViewModel owner;
    public final MediaItem2 item;

    public ItemNotifier(final MediaStoreViewModel owner, final MediaItem2 item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        owner.latestItem.setValue(item);
    }
}
