/*
 * Holds a gallery's URI, its cover URI and its list of items. Each item is an immutable title,
 * author, URI and summary.
 */
package unnamed;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

public class GalleryData {

    private List<GalleryItem> items;

    private Uri uri;

    private Uri coverUri;

    public GalleryData(Uri uri, List<GalleryItem> items, Uri coverUri) {
        this.uri = uri;
        // A null list becomes the immutable empty list, so items is never null. A given list is
        // stored as passed, without a copy.
        this.items = items == null ? Collections.<GalleryItem> emptyList() : items;
        this.coverUri = coverUri;
    }

    public static class GalleryItem {
        private final String title;
        private final String author;
        private final Uri uri;

        private final String summary;

        public GalleryItem(String title, String author, Uri uri, String summary) {
            this.title = title;
            this.author = author;
            this.uri = uri;
            this.summary = summary;
        }
    }
}
