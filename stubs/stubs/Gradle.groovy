/*
 * Stand-in for the `gradle` command, which is not served here: builds the project in the folder
 * given first with Gradle 8.10's ProjectBuilder, evaluates its build.gradle, and runs each task
 * named after it, each after the tasks it depends on. It starts the stand-in server for the run,
 * shows what the server received, and stops it.
 */
package stubs

import org.gradle.api.Task
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.testfixtures.ProjectBuilder

class Gradle {

    static void main(String[] args) {
        StandInServer server = StandInServer.start(Integer.getInteger('standin.port', 0))
        int status = 0
        try {
            File dir = new File(args[0]).canonicalFile
            ProjectInternal project = (ProjectInternal) ProjectBuilder.builder().withProjectDir(dir)
                    .withGradleUserHomeDir(new File(dir, 'build/gradle-user-home')).build()
            project.evaluate()
            Set<Task> done = [] as Set
            for (String name : args.drop(1)) {
                Task task = project.tasks.findByName(name)
                if (task == null) {
                    System.err.println("Task '${name}' not found in project '${project.name}'. Tasks: ${project.tasks.names.join(', ')}")
                    status = 1
                    break
                }
                run(task, done)
            }
            println("\nThe stand-in server received ${server.messages.size()} webhook message(s) and holds ${server.objects.size()} file(s): ${server.objects.keySet().join(', ')}")
        } finally {
            server.stop()
        }
        System.exit(status)
    }

    /** Runs the task's actions after those of the tasks it depends on, each task once. */
    static void run(Task task, Set<Task> done = [] as Set) {
        if (done.add(task)) {
            task.taskDependencies.getDependencies(task).each { run(it, done) }
            println("> Task :${task.name}")
            task.actions.each { it.execute(task) }
        }
    }
}
