/*
 * Builds catalog configurations for the map SDK engine from build flags and an optional custom
 * catalog setting read from the Context. defaultConfig picks the main catalog HRN (custom, HD
 * lanes or the standard one). It then picks a version through selectCatalogVersion and
 * selectVersionByFlag, and attaches the patch catalog only for the standard HRN. japanCatalog
 * returns a second, downloadable catalog with a 24-hour cache only when the Japan flag is on, HD
 * lanes is off and no custom HRN is set.
 */
package com.here.app.wego.helpers

import android.content.Context
import android.util.Log
import com.here.app.wego.BuildConfig
import com.here.app.wego.ocmCatalogConfig
import com.here.sdk.core.engine.CatalogConfiguration
import com.here.sdk.core.engine.CatalogVersionHint
import com.here.sdk.core.engine.DesiredCatalog
import com.here.time.Duration

private const val catalogRowHRN = "hrn:here:data::olp-here:ocm"
private const val catalogJapanHRN = "hrn:here:data::olp-here:ocm-japan"

private const val hdLanesCatalogHRN = "hrn:here:data::olp-here:ocm-lane-polygonal-roads-alpha"

private const val binaryPatchCatalogHRN = "hrn:here:data::olp-here:ocm-patch"

// Catalog versions

private const val catalogRowDefaultVersion = 206L
private const val catalogJapanDefaultVersion = 90L
private const val catalogHDLanesDefaultVersion: Long = 23L

private val japanCacheExpiration = Duration.ofHours(24)

/**
 * For example, with no custom HRN, HD lanes off, the latest-version flag off and binary patches
 * on, this yields catalogRowHRN pinned to version 206 with patchHrn set.
 */
internal fun defaultConfig(context: Context): CatalogConfiguration {

    val defaultHRN = context.selectCatalogHRN()
    val defaultVersion = selectCatalogVersion(defaultHRN)

    val config = CatalogConfiguration(DesiredCatalog(defaultHRN, defaultVersion))

    if (shouldApplyBinaryPatch(defaultHRN)) {
        config.patchHrn = binaryPatchCatalogHRN
    }
    return config
}

internal fun japanCatalog(context: Context): CatalogConfiguration? {
    // HD lanes and the separate Japan catalog exclude each other, so with HD lanes enabled the
    // caller receives null.
    if (BuildConfig.JAPAN_FEATURE_ENABLED && !BuildConfig.HD_LANES_ENABLED) {
        // A custom catalog HRN disables the separate Japan catalog
        val customOCMCatalogConfig = context.ocmCatalogConfig
        if (customOCMCatalogConfig?.catalogHRN?.isNotEmpty() == true) {
            return null
        }

        val config = CatalogConfiguration(DesiredCatalog(catalogJapanHRN, selectVersionByFlag(catalogJapanDefaultVersion)))
        // Unlike the default config, this one explicitly allows downloads and sets the 24-hour
        // cache period.
        config.allowDownload = true
        config.cacheExpirationPeriod = japanCacheExpiration

        return config
    }

    return null
}

private fun Context.selectCatalogHRN(): String {
    // An empty string counts as no custom HRN, so the choice falls through to the build flags.
    val customCatalogHRN = ocmCatalogConfig?.catalogHRN?.takeIf { it.isNotEmpty() }
    if (customCatalogHRN != null) {
        Log.d("defaultConfig", "Using custom catalog HRN: $customCatalogHRN")
        return customCatalogHRN
    } else if (BuildConfig.HD_LANES_ENABLED) {
        Log.d("defaultConfig", "Using HD Lanes catalog")
        return hdLanesCatalogHRN
    } else {
        Log.d("defaultConfig", "Using default catalog")
        return catalogRowHRN
    }
}

/**
 * Only the two built-in HRNs have pinned versions; a custom HRN maps to null, which
 * selectVersionByFlag turns into latest.
 */
private fun selectCatalogVersion(catalogHRN: String): CatalogVersionHint {
    val fixedVersion = when (catalogHRN) {
        hdLanesCatalogHRN -> catalogHDLanesDefaultVersion
        catalogRowHRN -> catalogRowDefaultVersion
        else -> null // Custom/unknown HRN
    }
    return selectVersionByFlag(fixedVersion)
}

private fun selectVersionByFlag(fixedVersion: Long?): CatalogVersionHint {
    return when {
        // The latest-version flag takes priority over any pinned version, so when it is set the HD
        // lanes catalog gets latest rather than 23.
        BuildConfig.CATALOG_VERSION_LATEST_FEATURE_ENABLED -> {
            Log.d("defaultConfig", "Using latest version")
            CatalogVersionHint.latest(true)
        }
        fixedVersion != null -> {
            Log.d("defaultConfig", "Using fixed version: $fixedVersion")
            CatalogVersionHint.specific(fixedVersion)
        }
        else -> {
            Log.d("defaultConfig", "Using latest for custom/unknown HRN")
            CatalogVersionHint.latest(true)
        }
    }
}

private fun shouldApplyBinaryPatch(catalogHRN: String): Boolean {
    // The patch catalog is paired only with the standard catalog; custom and HD lanes HRNs never
    // get it, even with the flag on.
    return BuildConfig.BINARY_PATCHES_ENABLED && catalogHRN == catalogRowHRN
}
