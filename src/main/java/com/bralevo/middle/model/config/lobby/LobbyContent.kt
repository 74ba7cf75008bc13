package com.bralevo.middle.model.config.lobby

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

/**
 * The content of the lobby's main screen.
 */
class LobbyContent {
    @SerializedName("boolean:fixed_categories_bar")
    private var fixedCategoriesBar: Boolean = false

    /** The main screen's sections, in the order shown; each is read as the class its type names. */
    @SerializedName("array:sections")
    @JsonAdapter(SectionsDeserializer::class)
    var sections: List<Section> = emptyList()

    /** True when the main screen shows the categories as fixed tabs. */
    fun fixedCategoriesBar(): Boolean = fixedCategoriesBar

    class SectionsDeserializer : JsonDeserializer<List<Section>> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): List<Section> =
            (json as? JsonArray)?.map { element ->
                val type = element.asJsonObject.get("string:type")?.asString
                context.deserialize<Section>(element, when (type) {
                    "category_grid" -> OpenedCategorySection::class.java
                    "categories" -> CategoriesSection::class.java
                    else -> Section::class.java
                })
            } ?: emptyList()
    }
}
