/*
 * Gradle plugin that exposes a packageAnalysis extension and registers a PackageAnalysisTransform
 * with the Android app extension. The extension is created before the transform so that the
 * transform can receive it.
 */
package com.teldafen.analysis

import com.android.build.gradle.AppExtension
import org.gradle.api.Plugin
import org.gradle.api.Project

class PackageAnalysisPlugin : Plugin<Project> {
    override fun apply(project: Project) {
        System.out.print(":PackageAnalysisPlugin")
        System.out.print(project)

        val extension =
            project.extensions.create("packageAnalysis", PackageAnalysisExtension::class.java)


        // findPlugin gives null when the Android application plugin is not applied, and that null
        // is passed on to the transform.
        val androidPlugin =
            project.plugins.findPlugin("com.android.application")
        val transform =
            PackageAnalysisTransform(project = project, extension = extension, androidPlugin = androidPlugin)
        // getByType throws if no AppExtension is registered.
        val android = project.extensions.getByType(AppExtension::class.java)
        android.registerTransform(transform)
    }
}
