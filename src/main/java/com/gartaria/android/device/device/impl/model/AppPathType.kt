/*
 * Maps each path kind to a literal prefix string; "$1/" is not a template.
 */
package com.gartaria.android.device.device.impl.model

enum class AppPathType constructor(var rawValue: String) {
    PRIMER_CLOUD_WEB_APP_URL("$1/"),
    URL("$2/"),
    ANDROID_APP_ID("$4/"),
    PRIMER_CLOUD_CONFIG_URL("$5/"),
    AAR_2("$6/");

    companion object
}
