/*
 * Wraps a text detail object, with msg_type defaulting to "text".
 */
package com.quanelin.android.plugin

class FsInfoModel {
    String msg_type = "text"
    FsDetailInfoModel content

    FsInfoModel(FsDetailInfoModel content) {
        this.content = content
    }
}
