/*
 * Registers a myextenstion extension and a greeting1 task; when run, the task prints a greeting
 * and then the extension's name.
 */
package com.quanelin.android.plugin

import org.gradle.api.Plugin
import org.gradle.api.Project

class CustomPlugin implements Plugin<Project> {
    @Override
    void apply(Project project) {
        project.extensions.add('myextenstion', MyExtenstion.class)
        project.tasks.register('greeting1') {
            doLast {
                println("Hello from plugin 'GradlePlugin.greeting'")
                // Read inside doLast, so it sees values the build script set before execution.
                def extensions = project.myextenstion
                println(">>> extenstion= ${extensions.name}")
            }
        }
    }
}
