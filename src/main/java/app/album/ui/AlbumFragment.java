/*
 * Shows the images and videos of one folder as a two-column grid, and lets the user preview,
 * share, save or delete each entry. The fragment's arguments give a title and a folder path. When
 * onCreateView runs, the title picks a loader: StatusLoader lists files straight from disk when
 * the title is "Statuses", and AlbumLoader queries the media store by bucket name for any other
 * title. Each loader fills a list of its own off the main thread. Its onPostExecute then picks the
 * empty state, builds a new AlbumAdapter and hands the same list to both the fragment and the
 * adapter. ItemClickListener reads that shared list by the position stored on the tapped view, and
 * starts the preview activity, a share chooser, SaveTask (copies a file into the StatusSaver
 * folder) or DeleteTask (removes the file or its media-store row, then the list entry).
 */
package app.album.ui;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import c.g.b.g;
import androidx.recyclerview.widget.DefaultItemAnimator;

import app.album.adapter.AlbumAdapter;
import app.album.adapter.MediaItem;
import app.album.adapter.StringPair;

import com.draritro.statusdownloadforwhatsapp.AppSession;
import com.draritro.statusdownloadforwhatsapp.R;
import com.draritro.statusdownloadforwhatsapp.ui.GalleryPreviewActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * The loaders and tasks are non-static inner classes, so they read and write these fields
 * directly: views, the folder and title strings, the item list and the adapter.
 */
public class AlbumFragment extends Fragment implements View.OnClickListener {
    
    /**
     * Both are set from the arguments in onCreate and compared case-insensitively. The title picks
     * the loader and the delete path. The folder path is the bucket name AlbumLoader matches, and
     * it also decides which empty view is shown.
     */
    public String folderPath, title;
   
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    
    public LinearLayout toDoEmptyView,emptyRefreshView, emptyView;
    public SwipeRefreshLayout swipeRefresh;
    
    /**
     * The loaders replace this list with their own list object in onPostExecute, and the adapter
     * is given that same object. Positions read from view tags therefore index into this list, and
     * DeleteTask removes from it before notifying the adapter.
     */
    public ArrayList<MediaItem> items = new ArrayList<>();
    public AlbumAdapter adapter;
    /**
     * Each load or refresh builds a fresh task, because an AsyncTask instance can be executed only
     * once. These fields just keep the most recent one.
     */
    public AlbumLoader albumLoader;
    public StatusLoader statusLoader;

