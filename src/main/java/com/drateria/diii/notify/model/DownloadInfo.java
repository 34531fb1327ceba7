package com.drateria.diii.notify.model;

import java.util.List;

/**
 * One notify item as the SDK's server sends it (JSON): its type, button, image, duration, share
 * channels and storage choice.
 */
public class DownloadInfo {

    public String id;
    public String listenerKey;
    public Config config;
    public Image image;
    public StorageOptions storageOptions;

    public static class Config {
        /** "notfdialog" for the image dialog, "splash" for the launch's full-screen splash. */
        public String type;
        public Button button;
        public int durationMs;
        public Share share;
    }

    public static class Button {
        public String text;
        public int textColor;
    }

    public static class Share {
        public List<String> channels;
    }

    public static class Image {
        /**
         * Gson fills this private field by reflection. Without a setter, only parsed items carry a
         * url.
         */
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class StorageOptions {
        /**
         * When the field is missing from the JSON it stays false.
         */
        private boolean external;

        public boolean useExternalStorage() {
            return external;
        }
    }
}
