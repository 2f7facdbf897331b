/*
 * Loads tree points from a zipped GeoJSON asset into a named point data source on the map surface,
 * doing the reading off the main thread. initTrees builds the data source first, then loadPoints
 * reads each zip entry on an IO coroutine and passes its text to parseGeoJsonAndAddPoints. Parsed
 * points go into the shared dataSource on the main thread in batches, and progress is sent over
 * the Flutter channel. The pending Flutter result gets the outcome after all entries are read or
 * when any exception is thrown, and dispose destroys the source.
 */
package com.here.app.wego

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.mapview.MapSurface
import com.here.sdk.mapview.datasource.DataAttributesBuilder
import com.here.sdk.mapview.datasource.PointData
import com.here.sdk.mapview.datasource.PointDataBuilder
import com.here.sdk.mapview.datasource.PointDataSource
import com.here.sdk.mapview.datasource.PointDataSourceBuilder
import io.flutter.plugin.common.MethodChannel
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.zip.ZipInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class TressMethodCallHandler(private val context: Context, private val mapSurface: MapSurface) {

    /**
     * Shared by loading and dispose; it is null until createPointDataSource runs, and the safe
     * calls skip every add while it is null.
     */
    private var dataSource: PointDataSource? = null

    companion object {
        private const val TAG = "TressMethodCallHandler"
    }

    private fun createPointDataSource(dataSourceName: String) {
        dataSource = PointDataSourceBuilder(mapSurface.mapContext)
            .withName(dataSourceName)
            .build()
    }

    /**
     * Replies to result on the main thread, where Flutter replies belong; a null result means no
     * reply is sent.
     */
    private fun loadPoints(assetName: String, result: MethodChannel.Result?, channel: MethodChannel) {

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val assetManager = context.assets
                // Flutter bundles its asset files under flutter_assets/ in the app's assets, hence
                // the prefix.
                val zipInputStream = ZipInputStream(assetManager.open("flutter_assets/$assetName"))
                var zipEntry = zipInputStream.nextEntry
                while (zipEntry != null) {
                    Log.d(TAG, "Process file :" + zipEntry.name)
                    if (!zipEntry.isDirectory) {

                        // readText stops at the end of the current entry; the reader is left open
                        // because closing it would also close the zip stream.
                        val reader = BufferedReader(InputStreamReader(zipInputStream))
                        val text = reader.readText()
                        parseGeoJsonAndAddPoints(text, channel)

                    }

                    zipInputStream.closeEntry()
                    zipEntry = zipInputStream.nextEntry
                }
                zipInputStream.close()
                withContext(Dispatchers.Main) {
                    result?.success(dataSource.toString())
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error loadPoints from:$assetName, message: " + e.message, e)
                withContext(Dispatchers.Main) {
                    result?.error(TAG, "Error loadPoints", e.message)
                }
            }
        }
    }

    private suspend fun parseGeoJsonAndAddPoints(jsonStr: String, channel: MethodChannel) {
        val handler = Handler(Looper.getMainLooper())
        val geoJson = JSONObject(jsonStr)
        val features = geoJson.getJSONArray("features")

        val points = mutableListOf<PointData>()
        val builder = PointDataBuilder()

        for (i in 0 until features.length()) {
            val feature = features.getJSONObject(i)
            val geometry = feature.getJSONObject("geometry")
            val coordinates = geometry.getJSONArray("coordinates")

            // GeoJSON orders coordinates as longitude, latitude, then an optional elevation, which
            // defaults to 0.0 here.
            val lon = coordinates.getDouble(0)
            val lat = coordinates.getDouble(1)
            val ele = if (coordinates.length() > 2) coordinates.getDouble(2) else 0.0

            val geoCoordinates = GeoCoordinates(lat, lon, ele)

            val properties = feature.optJSONObject("properties")

            // A feature without a properties object never becomes a point.
            properties?.let {
                // Each feature gets its own attributes, so no key carries over to a later point.
                val attributesBuilder = DataAttributesBuilder()
                val keys = properties.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = properties.get(key)

                    // Int values are widened to Double; other types, such as booleans, nulls or
                    // nested objects, are dropped.
                    when (value) {
                        is String -> attributesBuilder.with(key, value)
                        is Double -> attributesBuilder.with(key, value)
                        is Int -> attributesBuilder.with(key, value.toDouble())
                    }
                }

                // One builder is reused, with coordinates and attributes set again for each point
                // before build.
                val pointData = builder
                    .withCoordinates(geoCoordinates)
                    .withAttributes(attributesBuilder.build())
                    .build()

                points.add(pointData)
            }

            // Flush points to the data source in batches and report progress
            if ((points.size) == 10000){
                withContext(Dispatchers.Main) {
                    // A copy is added, so clearing the working list afterwards does not touch what
                    // the source received.
                    dataSource?.add(points.toList())
                    points.clear()
                }

                System.gc()

                // Integer percent of features scanned, e.g. i = 9999 of 25000 features gives 10000
                // * 100 / 25000 = 40.
                val progress: Int = (i + 1) * 100 / features.length()
                handler.post {
                    channel.invokeMethod("onProgress", progress)
                }
            }
        }

        // Adds the last partial batch, e.g. the final 5000 of 25000 points.
        if (points.isNotEmpty()) {
            withContext(Dispatchers.Main) {
                dataSource?.add(points.toList())
                points.clear()
            }

            System.gc()
        }

    }

    fun dispose() {
        dataSource?.destroy()
    }

    /**
     * The source must exist before loading starts, since every add goes through it; a repeat call
     * replaces the reference without destroying the earlier source.
     */
    fun initTrees(assetName: String, result: MethodChannel.Result?, channel: MethodChannel) {
        createPointDataSource("TreesDataSource")
        loadPoints(assetName, result, channel)
    }
}
