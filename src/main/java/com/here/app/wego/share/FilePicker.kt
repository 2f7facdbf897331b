/*
 * Lets Flutter pick one document through the system picker and copies it into an app folder,
 * answering the pending channel result with the copy's path or an error. pickDocument must run
 * first: it stores the result, activity, folder and type that onActivityResult later reads, then
 * launches the picker with the fixed request code. The copy takes the provider's display name, or
 * falls back to a timestamp plus an extension guessed by fileTypeFrom. Only one pick can be
 * pending, because a new call overwrites the stored result.
 */
package com.here.app.wego.share

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.core.app.ActivityCompat
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

class FilePicker : PluginRegistry.ActivityResultListener {

  /**
   * The raw type string from pickDocument, also used as the fallback extension; reading it before
   * pickDocument has run throws.
   */
  private lateinit var type: String
  private lateinit var storagePath: String
  private var result: MethodChannel.Result? = null
  private var activity: Activity? = null

  companion object {
    const val filePickerRequestCode = 45678
  }

  private fun getFileName(uri: Uri): String? {
    var result: String? = null
    // Only content URIs are queried for a display name; other schemes fall through to the path.
    if (uri.scheme == "content") {
      activity?.contentResolver?.query(uri, null, null, null, null)
          ?.use { cursor ->
            try {
              result =
                if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndexOrThrow(
                    OpenableColumns.DISPLAY_NAME
                )) else null
            } catch (e: Exception) {
              result = null
            }
          }
    }
    if (result == null) {
      // The fallback keeps the last path segment, so /a/b/report.pdf gives report.pdf.
      result = uri.path!!
      val cut = result!!.lastIndexOf('/')
      if (cut != -1) {
        result = result!!.substring(cut + 1)
      }
    }
    return result
  }

  private fun intentWithMimeType(type: String): Intent {
    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
    intent.addCategory(Intent.CATEGORY_OPENABLE)
    // A lone star allows any type; otherwise the string is a comma-separated list of extensions.
    if (type == "*") {
      intent.setType("*/*")
      val mimeTypeArray: Array<out String?> = arrayOf("*/*")
      intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypeArray)
    } else {
      val mimeTypeList: MutableList<String?> = mutableListOf()
      for (fileType in type.split(",")) {
        val trimmedExtension = fileType.trim()
        val mimeType = resolveMimeType(trimmedExtension)
        if (mimeType != null) {
          mimeTypeList.add(mimeType)
        }
      }
      val mimeTypeArray: Array<String?> = mimeTypeList.toTypedArray()
      intent.setType(mimeTypeArray.getOrElse(0) { "*/*" })
      intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypeArray)
    }
    // disable multiple select
    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
    intent.putExtra("multi-pick", false)
    return intent
  }

  private fun resolveMimeType(extension: String): String? {
    val mimeType: String? =
      MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)

    return when {
      mimeType != null -> mimeType
      // Explicit fallbacks for extensions that the platform map does not resolve.
      extension.lowercase() == "json" -> "application/json"
      extension.lowercase() == "geojson" -> "application/*"
      else -> null
    }
  }

  private fun copyInputStreamToFile(file: File, input: InputStream?) {
    FileOutputStream(file).use { output ->
      input?.use { it.copyTo(output) }
    }
  }

  fun fileTypeFrom(uri: Uri): String? {
    var uriPath = uri.path
    var type: String
    if (uriPath != null) {
      // The text after the last dot is taken as the extension, so /x/map.geojson gives geojson.
      // Without a dot, the resolver's MIME type is mapped back to an extension, and failing that
      // the stored picker type is used.
      val index = uriPath.lastIndexOf('.')
      if (index >= 0) {
        type = uriPath.substring(index + 1)
      } else {
        var mimeType: String? = activity?.contentResolver?.getType(uri)
        type = if (mimeType != null) {
          MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: this.type
        } else {
          this.type
        }
      }
    } else {
      type = this.type
    }
    // A blank type becomes null, which leaves the caller's fallback filename ending in a bare dot.
    if (type.isBlank()) {
      return null
    }

    return type
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
    // Another request code is left to its own listener. A cancelled pick reports an error to the
    // pending result and returns false; the pending result is answered once, then cleared.
    if (requestCode != filePickerRequestCode) return false
    val result = this.result
    this.result = null
    return if (resultCode == Activity.RESULT_OK) {
      var uri: Uri? = data?.data
      val activity = this.activity
      if (activity != null) {
        if (uri != null) {
          var filename: String? = getFileName(uri)
          if (filename == null) {
            // For example, a pick at 1,000,500 ms with no display name and a pdf path is named
            // 1000.pdf.
            val timeSeconds: Long = System.currentTimeMillis() / 1000L
            val suffix: String? = fileTypeFrom(uri)
            filename = "$timeSeconds.${suffix ?: ""}"
          }
          try {
            val folder = File(storagePath)
            if (!folder.exists()) {
              // mkdir creates only the last level, so the parent folder must already exist.
              folder.mkdir()
            }
            // keep only the last path segment so the copy stays inside the folder
            val destinationFile = File("${folder.absolutePath}/${File(filename).name}")
            copyInputStreamToFile(destinationFile,
                                  activity.contentResolver?.openInputStream(uri)
            )
            result?.success(destinationFile.absolutePath)
            true
          } catch (e: SecurityException) {
            result?.error("124", "Permission denied reading file", e.message)
            false
          } catch (e: java.lang.Exception) {
            result?.error("123", "Unable to write to file", e.message)
            false
          }
        } else {
          result?.error("456", "Unable to retrieve file path", null)
          false
        }
      } else {
        result?.error("789", "Missing context", null)
        false
      }
    } else {
      // A cancelled pick arrives here with the result code as the error code, for example "0" for
      // RESULT_CANCELED.
      result?.error(resultCode.toString(), "Unable to pick file", null)
      false
    }
  }

  fun pickDocument(
      activity: Activity, type: String, result: MethodChannel.Result, storagePath: String
  ) {
    val intent: Intent = intentWithMimeType(type)
    this.result = result
    this.activity = activity
    this.storagePath = storagePath
    this.type = type
    try {
      ActivityCompat.startActivityForResult(activity, intent, filePickerRequestCode, null)
    } catch (e: java.lang.Exception) {
      // If the picker cannot start, the error is sent now and the result is cleared, so a late
      // callback cannot reply a second time.
      result.error("098", "Unable to pick file", null)
      this.result = null
    }
  }
}
