/*
 * Serializable media entry: file path, title, type code and duration in milliseconds.
 */
package app.album.adapter;

import java.io.Serializable;

public class MediaItem implements Serializable {
    public long durationMillis;
    public String title;
    public int type;
    public String filePath;
}
