/*
 * Registers a "pyger" extension and, after project evaluation, creates a pygerUpload task from the
 * extension's file path and key.
 */
package com.quanelin.android.plugin

import org.gradle.api.Plugin
import org.gradle.api.Project

class PygerUploadPlugin implements Plugin<Project> {

    @Override
    void apply(Project project) {

        //生成 uploadPyger 扩展
        PygerBean uploadPyger = project.extensions.create('pyger', PygerBean)

        project.afterEvaluate {
            //确保在项目评估完成后执行，读取到的文件肯定是最新
            def uploadFile = new File(uploadPyger.filePath)
            // the API key is a secret and is not written to the build log
            println("PygerUploadPlugin file path = " + uploadPyger.filePath + " file key = ******")
            // Runs after evaluation so the build script has set filePath and key. The build type
            // is fixed to "1", and flavor and appName are left empty.
            project.tasks.create('pygerUpload', PygerUploadTask, uploadFile, "1", uploadPyger.key, "", "")
        }
    }
}
