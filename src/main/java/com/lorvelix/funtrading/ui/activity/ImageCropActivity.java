/*
 * Lets the user crop an image passed in as an ImageInfo under the "path" extra, then returns it to
 * the caller. The file is decoded into a CropImageLayout. The right button clips the layout,
 * writes the clip as a JPEG on a background task, and finishes with the ImageInfo, whose
 * mSquareName now names the written file. The left button just finishes.
 */
package com.lorvelix.funtrading.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lorvelix.app.AppContainer;
import com.lorvelix.entity.ImageInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.task.BackgroundTask;
import com.lorvelix.util.Logger;
import com.lorvelix.utils.image.AvatarLoader;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.crop.CropImageLayout;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片剪切界面
 */
public class ImageCropActivity extends QDActivity implements View.OnClickListener {

    private CropImageLayout cropLayout;
    private Bitmap bitmap;
    private ImageInfo imageInfo;

    /**
     * Set in onDestroy so that the background save's completion skips dialog and result calls on a
     * torn-down activity.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        setStatusBarWhiteMode();

        if (getIntent() != null) {
            imageInfo = getIntent().getParcelableExtra("path");
        }

        // view
        cropLayout = (CropImageLayout) findViewById(R.id.crop_image);
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);

        // init bitmap
        bitmap = AvatarLoader.decodeFile(imageInfo.mFilename);
        cropLayout.setImageBitmap(bitmap);
        cropLayout.setFullWindow(false);

        // Registered here and removed in onDestroy, so the handler stays registered only as long
        // as the activity lives.
        AppContainer.getInstance().handlerManager.addHandler(handler);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        AppContainer.getInstance().handlerManager.removeHandler(handler);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_left: {
                finish();
            }
            break;
            case R.id.btn_right: {
                saveCroppedImage();
            }
            break;
        }
    }

    /**
     * 保存剪切后的图片
     */
    private void saveCroppedImage() {
        final Bitmap bitmap = cropLayout.clip();
        if (bitmap != null) {
            // Sets the output path before the task starts, because both the background write and
            // the returned intent read it.
            imageInfo.mSquareName = ImageInfo.generateCropImageName(imageInfo.mFilename);
            showProgressDialog(R.string.str_loading);
            new BackgroundTask() {
                private boolean saved = false;

                @Override
                protected void doInBackground() {
                    // 保存截图到硬盘
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(imageInfo.mSquareName);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // Output size is limited by scaling to a 720 by 720 target, and JPEG
                        // quality 100 keeps compression loss minimal.
                        Bitmap compressedBitmap = AvatarLoader.scaleBitmap(bitmap, 720, 720);
                        compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                        fos.write(byteArrayOutputStream.toByteArray());
                        fos.close();
                        // Reached only when every write succeeded; any failure leaves saved false
                        // and is just logged.
                        saved = true;
                    } catch (FileNotFoundException e) {
                        Logger.log(TAG, "File not found: " + e.getMessage());
                    } catch (IOException e) {
                        Logger.log(TAG, "Error accessing file: " + e.getMessage());
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                Logger.log(TAG, "Error closing file: " + e.getMessage());
                            }
                        }
                    }
                }

                @Override
                protected void onPostExecute() {
                    if (!destroyed) {
                        dismissProgressDialog();

                        Intent res = new Intent();
                        res.putExtra("path", imageInfo);
                        // Without a successful save the activity still finishes but leaves the
                        // result unset, so the caller gets the default canceled result instead of
                        // a path.
                        if (saved) {
                            setResult(RESULT_OK, res);
                        }
                        finish();
                    }
                }
            }.execute();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    };
}
