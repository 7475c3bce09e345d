/*
 * Carries download progress figures between components as a Parcelable, writing and reading its
 * four fields in one fixed order.
 */
package com.cyrozo;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadInfo implements Parcelable {

    public int progress = 0;
    public Double currentFileSize = 0.0;
    public Double totalFileSize = 0.0;
    public Double fileSize = 0.0;

    public DownloadInfo() {
    }

    /**
     * Reads progress, currentFileSize, totalFileSize and fileSize in the order writeToParcel
     * writes them, so a change to one order must be matched in the other.
     */
    public DownloadInfo(Parcel in) {
        progress = in.readInt();
        currentFileSize = in.readDouble();
        totalFileSize = in.readDouble();
        fileSize = in.readDouble();
    }

    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel in) {
            return new DownloadInfo(in);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each Double field must be non-null here, since writeDouble unboxes it.
        dest.writeInt(progress);
        dest.writeDouble(currentFileSize);
        dest.writeDouble(totalFileSize);
        dest.writeDouble(fileSize);
    }
}
