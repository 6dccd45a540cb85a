/*
 * Runs PackageAnalysisTransform end to end against reflection proxies for the transform API and
 * the Gradle project. Two byte-identical jars with different artifact names and one class
 * directory go in. The test checks which inputs appear in classMaps.json and with what sizes, and
 * that each input was copied to the output provider's location. It also checks that no temp file
 * stays open and no pool thread survives.
 */
package com.teldafen.analysis

import com.android.build.api.transform.DirectoryInput
import com.android.build.api.transform.Format
import com.android.build.api.transform.JarInput
import com.android.build.api.transform.QualifiedContent
import com.android.build.api.transform.TransformInput
import com.android.build.api.transform.TransformInvocation
import com.android.build.api.transform.TransformOutputProvider
import com.google.gson.Gson
import org.gradle.api.Project
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.lang.reflect.Proxy
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class PackageAnalysisTransformTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /** 接口的假实现：按方法名作答 */
    private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            answer(method.name, args ?: emptyArray())
        } as T

    private fun content(name: String, file: File): Map<String, Any> = mapOf(
        "getName" to name, "getFile" to file,
        "getContentTypes" to setOf(QualifiedContent.DefaultContentType.CLASSES),
        "getScopes" to mutableSetOf(QualifiedContent.Scope.EXTERNAL_LIBRARIES)
    )

    @Test
    fun listsClassesAndHandsEveryInputOn() {
        val libJar = tmp.newFile("gson.jar")
        // Two directory entries and two class entries of 10 and 25 zero bytes; only the class
        // entries are expected in the map.
        ZipOutputStream(libJar.outputStream()).use { zip ->
            for ((name, size) in listOf("com/" to 0, "com/lib/" to 0, "com/lib/A.class" to 10, "com/lib/B.class" to 25)) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(ByteArray(size))
            }
        }
        val androidxJar = tmp.newFile("androidx.jar")
        // A byte-identical copy under another artifact name, so any difference in how the two jars
        // are treated comes from the name alone.
        libJar.copyTo(androidxJar, true)
        val classes = File(tmp.root, "intermediates/classes/debug")
        File(classes, "com/app/Main.class").apply { parentFile.mkdirs(); writeBytes(ByteArray(7)) }

        val handedOn = mutableMapOf<String, File>()
        // Every method but getJarInputs returns the directory list, so getDirectoryInputs gets the
        // one class folder.
        val input = fake<TransformInput> { method, _ ->
            when (method) {
                "getJarInputs" -> listOf(
                    fake<JarInput> { m, _ -> content("com.lib:lib:1.0", libJar)[m] },
                    fake<JarInput> { m, _ -> content("androidx.core:core:1.0", androidxJar)[m] })
                else -> listOf(fake<DirectoryInput> { m, _ -> content("classes", classes)[m] })
            }
        }
        // args[0] is the input name and args[3] its format; each location is recorded by name,
        // with .jar added for jar format, so classes maps to out/classes.
        val outputProvider = fake<TransformOutputProvider> { _, args ->
            File(tmp.root, "out/${args[0]}" + if (args[3] == Format.JAR) ".jar" else "").also { handedOn[args[0] as String] = it }
        }
        val invocation = fake<TransformInvocation> { method, _ ->
            when (method) {
                "getInputs" -> listOf(input)
                "getOutputProvider" -> outputProvider
                "isIncremental" -> false
                "getReferencedInputs" -> emptyList<Any>()
                else -> null
            }
        }
        val buildDir = tmp.newFolder("build")
        val project = fake<Project> { method, _ -> if (method == "getBuildDir") buildDir else null }

        PackageAnalysisTransform(project, PackageAnalysisExtension(), null).transform(invocation)

        val classMaps = Gson().fromJson(File(buildDir, "outputs/analysis/classMaps.json").readText(), ClassMaps::class.java)
        // The androidx jar is expected to be absent from the map, and the directory input is
        // listed as Project after the jar.
        assertEquals(listOf("com.lib:lib:1.0", "Project"), classMaps.classMapNodes.map { it.modelName })
        val lib = classMaps.classMapNodes[0]
        assertEquals(mapOf("com/lib/A.class" to 10L, "com/lib/B.class" to 25L), lib.classNodeList.associate { it.className to it.size })
        // The jar's size is the whole file length, not the 35 bytes of its class entries.
        assertEquals(libJar.length(), lib.size)
        assertEquals(listOf("com/app/Main.class" to 7L), classMaps.classMapNodes[1].classNodeList.map { it.className to it.size })

        // Every input is handed on, including the androidx jar that is left out of the map.
        assertEquals(setOf("com.lib:lib:1.0", "androidx.core:core:1.0", "classes"), handedOn.keys)
        assertTrue(handedOn.getValue("com.lib:lib:1.0").readBytes().contentEquals(libJar.readBytes()))
        assertTrue(handedOn.getValue("androidx.core:core:1.0").readBytes().contentEquals(androidxJar.readBytes()))
        assertEquals(7L, File(handedOn.getValue("classes"), "com/app/Main.class").length())

        // 解压后不留打开的文件，也不留线程池的线程
        val open = File("/proc/self/fd").listFiles().orEmpty().mapNotNull { runCatching { it.canonicalPath }.getOrNull() }
        // Reads the Linux /proc descriptor list and keeps only paths under the temp root, so only
        // files from this run count.
        assertEquals(emptyList<String>(), open.filter { it.startsWith(tmp.root.canonicalPath) })
        val poolThread = Regex("pool-\\d+-thread-\\d+")
        val poolThreads = { Thread.getAllStackTraces().keys.map { it.name }.filter { it.matches(poolThread) } }
        // Polls every 50 ms for up to 5 s, since threads named by the default executor thread
        // factory can take a moment to end.
        val deadline = System.currentTimeMillis() + 5000
        while (poolThreads().isNotEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(emptyList<String>(), poolThreads())
    }
}
