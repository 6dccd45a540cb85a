/*
 * Copies every jar and directory input of an Android Gradle transform unchanged to its output
 * location and records the byte size of each file it finds, then writes the collected tree as JSON
 * to build/outputs/analysis/classMaps.json. Each jar whose name starts with none of the listed
 * prefixes is unpacked with FileUtils into a folder under build/analysisTemp, and each file there
 * becomes one entry in a node for that jar. Directory inputs are walked recursively through the
 * shared filesList field, which is cleared before each walk. All directory files go into one node
 * named "Project", which is added after every jar node.
 */
package com.teldafen.analysis

import com.android.build.api.transform.Format
import com.android.build.api.transform.QualifiedContent
import com.android.build.api.transform.Transform
import com.android.build.api.transform.TransformInput
import com.android.build.api.transform.TransformInvocation
import com.google.gson.Gson
import org.gradle.api.Plugin
import org.gradle.api.Project
import java.io.File
import java.util.EnumSet

class PackageAnalysisTransform(
    val project: Project,
    val extension: PackageAnalysisExtension,
    androidPlugin: Plugin<Any>?
) : Transform() {

    /**
     * 设置我们自定义的Transform对应的Task名称
     */
    override fun getName(): String {
        // The Android build uses this name to name the Gradle task that runs the transform.
        return "PackageAnalysisTransform"
    }

    /**
     * 指定输入的类型
     * 通过这里的设定,可以指定我们要处理的文件类型
     */
    override fun getInputTypes(): MutableSet<QualifiedContent.ContentType> {
        // A linked set keeps insertion order; requesting resources as well as classes means
        // resource files in jars and folders are copied and counted too.
        val inputTypesList = linkedSetOf<QualifiedContent.ContentType>()
        inputTypesList.add(QualifiedContent.DefaultContentType.CLASSES)
        inputTypesList.add(QualifiedContent.DefaultContentType.RESOURCES)
        return inputTypesList
    }

    /**
     * 是否支持增量编译
     */
    override fun isIncremental(): Boolean {
        return extension.isIncremental
    }

    /**
     * 表示当前Transform要处理的范围
     *
     * 通过Scope可以用来匹配多个不同的Transform
     */
    override fun getScopes(): MutableSet<in QualifiedContent.Scope> {
        val scopesList: MutableList<QualifiedContent.Scope> = mutableListOf()
        //只有项目内容
        scopesList.add(QualifiedContent.Scope.PROJECT)
        //只有外部库
        scopesList.add(QualifiedContent.Scope.EXTERNAL_LIBRARIES)
        //只有子项目
        scopesList.add(QualifiedContent.Scope.SUB_PROJECTS)
        // EnumSet.copyOf throws on an empty plain collection, but the list always holds three
        // scopes here.
        return EnumSet.copyOf(scopesList)
    }

    /**
     * 用于指定引用的Scope
     *
     * 这些Scope则只会作为引用，不会去处理
     */
    override fun getReferencedScopes(): MutableSet<in QualifiedContent.Scope> {
        val scopesList: MutableList<QualifiedContent.Scope> = mutableListOf()
        scopesList.add(QualifiedContent.Scope.PROJECT)
        scopesList.add(QualifiedContent.Scope.EXTERNAL_LIBRARIES)
        scopesList.add(QualifiedContent.Scope.SUB_PROJECTS)
        return EnumSet.copyOf(scopesList)
    }

    /**
     * 不需要处理的 jar 名称前缀
     */
    private val notHandlerJars: MutableList<String> = mutableListOf()

    /**
     * Prefixes are compared with startsWith against the jar input name, not its file path, so a
     * name like "androidx.core..." is copied but not measured.
     */
    init {
        notHandlerJars.add("org.jetbrains.kotlin")
        notHandlerJars.add("androidx.")
        notHandlerJars.add("out.jar")
    }

    /**
     * 重写后的transform
     * 方法内部就是用来遍历所有相关输入文件的
     * 我们可以分别处理jar包以及class文件
     */
    override fun transform(transformInvocation: TransformInvocation?) {
        println("PackageAnalysisTransform transform")
        val builderDir = project.buildDir
        val classMaps = ClassMaps()

        val tempDir = File(builderDir, "analysisTemp")
        if (!tempDir.exists()) {
            tempDir.mkdirs()
        }

        // The zip folder is removed and recreated on every run so zip files from earlier builds do
        // not remain.
        val zipDir = File(tempDir, "zip")
        if (zipDir.exists()) {
            FileUtils.deleteFile(zipDir)
        }
        zipDir.mkdirs()
        // With a null invocation both values are null, the loops are skipped, and the JSON holds
        // only the empty "Project" node.
        val transformInputs: Collection<TransformInput>? = transformInvocation?.inputs
        val outputProvider = transformInvocation?.outputProvider
        val projectClassMapNode = ClassMapNode()
        projectClassMapNode.modelName = "Project"
        transformInputs?.forEach { t ->
            t.jarInputs.forEach { j ->
                //定义当前jar的统计结果
                val classMapNode = ClassMapNode()
                classMapNode.modelName = j.name
                // This is the size of the whole jar file in bytes, not the sum of its entries.
                classMapNode.size = j.file.length()
                classMapNode.scopes = j.scopes.toString()
                println("jarInputs")
                println(j.file.absoluteFile)
                println(j.name)
                println(j.scopes)
                println(j.contentTypes)
                println(j.file.length())
                // The copy happens before the prefix check, so skipped jars still reach the
                // output; passing true overwrites an existing output file.
                outputProvider?.getContentLocation(j.name, j.contentTypes, j.scopes, Format.JAR)?.let { j.file.copyTo(it, true) }
                var needHandler = true
                // The loop does not stop early; any one matching prefix clears the flag.
                for (startStr in notHandlerJars) {
                    if (j.name.startsWith(startStr)) {
                        needHandler = false
                    }
                }
                if (needHandler) {
                    //转换为可遍历的class fileTree
                    val classDir = File(tempDir, j.name)
                    // The per-jar folder is cleared first so files from a previous extraction are
                    // not counted twice.
                    if (classDir.exists()) {
                        FileUtils.deleteFile(classDir)
                    }
                    classDir.mkdirs()
                    val outFile = File(zipDir, j.file.nameWithoutExtension + ".zip")
                    FileUtils.fileToZip(j.file.absolutePath, outFile.absolutePath, "zip")
                    FileUtils.zipToClass(outFile.absolutePath, classDir.absolutePath)
                    val allFiles = FileUtils.getAllFiles(classDir)
                    allFiles.forEach { classFile ->
                        val classNode = ClassNode()
                        classNode.size = classFile.length()
                        // The name is the path relative to classDir, e.g.
                        // "/b/analysisTemp/x/com/a/B.class" under classDir "/b/analysisTemp/x"
                        // gives "com/a/B.class".
                        classNode.className = classFile.absolutePath.replace(classDir.absolutePath + "/", "")
                        classMapNode.classNodeList.add(classNode)
                    }
                    // Only measured jars get a node; skipped jars appear nowhere in the JSON.
                    classMaps.classMapNodes.add(classMapNode)
                }
            }

            t.directoryInputs.forEach { d ->
                println("directoryInputs")
                println(d.file.absoluteFile)
                println(d.name)
                println(d.scopes)
                println(d.contentTypes)
                outputProvider?.getContentLocation(d.name, d.contentTypes, d.scopes, Format.DIRECTORY)?.let { d.file.copyRecursively(it, true) }
                // filesList is shared state, so it is cleared before each directory to avoid
                // counting an earlier input's files again.
                filesList.clear()
                getAllFiles(d.file)
                filesList.forEach { classFile ->
                    val classNode = ClassNode()
                    classNode.size = classFile.length()
                    // The part after the last "/debug/" or "/release/" becomes the name, e.g.
                    // ".../classes/debug/com/a/B.class" gives "com/a/B.class"; files under neither
                    // are only printed and left out of the project node.
                    if (classFile.absolutePath.contains("/debug/")) {
                        classNode.className = classFile.absolutePath.substringAfterLast("/debug/")
                        projectClassMapNode.classNodeList.add(classNode)
                    } else if (classFile.absolutePath.contains("/release/")) {
                        classNode.className = classFile.absolutePath.substringAfterLast("/release/")
                        projectClassMapNode.classNodeList.add(classNode)
                    } else {
                        print("error: ${classFile.absolutePath}")
                    }
                }
            }
        }
        classMaps.classMapNodes.add(projectClassMapNode)
        println("classMaps size:${classMaps.classMapNodes.size}")
        // The file is placed at build/outputs/analysis/classMaps.json.
        val file = File(
            builderDir.absolutePath + File.separator + "outputs" + File.separator + "analysis",
            "classMaps.json"
        )

        // Gson serializes the nested nodes by reflection into a single JSON string.
        val json = Gson().toJson(classMaps)
        FileUtils.writeFile(file, json)
        super.transform(transformInvocation)
    }

    private val filesList: MutableList<File> = mutableListOf()

    /**
     * Walks depth first and adds only regular files; if listFiles returns null for a folder, that
     * folder is skipped.
     */
    private fun getAllFiles(file: File) {
        if (file.isFile) {
            filesList.add(file)
        } else {
            file.listFiles()?.forEach { f -> getAllFiles(f) }
        }
    }
}
