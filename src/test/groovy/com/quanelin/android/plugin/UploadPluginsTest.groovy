/*
 * Drives the upload plugins end to end against a StandInServer. Its constructor sets system
 * properties that point the upload, webhook and storage addresses at a loopback port. Each test
 * builds a project from a script, runs a task, then checks the bytes the server stored and the
 * webhook messages it parsed.
 */
package com.quanelin.android.plugin

import org.junit.After
import org.junit.Before
import org.junit.Test
import stubs.StandInServer

import static com.quanelin.android.plugin.PluginTestSupport.*

class UploadPluginsTest {
    StandInServer server
    // Kept as git prints it, trailing newline included, because the expected messages embed it
    // verbatim.
    String branch = ['git', 'rev-parse', '--abbrev-ref', 'HEAD'].execute().text

    @Before
    void start() {
        // A fresh server per test gives each test its own port, empty objects and empty messages;
        // stop(0) later closes it at once.
        server = new StandInServer()
    }

    @After
    void stop() {
        server.server.stop(0)
    }

    @Test
    void pygerUploadSendsTheDownloadAddressToTheWebhook() {
        def project = project('pyger', """
            apply plugin: 'com.quanelin.pyger-upload'
            file('app.apk').text = 'apk bytes'
            pyger { filePath = file('app.apk').path; key = 'secret' }
        """)
        run(project, 'pygerUpload')
        // The server files an upload under the first 8 hex digits of its SHA-256, so the test
        // derives the same key.
        String shortcut = 'apk bytes'.bytes.sha256().take(8)
        assert server.objects['/' + shortcut] == 'apk bytes'.bytes
        // toString is needed because a GString never equals the String parsed from the JSON
        // message.
        assert server.messages == [[msg_type: 'text', text: "app.apk: 下载地址为: https://www.pgyer.com/$shortcut\n" +
                "二维码地址: ${server.url}/qrcode/$shortcut\n当前环境: 1\n目标cpu: \n当前分支: $branch".toString()]]
    }

    @Test
    void emptyKeyReportsTheFailureAndSendsNoMessage() {
        def project = project('pyger-empty-key', """
            apply plugin: 'com.quanelin.pyger-upload'
            file('app.apk').text = 'apk bytes'
            pyger { filePath = file('app.apk').path; key = '' }
        """)
        // With an empty key the server replies code 1002 without data, so the task prints its
        // failure line instead of throwing.
        assert output { run(project, 'pygerUpload') }.contains('上传失败')
        assert server.messages.isEmpty()
    }

    @Test
    void buildAndPygerBuildsThenUploadsEachVariant() {
        def project = project('build-and-pyger', """
            apply plugin: 'com.android.application'
            apply plugin: 'com.quanelin.pyger-build-upload'
            android { buildTypes { release { manifestPlaceholders = [app_name: 'Shop'] } } }
            BuildAndPygerInfo { key = 'secret' }
        """)
        def task = project.tasks.getByName('BuildAndPygerRelease')
        assert task.taskDependencies.getDependencies(task)*.name == ['assembleRelease']
        run(project, 'BuildAndPygerRelease')
        // The list holds one size, so exactly one file was uploaded, and it is the file that
        // assembleRelease wrote.
        assert server.objects.values()*.size() == [task.file.size() as int]
        assert server.messages[0].text.startsWith('Shop: 下载地址为: https://www.pgyer.com/')
        // There is no product flavor, so the cpu line reads 未配置.
        assert server.messages[0].text.contains('当前环境: Release\n目标cpu: 未配置\n')
    }

    @Test
    void buildAndOssPutsEachVariantUnderOssPath() {
        def project = project('build-and-oss', """
            apply plugin: 'com.android.application'
            apply plugin: 'com.quanelin.oss-build-upload'
            android {
                buildTypes { debug {} }
                productFlavors { arm64 {} }
            }
            BuildAndOssInfo { ossPath = System.getProperty('standin.url') + '/bucket' }
        """)
        // The flavor arm64 and the build type debug give the variant name Arm64Debug.
        run(project, 'buildAndOssArm64Debug')
        File apk = project.tasks.getByName('buildAndOssArm64Debug').file
        String url = "${server.url}/bucket/${apk.name}"
        // A GET on the same path returns the bytes the PUT stored.
        assert new URL(url).bytes == apk.bytes
        assert server.messages*.text == ["示例店铺: 下载地址为: $url\n当前环境: Debug\n目标cpu: arm64\n当前分支: $branch".toString()]
    }

    @Test
    void failedOssPutReportsTheFailureAndSendsNoMessage() {
        def project = project('oss-refused', """
            apply plugin: 'com.android.application'
            apply plugin: 'com.quanelin.oss-build-upload'
            android { buildTypes { debug {} } }
            BuildAndOssInfo { ossPath = 'http://127.0.0.1:1/bucket' }
        """)
        // Nothing listens on port 1, so the PUT fails, the error is printed and no webhook message
        // goes out.
        assert output { run(project, 'buildAndOssDebug') }.contains('上传失败')
        assert server.messages.isEmpty()
    }

    @Test
    void eachOutputOfAVariantGetsItsOwnTaskAndTheBuildTypeKeepsItsPlaceholders() {
        def project = project('split-outputs', """
            apply plugin: 'com.android.application'
            apply plugin: 'com.quanelin.pyger-build-upload'
            apply plugin: 'com.quanelin.oss-build-upload'
            android { buildTypes { debug {} } }
            android.applicationVariants.all {
                it.outputs.add(new com.android.build.gradle.api.BaseVariantOutput(name: 'x86Debug', outputFile: file('x86.apk')))
            }
            BuildAndPygerInfo { key = 'secret' }
            BuildAndOssInfo { ossPath = 'bucket' }
        """)
        // Each task name is the prefix plus the variant, plus the output name: BuildAndPyger +
        // Debug + X86Debug. The default project name test gives test-debug.apk.
        assert project.tasks.findAll { it.group in ['pyger', 'oss'] }.collectEntries { [it.name, it.file.name] } ==
                [BuildAndPygerDebugDebug: 'test-debug.apk', BuildAndPygerDebugX86Debug: 'x86.apk',
                 buildAndOssDebugDebug: 'test-debug.apk', buildAndOssDebugX86Debug: 'x86.apk']
        // Applying both plugins leaves the build type's manifestPlaceholders empty.
        assert project.android.buildTypes.debug.manifestPlaceholders.isEmpty()
    }
}
