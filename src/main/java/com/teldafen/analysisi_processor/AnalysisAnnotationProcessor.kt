/*
 * Runs as an annotation processor: it reads the output directory and module name from processor
 * options, gathers classes annotated with three annotation kinds into bean lists, and writes each
 * list as JSON to its own file in that directory. init sets up the output files, deletes the
 * previous module JSON and clears the lists. process re-reads the options each round and does
 * nothing unless both are non-blank. The lists are never cleared between rounds, so each write
 * holds every entry gathered so far.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.teldafen.analysisi_processor

import com.google.gson.Gson
import com.sun.tools.javac.code.Symbol.ClassSymbol
import com.teldafen.analysis_annotation.AnalysisBusiness
import com.teldafen.analysis_annotation.AnalysisClassConfigs
import com.teldafen.analysis_annotation.AnalysisWarningConfigs
import java.io.File
import java.io.FileWriter
import javax.annotation.processing.AbstractProcessor
import javax.annotation.processing.ProcessingEnvironment
import javax.annotation.processing.RoundEnvironment
import javax.lang.model.element.TypeElement

class AnalysisAnnotationProcessor: AbstractProcessor() {

    /**
     * Set from the KEY_DOC_DIR option in both init and process, and stays null when no options are
     * passed.
     */
    var docDir: String? = null
    var moduleName: String? = null

    /**
     * 生成业务文档的json
     */
    var jsonFile: File? = null
    /**
     * Grows across rounds and is cleared only in init, so a later round's write includes entries
     * from earlier rounds.
     */
    val infos = mutableListOf<InfoBean>()

    /**
     * 自定义的类匹配规则
     */
    var classMathConfigsJsonFile: File? = null
    val classMathConfigs = mutableListOf<ClassMathConfigBean>()

    /**
     * 自定义的规则
     */
    var warningConfigsJsonFile: File? = null
    val warningConfigs = mutableListOf<WarningConfigBean>()

    override fun init(processingEnvironment: ProcessingEnvironment?) {
        processingEnvironment?.let { env ->
            val ops = env.options
            if (ops.isNotEmpty()) {
                docDir = ops[Const.KEY_DOC_DIR]
                moduleName = ops[Const.KEY_MODULE_NAME]
                println("projectName: $docDir, moduleName: $moduleName")
            }
        }
        // A null docDir falls back to an empty path here, but the file fields below are then left
        // null, so every later write is skipped.
        val dir = File(docDir ?: "")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        if (!docDir.isNullOrBlank() && !moduleName.isNullOrBlank()) {
            // Named after the module, e.g. module "app" gives app.json under docDir; deleting it
            // means a build with no business classes leaves no old list behind.
            jsonFile = File(dir, "$moduleName.json")
            jsonFile?.let {jsonFile ->
                if (jsonFile.exists()) {
                    jsonFile.delete()
                }
            }

            // These names are fixed for every module and, unlike the module file, are not deleted,
            // so modules sharing one docDir overwrite each other's copy.
            classMathConfigsJsonFile = File(dir, "class_math.json")
            warningConfigsJsonFile = File(dir, "warning_math.json")
        }
        // Clearing here makes a reused processor instance start from empty lists.
        infos.clear()
        classMathConfigs.clear()
        warningConfigs.clear()
        super.init(processingEnvironment)
    }

    override fun getSupportedAnnotationTypes(): MutableSet<String> {
        return mutableSetOf(
            AnalysisBusiness::class.java.canonicalName,
            AnalysisClassConfigs::class.java.canonicalName,
            AnalysisWarningConfigs::class.java.canonicalName
        )
    }

    override fun process(
        annotations: MutableSet<out TypeElement>?,
        roundEnv: RoundEnvironment?
    ): Boolean {
        println("AnalysisAnnotationProcessor# process")

        // Options are read again on every round, so the values from init are replaced when options
        // are present.
        val options = processingEnv?.options
        if (options != null && options.isNotEmpty()) {
            docDir = options[Const.KEY_DOC_DIR]
            moduleName = options[Const.KEY_MODULE_NAME]
        }

        // The three handlers are independent; each reads only its own annotation and writes only
        // its own file.
        if (!docDir.isNullOrBlank() && !moduleName.isNullOrBlank()) {
            // 处理业务注解
            processBusinessAnnotation(roundEnv, annotations)
            processClassMathAnnotation(roundEnv, annotations)
            processWarningAnnotation(roundEnv, annotations)
            // Returning false leaves the annotations unclaimed, so other processors may still
            // handle them.
            return false
        } else {
            println("AnalysisDocDir or AnalysisModuleName is not config!")
        }

        return false
    }

    private fun processWarningAnnotation(
        roundEnv: RoundEnvironment?,
        annotations: MutableSet<out TypeElement>?
    ) {
        val warningMaths = roundEnv?.getElementsAnnotatedWith(AnalysisWarningConfigs::class.java)
        if (!warningMaths.isNullOrEmpty()) {
            for (element in warningMaths) {

                // Only javac's internal class symbol type, imported above, is handled; any other
                // annotated element is skipped.
                if (element is ClassSymbol) {
                    val annotation = element.getAnnotation(AnalysisWarningConfigs::class.java)

                    // 遍历所有的 FileConfig
                    for (config in annotation.value) {
                        val name = config.name
                        val description = config.description
                        // Enum members are stored through their int value so the JSON holds plain
                        // numbers.
                        val fileType = config.fileType.value
                        val classDescriptionBeans = mutableListOf<FileDescriptionBean>()
                        // 遍历所有的 FileDescription
                        for (node in config.value) {
                            classDescriptionBeans.add(FileDescriptionBean(
                                node.condition,
                                node.matchType.value,
                                node.scopeType.value,
                                node.fileType.value
                            ))
                        }
                        // Adds one bean per nested config, e.g. an annotation holding two configs
                        // adds two entries.
                        warningConfigs.add(WarningConfigBean(name, description, fileType, classDescriptionBeans))
                    }
                }
            }

            // The whole accumulated list is serialized, replacing the file's earlier contents.
            if (warningConfigs.size > 0) {
                warningConfigsJsonFile?.let { jsonFile ->
                    println("classMathConfigs: " + Gson().toJson(warningConfigs))
                    val json = Gson().toJson(warningConfigs)
                    writeToFile(jsonFile, json)
                }
            }
        }
    }

    /**
     * Works like processWarningAnnotation, except that no file type is read at the config level.
     */
    private fun processClassMathAnnotation(
        roundEnv: RoundEnvironment?,
        annotations: MutableSet<out TypeElement>?
    ) {
        val classMaths = roundEnv?.getElementsAnnotatedWith(AnalysisClassConfigs::class.java)
        if (!classMaths.isNullOrEmpty()) {
            for (element in classMaths) {

                if (element is ClassSymbol) {
                    val annotation = element.getAnnotation(AnalysisClassConfigs::class.java)

                    // 遍历所有的 FileConfig
                    for (config in annotation.value) {
                        val name = config.name
                        val description = config.description
                        val classDescriptionBeans = mutableListOf<FileDescriptionBean>()
                        // 遍历所有的 FileDescription
                        for (node in config.value) {
                            classDescriptionBeans.add(FileDescriptionBean(
                                node.condition,
                                node.matchType.value,
                                node.scopeType.value,
                                node.fileType.value
                            ))
                        }
                        classMathConfigs.add(ClassMathConfigBean(name, description, classDescriptionBeans))
                    }
                }
            }

            // Reached only when this round had annotated elements, so a round with none leaves the
            // file as last written.
            if (classMathConfigs.size > 0) {
                classMathConfigsJsonFile?.let { jsonFile ->
                    println("classMathConfigs: " + Gson().toJson(classMathConfigs))
                    val json = Gson().toJson(classMathConfigs)
                    writeToFile(jsonFile, json)
                }
            }
        }
    }

    private fun processBusinessAnnotation(
        roundEnv: RoundEnvironment?,
        annotations: MutableSet<out TypeElement>?
    ) {
        val businessAnnotation = roundEnv?.getElementsAnnotatedWith(AnalysisBusiness::class.java)
        if (!businessAnnotation.isNullOrEmpty()) {
            for (element in businessAnnotation) {
                if (element is ClassSymbol) {
                    val annotation = element.getAnnotation(AnalysisBusiness::class.java)
                    val name = annotation.title
                    // fullname gives the fully qualified class name, which is stored as the class
                    // path.
                    val classPath = element.fullname.toString()
                    // Always non-blank here because process checks it first; the empty fallback
                    // only satisfies the nullable type.
                    val module = moduleName ?: ""
                    val description = annotation.description
                    val info = InfoBean(name, classPath, module, description)
                    infos.add(info)
                }
            }
            if (infos.size > 0) {
                jsonFile?.let { jsonFile ->
                    println("infos: " + Gson().toJson(infos))
                    val json = Gson().toJson(infos)
                    writeToFile(jsonFile, json)
                }
            }
        }
    }

    /**
     * FileWriter opens without append, so each call replaces the file's content with the given
     * JSON.
     */
    private fun writeToFile(file: File, json: String) {
        val fileWriter = FileWriter(file)
        fileWriter.write(json)
        fileWriter.close()
    }

}
