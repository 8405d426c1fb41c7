// Stand-in for the HyprMX SDK core's parameter source (the core is not part of this project): the
// core hands in what it knows of the device, the app and the ads as request parameters.
package com.hyprmx.android.sdk.model

import org.json.JSONObject

interface ParameterCollectorIf {
    suspend fun getParameters(): JSONObject
}
