/*
 * Stand-in for the `gradle` command: evaluates the build.gradle in the folder given first with
 * Gradle 8.10's ProjectBuilder and runs each task named after it, after the tasks it depends on,
 * against the stand-in server, then shows what the server received.
 */
package stubs

import org.gradle.api.Task
import org.gradle.testfixtures.ProjectBuilder

class Gradle {

    static void main(String[] args) {
        Thread.setDefaultUncaughtExceptionHandler { thread, error -> error.printStackTrace(); System.exit(1) }
        def server = new StandInServer()
        File dir = new File(args[0]).canonicalFile
        def project = ProjectBuilder.builder().withName(dir.name).withProjectDir(dir).withGradleUserHomeDir(new File(dir, 'build/home')).build()
        project.evaluate()
        Set<Task> done = []
        for (String name : args.drop(1)) {
            Task task = project.tasks.findByName(name)
            if (task == null) {
                System.err.println("Task '$name' not found. Tasks: ${project.tasks.names.join(', ')}")
                System.exit(1)
            }
            run(task, done)
        }
        println("\nThe stand-in server received ${server.messages.size()} webhook message(s) and holds: ${server.objects.keySet()}")
        System.exit(0)
    }

    /** Runs the task's actions after those of the tasks it depends on, each task once. */
    static void run(Task task, Set<Task> done = []) {
        if (done.add(task)) {
            task.taskDependencies.getDependencies(task).each { run(it, done) }
            println("> Task :${task.name}")
            task.actions.each { it.execute(task) }
        }
    }
}
