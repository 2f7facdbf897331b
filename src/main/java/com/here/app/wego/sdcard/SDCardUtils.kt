/*
 * Finds a removable, writable storage volume among the app's external files directories and
 * reports its free and total space in megabytes. getSDCardInfo and isSDCardAvailable both build on
 * getSDCardPath, so both report nothing when it returns null.
 */
package com.here.app.wego.sdcard

import android.content.Context
import android.os.Environment
import android.os.StatFs
import android.util.Log
import java.io.File

class SDCardUtils {

  companion object {

    fun getSDCardInfo(context: Context): Array<Long?>? =
        getSDCardPath(context)?.let { sdCardPath ->
          arrayOfNulls<Long>(2).apply {
            val statFs = StatFs(sdCardPath.path)
            val blockSize = statFs.blockSizeLong
            val availableBlocks = statFs.availableBlocksLong
            val totalBlocks = statFs.blockCountLong
            // Integer division drops fractions: 3,000,000 free blocks of 4096 bytes give 11,718
            // MB.
            this[0] = availableBlocks * blockSize / 1024 / 1024
            this[1] = totalBlocks * blockSize / 1024 / 1024
          }
        }

    fun getSDCardPath(context: Context): File? =
        try {

          val allFiles = context.getExternalFilesDirs(null)

          // Index 0 is the primary directory, so only the second entry is examined, and it must be
          // mounted, not emulated and writable.
          if (allFiles.size > 1) {
            allFiles[1].takeIf {
              val storageState = Environment.getExternalStorageState(it)

              storageState == Environment.MEDIA_MOUNTED &&
                Environment.isExternalStorageEmulated(it).not() &&
                it.canWrite()
            }
          }
          else null
        }
        catch (exception: Exception) {
          // Any failure while probing is reported as no card.
          Log.w("SDCardUtils", "Exception while evaluating external storage", exception)
          null
        }

    fun isSDCardAvailable(context: Context): Boolean = getSDCardPath(context) != null
  }
}
