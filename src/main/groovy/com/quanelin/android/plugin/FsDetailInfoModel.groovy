/*
 * Holds one text string, set only through the constructor.
 */
package com.quanelin.android.plugin

class FsDetailInfoModel {
    String text

    FsDetailInfoModel(String text) {
        this.text = text
    }
}
