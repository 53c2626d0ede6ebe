package com.lorvelix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvelix.campus.QDApplication;

import java.io.File;

/**
 * A picked image: the original file, its square crop and thumbnail files, and the rotation to show
 * it with. Two infos of the same original are equal.
 */
public class ImageInfo implements Parcelable {
    public String mFilename;
    public String mSquareName;
    public String mThumbnailName;
    public int mRotation;

    public ImageInfo() {
    }

    private ImageInfo(Parcel in) {
        mFilename = in.readString();
        mSquareName = in.readString();
        mThumbnailName = in.readString();
        mRotation = in.readInt();
    }

    /** The square crop made of the original, kept in the cache folder. */
    public static String generateSquareName(String filename) {
        return new File(QDApplication.getContext().getCacheDir(), "square_" + Math.abs(filename.hashCode()) + ".jpg").getPath();
    }

    /** A new file for a crop the user drew. */
    public static String generateCropImageName(String filename) {
        return new File(QDApplication.getContext().getCacheDir(), "crop_" + Math.abs(filename.hashCode()) + ".jpg").getPath();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageInfo && mFilename != null && mFilename.equals(((ImageInfo) o).mFilename);
    }

    @Override
    public int hashCode() {
        return mFilename == null ? 0 : mFilename.hashCode();
    }

    @Override
    public String toString() {
        return "ImageInfo{" + mFilename + ", " + mSquareName + ", " + mThumbnailName + ", " + mRotation + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFilename);
        dest.writeString(mSquareName);
        dest.writeString(mThumbnailName);
        dest.writeInt(mRotation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
