/*
 * The data object of the upload reply: the short download path and the QR code address.
 */
package com.quanelin.android.plugin

class PayerDetailInfo {
    String buildShortcutUrl
    String buildQRCodeURL
}
