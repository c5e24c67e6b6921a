/*
 * Holds ossPath, marked with Gradle's @Input annotation as a task input property.
 */
package com.quanelin.android.plugin

import org.gradle.api.tasks.Input

class OssBean {

    @Input
    String ossPath

}
