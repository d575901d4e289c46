/*
 * Declares the emoji font resource with one file path under the shared resource prefix, and
 * registers it by name for the font lookup map.
 */
@file:OptIn(InternalResourceApi::class)

package ixdafen.composeapp.generated.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * This is the same prefix Res adds in readBytes and getUri, so item paths point into the same
 * directory.
 */
private const val MD: String = "composeResources/ixdafen.composeapp.generated.resources/"

@ResourceContentHash(hash = 368040732)
public val Res.font.NotoColorEmoji_Regular: FontResource by lazy {
      FontResource(
  			id = "font:NotoColorEmoji_Regular", 
    		items = setOf(
    			ResourceItem(setOf(), "${MD}font/NotoColorEmoji-Regular.ttf", -1, -1),
    		)
		)
}

@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  // Reading the property here runs its lazy initializer, so collecting also builds the resource.
  map.put("NotoColorEmoji_Regular", Res.font.NotoColorEmoji_Regular)
}
