package com.bralevo.middle.bingolobby

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "Response", strict = false)
data class PlatformResponse @JvmOverloads constructor(
    @field:Element(name = "SetPlatform", required = false)
    var setPlatform: SetPlatform? = null
) {
    @Root(name = "SetPlatform", strict = false)
    data class SetPlatform @JvmOverloads constructor(
        @field:Attribute(name = "success", required = false)
        var success: Boolean = false
    )
}
