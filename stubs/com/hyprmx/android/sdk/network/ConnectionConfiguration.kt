// Stand-in for the HyprMX SDK core's request settings (the core is not part of this project).
package com.hyprmx.android.sdk.network

data class ConnectionConfiguration(val defaultTimeout: Int)
