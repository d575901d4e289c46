/*
 * Maps a lazy-list index to a key by applying key to items[index].
 */
package ixdafen.zone.app.krillapp.project

class MediaItemsKeyFunction(
    private val key: (Any) -> Any,
    private val items: List<Any>
): (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
