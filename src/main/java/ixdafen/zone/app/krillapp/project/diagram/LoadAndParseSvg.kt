package ixdafen.zone.app.krillapp.project.diagram

import io.ktor.client.call.body
import io.ktor.client.request.get
import ixdafen.zone.shared.io.httpClient
import kotlin.coroutines.cancellation.CancellationException

/**
 * Load an SVG document over HTTP and report it through the callbacks.
 */
suspend fun loadSvg(
    url: String,
    onLoading: () -> Unit,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    // Called before the request, so the caller sees loading even when the request fails at once.
    onLoading()
    
    try {
        val response = httpClient.get(url)
        
        val svgContent = response.body<String>()
        
        // Basic validation - check if it looks like SVG
        if (svgContent.contains("<svg", ignoreCase = true)) {
            onSuccess(svgContent)
        } else {
            onError("Response does not appear to be a valid SVG")
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        onError("Failed to load SVG: ${e.message ?: "Unknown error"}")
    }
}

/**
 * Parse anchors from SVG content.
 * Looks for:
 * - Groups with transform="translate(x y)" attribute
 * - <rect> elements with id="k_*" pattern
 * Returns a list of DiagramAnchor objects with absolute coordinates.
 * Simple string-based parser.
 */
fun parseAnchors(svgContent: String): List<DiagramAnchor> {
    val anchors = mutableListOf<DiagramAnchor>()
    
    // Stack to track current transform offset (translate accumulates through nested groups)
    val transformStack = mutableListOf<Pair<Float, Float>>(0f to 0f)
    var currentIndex = 0
    
    while (currentIndex < svgContent.length) {
        // Find next '<'
        val tagStart = svgContent.indexOf('<', currentIndex)
        // An unterminated tag stops the scan; anchors found so far are still returned.
        if (tagStart == -1) break
        
        // Find matching '>'
        val tagEnd = svgContent.indexOf('>', tagStart)
        if (tagEnd == -1) break
        
        val tagContent = svgContent.substring(tagStart, tagEnd + 1)
        // Scanning resumes after the first '>', so a '>' inside an attribute value ends the tag
        // there.
        currentIndex = tagEnd + 1
        
        when {
            // Opening <g> tag with transform (self-closing <g/> tags are not pushed)
            (tagContent.startsWith("<g ", ignoreCase = true) || tagContent.equals("<g>", ignoreCase = true)) &&
                !tagContent.endsWith("/>") -> {
                // Every non-self-closing <g> pushes an entry, even without a translate (offset 0,
                // 0), so each </g> pops its own group. Parent (10, 20) with translate(5 -3) gives
                // (15, 17).
                val (dx, dy) = extractTranslateTransform(tagContent)
                val (parentDx, parentDy) = transformStack.last()
                transformStack.add((parentDx + dx) to (parentDy + dy))
            }
            // Closing </g> tag
            tagContent.equals("</g>", ignoreCase = true) -> {
                // The root (0, 0) entry is never popped, so a stray </g> cannot empty the stack
                // that last() reads.
                if (transformStack.size > 1) {
                    transformStack.removeAt(transformStack.lastIndex)
                }
            }
            // <rect> tag with id=k_*
            tagContent.startsWith("<rect", ignoreCase = true) -> {
                // IGNORE_CASE also accepts ids starting with "K_".
                val idPattern = """id\s*=\s*["'](k_[^"']+)["']""".toRegex(RegexOption.IGNORE_CASE)
                val idMatch = idPattern.find(tagContent)
                if (idMatch != null) {
                    val id = idMatch.groupValues[1]
                    val localX = extractAttribute(tagContent, "x")?.toFloatOrNull() ?: 0f
                    val localY = extractAttribute(tagContent, "y")?.toFloatOrNull() ?: 0f
                    // A missing or non-numeric size defaults to 50.
                    val width = extractAttribute(tagContent, "width")?.toFloatOrNull() ?: 50f
                    val height = extractAttribute(tagContent, "height")?.toFloatOrNull() ?: 50f
                    
                    // Apply accumulated transform
                    val (offsetX, offsetY) = transformStack.last()
                    // Only translation accumulates; width and height stay in local units.
                    val absoluteX = localX + offsetX
                    val absoluteY = localY + offsetY
                    
                    anchors.add(DiagramAnchor(id, absoluteX, absoluteY, width, height))
                }
            }
        }
    }
    
    return anchors
}

/**
 * Extract translate(x, y) transform from a tag string.
 */
private fun extractTranslateTransform(element: String): Pair<Float, Float> {
    val transformAttr = extractAttribute(element, "transform") ?: return 0f to 0f
    
    // Parse translate(x y) or translate(x, y)
    val translatePattern = """translate\s*\(\s*(-?[\d.]+)\s*[,\s]\s*(-?[\d.]+)\s*\)""".toRegex(RegexOption.IGNORE_CASE)
    val match = translatePattern.find(transformAttr)
    
    return if (match != null) {
        // A token like "1.2.3" passes the regex but fails toFloatOrNull, so that axis falls back
        // to 0.
        val dx = match.groupValues[1].toFloatOrNull() ?: 0f
        val dy = match.groupValues[2].toFloatOrNull() ?: 0f
        dx to dy
    } else {
        0f to 0f
    }
}

/**
 * Extract an attribute value from a tag string.
 */
private fun extractAttribute(element: String, attrName: String): String? {
    // The name must not be the tail of a longer attribute name (e.g. "rx" or "stroke-width")
    val pattern = """(?<![\w-])$attrName\s*=\s*["']([^"']+)["']""".toRegex(RegexOption.IGNORE_CASE)
    // The value must be non-empty and quote-free; otherwise null is returned.
    return pattern.find(element)?.groupValues?.getOrNull(1)
}

/**
 * Parse SVG dimensions from the SVG content.
 * Tries to extract width/height from viewBox first, then from width/height attributes.
 * Returns null if dimensions cannot be parsed.
 */
fun parseSvgDimensions(svgContent: String): SvgDimensions? {
    // Try to parse from viewBox first (most reliable)
    val viewBoxPattern = """viewBox\s*=\s*["']([^"']+)["']""".toRegex(RegexOption.IGNORE_CASE)
    val viewBoxMatch = viewBoxPattern.find(svgContent)
    if (viewBoxMatch != null) {
        val viewBoxValue = viewBoxMatch.groupValues[1].trim()
        // With ", " separators this split yields empty parts, so toFloatOrNull fails and the
        // width/height fallback is used.
        val parts = viewBoxValue.split("""\s+|,""".toRegex())
        if (parts.size >= 4) {
            // viewBox format: minX minY width height
            // We want the width and height (parts 2 and 3)
            val width = parts[2].toFloatOrNull()
            val height = parts[3].toFloatOrNull()
            if (width != null && height != null && width > 0 && height > 0) {
                return SvgDimensions(width, height)
            }
        }
    }
    
    // Fallback: try to parse from width/height attributes
    val svgTagPattern = """<svg[^>]*>""".toRegex(RegexOption.IGNORE_CASE)
    val svgTagMatch = svgTagPattern.find(svgContent)
    if (svgTagMatch != null) {
        val svgTag = svgTagMatch.value
        val widthStr = extractAttribute(svgTag, "width")
        val heightStr = extractAttribute(svgTag, "height")
        
        if (widthStr != null && heightStr != null) {
            // Remove any non-numeric characters except decimal point
            val width = widthStr.replace("""[^\d.]""".toRegex(), "").toFloatOrNull()
            val height = heightStr.replace("""[^\d.]""".toRegex(), "").toFloatOrNull()
            
            if (width != null && height != null && width > 0 && height > 0) {
                return SvgDimensions(width, height)
            }
        }
    }
    
    return null
}
