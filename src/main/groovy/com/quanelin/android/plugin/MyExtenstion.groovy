/*
 * Carries the name value that the greeting1 task prints.
 */
package com.quanelin.android.plugin

class MyExtenstion {
    String name
}
