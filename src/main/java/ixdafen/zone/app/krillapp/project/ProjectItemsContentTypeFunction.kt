/*
 * Maps a lazy-list index to its item's content type, possibly null, by applying contentType.
 */
package ixdafen.zone.app.krillapp.project

class ProjectItemsContentTypeFunction(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
): (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
