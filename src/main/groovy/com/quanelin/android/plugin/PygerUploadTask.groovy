/*
 * Uploads a build file as a multipart form with an API key and reads the JSON reply for a short
 * download link and a QR code address. It then builds a text message from those values, the build
 * type, the flavor and the git branch, and posts it as JSON to a chat webhook. Errors are caught
 * and printed rather than thrown, so a failed upload never fails the Gradle build.
 */
package com.quanelin.android.plugin

import com.google.gson.Gson

import javax.inject.Inject

import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.OutputFile
import org.gradle.api.tasks.TaskAction
import org.json.JSONException

class PygerUploadTask extends DefaultTask {

    @OutputFile
    File file
    @Input
    String buildType
    @Input
    String key
    @Input
    String flavor
    @Input
    String appName

    // Each timeout is 60 seconds, and callTimeout also caps the complete request including the
    // body transfer.
    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .callTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS).build()

    /**
     * Arguments arrive in the same positional order that the plugin passes to tasks.create.
     */
    @Inject
    PygerUploadTask(File file, String buildType, String key, String flavor, String appName) {
        super()
        this.file = file
        this.buildType = buildType
        this.key = key
        this.flavor = flavor
        this.appName = appName
        // Lists the task under the "pyger" group in Gradle's task listing.
        setGroup('pyger')
    }

    @TaskAction
    void upload() {
        println('-------执行upload')
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
        multipartBodyBuilder.addFormDataPart("_api_key", key)
        // Sends the whole file under its own name with a wildcard media type.
        multipartBodyBuilder.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("*/*"), file))
        Request request = new Request.Builder().url(System.getProperty("pyger.uploadUrl", "https://www.pgyer.com/apiv2/app/upload"))
                .post(multipartBodyBuilder.build()).build()
        try {
            println('开始上传蒲公英')
            // The call is synchronous, so the task blocks until the reply arrives or a timeout
            // fires.
            Response response = okHttpClient.newCall(request).execute()
            String result = response.body().string()
            Gson gson = new Gson()
            // If the reply has no data object, the next line throws, and the outer catch reports
            // an upload failure without sending the webhook message.
            PygerInfoBean payInfoBean = gson.fromJson(result, PygerInfoBean.class)
            println("下载地址为: downloadUrl:" + " https://www.pgyer.com/" + payInfoBean.data.buildShortcutUrl)
            println("二维码地址为:" + payInfoBean.data.buildQRCodeURL)
            System.out.println("upload result: " + result)

            // The branch stays empty if the lookup throws, and the message is still sent.
            def branch = ""
            try {
                branch = getBranch()
            } catch (Exception e) {
                e.printStackTrace()
                println("getBranch error = " + e.message)
            }

            //上传飞书
            String content = (appName.isEmpty() ? file.name : appName) + ": 下载地址为: https://www.pgyer.com/" + payInfoBean.data.buildShortcutUrl +
                    "\n二维码地址: " + payInfoBean.data.buildQRCodeURL + "\n当前环境: " + buildType + "\n目标cpu: " + flavor + "\n当前分支: " + branch

            println("fs content = ${content}")

            uploadFs(content)

        } catch (IOException e) {
            e.printStackTrace()
            println('-----------------上传失败----------------')
            println("错误原因: " + e.getMessage())
        } catch (Exception e) {
            println('-----------------上传失败----------------')
            println("错误原因: " + e.getMessage())
        }
    }

    void uploadFs(String text) {
        Gson gson = new Gson()
        MediaType JSON = MediaType.parse("application/json; charset=utf-8")

        try {
            // The text is wrapped in two model objects, then serialized by Gson into the
            // request body.
            def fsText = new FsDetailInfoModel(text)
            def fs = new FsInfoModel(fsText)
            RequestBody requestBody = RequestBody.create(JSON, gson.toJson(fs))
            Request req = new Request.Builder()
                    .url(System.getProperty("fs.hookUrl", "https://open.feishu.cn/open-apis/bot/v2/hook/<YOUR_HOOK_TOKEN>"))
                    .post(requestBody)
                    .build()

            Response response = okHttpClient.newCall(req).execute()
            String value = response.body().string()
            println("value= " + value)
        } catch (final JSONException e) {
            e.printStackTrace()
        }
    }

    @Input
    boolean isInJenkins() {
        // Returns false when a "Path" variable exists. Otherwise it joins every entry and checks
        // for the case-sensitive substring "jenkins".
        Map env = System.getenv()
        if (env == null) {
            return false
        }
        String path = env.get('Path')
        if (path != null) {
            return false
        }
        StringBuilder sb = new StringBuilder()
        for (def o : env) {
            sb.append(o)
        }
        String envStr = sb.toString()
        return envStr.contains('jenkins')
    }

    @Input
    String getBranch() {
        if (isInJenkins()) {
            // Returns null if GIT_BRANCH is unset.
            return System.getenv().GIT_BRANCH
        }
        def stdout = new ByteArrayOutputStream()
        // Runs git in the project and captures its standard output, then returns it decoded with
        // the platform charset.
        // Outside a git checkout git fails and the branch is empty, as Gradle reads this input
        // before the task action runs.
        project.exec {
            it.commandLine "git", "rev-parse", "--abbrev-ref", "HEAD"
            it.ignoreExitValue = true
            it.standardOutput = stdout
        }
        def branch = new String(stdout.toByteArray())
        return branch
    }
}
