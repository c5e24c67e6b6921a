/*
 * Stand-in for the Android Gradle Plugin's build type (and, by name alone, product flavor).
 */
package com.android.build.gradle

class BuildType {
    final String name
    Map<String, Object> manifestPlaceholders = [:]

    BuildType(String name) {
        this.name = name
    }
}
