/*
 * Moves map data from "v1/<old name>" to "v1/<current name>" by renaming folders, under a
 * persistent root and an optional cache root. migrateKeyFolderIfNeeded tries two fixed old names
 * in turn through migrateFrom. migrateFrom can first settle a conflict by folder size, deleting
 * one side. When a cache root is given, it then removes decisions.json files and renames the cache
 * folder before the persistent one. Only a successful persistent rename counts as a migration.
 */
package com.here.app.wego

import kotlin.io.deleteRecursively
import android.util.Log
import java.io.File

class MapFolderMigration {

    companion object {
        private const val TAG = "MIGRATION"
        private const val decisionsFileName = "decisions.json"

        /**
         * Any exception during the walk is logged and the size reported as 0, which the conflict
         * check below treats as holding little data.
         */
        private fun getFolderSize(dir: File): Long {
            var result: Long = 0
            try {
                result = getFolderSizeRecursive(dir)
            } catch (e: Exception) {
                Log.w(
                    TAG,
                    "Exception while calculating size for $dir: $e"
                )
            }

            return result
        }


        private fun getFolderSizeRecursive(
            dir: File
        ): Long {
            // listFiles returns null for a non-directory or on an I/O error, and that case counts
            // as empty, adding 0.
            val children = dir.listFiles() ?: arrayOf()
            return children.fold(0L) { sum, file ->
                sum + if (file.isFile) file.length()
                else getFolderSizeRecursive(file)
            }
        }

        /**
         * Returns true only after the persistent folder is renamed. Equal names, a failed rename
         * or nothing to move all return false.
         */
        private fun migrateFrom(
            oldFolderName: String,
            currentFolderName: String,
            cacheFolder: String?,
            persistentPath: String,
            resolveConflict: Boolean
        ) : Boolean {
            if (oldFolderName == currentFolderName) {
                return false
            }

            val oldFolder = File(persistentPath, "v1/${oldFolderName}")
            val currentFolder = File(persistentPath, "v1/${currentFolderName}")
            if (resolveConflict && currentFolder.exists() && oldFolder.exists()) {
                // Both folders exist: drop the current one only if the old one holds data and the current one barely any
                Log.w(TAG, "Resolving conflict...")
                val oldmapSize = getFolderSize(oldFolder)
                val currentmapSize = getFolderSize(currentFolder)
                // The limit is 5L * 1024 * 1024 = 5,242,880 bytes. With old at 50 MB and current
                // at 1 MB, current and its cache copy are deleted, and the block below then
                // renames old into place. With old at 3 MB, or current at 10 MB, old is deleted
                // instead, and nothing is left to migrate.
                if (oldmapSize > 5L * 1024 * 1024 && currentmapSize <= 5L * 1024 * 1024) {
                    currentFolder.deleteRecursively()
                    // The current cache copy goes too, otherwise the currentFolderCache check
                    // below would stop the migration.
                    cacheFolder?.let { File(it, "v1/${currentFolderName}").deleteRecursively() }
                    Log.w(TAG, "Remove the current folder on SDCARD to allow restoring the old map folder.")
                } else {
                    Log.w(TAG, "Cleanup the old map folder on SDCARD")
                    oldFolder.deleteRecursively()
                }
            }
            if (!currentFolder.exists() && oldFolder.exists()) {
                if (cacheFolder != null) {
                    // Cache folder
                    val cacheBaseFolder = File(cacheFolder)

                    val oldFolderCache = File(cacheFolder, "v1/${oldFolderName}")
                    val currentFolderCache = File(cacheFolder, "v1/${currentFolderName}")

                    // Returning here leaves the old persistent folder where it is, because the
                    // persistent rename is never reached.
                    if (currentFolderCache.exists() || !oldFolderCache.exists()) {
                        // no need to migrate
                        Log.i(TAG, "No migration needed")
                        return false
                    }

                    // prune not relevant files
                    val oldFolderCacheDecisionFile = File(oldFolderCache.path, decisionsFileName)
                    if (oldFolderCacheDecisionFile.exists()) {
                        oldFolderCacheDecisionFile.delete()
                    }
                    val cacheBaseFolderCacheDecisionFile = File(cacheBaseFolder.path, decisionsFileName)
                    if (cacheBaseFolderCacheDecisionFile.exists()) {
                        cacheBaseFolderCacheDecisionFile.delete()
                    }

                    if (!oldFolderCache.renameTo(currentFolderCache)) {
                        Log.i(TAG, "Failed to rename cache folder")
                        return false
                    }
                }
                // Persistent folder
                if (!oldFolder.renameTo(currentFolder)) {
                    Log.i(TAG, "Failed to rename persistent folder")
                    return false
                }

                Log.i(TAG, "Migration completed")
                return true
            }

            Log.i(TAG, "No migration needed")
            return false
        }


        /**
         * Names are tried in list order. The first one that migrates stops the loop, and a name
         * equal to currentFolder is rejected inside migrateFrom.
         */
        fun migrateKeyFolderIfNeeded(currentFolder: String, cacheFolder: String?, persistentPath: String, resolveConflict: Boolean) {
            val keys = listOf(
                "QT4lrF5AzDuQ-9phkvoQ4Q",
                "p4BPFs8NBUsNc9tEImimXw"
            )

            for (oldKey in keys) {
                if (migrateFrom(oldKey, currentFolder, cacheFolder, persistentPath, resolveConflict)) {
                    break;
                }
            }
        }
    }
}
