/*
 * Puts a build file into object storage under ossPath with an HTTP PUT, then sends its address,
 * the build type, the flavor and the git branch to the chat webhook through PygerUploadTask's
 * uploadFs. Errors are printed rather than thrown, so a failed upload never fails the Gradle build.
 */
package com.quanelin.android.plugin

import javax.inject.Inject

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.gradle.api.tasks.Input
import org.gradle.api.tasks.TaskAction

class OssUploadTask extends PygerUploadTask {

    @Input
    String ossPath

    @Inject
    OssUploadTask(File file, String ossPath, String buildType, String flavor, String appName) {
        super(file, buildType, "", flavor, appName)
        this.ossPath = ossPath
        setGroup('oss')
    }

    @TaskAction
    @Override
    void upload() {
        String url = ossPath + "/" + file.name
        Request request = new Request.Builder().url(url)
                .put(RequestBody.create(MediaType.parse("*/*"), file)).build()
        try {
            println('开始上传OSS')
            Response response = new OkHttpClient().newCall(request).execute()
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.body().string())
            }
            println("下载地址为: " + url)

            def branch = ""
            try {
                branch = getBranch()
            } catch (Exception e) {
                println("getBranch error = " + e.message)
            }
            uploadFs((appName.isEmpty() ? file.name : appName) + ": 下载地址为: " + url +
                    "\n当前环境: " + buildType + "\n目标cpu: " + flavor + "\n当前分支: " + branch)
        } catch (Exception e) {
            println('-----------------上传失败----------------')
            println("错误原因: " + e.getMessage())
        }
    }
}
