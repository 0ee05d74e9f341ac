// Stand-in for the jaiky image picker (com.jaiky.imagespickers.ImageConfig), which no registry
// serves: the picker settings made by ImageConfig.Builder. pathList is kept by reference, so the
// picker and the container's delete buttons change the caller's own list.
package com.jaiky.imagespickers;

import android.view.ViewGroup;

import java.util.ArrayList;

public class ImageConfig {
    final ImageLoader imageLoader;
    int steepToolBarColor, titleBgColor, titleSubmitTextColor, titleTextColor;
    boolean mutiSelect;
    int maxSize = 9;
    ViewGroup container;
    int containerColumns;
    boolean containerShowDelete;
    ArrayList<String> pathList = new ArrayList<>();
    int requestCode;

    private ImageConfig(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public static class Builder {
        private final ImageConfig config;

        public Builder(ImageLoader imageLoader) {
            config = new ImageConfig(imageLoader);
        }

        public Builder steepToolBarColor(int color) {
            config.steepToolBarColor = color;
            return this;
        }

        public Builder titleBgColor(int color) {
            config.titleBgColor = color;
            return this;
        }

        public Builder titleSubmitTextColor(int color) {
            config.titleSubmitTextColor = color;
            return this;
        }

        public Builder titleTextColor(int color) {
            config.titleTextColor = color;
            return this;
        }

        public Builder mutiSelect() {
            config.mutiSelect = true;
            return this;
        }

        public Builder mutiSelectMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setContainer(ViewGroup container, int columns, boolean showDelete) {
            config.container = container;
            config.containerColumns = columns;
            config.containerShowDelete = showDelete;
            return this;
        }

        public Builder pathList(ArrayList<String> pathList) {
            config.pathList = pathList;
            return this;
        }

        /** Where camera shots would go; this stand-in offers no camera entry, so it is not kept. */
        public Builder filePath(String filePath) {
            return this;
        }

        /** This stand-in offers no camera entry. */
        public Builder showCamera() {
            return this;
        }

        public Builder requestCode(int requestCode) {
            config.requestCode = requestCode;
            return this;
        }

        public ImageConfig build() {
            return config;
        }
    }
}
