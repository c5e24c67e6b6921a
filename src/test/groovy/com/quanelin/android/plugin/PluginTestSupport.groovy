/*
 * Helpers shared by the plugin tests. project writes a build script into a fresh folder, builds a
 * project there and evaluates it. run hands a task to stubs.Gradle.run, so the tasks it depends on
 * run first. output captures System.out while a closure runs.
 */
package com.quanelin.android.plugin

import org.gradle.api.Project
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.testfixtures.ProjectBuilder
import stubs.Gradle

/** Builds and evaluates a project from a build script, as Gradle does, and runs its tasks. */
class PluginTestSupport {

    static ProjectInternal project(String name, String buildScript) {
        File dir = new File("target/test-projects/${name}").canonicalFile
        // The folder is deleted first so that files from an earlier run cannot leak into this
        // test.
        dir.deleteDir()
        dir.mkdirs()
        new File(dir, 'build.gradle').text = buildScript
        ProjectInternal project = (ProjectInternal) ProjectBuilder.builder().withProjectDir(dir)
                .withGradleUserHomeDir(new File('target/gradle-user-home')).build()
        // Evaluating runs the afterEvaluate hooks, such as AppPlugin's variant creation, so
        // variant tasks exist before a test looks them up.
        project.evaluate()
        project
    }

    static void run(Project project, String taskName) {
        Gradle.run(project.tasks.getByName(taskName))
    }

    /** What the closure printed, without the runner's task headers. */
    static String output(Closure action) {
        PrintStream original = System.out
        def bytes = new ByteArrayOutputStream()
        // UTF-8 with autoflush keeps the Chinese status lines intact in the captured bytes.
        System.out = new PrintStream(bytes, true, 'UTF-8')
        try {
            action()
        } finally {
            // This is in finally so the real stream comes back even if the task throws.
            System.out = original
        }
        // The captured text "> Task :greeting\nHello\n" becomes "Hello\n", and every kept line
        // ends with one newline.
        bytes.toString('UTF-8').readLines().findAll { !it.startsWith('> Task :') }.collect { it + '\n' }.join('')
    }
}
