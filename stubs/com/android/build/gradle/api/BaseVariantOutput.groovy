/*
 * Stand-in for the Android Gradle Plugin's variant output: its name and the file that the variant
 * builds.
 */
package com.android.build.gradle.api

class BaseVariantOutput {
    String name
    File outputFile
}
