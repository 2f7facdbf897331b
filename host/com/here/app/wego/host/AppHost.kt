package com.here.app.wego.host

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The start command: `mvn -q test -Dtest=AppHost -Dsteps=<steps file>` runs the steps file on the
 * app's Android host (see [Host] for the steps).
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun start() {
        val steps = System.getProperty("steps")
        // An unexpanded "${steps}" placeholder counts as no file given, the same as a missing or
        // blank property.
        require(!steps.isNullOrBlank() && steps != "\${steps}") { "Give the steps file: -Dsteps=<file>" }
        val host = Host()
        try {
            host.runAll(File(steps).readText())
        } finally {
            host.finish()
        }
    }
}
