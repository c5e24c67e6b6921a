/*
 * Stand-in for the Android Gradle Plugin's application plugin (id com.android.application), which
 * cannot be had here. It adds the `android` extension and, after evaluation, one variant per
 * product flavor and build type, each with an assemble<Variant> task that writes its output file.
 */
package com.android.build.gradle

import com.android.build.gradle.api.ApplicationVariant
import org.gradle.api.Plugin
import org.gradle.api.Project

class AppPlugin implements Plugin<Project> {

    @Override
    void apply(Project project) {
        AppExtension android = project.extensions.create('android', AppExtension, project)
        project.afterEvaluate {
            def flavors = android.productFlavors.names ?: ['']
            flavors.each { String flavor ->
                android.buildTypes.each { BuildType buildType ->
                    android.applicationVariants.add(new ApplicationVariant(project, flavor, buildType))
                }
            }
        }
    }
}
