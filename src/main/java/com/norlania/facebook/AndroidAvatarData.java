/*
 * Holds a user id, a name and a picture string, which the constructor sets and the getters return.
 * The fields are public, so callers can also read or change them directly.
 */
package com.norlania.facebook;

public class AndroidAvatarData{
    public AndroidAvatarData(String userId, String name, String pic) {
            mUserId = userId;
            mName = name;
            mPicture = pic;
    }
    public String GetUserId() {
            return mUserId;
    }
    public String GetName() {
            return mName;
    }
    public String GetPicture() {
            return mPicture;
    }
    public String mUserId;
    public String mName;
    public String mPicture;
};
