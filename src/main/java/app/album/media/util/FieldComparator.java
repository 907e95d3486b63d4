package app.album.media.util;

import app.album.adapter.MediaItem;

import java.util.Comparator;

// Orders media by a field: "timestamp" (held in MediaItem.title); order "dsc" puts the newest first
public class FieldComparator implements Comparator<MediaItem> {
    public final String field;
    public final String order;

    public FieldComparator(String field, String order) {
        this.field = field;
        this.order = order;
    }

    @Override
    public int compare(MediaItem left, MediaItem right) {
        int result = Long.compare(Long.parseLong(left.title), Long.parseLong(right.title));
        return order.equalsIgnoreCase("dsc") ? -result : result;
    }
}
