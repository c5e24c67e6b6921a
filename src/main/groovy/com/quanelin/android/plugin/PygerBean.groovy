/*
 * Holds filePath and key, marked with Gradle's @Input annotation as task input properties.
 */
package com.quanelin.android.plugin

import org.gradle.api.tasks.Input

class PygerBean {

    @Input
    String filePath

    @Input
    String key

}
