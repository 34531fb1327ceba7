package com.dravelor.fort.nite.videogame.videorecorder.base.andpermission;

/**
 * Runtime permissions asked for together.
 */
public class PermissionConstants {

    public static class Group {
        public static final String[] STORAGE = {
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    }
}
