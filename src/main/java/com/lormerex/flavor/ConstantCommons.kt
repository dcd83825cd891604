/*
 * Holds mutable endpoint strings as JVM-static companion fields; setServerUrl replaces BASE_URL
 * and keeps BASE_URL_KEY equal to its host.
 */
package com.lormerex.flavor

import java.net.URL

class ConstantCommons {


    companion object {
        @JvmStatic var BASE_URL = "https://platform.example/"
        @JvmStatic var BASE_URL_KEY = "platform.example"
        @JvmStatic var LOCALE_FONT_URL = "https://cdn.example/Fonts/"
        @JvmStatic var _360_AWS_BUCKET_NAME = "media.content.bucket"
        @JvmStatic var CDN_URL = "https://cdn.example"

        @JvmStatic
        fun setServerUrl(url: String) {
            BASE_URL = url
            BASE_URL_KEY = URL(BASE_URL).host
        }
    }
}
