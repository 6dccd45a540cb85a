/*
 * File helpers for writing, deleting, listing, copying and extracting files. zipToClass clears the
 * output directory through createDir. Then startZipCall walks the entries with a ZipInputStream
 * only to get their names, while ZipRunable tasks on a ten-thread pool read each entry's bytes
 * through the shared ZipFile. Both handles are closed only after every future has completed.
 * fileToZip copies the source to a timestamped temporary file beside the target and then renames
 * it onto the target.
 */
package com.teldafen.analysis

import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.InputStream
import java.nio.file.Files
import java.util.ArrayList
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

object FileUtils {

    /**
     * 写文件
     * @param file
     * @param data
     */
    fun writeFile(file: File, data: String) {
        try {
            // Parent directories are created only when the file is missing; FileWriter truncates
            // an existing file, so data replaces any earlier content.
            if (!file.exists()) {
                file.parentFile?.mkdirs()
                file.createNewFile()
            }
            val bufferedWriter = BufferedWriter(FileWriter(file))
            bufferedWriter.write(data)
            bufferedWriter.flush()
            bufferedWriter.close()
        } catch (e: Exception) {
            println(e)
        }

    }

    /**
     * 删除文件或文件夹
     * @param file
     */
    fun deleteFile(file: File) {
        if (file.exists()) {
            if (file.isFile) {
                file.delete()
            } else {
                // Children are removed depth-first so the directory is empty by the time it is
                // deleted below; a null from list() skips the children.
                file.list()?.forEach {
                    deleteFile(File(file.absoluteFile.toString() + File.separator + it))
                }

                file.delete()
            }
        }
    }


    /**
     * 递归获取文件目录下所有文件
     * @param file
     * @return
     */
    fun getAllFiles(file: File): List<File> {
        val result = ArrayList<File>()
        // listFiles gives null for a non-directory or unreadable path, which yields an empty list;
        // directories contribute only their contents, never themselves.
        file.listFiles()?.forEach {
            if (it.isDirectory) {
                result.addAll(getAllFiles(it))
            }
            if (it.isFile) {
                result.add(it)
            }
        }
        return result
    }


    /**
     * 复制文件并重命名为目标文件
     * @param filePath String 原文件路径
     * @param outFilePath String 目标文件路径
     * @param suffix 临时副本文件的后缀名
     * @return File 重命名后的文件
     */
    fun fileToZip(
        filePath: String,
        outFilePath: String,
        suffix: String
    ): File {
        val orgFile = File(filePath);
        val zipFile = File(outFilePath)
        // Any existing target, file or whole tree, is removed first so the rename below has a free
        // destination.
        deleteFile(zipFile)
        if (!zipFile.parentFile.exists()) {
            zipFile.parentFile.mkdirs()
        }

        // The copy is named by the current milliseconds plus the suffix, e.g. 1700000000000.zip,
        // and sits in the target's own directory.
        val copyFile = File(
            zipFile.parentFile.absolutePath + File.separator + System.currentTimeMillis() + "." + suffix
        );
        try {
            // Files.copy without options fails if that temporary name already exists; the error is
            // printed and then rethrown.
            Files.copy(orgFile.toPath(), copyFile.toPath());
        } catch (e: Exception) {
            println(e)
            throw e
        }
        // renameTo reports failure by returning false rather than throwing, so that case is turned
        // into a RuntimeException here.
        val b = copyFile.renameTo(zipFile)
        if (b) {
            println("重命名" + filePath + " to " + outFilePath + " 成功")
            return zipFile
        } else {
            throw RuntimeException("重命名" + filePath + " to " + outFilePath + " 失败")
        }
    }

