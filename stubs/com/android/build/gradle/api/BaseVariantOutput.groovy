/*
 * Stand-in for the Android Gradle Plugin's variant output: the file that the variant builds.
 */
package com.android.build.gradle.api

class BaseVariantOutput {
    File outputFile
}
