/*
 * Groups of runtime permissions, each held as a string array so callers can check or ask for the
 * whole group at once.
 */
package com.dravelor.fort.nite.videogame.videorecorder.base.andpermission;

import android.Manifest;

/**
 * Runtime permissions asked for together.
 */
public class PermissionConstants {

    public static class Group {
        /**
         * PermissionRequester sends its storage broadcast only when both of these were among the
         * permissions just asked.
         */
        public static final String[] STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