    /**
     * 解压 .apk.zip文件
     * @param zipPath String apk文件目录
     * @param outZipPath String 解压输出目录
     */
    fun zipToClass(zipPath: String, outZipPath: String): String {
        // Exceptions are printed and swallowed, and outZipPath is returned either way, so the
        // return value does not show success.
        try {
            // The default clear=true wipes any existing output directory before extraction.
            createDir(outZipPath)
            val file = File(zipPath)
            val zipFile = ZipFile(file)
            val zipInput = ZipInputStream(FileInputStream(file))
            println("开始解压： $$zipPath" + "文件")
            // use closes zipInput and then zipFile only after startZipCall returns, which happens
            // once all extraction futures are done.
            zipFile.use { zipInput.use { startZipCall(zipInput, null, outZipPath, zipFile, ".class") } }
            println("解压完成： $$zipPath" + "文件")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return outZipPath
    }


    /**
     * 创建目录
     * @param destDirName String 文件目录
     * @param clear Boolean 目录已存在时是否清空目录，为false时直接返回
     */
    fun createDir(destDirName: String, clear: Boolean = true): Boolean {
        var destDirName = destDirName
        val dir = File(destDirName)
        // With clear=false an existing directory returns false, the same value as a failed
        // creation.
        if (dir.exists()) {
            println(destDirName + "，目标目录已经存在")

            if (clear) {
                //目录存在，直接删除目录
                println("删除目录内容" + destDirName)
                deleteFile(dir)
            } else {
                //直接返回，不存在也继续
                return false
            }

        }
        // The separator only changes the printed messages; dir was already built from the original
        // name.
        if (!destDirName.endsWith(File.separator)) {
            destDirName += File.separator
        }

        //创建目录
        return if (dir.mkdirs()) {
            println("创建目录 $destDirName 成功！")
            true
        } else {
            println("创建目录 $destDirName 失败！")
            false
        }

    }

    private fun startZipCall(
        zipInput: ZipInputStream,
        zipEntry: ZipEntry?,
        outZipPath: String,
        zipFile: ZipFile,
        suffix: String? = null
    ) {
        var zipEntry = zipEntry;
        val list: MutableList<Future<String>> = ArrayList()
        // A fresh ten-thread pool is created per call; shutdown below lets queued tasks finish
        // while refusing new ones.
        val executor: ExecutorService = Executors.newFixedThreadPool(10)
        val baseDir = File(outZipPath).canonicalFile

        // This stream only enumerates entries; each task reads the entry's content through zipFile
        // instead.
        while (zipInput.nextEntry.also { zipEntry = it } != null) {
            val outFile: File = File(outZipPath + File.separator + zipEntry!!.getName())
            // Entries whose canonical path falls outside the output directory, such as a name
            // beginning with ../, are skipped.
            if (!outFile.canonicalFile.toPath().startsWith(baseDir.toPath())) {
                println("this entry:" + zipEntry!!.getName() + " is outside " + outZipPath + ", skipped")
                continue
            }
            val future: Future<String> =
                executor.submit(ZipRunable(zipEntry!!, zipFile, outFile, suffix))
            list.add(future)
        }
        executor.shutdown()
        // get blocks in submission order; because call catches Exception and returns "error", get
        // does not see task failures.
        for (future in list) {
            future.get()
        }
    }

    /**
     * Writes a single entry to outFile and returns the file's name, or "error" for directory
     * entries and for any exception.
     */
    class ZipRunable(val zipEntry: ZipEntry, val zipFile: ZipFile, val outFile: File, val suffix: String? = null) : Callable<String> {
        override fun call(): String {
            try {
                // Directory entries create nothing here, so empty directories in the archive are
                // not recreated.
                if (outFile.isDirectory || zipEntry.isDirectory) {
                    println("this file:" + outFile.absolutePath + " is not handler");
                    return "error"
                }
                if (!outFile.parentFile.exists()) {
                    outFile.parentFile.mkdirs();
                }
                if (!outFile.exists()) {
                    outFile.createNewFile();
                }
                val input: InputStream = zipFile.getInputStream(zipEntry);
                val output = FileOutputStream(outFile);
                var temp = 0;
                // One byte per call is copied until read returns -1 at the end of the entry.
                while (input.read().also { temp = it } != -1) {
                    output.write(temp);
                }
                input.close();
                output.close();
                return outFile.name
            } catch (e: Exception) {
                return "error"
            }
        }
    }
}
