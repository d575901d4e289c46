/*
 * Draws one project item in a lazy list. The entry at index is cast to Node, and its meta is read
 * as ProjectMetaData, or null for any other meta. It is shown in a clickable card 120 dp wide that
 * opens the project through screenCore.
 */
package ixdafen.zone.app.krillapp.project

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ixdafen.zone.app.ScreenCore
import ixdafen.zone.shared.krillapp.project.ProjectMetaData
import ixdafen.zone.shared.node.Node

class ProjectItemContent(
    private val items: List<Any>,
    private val screenCore: ScreenCore,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The cast throws if items holds anything other than a Node at this index.
        val project = items[index] as Node
        val projectMeta = project.meta as? ProjectMetaData
        // remember is keyed on screenCore and project, so one click lambda is kept until either
        // changes rather than being rebuilt on every recomposition.
        val onClick = remember(screenCore, project) {
            { openProjectAction(screenCore, project) }
        }
        Card(
            modifier = Modifier
                .width(120.dp)
                .clickable(onClick = onClick)
        ) {
            ProjectCardContent(project, projectMeta)
        }
    }
}
