/*
 * Renders an about screen: a heading with a clickable product link, a divider, then one section
 * per app describing its capabilities. AboutScreen loads an IxdafenFeature for every app in
 * allIxdafenApps into a state map, then walks the app tree in ixdafenAppChildren, starting at the
 * null key. FeatureSection draws one app's icon, title and descriptions, then calls itself for
 * each child, one indent step deeper per level. An app is drawn only if its feature loaded, so a
 * failed load hides that app and every app below it.
 */
package ixdafen.zone.app.krillapp.client.about

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import co.touchlab.kermit.Logger
import ixdafen.composeapp.generated.resources.Res
import ixdafen.composeapp.generated.resources.about_capabilities_title
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.getIcon
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.allIxdafenApps
import ixdafen.zone.shared.feature.IxdafenFeature
import ixdafen.zone.shared.feature.featureLoader
import ixdafen.zone.shared.feature.resourceName
import ixdafen.zone.shared.ixdafenAppChildren
import org.jetbrains.compose.resources.stringResource

private val logger = Logger.withTag("AboutScreen")

/**
 * Lists the capabilities of every top-level app and its children.
 * Feature descriptions are loaded once when this composable enters the tree;
 * a progress indicator is shown until loading has finished.
 */
@Composable
fun AboutScreen() {
    // Read here during composition because openUri runs inside the click lambda, where composition
    // locals cannot be read.
    val uriHandler = LocalUriHandler.current
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            stringResource(Res.string.about_capabilities_title),
            style = MaterialTheme.typography.headlineMedium,
        )
        Spacer(Modifier.height(CommonLayout.PADDING_EXTRA_SMALL))
        Text(
            "product-site.example",
            modifier = Modifier.clickable { uriHandler.openUri("https://product-site.example") },
            color = MaterialTheme.colorScheme.primary,
            textDecoration = TextDecoration.Underline,
        )
    }
    HorizontalDivider(
        modifier = Modifier.padding(top = CommonLayout.PADDING_SMALL, bottom = CommonLayout.PADDING_SMALL)
    )
    // Both values are remembered so they survive recomposition; writes to the state map and to
    // ready trigger recomposition.
    var ready by remember { mutableStateOf(false) }
    val featureMap = remember { mutableStateMapOf<IxdafenApp, IxdafenFeature>() }
    LaunchedEffect(Unit) {
        allIxdafenApps.forEach { app ->
            logger.i { "loading features: ${app.resourceName()} " }
            // A failure for one app is logged and skipped, leaving that app with no map entry
            // while loading continues for the rest.
            try {
                featureMap[app] = featureLoader(app)
            } catch (e: Exception) {
                logger.e(e) { "Error loading features: ${app.resourceName()} " }
            }
        }
        // Set after the loop whatever the outcome, so if every load failed the screen shows the
        // header with no sections rather than spinning forever.
        ready = true
    }

    // The heading and divider above have already been emitted, so while loading only the fixed 200
    // dp spinner box is added below them.
    if (ready.not()) {
        Box(modifier = Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        return
    }

    // The null key holds the top-level apps; a missing entry yields an empty list and no sections.
    val root = ixdafenAppChildren[null] ?: emptyList()
    // Client is excluded here, so its section and the children it would nest are not drawn from
    // the root.
    root.filter { it != IxdafenApp.Client }.forEach { app ->
        val feature = featureMap[app] ?: return@forEach
        FeatureSection(app = app, feature = feature, featureMap = featureMap)
    }
}

@Composable
private fun FeatureSection(
    app: IxdafenApp,
    feature: IxdafenFeature,
    featureMap: Map<IxdafenApp, IxdafenFeature>,
    depth: Int = 0
) {
    // Indent grows linearly with depth, e.g. depth 2 gives 2 × PADDING_LARGE.
    val left = (CommonLayout.PADDING_LARGE * depth)
    // Only top-level sections use the larger title style; every nested level shares titleMedium.
    val titleStyle = if (depth == 0)
        MaterialTheme.typography.titleLarge
    else
        MaterialTheme.typography.titleMedium

    Column(
        modifier = Modifier.fillMaxWidth().padding(start = left, bottom = if (depth == 0) CommonLayout.PADDING_FORM_LARGE else CommonLayout.PADDING_SMALL),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.padding(bottom = CommonLayout.PADDING_EXTRA_SMALL),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // getIcon returns a composable lambda, which must be invoked here to emit the icon.
            app.getIcon().invoke()
            Spacer(Modifier.width(CommonLayout.SPACING_SMALL))
            Text(feature.title, style = titleStyle)
        }
        Text(
            feature.shortDescription,
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.bodyMedium,
        )
        // The long description is optional; when blank, its spacer is skipped as well, so no empty
        // gap remains.
        if (feature.description.isNotBlank()) {
            Spacer(Modifier.height(CommonLayout.SPACING_SMALL))
            Text(
                feature.description,
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        val children = ixdafenAppChildren[app]
        if (!children.isNullOrEmpty()) {
            Spacer(Modifier.height(CommonLayout.SPACING_MEDIUM))
            children.forEach { childApp ->
                val childFeature = featureMap[childApp] ?: return@forEach
                FeatureSection(app = childApp, feature = childFeature, featureMap = featureMap, depth = depth + 1)
            }
        }
    }
}
