package com.mivavan.explorer.core.fs.remote;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.util.MiscUtils;

import java.util.Objects;

/**
 * A saved network server or cloud account (ProfileTbl). The meaning of ext1-ext4 depends on the
 * protocol: for FTP ext1 "1" is active mode, ext2 holding "1" implicit FTPS, a non-empty ext3
 * anonymous and ext4 the encoding; for SMB ext3 is anonymous and ext4 the domain.
 */
public class Profile implements Parcelable {
    private long mId = -1;
    private ProtocolType mProtocol;
    private String mHostname;
    private String mAlias;
    private String mUsername;
    private String mPassword;
    private String mExt1;
    private String mExt2;
    private String mExt3;
    private String mExt4;

    public Profile(ProtocolType protocol, String hostname, String alias, String username, String password) {
        mProtocol = protocol;
        mHostname = hostname;
        mAlias = alias;
        mUsername = username;
        mPassword = password;
    }

    public Profile(long id, ProtocolType protocol, String hostname, String alias, String username, String password) {
        this(protocol, hostname, alias, username, password);
        mId = id;
    }

    /**
     * A row of ProfileTbl, with the protocol as its stored code.
     */
    public Profile(int id, int protocol, String hostname, String alias, String username, String password) {
        this(id, ProtocolType.createProtocol(protocol), hostname, alias, username, password);
    }

    /**
     * The URL its protocol's factory opens: FTP, FTPS and SFTP
     * "scheme://user:pass@host/?e1=..&e2=..&e3=..&e4=..", SMB "smb://[domain;]user:pass@host/",
     * the others "scheme://user:pass@host/". The readers of FTP, SFTP, SMB and Drive URLs decode
     * the user and password, so only those are encoded here.
     */
    public String getServerUrl() {
        boolean encoded = false;
        String query = "";
        String domain = "";
        switch (mProtocol) {
            case FTP:
            case FTPS:
            case SFTP:
                encoded = true;
                query = "?e1=" + nonNull(mExt1) + "&e2=" + nonNull(mExt2) + "&e3=" + nonNull(mExt3) + "&e4=" + nonNull(mExt4);
                break;
            case SMB:
                encoded = true;
                if (!TextUtils.isEmpty(mExt4))
                    domain = mExt4 + ";";
                break;
            case GOOGLEDATA:
                encoded = true;
                break;
            default:
                break;
        }
        String userInfo = "";
        if (!TextUtils.isEmpty(mUsername)) {
            userInfo = encoded ? MiscUtils.encodeURL(mUsername) : mUsername;
            if (!TextUtils.isEmpty(mPassword))
                userInfo += ":" + (encoded ? MiscUtils.encodeURL(mPassword) : mPassword);
            userInfo += "@";
        }
        return mProtocol.getScheme() + domain + userInfo + mHostname + "/" + query;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public ProtocolType getProtocol() {
        return mProtocol;
    }

    public String getHostname() {
        return mHostname;
    }

    public String getAlias() {
        return mAlias;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getExt1() {
        return mExt1;
    }

    public void setExt1(String ext1) {
        mExt1 = ext1;
    }

    public String getExt2() {
        return mExt2;
    }

    public void setExt2(String ext2) {
        mExt2 = ext2;
    }

    public String getExt3() {
        return mExt3;
    }

    public void setExt3(String ext3) {
        mExt3 = ext3;
    }

    public String getExt4() {
        return mExt4;
    }

    public void setExt4(String ext4) {
        mExt4 = ext4;
    }

    /**
     * Same server and account: the id and alias are not compared, so a profile rebuilt from its
     * URL equals the saved one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Profile))
            return false;
        Profile p = (Profile) o;
        return mProtocol == p.mProtocol && Objects.equals(mHostname, p.mHostname)
                && Objects.equals(mUsername, p.mUsername) && Objects.equals(mPassword, p.mPassword)
                && Objects.equals(mExt1, p.mExt1) && Objects.equals(mExt2, p.mExt2)
                && Objects.equals(mExt3, p.mExt3) && Objects.equals(mExt4, p.mExt4);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mProtocol, mHostname, mUsername, mPassword, mExt1, mExt2, mExt3, mExt4);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeInt(mProtocol.getType());
        dest.writeString(mHostname);
        dest.writeString(mAlias);
        dest.writeString(mUsername);
        dest.writeString(mPassword);
        dest.writeString(mExt1);
        dest.writeString(mExt2);
        dest.writeString(mExt3);
        dest.writeString(mExt4);
    }

    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel source) {
            Profile p = new Profile(source.readLong(), ProtocolType.createProtocol(source.readInt()),
                    source.readString(), source.readString(), source.readString(), source.readString());
            p.mExt1 = source.readString();
            p.mExt2 = source.readString();
            p.mExt3 = source.readString();
            p.mExt4 = source.readString();
            return p;
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
}
