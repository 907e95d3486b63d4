/*
 * Full-screen page for one album entry, built from fragment arguments and shown inside
 * GalleryPreviewActivity. Images are displayed directly; videos appear as a still or GIF with a
 * play button that opens VideoPreviewActivity. Download copies the file into a StatusSaver folder
 * on external storage, and share sends it through a chooser. Delete removes it from disk or from
 * the media store and then rebuilds the host's list and pager. Both background jobs are AsyncTasks
 * that show a progress dialog and report back through the fragment's context.
 */
package app.album.ui;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.draritro.statusdownloadforwhatsapp.R;
import com.draritro.statusdownloadforwhatsapp.ui.GalleryPreviewActivity;
import com.draritro.statusdownloadforwhatsapp.ui.VideoPreviewActivity;

import app.album.adapter.MediaItem;
import app.album.view.AlbumPageTransformer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class MediaPreviewFragment extends Fragment implements View.OnClickListener {
    public Context context;
    public ImageView mainImage;

    public ImageView playButton;

    /**
     * Path of the file on screen; loading, saving, sharing and deleting all use this path, not
     * mediaItem.filePath.
     */
    public String imagePath;
    public String albumName;

    /**
     * Position of this entry in the host's mediaItems list; deletion removes the entry at this
     * index.
     */
    public int imageIndex;
    public ImageView downloadButton, shareButton, deleteButton;

    public MediaItem mediaItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageIndex = getArguments().getInt("imageIndex", 0);
        imagePath = getArguments().getString("imagePath");
        albumName = getArguments().getString("albumName");
        mediaItem = (MediaItem) getArguments().getSerializable("albumContent");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_fragment, container, false);
        mainImage = view.findViewById(R.id.imgMainImage);
        downloadButton = view.findViewById(R.id.imgDownload);
        downloadButton.setOnClickListener(this);
        shareButton = view.findViewById(R.id.imgShare);
        shareButton.setOnClickListener(this);
        deleteButton = view.findViewById(R.id.imgDelete);
        deleteButton.setOnClickListener(this);
        playButton = view.findViewById(R.id.imgPlay);
        playButton.setOnClickListener(this);
        // Type 1 loads the file as an image. Type 2 shows the play button and loads a GIF
        // animation when the path ends in .gif or .Gif, and otherwise a still bitmap frame.
        switch (mediaItem.type) {
            case 1:
                Glide.with(mainImage)
                        .load(new File(imagePath))
                        .into(mainImage);
                playButton.setVisibility(View.GONE);
                break;
            case 2: {
                playButton.setVisibility(View.VISIBLE);
                RequestBuilder request;
                if (imagePath.endsWith(".gif") || imagePath.endsWith(".Gif")) {
                    request = Glide.with(mainImage).asGif();
                } else {
                    request = Glide.with(mainImage).asBitmap();
                }
                request.load(new File(imagePath));
                request.into(mainImage);
                break;
            }
        }
        // As on the album cards, downloading is offered only inside the Statuses album.
        if (albumName.toLowerCase().equalsIgnoreCase("Statuses"))
            downloadButton.setVisibility(View.VISIBLE);
        else
            downloadButton.setVisibility(View.GONE);

        // The context is captured only here, so the click handlers and both tasks rely on the view
        // having been created first.
        context = getActivity();

        return view;
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        // Share and play set an intent that is started after the switch; download and delete start
        // background tasks instead.
        switch (view.getId()) {
            case R.id.imgDownload:
                // The folder path ends in a slash because SaveMediaTask appends the source file
                // name to it directly.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/StatusSaver/";
                new SaveMediaTask(context, imagePath, path).execute("");
                break;
            case R.id.imgShare:
                String imagePath = this.imagePath;
                File imageFileToShare = new File(imagePath);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri bmpUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", imageFileToShare);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFileToShare));
                }
                shareIntent.setType(mediaItem.type == 2 ? "video/*" : "image/*");
                intent = Intent.createChooser(shareIntent, getResources().getText(R.string.txt_Sharevia));
                break;
            case R.id.imgDelete:
                new DeleteMediaTask(context).execute("");
                break;
            case R.id.imgPlay:
                // The MediaItem travels under the same albumContent key this fragment reads its
                // own item from.
                intent = new Intent(getActivity(), VideoPreviewActivity.class);
                intent.putExtra("albumContent", mediaItem);
                break;
        }
        if (intent != null)
            startActivity(intent, null);
    }

    /**
     * Copies sourcePath into destDir under the same file name. The dialog opens before the work,
     * the copy runs off the main thread, and the result is null on success or the exception text
     * on failure.
     */
    public class SaveMediaTask extends AsyncTask<String, Void, String> {
        public Context context;
        public String sourcePath = "";
        public String destDir = "";

        public ProgressDialog progressDialog;
        public File src, dst;

        public SaveMediaTask(Context context, String sourcePath, String destPath) {
            this.context = context;
            this.sourcePath = sourcePath;
            this.destDir = destPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, null, "Downloading...");
        }

        @Override
        protected String doInBackground(String... params) {
            src = new File(sourcePath);
            // destDir is joined without a separator, so it must end with one; the StatusSaver path
            // passed from onClick does.
            dst = new File(destDir + src.getName());

            // Missing parent folders are created; an existing file with the same name is
            // overwritten by the copy below.
            if (!dst.getParentFile().exists()) {
                dst.getParentFile().mkdirs();
            }

            if (!dst.exists()) {
                try {
                    dst.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            FileChannel inChannel = null;
            FileChannel outChannel = null;
            try {
                inChannel = new FileInputStream(src).getChannel();
                outChannel = new FileOutputStream(dst).getChannel();
                // The whole source, from offset 0 to its size, is transferred straight into the
                // output channel.
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return e.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } finally {
                // Both channels are closed in finally whether the copy succeeded or not; a failed
                // close is only printed.
                if (inChannel != null) {
                    try {
                        inChannel.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outChannel != null) {
                    try {
                        outChannel.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            // doInBackground hands back the copy's error, if any
            if (s != null) {
                // the empty file made for the copy goes too; an earlier saved copy stays
                if (dst.length() == 0) {
                    dst.delete();
                }
                Toast.makeText(MediaPreviewFragment.this.context, "Status could not be saved.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The scan broadcast asks the media scanner to index the new copy so it shows up in
            // media apps.
            MediaPreviewFragment.this.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dst)));
            Toast.makeText(MediaPreviewFragment.this.context, "Status saved successfully.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Deletes the file at the outer imagePath, then removes its entry from the host activity and
     * rebuilds the pager.
     */
    public class DeleteMediaTask extends AsyncTask<String, Void, String> {

        public Context context;
        public File file;

        public ProgressDialog progressDialog;

        public DeleteMediaTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, null, "Deleting...");
        }

        @Override
        protected String doInBackground(String... params) {
            file = new File(imagePath);
            // Statuses files are deleted on disk: first by path, then through the canonical path
            // if the file still exists, and finally through Context.deleteFile with the bare file
            // name.
            if (albumName.equalsIgnoreCase("Statuses")) {
                file.delete();
                if (file.exists()) {
                    try {
                        file.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (file.exists()) {
                        MediaPreviewFragment.this.context.deleteFile(file.getName());
                    }
                }
            } else {
                // Other albums remove the first media-store row whose DATA column equals the
                // absolute path. The .jpg, .jpeg and .png extensions, matched ignoring case, use
                // the image table, and every other extension uses the video table.
                if (imagePath.toLowerCase().endsWith(".jpg") ||
                        imagePath.toLowerCase().endsWith(".jpeg") ||
                        imagePath.toLowerCase().endsWith(".png")) {

                    String[] projection = {MediaStore.Images.Media._ID};
                    String selection = MediaStore.Images.Media.DATA + " = ?";
                    String[] selectionArgs = {file.getAbsolutePath()};
                    Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver contentResolver = MediaPreviewFragment.this.context.getContentResolver();
                    Cursor cursor = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
                    if (cursor.moveToFirst()) {
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                        Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        contentResolver.delete(deleteUri, null, null);
                    }
                    cursor.close();
                } else {
                    String[] projection = {MediaStore.Video.Media._ID};
                    String selection = MediaStore.Video.Media.DATA + " = ?";
                    String[] selectionArgs = {file.getAbsolutePath()};
                    Uri queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver contentResolver = MediaPreviewFragment.this.context.getContentResolver();
                    Cursor cursor = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
                    if (cursor.moveToFirst()) {
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                        Uri deleteUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                        contentResolver.delete(deleteUri, null, null);
                    }
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            // Asks the media scanner to rescan the path that was just deleted.
            MediaPreviewFragment.this.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            // The host must be a GalleryPreviewActivity, because its list, adapter and pager are
            // changed directly.
            GalleryPreviewActivity activity = (GalleryPreviewActivity) getActivity();
            int currentItem = imageIndex;
            activity.mediaItems.remove(currentItem);
            // lastUpdated grows by getCount() plus the index plus one; for example, with
            // getCount() at 4 after removing index 2, it rises by 7.
            activity.pagerAdapter.lastUpdated += activity.pagerAdapter.getCount() + currentItem + 1;
            activity.pagerAdapter.notifyDataSetChanged();
            // Setting the adapter again and reapplying AlbumPageTransformer rebuilds the pages
            // from the shortened list.
            activity.viewPager.setAdapter(activity.pagerAdapter);
            activity.viewPager.setPageTransformer(true, new AlbumPageTransformer());
            // The same index stays selected and now shows the next entry; if the last entry was
            // removed, the previous one is selected, so deleting index 2 of 3 selects index 1.
            if (currentItem < activity.mediaItems.size()) {
                activity.viewPager.setCurrentItem(currentItem, false);
            } else {
                activity.viewPager.setCurrentItem(currentItem - 1, false);
            }
        }
    }
}
