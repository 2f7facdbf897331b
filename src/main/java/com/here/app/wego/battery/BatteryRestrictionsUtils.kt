/*
 * Decides whether the app should ask the user to lift battery restrictions, and builds the intent
 * that opens the matching settings screen. Each path starts from the same explicit component
 * intent for a vendor power-keeper activity. If the package manager can resolve that activity, it
 * is targeted with the app's package name and label as extras; otherwise the generic
 * ignore-battery-optimization settings action is used. The same selection feeds both a
 * PendingIntent for the notification and a direct startActivity call.
 */
package com.here.app.wego.battery

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.PowerManager
import android.provider.Settings
import com.here.app.wego.WegoApplication

class BatteryRestrictionsUtils {

    companion object {

        /**
         * A new Intent is built on each call because callers add extras to the returned object.
         */
        private fun xiaomiMiuiIntent(): Intent {
            val intent = Intent()
            intent.component = ComponentName(
                "com.miui.powerkeeper",
                "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"
            )
            return intent
        }

        /**
         * Returns false when no installed activity matches, which is how the absence of the vendor
         * screen is detected.
         */
        private fun Context.isIntentResolved(intent: Intent): Boolean {
            val resolveInfo = packageManager.resolveActivity(
                    intent,
                    PackageManager.MATCH_DEFAULT_ONLY
            )
            return resolveInfo != null
        }

        private fun Context.hasBatteryRestrictions(): Boolean {
            val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
            // Inverted: true means the system still applies battery optimization to this package.
            return !powerManager.isIgnoringBatteryOptimizations(packageName)
        }

        private fun Context.isBlacklistedDevice(): Boolean = isIntentResolved(xiaomiMiuiIntent())

        fun createBatteryRestrictionsIntent(context: Context): PendingIntent {
            val xiaomiIntent = xiaomiMiuiIntent()

            val intent = when (context.isIntentResolved(xiaomiIntent)) {
                true -> {
                    xiaomiIntent.putExtra("package_name", context.packageName)
                    xiaomiIntent.putExtra(
                        "package_label",
                        context.applicationInfo.loadLabel(context.packageManager)
                    )
                    xiaomiIntent
                }
                else -> Intent(
                    Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                )
            }

            // FLAG_IMMUTABLE stops the receiving side from changing the wrapped intent; with
            // request code 1, a later call with an equal intent gets back the existing
            // PendingIntent.
            return PendingIntent.getActivity(
                    context.applicationContext,
                    1,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE
            )
        }

        /**
         * Both checks must hold, so on devices without the vendor screen this is always false,
         * even while battery optimization is active.
         */
        fun shouldDisableBatteryRestrictions(context: Context = WegoApplication.applicationContext()): Boolean =
            context.isBlacklistedDevice() && context.hasBatteryRestrictions()

        fun startBatteryRestrictionsIntent(context: Context = WegoApplication.applicationContext()) {
            val xiaomiIntent = xiaomiMiuiIntent()

            val intent = when (context.isIntentResolved(xiaomiIntent)) {
                true -> {
                    xiaomiIntent.putExtra("package_name", context.packageName)
                    xiaomiIntent.putExtra(
                        "package_label",
                        context.applicationInfo.loadLabel(context.packageManager)
                    )
                    xiaomiIntent
                }
                else -> Intent(
                    Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                )
            }
            // Needed because the default context is the application context, which has no activity
            // task to launch into; the assignment also replaces any other flags.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            context.startActivity(intent)
        }
    }
}
