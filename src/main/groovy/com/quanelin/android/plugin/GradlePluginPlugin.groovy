/*
 * Gradle plugin that adds a greeting task, which prints a fixed message when it runs.
 */
package com.quanelin.android.plugin

import org.gradle.api.Plugin
import org.gradle.api.Project

class GradlePluginPlugin implements Plugin<Project> {

    @Override
    void apply(Project project) {
        // register is lazy, so Gradle configures the task only when it is needed.
        project.tasks.register('greeting') {
            doLast {
                println("Hello from plugin 'GradlePlugin.greeting'")
            }
        }
    }
}
