/*
 * Shows a first-run welcome screen whose Continue button stays disabled until the user ticks a
 * checkbox agreeing to the terms of service and privacy statement. The only state is the local
 * termsAccepted flag: the checkbox writes it and the button reads it, so onClick can fire only
 * after agreement. The introductory text and an external link appear only when the shared platform
 * value is not WASM. The title, the agreement row and the button are shown on every platform. The
 * agreement sentence is assembled from separate string resources so that each policy phrase can
 * carry its own link.
 */
package ixdafen.zone.app.krillapp.client.ftue

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import ixdafen.composeapp.generated.resources.Res
import ixdafen.composeapp.generated.resources.continue_button
import ixdafen.composeapp.generated.resources.terms_agreement_and
import ixdafen.composeapp.generated.resources.terms_agreement_prefix
import ixdafen.composeapp.generated.resources.terms_agreement_suffix
import ixdafen.composeapp.generated.resources.terms_of_service
import ixdafen.composeapp.generated.resources.privacy_statement
import ixdafen.composeapp.generated.resources.welcome_ftue_title
import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.Platform
import ixdafen.zone.shared.platform
import org.jetbrains.compose.resources.stringResource

/**
 * Wrapped in MaterialTheme because the dialog reads typography and colors from the theme; the
 * empty lambda makes Continue do nothing here.
 */
@Preview(showBackground = true)
@Composable
fun WelcomeDialogPreview() {
    MaterialTheme {
        WelcomeDialog {}
    }
}

/**
 * This composable does not store acceptance anywhere, so recording it or moving on is left to the
 * onClick callback.
 */
@Composable
fun WelcomeDialog(onClick: () -> Unit) {
    // remember keeps the flag across recompositions, but not after the dialog leaves composition
    // or on a configuration change, so a recreated dialog starts unchecked.
    var termsAccepted by remember { mutableStateOf(false) }
    // Read here during composition because the clickable lambda below runs outside composition,
    // where CompositionLocal values cannot be read.
    val uriHandler = LocalUriHandler.current

    // verticalScroll comes before padding, so the padding sits inside the scrolled content and the
    // button stays reachable on short windows.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(CommonLayout.PADDING_LARGE),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_LARGE),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(Res.string.welcome_ftue_title),
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface
        )
        // Skips the three introductory texts, including the external link, when the app runs as
        // WASM.
        if(platform != Platform.WASM) {
            Text(
                text = "You can use the Ixdafen platform to create \"swarms\" of nodes that each perform a function and execute other nodes. You can use this app without a Ixdafen Server with some features but Ixdafen works best with one or more Ixdafen Servers working together.",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface
            )
            Text(
                text = "After reviewing and agreeing to our privacy and TOS, we'll help you get your swarm going or existing servers on the same network will be discovered automatically!",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface
            )
            // The whole text is a click target and opens the address through the platform URI
            // handler rather than through an annotated link.
            Text(
                text = "Visit product.example to learn more!",
                modifier = Modifier.clickable { uriHandler.openUri("https://product.example") },
                color = MaterialTheme.colorScheme.primary,
                textDecoration = TextDecoration.Underline,
                style = MaterialTheme.typography.bodySmall
            )
        }

        HorizontalDivider()

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Unticking sets the flag back to false, which disables Continue again.
            Checkbox(
                checked = termsAccepted,
                onCheckedChange = { termsAccepted = it }
            )
            // Yields prefix, linked terms phrase, joiner, linked privacy phrase, suffix; both
            // links target the same address and open through LinkAnnotation's default handling.
            Text(
                text = buildAnnotatedString {
                    append(stringResource(Res.string.terms_agreement_prefix))
                    withLink(
                        LinkAnnotation.Url(
                            "https://product.example/categories/privacy-and-terms-of-service/"
                        )
                    ) {
                        // Nested inside withLink so the color and underline cover only the linked
                        // phrase; the matching pop below closes the style before the following
                        // plain text.
                        pushStyle(SpanStyle(
                            color = MaterialTheme.colorScheme.primary,
                            textDecoration = TextDecoration.Underline
                        ))
                        append(stringResource(Res.string.terms_of_service))
                        pop()
                    }
                    append(stringResource(Res.string.terms_agreement_and))
                    withLink(
                        LinkAnnotation.Url(
                            "https://product.example/categories/privacy-and-terms-of-service/"
                        )
                    ) {
                        // Same styling as the terms link, again balanced by a pop so the suffix
                        // stays unstyled.
                        pushStyle(SpanStyle(
                            color = MaterialTheme.colorScheme.primary,
                            textDecoration = TextDecoration.Underline
                        ))
                        append(stringResource(Res.string.privacy_statement))
                        pop()
                    }
                    append(stringResource(Res.string.terms_agreement_suffix))
                },
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurface
            )
        }

        // enabled follows termsAccepted, so a disabled Button ignores taps and onClick cannot run
        // before agreement.
        Button(
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = CommonLayout.PADDING_SMALL),
            enabled = termsAccepted
        ) {
            Text(text = stringResource(Res.string.continue_button))
        }
    }
}
