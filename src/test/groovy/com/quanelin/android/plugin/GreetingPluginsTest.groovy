/*
 * Each test builds a project that applies one greeting plugin and runs its task. It then compares
 * the printed text exactly, after output has dropped the runner's task headers.
 */
package com.quanelin.android.plugin

import org.junit.Test

import static com.quanelin.android.plugin.PluginTestSupport.*

class GreetingPluginsTest {

    @Test
    void greetingPrintsItsGreeting() {
        def project = project('greeting', "apply plugin: 'com.quanelin.greeting'")
        assert output { run(project, 'greeting') } == "Hello from plugin 'GradlePlugin.greeting'\n"
    }

    @Test
    void greeting1PrintsTheExtensionName() {
        def project = project('greeting1', """
            apply plugin: 'com.quanelin.custom'
            myextenstion { name = 'Quanelin' }
        """)
        // Two lines are expected: the shared greeting first, then the name set in the myextenstion
        // block.
        assert output { run(project, 'greeting1') } ==
                "Hello from plugin 'GradlePlugin.greeting'\n>>> extenstion= Quanelin\n"
    }
}
