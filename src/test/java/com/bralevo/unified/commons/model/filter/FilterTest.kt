package com.bralevo.unified.commons.model.filter

import android.os.Parcel
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FilterTest {

    private val filter = Gson().fromJson(
        """
        {
          "strings:allowed_countries": {"first": "GB", "second": "DE"},
          "strings:blocked_languages": {"0": "fr"},
          "string:allowed_user_state": "logged_in"
        }
        """.trimIndent(),
        Filter::class.java
    )

    @Test
    fun parsedFromConfigInItsOrder() {
        assertEquals(listOf("GB", "DE"), filter.getAllowedCountries()!!.toList())
        assertEquals(setOf("fr"), filter.getBlockedLanguages())
        assertEquals(null, filter.getAllowedPlatforms())
        assertEquals(Visibility.LOGGED_IN, filter.getAllowedUserState())
    }

    @Test
    fun survivesAParcel() {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(filter, 0)
        parcel.setDataPosition(0)

        val restored = parcel.readParcelable<Filter>(Filter::class.java.classLoader)!!
        parcel.recycle()

        assertEquals(listOf("GB", "DE"), restored.getAllowedCountries()!!.toList())
        assertEquals(setOf("fr"), restored.getBlockedLanguages())
        assertEquals(emptySet<String>(), restored.getAllowedPlatforms())
        assertEquals(Visibility.LOGGED_IN, restored.getAllowedUserState())
    }
}
