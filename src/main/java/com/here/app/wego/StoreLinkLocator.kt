/*
 * Works out which app store installed this app, or which one to link to, and builds links for this
 * or another package. Every link pair holds a store-app URI first and a web URL second.
 * getStoreLink looks the installer package up in links, while getAnyStorePackageName,
 * getAnyStoreLink and getAppStoreLink prefer AppGallery whenever it is installed on the device and
 * otherwise fall back to Play Store.
 */
package com.here.app.wego

import android.content.pm.PackageManager
import android.os.Build

/**
 * StoreLinkLocator resolves store links for Google Play Store and HUAWEI AppGallery.
 */
class StoreLinkLocator(private val packageManager: PackageManager, private val packageName: String) {

    private val GOOGLE_PLAYSTORE_PACKAGE = "com.android.vending"
    private val HUAWEI_APPGALLERY_PACKAGE = "com.huawei.appmarket"

    private fun getGooglePlayStoreLinkPair(pkg: String): Pair<String, String> {
        return Pair<String, String>(
            "market://details?id=$pkg",
            "http://play.google.com/store/apps/details?id=$pkg"
        )
    }

    private fun getHuaweiAppGalleryLinkPair(pkg: String): Pair<String, String> {
        return Pair<String, String>(
            "appmarket://details?id=$pkg",
            "https://appgallery.cloud.huawei.com/appDetail?pkgName=$pkg"
        )
    }

    /**
     * Built once at construction for this app's packageName and keyed by store package, so only
     * these two installers map to links.
     */
    private val links = hashMapOf(
        GOOGLE_PLAYSTORE_PACKAGE to getGooglePlayStoreLinkPair(packageName),
        HUAWEI_APPGALLERY_PACKAGE to getHuaweiAppGalleryLinkPair(packageName)
    )

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * read as false.
     */
    private fun isPackageInstalled(pkg: String): Boolean {
        return try {
            packageManager.getPackageInfo(pkg, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun getAnyStoreLink(): Pair<String, String> {
        if (getAnyStorePackageName() == HUAWEI_APPGALLERY_PACKAGE) {
            return Pair<String, String>(
                HUAWEI_APPGALLERY_PACKAGE,
                "https://appgallery.cloud.huawei.com"
            )
        }
        // otherwise GOOGLE_PlAYSTORE_PACKAGE
        return Pair<String, String>(GOOGLE_PLAYSTORE_PACKAGE, "https://play.google.com/store/apps")
    }

    /**
     * Play Store is returned even when it is not installed, since only AppGallery is checked.
     */
    fun getAnyStorePackageName(): String {
        if (isPackageInstalled(HUAWEI_APPGALLERY_PACKAGE)) {
            return HUAWEI_APPGALLERY_PACKAGE
        }
        return GOOGLE_PLAYSTORE_PACKAGE
    }

    fun getAppStoreLink(appPackageName: String): Pair<String, String> {
        if (getAnyStorePackageName() == HUAWEI_APPGALLERY_PACKAGE) {
            return getHuaweiAppGalleryLinkPair(appPackageName)
        }
        return getGooglePlayStoreLinkPair(appPackageName)
    }

    /**
     * Android 11 (API 30) and later use the install source API; either branch may return null.
     */
    fun getInstallerPackageName(): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
        ) {
            packageManager.getInstallSourceInfo(packageName).getInstallingPackageName()
        } else {
            packageManager.getInstallerPackageName(packageName)
        }
    }

    fun getStoreLink(): Pair<String, String>? {
        val installerPackageName = getInstallerPackageName()
        // A null or unrecognised installer matches no key, so the result is null.
        return links.get(installerPackageName)
    }
}
