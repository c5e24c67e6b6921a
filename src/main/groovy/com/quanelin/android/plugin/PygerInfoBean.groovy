/*
 * Response structure whose data field carries a PayerDetailInfo.
 */
package com.quanelin.android.plugin

//返回对象结构
class PygerInfoBean {
    PayerDetailInfo data
}
