/*
 * Holds a user's id, name, avatar address and video count as public fields, with a one-line debug
 * string.
 */
package com.privaria.aiii.screen.recorder.main.videos.feed;

public class UserInfo {
    public int id;
    public String name;
    public String avatarUrl;
    public int videoCount;

    @Override
    public String toString() {
        return "id:" + id + " name:" + name + " avatarUrl:" + avatarUrl + " videoCount:" + videoCount;
    }
}
