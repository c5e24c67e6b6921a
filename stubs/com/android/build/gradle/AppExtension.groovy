/*
 * Stand-in for the Android Gradle Plugin's `android` extension: build types and product flavors
 * declared by the build script, and the application variants made from them.
 */
package com.android.build.gradle

import com.android.build.gradle.api.ApplicationVariant
import org.gradle.api.Action
import org.gradle.api.DomainObjectSet
import org.gradle.api.NamedDomainObjectContainer
import org.gradle.api.Project

import javax.inject.Inject

class AppExtension {
    final NamedDomainObjectContainer<BuildType> buildTypes
    final NamedDomainObjectContainer<BuildType> productFlavors
    final DomainObjectSet<ApplicationVariant> applicationVariants

    @Inject
    AppExtension(Project project) {
        buildTypes = project.container(BuildType)
        productFlavors = project.container(BuildType)
        applicationVariants = project.objects.domainObjectSet(ApplicationVariant)
    }

    void buildTypes(Action<NamedDomainObjectContainer<BuildType>> action) {
        action.execute(buildTypes)
    }

    void productFlavors(Action<NamedDomainObjectContainer<BuildType>> action) {
        action.execute(productFlavors)
    }
}