    public AlbumFragment() {

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null and must carry "someTitle", because onCreateView calls
        // equalsIgnoreCase on the title without a null check.
        getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");
        folderPath = getArguments().getString("folderPath");

    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A non-null swipeRefresh means onCreateView has already found the views that the loader's
        // onPostExecute will touch. Only the "StatusSaver" folder reloads when its page becomes
        // visible, so files copied there by SaveTask from another page show up.
        if (isVisibleToUser && swipeRefresh != null) {

            if (folderPath != null && folderPath.equalsIgnoreCase("StatusSaver")) {
                albumLoader = new AlbumLoader(getActivity());
                albumLoader.execute();
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.album_content_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerViewTop);

        toDoEmptyView = rootView.findViewById(R.id.toDoEmptyView);
        emptyView = rootView.findViewById(R.id.viewEmpty);
        emptyRefreshView = rootView.findViewById(R.id.viewEmptyWithRefresh);
        swipeRefresh = rootView.findViewById(R.id.pullToRefresh);

        // A pull-to-refresh repeats the same loader choice as the first load. The "" argument is
        // ignored by both doInBackground methods.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (title.equalsIgnoreCase("Statuses")) {
                    statusLoader = new StatusLoader(getActivity());
                    statusLoader.execute("");
                }else {
                    albumLoader = new AlbumLoader(getActivity());
                    albumLoader.execute("");
                }
            }
        });
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);

        // The grid stays hidden behind the placeholder until a loader's onPostExecute decides
        // between the grid and one of the empty views.
        recyclerView.setVisibility(View.GONE);
        toDoEmptyView.setVisibility(View.VISIBLE);

        // Loading starts here rather than in onCreate because onPostExecute needs recyclerView,
        // swipeRefresh and the empty views, which are assigned just above.
        if (title.equalsIgnoreCase("Statuses")) {
            statusLoader = new StatusLoader(getActivity());
            statusLoader.execute();
        }else {
            albumLoader = new AlbumLoader(getActivity());
            albumLoader.execute();
        }

        return rootView;
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Returning true marks the long press as consumed, so the view does not also report a normal
     * click for it.
     */
    public class LongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
            if (holder != null) {
                holder.getAdapterPosition();
            }
            return true;
        }
    }

    /**
     * One instance is shared by several child views of a grid cell, and the tapped view's id picks
     * the action. The cell's position must be stored as a tag keyed by that same view id. A
     * missing tag makes toString throw, and a non-numeric one makes Integer.valueOf throw.
     */
    public class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int sdkInt = Build.VERSION.SDK_INT;

            // For example, a tag holding 3 under the key R.id.image selects items.get(3) and opens
            // that item in the preview.
            int position = Integer.valueOf(v.getTag(v.getId()).toString());

            Environment.getExternalStorageDirectory().getAbsolutePath();
            switch (v.getId()) {
                case R.id.image:

                    Intent intent = new Intent(getActivity(), GalleryPreviewActivity.class);
                    intent.putExtra("imagePath", items.get(position).filePath);
                    intent.putExtra("albumName", title);
                    intent.putExtra("imageIndex", position);
                    // Scene transitions exist only from API 21. From there on, the tapped view is
                    // shared under the name "shared", so the preview activity can animate from it.
                    if (sdkInt < Build.VERSION_CODES.LOLLIPOP) {
                        startActivity(intent, null);

                    } else {
                        Pair<View, String> pair = Pair.create(v, "shared");
                        ActivityOptions options = ActivityOptions.
                                makeSceneTransitionAnimation(getActivity(), pair);
                        startActivity(intent, options.toBundle());
                    }
                    break;

                case R.id.imgShare:

                    File file = null;
                    // The file is built from the item's path only to turn it into a URI. Whether
                    // it still exists is not checked here.
                    String strPath = items.get(position).filePath;
                    file = new File(strPath);

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    if (sdkInt >= Build.VERSION_CODES.N) {
                        Uri fileURL = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, fileURL);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    }
                    // Type 2 marks a video in both loaders, and every other value is shared as an
                    // image.
                    shareIntent.setType(items.get(position).type == 2 ? "video/*" : "image/*");

                    startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.txt_Sharevia)), null);
                    break;

                case R.id.imgDownload:

                    // The trailing slash matters because SaveTask appends the file name directly.
                    // For example, ".../StatusSaver/" plus "a.jpg" gives ".../StatusSaver/a.jpg".
                    // This local variable shadows the fragment's folderPath field.
                    String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/StatusSaver/";
                    SaveTask saveTask = null;
                    saveTask = new SaveTask(getActivity(), items.get(position).filePath, folderPath);
                    saveTask.execute("");
                    break;

                case R.id.imgDelete:

                    DeleteTask deleteTask;
                    // The task gets a position rather than the item, so it resolves the item
                    // against whatever items holds when doInBackground runs.
                    deleteTask = new DeleteTask(getActivity(), position);
                    deleteTask.execute("");
                    break;
            }
        }
    }

    /**
     * Builds the item list from MediaStore rows whose bucket display name equals folderPath. The
     * first name tested gets images only, the three names in the next branch get images followed
     * by videos, and any other folder path yields an empty list.
     */
    public class AlbumLoader extends AsyncTask<String, Long, String> {

        public Context context;
        // Filled off the main thread; the grid keeps its own list until onPostExecute hands this one over
        public ArrayList<MediaItem> items = new ArrayList<>();

        public AlbumLoader(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground. Since each loader is
            // new, its list is already empty at this point.
            items.clear();
        }

        @Override
        public String doInBackground(String... strings) {
            Uri IMAGES_EXTERNAL = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri IMAGES_INTERNAL = android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI;

            if (folderPath.equalsIgnoreCase("WhatsApp Images")) {
                String[] img_projection = {MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_MODIFIED};
                // The folder name is passed as a bound argument to an exact "=" match on the
                // bucket name. The DATE_MODIFIED DESC order applies within each source cursor
                // separately.
                String img_selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?";
                String[] img_selectionArgs = {folderPath};
                String img_sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC";

                Cursor IMAGES_EXTERNAL_CURSOR = AppSession.appContext.getContentResolver().query(IMAGES_EXTERNAL, img_projection, img_selection, img_selectionArgs, img_sortOrder);
                Cursor IMAGES_INTERNAL_CURSOR = AppSession.appContext.getContentResolver().query(IMAGES_INTERNAL, img_projection, img_selection, img_selectionArgs, img_sortOrder);
                // MergeCursor walks the external rows first and then the internal rows. The result
                // is newest-first within each source, not across both.
                Cursor imgMergeCursor = new MergeCursor(new Cursor[]{IMAGES_EXTERNAL_CURSOR, IMAGES_INTERNAL_CURSOR});
                while (imgMergeCursor.moveToNext()) {
                    String file = imgMergeCursor.getString(imgMergeCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                    imgMergeCursor.getString(imgMergeCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                    String date = imgMergeCursor.getString(imgMergeCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED));

                    MediaItem item = new MediaItem();
                    item.filePath = file;
                    // The title holds DATE_MODIFIED as text, which the media store keeps in
                    // seconds, for example "1700000000". StatusLoader stores File.lastModified
                    // milliseconds instead, for example "1700000000000".
                    item.title = date;
                    g.r(date);
                    item.type = 1;

                    // ArrayList.contains compares each candidate against every item already added,
                    // using MediaItem's equals. Loading n rows therefore costs on the order of n
                    // squared comparisons.
                    if (!items.contains(item)) {
                        items.add(item);
                    }
                }
                imgMergeCursor.close();

            } else if (folderPath.equalsIgnoreCase("WhatsApp Video") || folderPath.equalsIgnoreCase("WhatsApp Animated Gifs")
                    || folderPath.equalsIgnoreCase("StatusSaver")) {

                String[] img_projection = {MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_MODIFIED};
                String img_selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?";
                String[] img_selectionArgs = {folderPath};
                String img_sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC";

                Cursor IMAGES_EXTERNAL_CURSOR = AppSession.appContext.getContentResolver().query(IMAGES_EXTERNAL, img_projection, img_selection, img_selectionArgs, img_sortOrder);
                Cursor IMAGES_INTERNAL_CURSOR = AppSession.appContext.getContentResolver().query(IMAGES_INTERNAL, img_projection, img_selection, img_selectionArgs, img_sortOrder);
                Cursor imgMergeCursor = new MergeCursor(new Cursor[]{IMAGES_EXTERNAL_CURSOR, IMAGES_INTERNAL_CURSOR});
                while (imgMergeCursor.moveToNext()) {
                    String file = imgMergeCursor.getString(imgMergeCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                    imgMergeCursor.getString(imgMergeCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                    String date = imgMergeCursor.getString(imgMergeCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED));

                    MediaItem item = new MediaItem();
                    item.filePath = file;
                    item.title = date;
                    g.r(date);
                    item.type = 1;

                    if (!items.contains(item)) {
                        items.add(item);
                    }
                }
                imgMergeCursor.close();

                // Videos are queried only after all images have been added, so this folder's grid
                // lists every image before any video instead of interleaving them by date.
                Uri VIDEOS_EXTERNAL = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                Uri VIDEOS_INTERNAL = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
                String[] vid_projection = {MediaStore.Video.VideoColumns.DATA,
                        MediaStore.Video.VideoColumns.DURATION,
                        MediaStore.Video.VideoColumns.SIZE,
                        MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.DATE_MODIFIED};
                String vid_selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?";
                String[] vid_selectionArgs = {folderPath};
                String vid_sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC";

                Cursor VIDEOS_EXTERNAL_CURSOR = AppSession.appContext.getContentResolver().query(VIDEOS_EXTERNAL, vid_projection, vid_selection, vid_selectionArgs, vid_sortOrder);
                Cursor VIDEOS_INTERNAL_CURSOR = AppSession.appContext.getContentResolver().query(VIDEOS_INTERNAL, vid_projection, vid_selection, vid_selectionArgs, vid_sortOrder);
                Cursor vidMergeCursor = new MergeCursor(new Cursor[]{VIDEOS_EXTERNAL_CURSOR, VIDEOS_INTERNAL_CURSOR});
                while (vidMergeCursor.moveToNext()) {
                    String videos = vidMergeCursor.getString(vidMergeCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                    vidMergeCursor.getString(vidMergeCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
                    String date = vidMergeCursor.getString(vidMergeCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED));
                    vidMergeCursor.getLong(vidMergeCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
                    // The DURATION column is in milliseconds. Image items never set
                    // durationMillis, so they keep MediaItem's default.
                    long mDuration = vidMergeCursor.getLong(vidMergeCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));

                    MediaItem item = new MediaItem();
                    item.filePath = videos;
                    item.title = date;
                    g.r(date);
                    item.type = 2;
                    item.durationMillis = mDuration;

                    if (!items.contains(item)) {
                        items.add(item);
                    }
                }
                vidMergeCursor.close();
            }

            // The return value carries nothing. The result travels to onPostExecute through this
            // task's items field.
            return "";
        }

        @Override
        public void onPostExecute(final String result) {

            // This stops the spinner whether the load came from a pull or from the first load,
            // where it was never shown.
            swipeRefresh.setRefreshing(false);

            if (items.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                toDoEmptyView.setVisibility(View.GONE);
                emptyRefreshView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);

                // With no items, the folder path picks the placeholder. For example, "StatusSaver"
                // shows the refreshable empty view, "Sent" shows the plain empty view, and
                // "Statuses" keeps the initial to-do view.
                if (folderPath.equalsIgnoreCase("StatusSaver")) {
                    emptyRefreshView.setVisibility(View.VISIBLE);
                    toDoEmptyView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);

                } else if (!folderPath.equalsIgnoreCase("Statuses")) {
                    emptyView.setVisibility(View.VISIBLE);
                    toDoEmptyView.setVisibility(View.GONE);
                    emptyRefreshView.setVisibility(View.GONE);

                } else if (folderPath.equalsIgnoreCase("Statuses")) {
                    emptyRefreshView.setVisibility(View.GONE);
                    toDoEmptyView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }

            // Every load installs a new layout manager and adapter instead of updating the old
            // adapter. The previous adapter and its list are simply dropped.
            recyclerView.setHasFixedSize(true);
            GridLayoutManager manager = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(manager);

            recyclerView.setItemAnimator(new DefaultItemAnimator());
            adapter = new AlbumAdapter(new ItemClickListener(), new LongClickListener(), folderPath);
            // Passing the list by reference makes the fragment, the adapter and later DeleteTask
            // removals all work on one list object. That is why notifyDataSetChanged alone is
            // enough after a removal.
            AlbumFragment.this.items = items;
            adapter.items = items;
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * Lists status media straight from the file system rather than from the media store. A
     * "Downloaded" title reads the StatusSaver folder on external storage. Any other title locates
     * the hidden status folder by taking the storage root from an indexed image and listing that
     * folder.
     */
    public class StatusLoader extends AsyncTask<String, Long, String> {

        public Context context;
        // Filled off the main thread; the grid keeps its own list until onPostExecute hands this one over
        public ArrayList<MediaItem> items = new ArrayList<>();

        public StatusLoader(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (items != null) {
                items.clear();
            }
        }

        @Override
        public String doInBackground(String... strings) {
            if (title.equalsIgnoreCase("Downloaded")) {
                String downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/StatusSaver";

                // listFiles never returns null, so a missing folder just skips the loop and leaves
                // an empty list.
                List<File> downloadList = listFiles(downloadPath);
                if (downloadList.size() > 0) {
                    for (int i = 0; i < downloadList.size(); i++) {

                        File file = downloadList.get(i);

                        MediaItem item = new MediaItem();
                        file.getParent();
                        item.filePath = file.getAbsolutePath();
                        // The title is File.lastModified in milliseconds, which is 0 when the file
                        // cannot be read.
                        item.title = String.valueOf(file.lastModified());
                        g.r(String.valueOf(file.lastModified()));
                        // The type is chosen by the lowercase name ending, with no dot required.
                        // For example, "A.PNG" becomes an image, while "clip.mp4" and any name
                        // without one of the three endings, ".nomedia" included, are treated as
                        // video.
                        if (file.getName().toLowerCase().endsWith(("jpg")) || file.getName().toLowerCase().endsWith(("jpeg")) || file.getName().toLowerCase().endsWith(("png"))) {
                            item.type = 1;
                        } else {
                            item.type = 2;
                            // The retriever is held outside the try so the catch can release it.
                            // This matters when setDataSource fails, or when extractMetadata
                            // returns null and parseLong throws. Either way the item stays a video
                            // with no duration set.
                            MediaMetadataRetriever openRetriever = null;
                            try
                            {
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                openRetriever = retriever;
                                retriever.setDataSource(file.getPath());
                                // METADATA_KEY_DURATION is reported in milliseconds as text, for
                                // example "15000" for a fifteen-second clip.
                                long mDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                retriever.release();
                                item.durationMillis = mDuration;
                            } catch (Exception e) {
                                // a file without a readable duration still lets its reader go
                                if (openRetriever != null) {
                                    try {
                                        openRetriever.release();
                                    } catch (IOException releaseError) {
                                    }
                                }
                            }
                        }
                        // The name filter runs only after the probe, so a ".nomedia" file is still
                        // opened by the retriever before it is left out. Any name containing that
                        // text is skipped.
                        if (!file.getName().contains(".nomedia")) {
                            items.add(item);
                        }
                    }
                }

            } else {

                // Each entry pairs a matching bucket name with the path of its first indexed image
                // that still exists on disk. Duplicates are compared case-insensitively, and only
                // the first entry is used further down.
                ArrayList<StringPair> buckets = new ArrayList<StringPair>();
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA};

                // No sort order is given, so which bucket comes first, and therefore which path
                // fixes the storage root, depends on the provider's row order.
                Cursor allImages = AppSession.appContext.getContentResolver().query(uri, projection, null, null, null);
                if (allImages != null) {

                    while (allImages.moveToNext()) {
                        String bucket = allImages.getString(allImages.getColumnIndex(projection[0]));
                        if (!bucket.contains("WhatsApp")) {
                            continue;
                        }
                        boolean isListed = false;
                        String dataPath = allImages.getString(allImages.getColumnIndex(projection[1]));
                        File dataFile = new File(dataPath);
                        // Rows whose file is gone are skipped, so a stale index entry cannot
                        // decide the storage root.
                        if (!dataFile.exists())
                            continue;

                        /**
                         * Check if the {@code buckets} array list contains the
                         * {@code bucket} already
                         */
                        for (int i = 0; i < buckets.size(); i++) {
                            if (bucket.equalsIgnoreCase(buckets.get(i).first)) {
                                isListed = true;
                                break;
                            }
                        }

                        // A bucket keeps the first existing path seen for it, and later rows of
                        // the same bucket are ignored.
                        if (!isListed) {
                            buckets.add(new StringPair(bucket, dataPath));
                        }
                    }
                    allImages.close();
                }

                // If no matching, existing image was found, no status folder can be derived and
                // the list stays empty.
                if (buckets.size() > 0) {
                    String firstImage = buckets.get(0).second;
                    String statusPath = null;

                    // The bucket name matched the text, but the file path need not contain it.
                    // Without this check, indexOf could return -1 and substring would throw.
                    if (firstImage.contains("WhatsApp")) {

                        // Everything before the first occurrence of the text is kept as the root.
                        // For example, "/storage/emulated/0/" followed by that folder name and
                        // "/Media/..." gives a root of "/storage/emulated/0/", to which the fixed
                        // relative status path is appended.
                        String waPath = firstImage.substring(0, firstImage.indexOf("WhatsApp"));
                        statusPath = waPath + "WhatsApp/Media/.Statuses/";

                        // This folder is listed directly with File. Its order is whatever
                        // File.listFiles returns, so the grid here is not sorted by date.
                        List<File> fileList = listFiles(statusPath);
                        if (fileList.size() > 0) {
                            for (int i = 0; i < fileList.size(); i++) {

                                File file = fileList.get(i);

                                MediaItem item = new MediaItem();
                                file.getParent();
                                item.filePath = file.getAbsolutePath();
                                item.title = String.valueOf(file.lastModified());
                                g.r(String.valueOf(file.lastModified()));
                                if (file.getName().toLowerCase().endsWith(("jpg")) || file.getName().toLowerCase().endsWith(("jpeg")) || file.getName().toLowerCase().endsWith(("png"))) {
                                    item.type = 1;
                                } else {
                                    item.type = 2;
                                    MediaMetadataRetriever openRetriever = null;
                                    try
                                    {
                                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                        openRetriever = retriever;
                                        retriever.setDataSource(file.getPath());
                                        long mDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                        retriever.release();
                                        item.durationMillis = mDuration;
                                    } catch (Exception e) {
                                        // a file without a readable duration still lets its reader go
                                        if (openRetriever != null) {
                                            try {
                                                openRetriever.release();
                                            } catch (IOException releaseError) {
                                            }
                                        }
                                    }
                                }

                                if (!file.getName().contains(".nomedia")) {
                                    items.add(item);
                                }
                            }
                        }
                    }
                }
            }

            return "";
        }

        @Override
        public void onPostExecute(final String result) {

            // Apart from the layout calls at the end, this mirrors AlbumLoader.onPostExecute, so
            // both loaders leave the same views in the same states.
            swipeRefresh.setRefreshing(false);

            if (items.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                toDoEmptyView.setVisibility(View.GONE);
                emptyRefreshView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);

                if (folderPath.equalsIgnoreCase("StatusSaver")) {
                    emptyRefreshView.setVisibility(View.VISIBLE);
                    toDoEmptyView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);

                } else if (!folderPath.equalsIgnoreCase("Statuses")) {
                    emptyView.setVisibility(View.VISIBLE);
                    toDoEmptyView.setVisibility(View.GONE);
                    emptyRefreshView.setVisibility(View.GONE);

                } else if (folderPath.equalsIgnoreCase("Statuses")) {
                    emptyRefreshView.setVisibility(View.GONE);
                    toDoEmptyView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }

            layoutManager = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new AlbumAdapter(new ItemClickListener(), new LongClickListener(), folderPath);
            // This is the same handover by reference as in AlbumLoader, so later deletions and
            // notifications work on this list.
            AlbumFragment.this.items = items;
            adapter.items = items;
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Lists the direct children of a folder, subfolders included as entries, with no recursion. It
     * always returns a non-null list.
     */
    public List<File> listFiles(String root) {
        List<File> files = new ArrayList<>();
        File rootFolder = new File(root);
        File[] list = rootFolder.listFiles();
        // A missing or unreadable folder yields no files
        if (list == null) {
            return files;
        }
        // Entries are copied in the order File.listFiles gives them, which is not guaranteed to be
        // sorted.
        for (int f = 0; f < list.length; f++) {
            files.add(list[f]);
        }
        return files;
    }

    /**
     * Copies one file into a destination folder under the source's own name, with a blocking
     * progress dialog. The background step returns null on success or the error text on failure,
     * and onPostExecute reports the outcome with a toast.
     */
    public class SaveTask extends AsyncTask<String, Integer, String> {

        public Context context;
        public String sourcePath = "";
        public String destDir = "";
        public ProgressDialog progressDialog;
        public File src;
        public File dest;
        /**
         * dstDir must end with a separator, because the file name is concatenated to it as plain
         * text.
         */
        public SaveTask(Context ctx, String srcPath, String dstDir) {
            context = ctx;
            sourcePath = srcPath;
            destDir = dstDir;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // ProgressDialog.show needs a context with a window, such as the fragment's activity.
            progressDialog = ProgressDialog.show(context, null, "Downloading...");
        }

        @Override
        public String doInBackground(String... strings) {

            src = new File(sourcePath);
            // The source and destination are kept in fields so onPostExecute can scan or delete
            // the destination.
            dest = new File(destDir + src.getName());

            // The results of mkdirs and createNewFile are not checked. If the folder or file
            // cannot be made, opening the output stream below throws and the error path is taken.
            if (!dest.getParentFile().exists())
            {
                dest.getParentFile().mkdirs();
            }
            if (!dest.exists()) {
                try {
                    dest.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileChannel inputChannel = null;
            FileChannel outputChannel = null;
            try {
                inputChannel = new FileInputStream(src).getChannel();
                // FileOutputStream truncates an existing file, so saving the same name again
                // overwrites the earlier copy.
                outputChannel = new FileOutputStream(dest).getChannel();
                // The copy is a single transferTo call over the source's full size, starting at
                // offset 0.
                inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Returning the exception text instead of null is the failure signal that
                // onPostExecute checks.
                return e.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } finally {
                // The two channels are closed in separate try blocks, so a failure closing the
                // input does not keep the output from closing.
                try {
                    if (inputChannel != null) {
                        inputChannel.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (outputChannel != null) {
                        outputChannel.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            // The dialog is dismissed first, so it goes away on success and on failure alike.
            progressDialog.dismiss();
            // doInBackground hands back the copy's error, if any
            if (s != null) {
                // the empty file made for the copy goes too; an earlier saved copy stays
                if (dest.length() == 0) {
                    dest.delete();
                }
                Toast.makeText(context, "Status could not be saved.", Toast.LENGTH_SHORT).show();
                return;
            }

            // The scan broadcast asks the media scanner to index the new copy. That is how it
            // becomes visible to AlbumLoader's bucket query for "StatusSaver".
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(dest)));
            Toast.makeText(context,
                    "Status saved successfully.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the item at one grid position. For the "Statuses" title it deletes the file itself.
     * For other titles it finds the media-store row by the exact file path and deletes that row
     * through the content resolver. onPostExecute then drops the entry from the shared list and
     * redraws the grid.
     */
    public class DeleteTask extends AsyncTask<String, Integer, String> {

        public Context context;
        public int position;
        public ProgressDialog progressDialog;
        public File file = null;

        public DeleteTask(Context ctx, int pos) {
            context = ctx;
            position = pos;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, null, "Deleting...");
        }

        @Override
        public String doInBackground(String... strings) {

            // This reads the shared list on a background thread. The position must still be in
            // range when the task runs, or get throws.
            MediaItem item = items.get(position);

            String path = item.filePath;
            file = new File(path);

            if (title.equalsIgnoreCase("Statuses")) {
                // Deletion is tried three ways, stopping once the file is gone. First the path as
                // given, then its canonical form with links and relative parts resolved, and last
                // Context.deleteFile, which removes a file of that name from the app's private
                // files folder.
                file.delete();

                if (file.exists()) {
                    try {
                        file.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (file.exists()) {
                        context.deleteFile(file.getName());
                    }
                }

            } else {
                // Here the extension must follow a dot, for example "a.jpg". Anything else, such
                // as "a.mp4", is looked up in the video table.
                if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg") ||
                        path.toLowerCase().endsWith(".png")) {

                    String[] projection = {MediaStore.Images.Media._ID};
                    String selection = MediaStore.Images.Media.DATA + " = ?";
                    String[] selectionArgs = {file.getAbsolutePath()};

                    Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver contentResolver = context.getContentResolver();
                    // The match is on the exact absolute path stored in the DATA column. With no
                    // matching row, nothing is deleted from the store.
                    Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);

                    if (c.moveToFirst()) {

                        long imageId = c
                                .getLong(c
                                        .getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                        Uri deleteUri = ContentUris.withAppendedId(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                        // The row is addressed by its _ID appended to the table URI, which is the
                        // single-item form that ContentResolver.delete expects.
                        contentResolver.delete(deleteUri, null, null);
                    }
                    c.close();
                } else {
                    String[] projection = {MediaStore.Video.Media._ID};
                    String selection = MediaStore.Video.Media.DATA + " = ?";
                    String[] selectionArgs = {file.getAbsolutePath()};
                    Uri queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver contentResolver = context.getContentResolver();
                    Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);

                    if (c.moveToFirst()) {

                        long imageId = c
                                .getLong(c
                                        .getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                        Uri deleteUri = ContentUris.withAppendedId(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, imageId);
                        contentResolver.delete(deleteUri, null, null);
                    }
                    c.close();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            progressDialog.dismiss();
            // A scan of the removed path lets the media scanner update its index for that file.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)));

            // The list entry is removed whether or not a file or row was actually deleted. Because
            // the adapter holds the same list, the notification redraws the grid without the
            // entry.
            items.remove(position);
            adapter.notifyDataSetChanged();

        }
    }
}
