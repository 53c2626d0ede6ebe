/*
 * Carries one image page's data between screens as a Parcelable. The private constructor reads the
 * twelve fields back in the order writeToParcel writes them: jid, msgRid, seven ints, then url,
 * thumbUrl and jsonStr. The setters only assign the public fields.
 */
package com.lorvelix.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** One image page of the image pager, made from an image message. Flags are 0 or 1. */
public class FinalPage implements Parcelable {
    public String jid;
    public long msgRid;
    public int isMySelf;
    public int mailType;
    public int readDestory;
    public int isThum;
    public int isPrivate;
    public int isComment;
    public int mode;
    public String url;
    public String thumbUrl;
    public String jsonStr;

    public FinalPage() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; moving or adding a field on one side
     * only shifts every later value.
     */
    private FinalPage(Parcel in) {
        jid = in.readString();
        msgRid = in.readLong();
        isMySelf = in.readInt();
        mailType = in.readInt();
        readDestory = in.readInt();
        isThum = in.readInt();
        isPrivate = in.readInt();
        isComment = in.readInt();
        mode = in.readInt();
        url = in.readString();
        thumbUrl = in.readString();
        jsonStr = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jid);
        dest.writeLong(msgRid);
        dest.writeInt(isMySelf);
        dest.writeInt(mailType);
        dest.writeInt(readDestory);
        dest.writeInt(isThum);
        dest.writeInt(isPrivate);
        dest.writeInt(isComment);
        dest.writeInt(mode);
        dest.writeString(url);
        dest.writeString(thumbUrl);
        dest.writeString(jsonStr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild pages, and arrays of them, from a Parcel.
     */
    public static final Creator<FinalPage> CREATOR = new Creator<FinalPage>() {
        @Override
        public FinalPage createFromParcel(Parcel in) {
            return new FinalPage(in);
        }

        @Override
        public FinalPage[] newArray(int size) {
            return new FinalPage[size];
        }
    };

    /**
     * Each setter assigns its field as given, with no check on the 0 or 1 flags.
     */
    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setMsgRid(long msgRid) {
        this.msgRid = msgRid;
    }

    public void setIsMySelf(int isMySelf) {
        this.isMySelf = isMySelf;
    }

    public void setMailType(int mailType) {
        this.mailType = mailType;
    }

    public void setReadDestory(int readDestory) {
        this.readDestory = readDestory;
    }

    public void setIsThum(int isThum) {
        this.isThum = isThum;
    }

    public void setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setIsComment(int isComment) {
        this.isComment = isComment;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }
}
