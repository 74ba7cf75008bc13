package com.bralevo.unified.view.bannerview

/**
 * The look of a lobby banner section, named by the section's style id (e.g. "promotions:promotion3").
 */
enum class BannerViewType(val id: String) {
    Promotion1("promotion1"),
    Promotion2("promotion2"),
    Promotion3("promotion3"),
    Promotion4("promotion4");

    companion object {
        /** The type whose name the style id ends with, underscores aside; Promotion1 when none. */
        fun fromId(styleId: String): BannerViewType {
            val name = styleId.substringAfterLast(':').replace("_", "").lowercase()
            return values().firstOrNull { name.endsWith(it.id) } ?: Promotion1
        }
    }
}
