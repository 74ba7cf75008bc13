package com.bralevo.middle.model.config

/**
 * URLs of the licensee's pages by id (e.g. "session_drop_down_redirect").
 */
class UrlsMapping : HashMap<String, String>() {

    /** Where a page opens. */
    enum class OpenMode {
        WebView,
        Browser,
        CustomTab
    }
}
