/*
 * Registers, after project evaluation, an upload task for each output of each Android application
 * variant, passing the output file, capitalized build type, the BuildAndPygerInfo key, flavor and
 * app name. Each task depends on its variant's assemble task, and the extension's key is read only
 * then, so values set in the build script are already in place.
 */
package com.quanelin.android.plugin

import com.android.build.gradle.AppExtension
import com.android.build.gradle.api.ApplicationVariant
import com.android.build.gradle.api.BaseVariantOutput
import org.gradle.api.Action
import org.gradle.api.Plugin
import org.gradle.api.Project

class PygerBuildAndUploadPlugin implements Plugin<Project> {

    void apply(Project project) {
        PygerBean bean = project.getExtensions().create("BuildAndPygerInfo", PygerBean)

        project.afterEvaluate {
            AppExtension app = project.getExtensions().findByType(AppExtension)
            app.getApplicationVariants().all(new Action<ApplicationVariant>() {
                @Override
                void execute(ApplicationVariant applicationVariant) {
                    def taskName = applicationVariant.getName()
                    def buildType = applicationVariant.buildType.name
                    // A variant with no product flavors has an empty flavor name, so a fixed
                    // placeholder label is passed instead.
                    def flavor = applicationVariant.flavorName.isEmpty() ? '未配置' : applicationVariant.flavorName
                    // The app name comes from the build type's manifest placeholders, falling back
                    // to a default label.
                    def appName = applicationVariant.buildType.manifestPlaceholders.getOrDefault('app_name', '示例应用').toString()
                    applicationVariant.outputs.all(new Action<BaseVariantOutput>() {
                        @Override
                        void execute(BaseVariantOutput baseVariantOutput) {
                            // A variant with several outputs, such as split APKs, gets one task per
                            // output, named after it.
                            def outputName = applicationVariant.outputs.size() > 1 ? firstLetterUpper(baseVariantOutput.name) : ''
                            //注册个task用来执行
                            def task = project.getTasks().create("BuildAndPyger" + firstLetterUpper(taskName) + outputName, PygerUploadTask, baseVariantOutput.getOutputFile(), firstLetterUpper(buildType), bean.key, flavor, appName)
                            task.dependsOn "assemble" + firstLetterUpper(taskName)
                        }
                    })
                }
            })
        }
    }

    String firstLetterUpper(String str) {
        char[] cs = str.toCharArray()
        // Subtracting 32 turns a lowercase ASCII first letter into uppercase, for example "debug"
        // becomes "Debug", so the input must be non-empty.
        cs[0] -= 32

        return String.valueOf(cs)

    }
}
