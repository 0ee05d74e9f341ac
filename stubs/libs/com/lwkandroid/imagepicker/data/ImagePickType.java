// Stand-in for the lwkandroid image picker (com.lwkandroid.imagepicker), which no registry
// serves: whether the picker returns one image or several.
package com.lwkandroid.imagepicker.data;

public enum ImagePickType {
    SINGLE, MULTI
}
