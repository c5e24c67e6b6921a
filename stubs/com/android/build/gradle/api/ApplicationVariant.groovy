/*
 * Stand-in for the Android Gradle Plugin's application variant: one flavor and build type, one
 * output file under the build folder, and the assemble<Variant> task that writes it.
 */
package com.android.build.gradle.api

import com.android.build.gradle.BuildType
import org.gradle.api.DomainObjectSet
import org.gradle.api.Project

class ApplicationVariant {
    final String name
    final String flavorName
    final BuildType buildType
    final DomainObjectSet<BaseVariantOutput> outputs

    ApplicationVariant(Project project, String flavorName, BuildType buildType) {
        this.flavorName = flavorName
        this.buildType = buildType
        name = flavorName ? flavorName + buildType.name.capitalize() : buildType.name
        File apk = new File(project.layout.buildDirectory.get().asFile, "outputs/apk/${name}/${project.name}-${name}.apk")
        outputs = project.objects.domainObjectSet(BaseVariantOutput)
        outputs.add(new BaseVariantOutput(name: name, outputFile: apk))
        String variantName = name
        project.tasks.register('assemble' + name.capitalize()) {
            doLast {
                apk.parentFile.mkdirs()
                apk.text = "${project.name} ${variantName} built at ${new Date()}"
            }
        }
    }
}
