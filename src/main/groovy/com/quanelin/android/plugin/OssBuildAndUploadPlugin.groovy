/*
 * Registers the `BuildAndOssInfo` extension, then after evaluation creates one upload task per
 * application variant output. Each task receives the output file, the extension's `ossPath`, the
 * capitalized build type, the flavor and the app name, and depends on that variant's assemble
 * task.
 */
package com.quanelin.android.plugin

import com.android.build.gradle.AppExtension
import com.android.build.gradle.api.ApplicationVariant
import com.android.build.gradle.api.BaseVariantOutput
import org.gradle.api.Action
import org.gradle.api.Plugin
import org.gradle.api.Project

class OssBuildAndUploadPlugin implements Plugin<Project> {

    @Override
    void apply(Project project) {
        // The `ossPath` is read later inside `afterEvaluate`, so the build script's configuration
        // block has already set it.
        OssBean ossBean = project.getExtensions().create("BuildAndOssInfo", OssBean)

        /**
         * 项目评估完成后，为每个变体的输出创建上传任务，并依赖对应的 assemble 任务
         */
        project.afterEvaluate {
            AppExtension appExtension = project.getExtensions().findByType(AppExtension)
            appExtension.getApplicationVariants().all(new Action<ApplicationVariant>() {
                @Override
                void execute(ApplicationVariant variant) {
                    def taskName = variant.getName()
                    def buildType = variant.buildType.name
                    // Variants without a product flavor get this placeholder label instead of an
                    // empty name.
                    def flavor = variant.flavorName.isEmpty() ? "未配置" : variant.flavorName
                    //获取 buildType 中 manifestPlaceholders.app_name，未配置时使用默认名称
                    def app_name = variant.buildType.manifestPlaceholders.getOrDefault("app_name", "示例店铺").toString()
                    variant.outputs.all(new Action<BaseVariantOutput>() {
                        @Override
                        void execute(BaseVariantOutput baseVariantOutput) {
                            File flie = baseVariantOutput.getOutputFile()
                            // A variant with several outputs, such as split APKs, gets one task per
                            // output, named after it.
                            def outputName = variant.outputs.size() > 1 ? firstLetterUpper(baseVariantOutput.name) : ""
                            // For variant "release", the task name becomes "buildAndOssRelease"
                            // and it depends on "assembleRelease".
                            def task = project.getTasks().create("buildAndOss" + firstLetterUpper(taskName) + outputName, OssUploadTask, flie, ossBean.ossPath, firstLetterUpper(buildType), flavor, app_name)
                            task.dependsOn("assemble" + firstLetterUpper(taskName))
                        }
                    })
                }
            })
        }

    }

    /**
     * 首字母大写（按小写字母减 32 处理）
     */
    String firstLetterUpper(String str) {
        char[] cs = str.toCharArray()
        // This shifts an ASCII lowercase letter to uppercase, e.g. 'r' (114) becomes 'R' (82).
        cs[0] -= 32
        return String.valueOf(cs)
    }
}
