/*
 * Full-screen preview of one album. The tapped file appears at once in a placeholder image, while
 * a background task loads every item of the album and then swaps in a swipeable pager opened at
 * the tapped position. The intent supplies the start index, the file path and a short album label,
 * which onCreate turns into a media bucket name. MediaLoadTask fills the shared mediaItems list,
 * either from the media store or, for statuses, from a hidden folder on disk, and sorts it.
 * onPostExecute then hands that same list to PreviewPagerAdapter, which builds one
 * MediaPreviewFragment per page.
 */
package com.draritro.statusdownloadforwhatsapp.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.album.adapter.MediaItem;
import app.album.adapter.StringPair;
import app.album.ui.MediaPreviewFragment;
import app.album.view.AlbumPageTransformer;
import app.album.media.util.FieldComparator;

import androidx.appcompat.app.AppCompatActivity;
import c.g.b.g;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bumptech.glide.Glide;
import com.draritro.statusdownloadforwhatsapp.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleryPreviewActivity extends AppCompatActivity {

    public ViewPager viewPager;
    public PreviewPagerAdapter pagerAdapter;
    /**
     * Filled by MediaLoadTask and then read directly by the pager adapter, so its order is the
     * page order.
     */
    public ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
    public ImageView tempImageView;
    /**
     * Starts as the short label from the intent and is rewritten in onCreate to the bucket name
     * that the media store queries match.
     */
    public String albumName = "";
    public String imagePath = "";
    public MediaLoadTask loadTask;
    /**
     * Page the pager opens at. onBackPressed compares it with the page currently shown.
     */
    public int imageIndex=0;

    @Override
    public void onBackPressed() {
        // While the user is still on the page they opened, the default back handling runs. After
        // swiping to another page, finish() closes the screen directly.
        if (imageIndex == viewPager.getCurrentItem()) {
            super.onBackPressed();
        } else {
            finish();
        }

    }


    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.gallery_preview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lets the window extend under the system bars for a full-screen look; the flag is
            // only applied on KitKat and later.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        tempImageView = (ImageView) findViewById(R.id.imgTempImage);
        tempImageView.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        // The index falls back to 0 when the extra is missing. imagePath and albumName have no
        // fallback, so the album extra must be present for the equalsIgnoreCase calls below.
        imageIndex = intent.getIntExtra("imageIndex", 0);
        imagePath = intent.getStringExtra("imagePath");
        albumName = intent.getStringExtra("albumName");

        // Maps the short label to a bucket display name, ignoring case. For example, "videos"
        // becomes the video bucket name. A label not listed stays as given and then matches no
        // branch in doInBackground, so the list stays empty.
        if (albumName.equalsIgnoreCase("Images")) {
            albumName = "WhatsApp Images";
        } else if (albumName.equalsIgnoreCase("Videos")) {
            albumName = "WhatsApp Video";
        } else if (albumName.equalsIgnoreCase("Gifs")) {
            albumName = "WhatsApp Animated Gifs";
        } else if (albumName.equalsIgnoreCase("Statuses")) {
            albumName = "Statuses";
        } else if (albumName.equalsIgnoreCase("Downloaded")) {
            albumName = "StatusSaver";
        }

        // Show the tapped file right away while the album loads
        Glide.with(GalleryPreviewActivity.this).load(new File(imagePath)).into(tempImageView);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Stays hidden until onPostExecute has an adapter ready; the placeholder image covers the
        // screen meanwhile.
        viewPager.setVisibility(View.GONE);

        loadTask = new MediaLoadTask();
        // onPreExecute runs on the main thread, doInBackground on a worker thread and
        // onPostExecute back on the main thread. The empty argument array is not read.
        loadTask.execute(new String[]{});
    }

    public class MediaLoadTask extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Cleared on the main thread before the worker starts adding items.
            mediaItems.clear();
        }


        @Override
        public String doInBackground(String... params) {

            // The image bucket and the downloads bucket are read as images first and then videos,
            // so one list can hold both kinds.
            if (albumName.equalsIgnoreCase("WhatsApp Images") || albumName.equalsIgnoreCase("StatusSaver")) {

                Uri albumPhotos = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Uri localImages = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                String sortPhotosOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
                String[] PHOTO_IMAGE_PROJECTION = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED,};

                String whereClause;


                whereClause = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
                // Matches rows whose bucket display name equals albumName exactly, newest
                // modification first. External and internal storage are queried separately.
                Cursor cursor = getContentResolver().query(albumPhotos, PHOTO_IMAGE_PROJECTION, whereClause, new String[]{albumName}, sortPhotosOrder);
                Cursor internalCursor = getContentResolver().query(localImages, PHOTO_IMAGE_PROJECTION, whereClause, new String[]{albumName}, sortPhotosOrder);
                // The merged cursor walks all external rows and then all internal ones, so the
                // order across both stores is only fixed by the final sort.
                cursor = new MergeCursor(new Cursor[]{cursor, internalCursor});

                while (cursor.moveToNext()) {
                    final String data = cursor.getString(cursor.getColumnIndexOrThrow(PHOTO_IMAGE_PROJECTION[0]));
                    final String bucket = cursor.getString(cursor.getColumnIndexOrThrow(PHOTO_IMAGE_PROJECTION[1]));
                    final String timestamp = cursor.getString(cursor.getColumnIndexOrThrow(PHOTO_IMAGE_PROJECTION[2]));

                    MediaItem item = new MediaItem();
                    item.filePath = data;
                    // title holds the modification time as text. In the media store branches this
                    // is the DATE_MODIFIED column, in seconds.
                    item.title = timestamp;
                    g.r(timestamp);
                    // Type 1 marks an image page and type 2 a video page throughout this task.
                    item.type = 1;
                    mediaItems.add(item);


                }
                cursor.close();

                // The same album may also hold videos
                Uri videoExtAlbum = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                Uri videoIntAlbum = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
                String sortVideoAlbumOrder = MediaStore.Video.Media.DATE_MODIFIED + " DESC";
                String[] PROJECTION_VIDEO = new String[]{MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.SIZE,
                        MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.DATE_MODIFIED,};

                String videoWhereClause = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
                Cursor cursorExtVideo = getContentResolver().query(videoExtAlbum, PROJECTION_VIDEO, videoWhereClause, new String[]{albumName}, sortVideoAlbumOrder);
                Cursor cursorIntVideo = getContentResolver().query(videoIntAlbum, PROJECTION_VIDEO, videoWhereClause, new String[]{albumName}, sortVideoAlbumOrder);
                Cursor cursorVideo = new MergeCursor(new Cursor[]{cursorExtVideo, cursorIntVideo});


                while (cursorVideo.moveToNext()) {

                    String path = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                    String bucket = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
                    String videoTimestamp = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED));
                    long size = cursorVideo.getLong(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
                    long duration = cursorVideo.getLong(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                    MediaItem item = new MediaItem();
                    item.filePath = path;
                    item.title = videoTimestamp;
                    g.r(videoTimestamp);
                    item.type = 2;
                    // Duration comes straight from the media store column, in milliseconds.
                    item.durationMillis = duration;
                    mediaItems.add(item);
                }
                cursorVideo.close();
            } else if (albumName.equalsIgnoreCase("WhatsApp Video") || albumName.equalsIgnoreCase("WhatsApp Animated Gifs")) {

                Uri videoExtAlbum = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                Uri videoIntAlbum = android.provider.MediaStore.Video.Media.INTERNAL_CONTENT_URI;
                String sortVideoAlbumOrder = MediaStore.Video.Media.DATE_MODIFIED + " DESC";
                String[] PROJECTION_VIDEO = new String[]{MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.SIZE,
                        MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.DATE_MODIFIED,};

                String whereClause = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
                Cursor cursorExtVideo = getContentResolver().query(videoExtAlbum, PROJECTION_VIDEO, whereClause, new String[]{albumName}, sortVideoAlbumOrder);
                Cursor cursorIntVideo = getContentResolver().query(videoIntAlbum, PROJECTION_VIDEO, whereClause, new String[]{albumName}, sortVideoAlbumOrder);
                Cursor cursorVideo = new MergeCursor(new Cursor[]{cursorExtVideo, cursorIntVideo});


                while (cursorVideo.moveToNext()) {

                    String path = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                    // This local hides the albumName field for the rest of the loop body; the
                    // field itself is not changed.
                    String albumName = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
                    String videoTimestamp = cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED));
                    long size = cursorVideo.getLong(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
                    long duration = cursorVideo.getLong(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                    MediaItem item = new MediaItem();
                    item.filePath = path;
                    item.title = videoTimestamp;
                    g.r(videoTimestamp);
                    item.type = 2;
                    item.durationMillis = duration;
                    mediaItems.add(item);
                }
                cursorVideo.close();
            } else if (albumName.equalsIgnoreCase("Statuses")) {
                // One existing image per WhatsApp bucket, used to locate the WhatsApp folder
                final List<StringPair> watsappDCIM = new ArrayList<StringPair>();
                Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] BUCKET_PROJECTION = new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
                // Reads every external image with no filter or sort, so this scan grows with the
                // size of the whole library.
                Cursor bucketCursor = getContentResolver().query(imagesUri, BUCKET_PROJECTION, null, null, null);
                if (bucketCursor != null) {
                    while (bucketCursor.moveToNext()) {
                        String bucketName = bucketCursor.getString(bucketCursor.getColumnIndex(BUCKET_PROJECTION[0]));
                        // Only buckets whose name contains the literal marker text, with matching
                        // case, are kept.
                        if (!bucketName.contains("WhatsApp")) {
                            continue;
                        }
                        String dataPath = bucketCursor.getString(bucketCursor.getColumnIndex(BUCKET_PROJECTION[1]));
                        // Keeps the first path that exists on disk for each bucket name; a repeat
                        // bucket name is skipped even if its case differs.
                        if (new File(dataPath).exists()) {
                            boolean alreadyListed = false;
                            for (int i = 0; i < watsappDCIM.size(); i++) {
                                if (bucketName.equalsIgnoreCase(watsappDCIM.get(i).first)) {
                                    alreadyListed = true;
                                    break;
                                }
                            }
                            if (!alreadyListed) {
                                watsappDCIM.add(new StringPair(bucketName, dataPath));
                            }
                        }
                    }
                    bucketCursor.close();
                }

                List<File> backupFiles = new ArrayList<File>();
                if (watsappDCIM.size() > 0) {
                    // Only the first collected bucket is used. Its path is cut just before the
                    // first occurrence of the marker. For example,
                    // /storage/emulated/0/<marker>/Media/Images/x.jpg gives /storage/emulated/0/,
                    // and the hidden statuses folder under that root is listed.
                    String imgPath = watsappDCIM.get(0).second;

                    if (imgPath.contains("WhatsApp")) {
                        String backupFullFileName = imgPath.substring(0, imgPath.indexOf("WhatsApp"));
                        backupFullFileName = backupFullFileName + "WhatsApp/Media/.Statuses/";
                        // Returns an empty list when the folder is missing or unreadable, so no
                        // items are added.
                        backupFiles = listFilesIn(backupFullFileName);

                        if (backupFiles.size() > 0) {

                            for (int i = 0; i < backupFiles.size(); i++) {
                                File file = backupFiles.get(i);
                                MediaItem item = new MediaItem();
                                item.filePath = file.getParent();
                                item.filePath = file.getAbsolutePath();
                                // Milliseconds from File.lastModified, unlike the seconds used by
                                // the media store branches.
                                item.title = String.valueOf(file.lastModified());
                                g.r(String.valueOf(file.lastModified()));
                                // The extension check ignores case. Any other file, including a
                                // .nomedia entry, is treated as a video and probed for a duration.
                                if (file.getName().toLowerCase().endsWith("jpg") || file.getName().toLowerCase().endsWith("jpeg") || file.getName().toLowerCase().endsWith("png")) {
                                    item.type = 1;
                                } else {
                                    item.type = 2;

                                    MediaMetadataRetriever openRetriever = null;
                                    try {
                                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                        openRetriever = retriever;
                                        retriever.setDataSource(file.getPath());
                                        // The duration comes back as text in milliseconds. A
                                        // missing value makes parseLong throw, which lands in the
                                        // catch block.
                                        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                        long durationMillis = Long.parseLong(time);
                                        retriever.release();
                                        item.durationMillis = durationMillis;
                                    } catch (Exception exp) {
                                        // the duration stays unset when it can't be read
                                        // a file without a readable duration still lets its reader go
                                        if (openRetriever != null) {
                                            try {
                                                openRetriever.release();
                                            } catch (IOException releaseError) {
                                            }
                                        }
                                    }

                                }

                                // Drops the folder's .nomedia marker file, and any other name
                                // containing that text, after it has been probed.
                                if (!file.getName().contains(".nomedia")) {
                                    mediaItems.add(item);
                                }
                            }
                        }
                    }
                }
            }

            // The comparator takes a field key and a direction as strings. The resulting order
            // decides the page order, so imageIndex from the intent is a position in this sorted
            // list.
            Collections.sort(mediaItems, new FieldComparator("timestamp", "dsc"));
            // The returned string is not used by onPostExecute.
            return"";
        }

        @Override
        public void onPostExecute(String params) {
            // Runs on the main thread after loading. The adapter keeps a reference to the same
            // list rather than a copy.
            pagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager(), mediaItems, albumName);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setPageTransformer(true, new AlbumPageTransformer());
            // Jumps straight to the page without scrolling. ViewPager clamps an index outside
            // 0..count-1 to the nearest valid page.
            viewPager.setCurrentItem(imageIndex, false);
            viewPager.setVisibility(View.VISIBLE);

            tempImageView.setBackgroundColor(Color.BLACK);
            tempImageView.setImageResource(0);
            // The placeholder is cleared and hidden once the pager is visible, so the two views
            // never show at the same time.
            tempImageView.setVisibility(View.GONE);
        }
    }


    /**
     * Returns the folder's direct children as File objects in the order File.listFiles gives,
     * which is not guaranteed to be sorted.
     */
    public List listFilesIn(String path) {
        File file = new File(path);
        // listFiles yields null when the path is not a directory or cannot be read.
        File[] children = file.listFiles();
        List<File> files = new ArrayList<File>();
        if (children == null) {
            // the folder is missing or can't be read
            return files;
        }
        for (int i = 0; i < children.length; i++) {
            files.add(children[i]);
        }
        return files;
    }


    /**
     * Fragment adapter that keeps the fragments of visited pages and finds them again by the id
     * from getItemId.
     */
    public static class PreviewPagerAdapter extends FragmentPagerAdapter {
        public List<MediaItem> items;
        public String albumName = "";
        /**
         * Added to every position in getItemId. At 0, ids equal positions, so page 3 gets id 3.
         * Raising it by at least the page count gives every page an id not used before.
         */
        public long lastUpdated = 0;

        public PreviewPagerAdapter(FragmentManager fm, List<MediaItem> items, String name) {
            super(fm);
            this.items = items;
            this.albumName = name;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when no fragment with this page's id exists yet. The arguments carry the
            // position, path, album name and the item itself, so MediaItem must be Serializable.
            MediaPreviewFragment fragment = new MediaPreviewFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("imageIndex", position);
            arguments.putString("imagePath", items.get(position).filePath);
            arguments.putString("albumName", albumName);
            arguments.putSerializable("albumContent", items.get(position));
            fragment.setArguments(arguments);
            return fragment;
        }

        // a new id after each delete, so the pager makes fresh pages
        @Override
        public long getItemId(int position) {
            // For example, with lastUpdated 100 and position 2 the id is 102.
            return lastUpdated + position;
        }


    }
}
