/*
 * Shows a grid of ImageInfo entries for picking photos. Position 0 is drawn as a camera button,
 * and each image in selectedImages gets a mark. getView sizes new cells to a quarter of the screen
 * width less a margin and lazily derives each image's square file name. For a selected image whose
 * square file is missing, it submits a CropTask to a two-thread pool. cropImage decodes the
 * original, scales it to 720 by 720 with the stored rotation and saves it under that square name.
 * Thumbnails load through ImageLoader, which prefers an existing thumbnail file, then the square
 * file, then the original.
 */
package com.lorvelix.funtrading.ui.adapter2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorvelix.entity.ImageInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.utils.image.AvatarLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImagePickerAdapter extends BaseAdapter {
    private Context context;
    private List<ImageInfo> images = new ArrayList<>();
    private boolean selectable = false;
    /**
     * At most two crops run at once; further tasks wait in the pool's queue.
     */
    private ExecutorService cropExecutor = Executors.newFixedThreadPool(2);
    /**
     * Public so callers can add and remove picks. Membership is tested with indexOf, which relies
     * on ImageInfo.equals.
     */
    public ArrayList<ImageInfo> selectedImages = new ArrayList<>();

    class CropTask implements Runnable {
        ImageInfo info;
        public CropTask(ImageInfo info) {
            this.info = info;
        }
        @Override
        public void run() {
            cropImage(info);
        }

    }
    /**
     * Copies the given images, so later changes to the caller's list are not seen here.
     */
    public ImagePickerAdapter(Context context, List<ImageInfo> images) {
        this.context = context;
        this.images.clear();
        this.images.addAll(images);
    }

    public void setSelectable(boolean able) {
        selectable = able;
    }


    @Override
    public Object getItem(int position) {
        return getImageInfo(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        PhotoViewHolder holder;
        if (itemView == null) {
            itemView = ((Activity)context).getLayoutInflater().inflate(R.layout.picker_photo_grid_item, parent, false);
        }

        if (itemView.getTag() != null) {
            holder = (PhotoViewHolder) itemView.getTag();
        } else {
            Log.d("SelectPicsAdapter", "getView: new view holder....");
            holder = new PhotoViewHolder();
            holder.photoView = (ImageView)itemView.findViewById(R.id.picker_photo_grid_item_img);
            holder.selectedMark = (ImageView)itemView.findViewById(R.id.iv_selected);
            itemView.setTag(holder);

            // Cell sizing runs only when a holder is first created, because a recycled view keeps
            // its layout params. On a 1080 pixel screen with a 75 pixel margin, each cell is (1080
            // - 75) / 4 = 251 pixels by integer division.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int screenWidth = wm.getDefaultDisplay().getWidth();
            int margin = DisplayUtils.dpToPx(context, 25.0F);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = (screenWidth - margin) / 4;
            params.height = (screenWidth - margin) / 4;
            holder.photoView.setMaxWidth(params.width);
            holder.photoView.setMaxHeight(params.height);
        }

        ImageInfo image = images.get(position);
        if (image.mSquareName == null) {
            // Stored on the shared ImageInfo, so the name is generated once per image and later
            // binds and crops see it.
            image.mSquareName = ImageInfo.generateSquareName(image.mFilename);
        }
        Log.d("SelectPicsAdapter", "getView: " + image.toString());
        if (selectedImages.indexOf(image) >= 0) {
            // Crops only while the square file does not exist; the task writes it off the main
            // thread.
            if (!new File(image.mSquareName).exists()) {
                Log.d("SelectPicsAdapter", "getView: do crop image for " + image.mFilename);
                cropExecutor.submit(new CropTask(image));
            }
        holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }
        // The tag holds the file name last loaded into this view. When it already matches, the
        // image and rotation are left as they are, which avoids a reload when the same row is
        // rebound.
        if (holder.photoView.getTag() == null || !image.mFilename.equals(holder.photoView.getTag())) {
            // Clearing the bitmap and rotation first keeps a recycled cell from showing the
            // previous image or its rotation while the new one loads.
            holder.photoView.setImageBitmap(null);
            holder.photoView.setRotation(0);
            if (position == 0) {
                holder.photoView.setImageResource(R.drawable.publish_btn_camera);
            } else {
                if (!TextUtils.isEmpty(image.mThumbnailName) && new File(image.mThumbnailName).exists()) {
                    displayThumbnail(image.mRotation, "file://" + image.mThumbnailName, holder.photoView);
                } else if (!TextUtils.isEmpty(image.mSquareName) && new File(image.mSquareName).exists()) {
                    displayThumbnail(image.mRotation, "file://" + image.mSquareName, holder.photoView);
                } else {
                    displayThumbnail(image.mRotation, "file://" + image.mFilename, holder.photoView);
                }
            }
            // Recorded after loading so the check above can skip an identical rebind.
            holder.photoView.setTag(image.mFilename);
        }
        return itemView;
    }

    /**
     * Rotation is applied to the view, not the bitmap; a zero rotation keeps the value that
     * getView reset.
     */
    private void displayThumbnail(int rotation, String filePath, ImageView view) {
        if (rotation != 0) {
            view.setRotation(rotation);
        }
        ImageLoader.getInstance().displayImage(filePath, view);
    }

    public void setImages(List<ImageInfo> images) {
        this.images.clear();
        this.images.addAll(images);
        notifyDataSetChanged();
    }

    /**
     * Appends without clearing, so an entry added twice appears twice.
     */
    public void addImages(List<ImageInfo> images) {
        this.images.addAll(images);
        notifyDataSetChanged();
    }

    public void addImage(ImageInfo image) {
        this.images.add(image);
        notifyDataSetChanged();
    }

    public void clear() {
        this.images.clear();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    public ImageInfo getImageInfo(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Runs on a pool thread. A null scaled result or an exception ends without saving, so the
     * square file stays missing and the next bind of that selected image submits another crop.
     */
    public void cropImage(ImageInfo info) {
        Bitmap cropped = null;
        Bitmap decodeBitmap = null;
        try {
            decodeBitmap = BitmapFactory.decodeFile(info.mFilename);
            cropped = AvatarLoader.scaleBitmap(decodeBitmap, 720, 720, info.mRotation);
            if (cropped == null) return;
        } catch (Exception e) {
            e.printStackTrace();
            if (decodeBitmap != null)  decodeBitmap.recycle();
            if (cropped != null) cropped.recycle();
            return;
        }

        AvatarLoader.saveBitmap(cropped, info.mSquareName);
    }


    private class PhotoViewHolder {
        ImageView photoView;
        ImageView selectedMark;
    }
}
