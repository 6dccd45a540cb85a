/*
 * Compiles three small Java sources in-process with javac, with the annotation processor found on
 * the test classpath, and reads the JSON files it writes. One test checks the business list and
 * both rule files. The other checks that nothing is written without the module name option.
 */
package com.teldafen.analysisi_processor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import javax.tools.ToolProvider

class AnalysisAnnotationProcessorTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Home carries all three annotations, Cart only the business one and Plain none, so listing,
     * rules and exclusion are all exercised.
     */
    private val sources = mapOf(
        "Home" to """
            @AnalysisBusiness(title = "Home", description = "home page")
            @AnalysisClassConfigs({@FileConfig(name = "gson", description = "gson classes", value = {
                @FileDescription(condition = "com.google.gson", matchType = MatchType.CONTAINS,
                    scopeType = ScopeType.EXTERNAL_LIBRARIES, fileType = FileType.PACKAGE_NAME)})})
            @AnalysisWarningConfigs({@FileConfig(name = "big", description = "big classes", fileType = FileType.PACKAGE_NAME, value = {
                @FileDescription(condition = ".*Big.*", matchType = MatchType.REGEX,
                    scopeType = ScopeType.PROJECT, fileType = FileType.FILE_NAME)})})
            public class Home {}
        """,
        "Cart" to """@AnalysisBusiness(title = "Cart", description = "shopping cart") public class Cart {}""",
        "Plain" to "public class Plain {}"
    )

    /** 以 javac 编译带注解的源文件，处理器由 META-INF/services 在 processorpath 上找到 */
    private fun compile(vararg options: String) {
        val files = sources.map { (name, body) ->
            File(tmp.root, "src/demo/$name.java").apply {
                parentFile.mkdirs()
                // Each body gets package demo and a wildcard import of the annotation package, so
                // className comes out as demo.Home.
                writeText("package demo;\nimport com.teldafen.analysis_annotation.*;\n$body")
            }
        }
        val classPath = System.getProperty("java.class.path")
        // The test classpath also serves as processorpath, so the built annotations and processor
        // are the ones used.
        val args = listOf("-classpath", classPath, "-processorpath", classPath, "-d", tmp.newFolder("out").path) +
                options + files.map { it.path }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, *args.toTypedArray()))
    }

    @Test
    fun writesTheThreeDocuments() {
        val docs = File(tmp.root, "docs")
        compile("-AAnalysisDocDir=$docs", "-AAnalysisModuleName=app")

        val infos = File(docs, "app.json").readText()
        // Keys appear in the order title, className, moduleName, description, with the fully
        // qualified class name.
        assertTrue(infos, infos.contains("""{"title":"Home","className":"demo.Home","moduleName":"app","description":"home page"}"""))
        assertTrue(infos, infos.contains("""{"title":"Cart","className":"demo.Cart","moduleName":"app","description":"shopping cart"}"""))
        assertFalse(infos, infos.contains("Plain"))
        // Enum fields are written as numbers: CONTAINS, EXTERNAL_LIBRARIES and PACKAGE_NAME each
        // give 1.
        assertEquals(
            """[{"name":"gson","description":"gson classes","data":[{"condition":"com.google.gson","matchType":1,"scopeType":1,"fileType":1}]}]""",
            File(docs, "class_math.json").readText()
        )
        // The rule's own fileType PACKAGE_NAME gives 1, while the condition's FILE_NAME gives 0.
        assertEquals(
            """[{"name":"big","description":"big classes","fileType":1,"data":[{"condition":".*Big.*","matchType":2,"scopeType":0,"fileType":0}]}]""",
            File(docs, "warning_math.json").readText()
        )
    }

    @Test
    fun writesNothingWithoutTheModuleName() {
        val docs = File(tmp.root, "docs")
        compile("-AAnalysisDocDir=$docs")
        // list returns null for a missing folder, so orEmpty lets both a missing and an empty
        // folder pass.
        assertEquals(emptyList<String>(), docs.list().orEmpty().toList())
    }
}
