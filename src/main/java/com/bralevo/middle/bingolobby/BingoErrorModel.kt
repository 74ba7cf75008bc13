/*
 * Maps an XML element's code and errorId attributes onto nullable strings.
 */
package com.bralevo.middle.bingolobby

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Non-strict, so unmapped XML content is ignored instead of failing.
 */
@Root(strict = false)
data class BingoErrorModel(

    @field:Attribute(name = "code")
    var code: String? = null,

    @field:Attribute(name = "errorId")
    var errorId: String? = null
)
