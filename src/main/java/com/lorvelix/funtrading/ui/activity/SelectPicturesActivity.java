/*
 * Shows the device's images in a grid, newest first, behind a camera cell and returns the choice
 * to the caller. In single mode a tap picks at once, going through ImageCropActivity when clip is
 * set. In multiple mode taps toggle a selection capped at max, and the done button returns it. A
 * camera photo is saved to the cache folder and then takes the same pick path. Every exit through
 * finishWith makes the square copies on a background task before setResult.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvelix.entity.ImageInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.adapter2.ImagePickerAdapter;
import com.lorvelix.task.BackgroundTask;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.utils.image.AvatarLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Gallery picker. Extras: "mode" (0 one image, 1 several), "title", "clip" (crop the one image) and
 * "max". Returns the picked images as "imgs", each with its 720-square copy in mSquareName.
 */
public class SelectPicturesActivity extends QDActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_CROP = 2;

    private ImagePickerAdapter adapter;
    private TextView doneView;
    private boolean multiple;
    private boolean clip;
    private int maxCount;

    /**
     * mode and maxCount go straight into the extras, while clip is stored as a boolean in which
     * any nonzero value means crop.
     */
    public static void startForResult(Activity activity, int requestCode, int mode, int maxCount, int clip, String title) {
        Intent intent = new Intent(activity, SelectPicturesActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("max", maxCount);
        intent.putExtra("clip", clip != 0);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pictures);
        // Any mode other than 1 means a single choice.
        multiple = getIntent().getIntExtra("mode", 0) == 1;
        clip = getIntent().getBooleanExtra("clip", false);
        maxCount = getIntent().getIntExtra("max", 9);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_title)).setText(title == null ? "相册" : title);
        findViewById(R.id.iv_left).setOnClickListener(this);
        doneView = (TextView) findViewById(R.id.tv_right);
        // Only multiple mode shows the done button; single mode returns on the first tap.
        doneView.setVisibility(multiple ? View.VISIBLE : View.GONE);
        doneView.setOnClickListener(this);
        updateDoneText();

        // Cell 0 is the camera button.
        ImageInfo camera = new ImageInfo();
        // The placeholder gets an empty file name. It is never returned, because position 0 always
        // opens the camera.
        camera.mFilename = "";
        adapter = new ImagePickerAdapter(this, Collections.singletonList(camera));
        adapter.setSelectable(multiple);
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        loadImages();
    }

    private void loadImages() {
        final List<ImageInfo> images = new ArrayList<>();
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                // Only the path and orientation columns are read, in that order, so indexes 0 and
                // 1 below match them.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION},
                        null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                // If the query returns null, the grid keeps only the camera cell.
                if (cursor == null) {
                    return;
                }
                while (cursor.moveToNext()) {
                    ImageInfo info = new ImageInfo();
                    info.mFilename = cursor.getString(0);
                    info.mRotation = cursor.getInt(1);
                    images.add(info);
                }
                cursor.close();
            }

            @Override
            protected void onPostExecute() {
                // Images are added in one batch once the whole query has finished.
                adapter.addImages(images);
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            return;
        }
        ImageInfo info = adapter.getImageInfo(position);
        if (!multiple) {
            pick(info);
            return;
        }
        // A tap on a selected image removes it. A new image is added only while fewer than
        // maxCount are selected; with max 9, the tenth pick shows the limit toast.
        if (adapter.selectedImages.contains(info)) {
            adapter.selectedImages.remove(info);
        } else if (adapter.selectedImages.size() < maxCount) {
            adapter.selectedImages.add(info);
        } else {
            showToast("最多选择" + maxCount + "张");
        }
        adapter.notifyDataSetChanged();
        updateDoneText();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_right:
                // The done button does nothing while the selection is empty.
                if (!adapter.selectedImages.isEmpty()) {
                    finishWith(new ArrayList<>(adapter.selectedImages));
                }
                break;
        }
    }

    private void updateDoneText() {
        // adapter is still null on the first call from onCreate, so the count starts at 0.
        doneView.setText("完成(" + (adapter == null ? 0 : adapter.selectedImages.size()) + "/" + maxCount + ")");
    }

    private void pick(ImageInfo info) {
        if (clip) {
            Intent intent = new Intent(this, ImageCropActivity.class);
            intent.putExtra("path", info);
            startActivityForResult(intent, REQUEST_CROP);
        } else {
            finishWith(new ArrayList<>(Collections.singletonList(info)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CROP) {
            ImageInfo info = data.getParcelableExtra("path");
            finishWith(new ArrayList<>(Collections.singletonList(info)));
        } else if (requestCode == REQUEST_CAMERA) {
            // ACTION_IMAGE_CAPTURE with no output file returns a small bitmap in the data extra.
            // It is written to a cache file named with the current time so it can be picked like a
            // gallery image.
            Bitmap bitmap = data.getParcelableExtra("data");
            if (bitmap != null) {
                ImageInfo info = new ImageInfo();
                info.mFilename = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg").getPath();
                AvatarLoader.saveBitmap(bitmap, info.mFilename);
                // pick applies the same crop rule to the photo.
                pick(info);
            }
        }
    }

    /**
     * Callers upload or send the square copy, so it is made for each image before returning.
     */
    private void finishWith(final ArrayList<ImageInfo> picked) {
        showProgressDialog("");
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                for (ImageInfo info : picked) {
                    // A square name already set is kept; otherwise it is derived from the file
                    // name.
                    if (info.mSquareName == null) {
                        info.mSquareName = ImageInfo.generateSquareName(info.mFilename);
                    }
                    // Existing square files are reused, so cropping happens only when the file is
                    // missing.
                    if (!new File(info.mSquareName).exists()) {
                        adapter.cropImage(info);
                    }
                }
            }

            @Override
            protected void onPostExecute() {
                dismissProgressDialog();
                Intent data = new Intent();
                data.putParcelableArrayListExtra("imgs", picked);
                setResult(RESULT_OK, data);
                finish();
            }
        }.execute();
    }
}
