package com.here.app.wego.platformchannels.pigeons

/** The catalog that the SDK loads in place of the default one (set from Dart's developer options). */
data class OCMCatalogDev(
  val catalogHRN: String? = null,
  val version: Long? = null
)
