/*
 * Declares one lazily built DrawableResource per image file as an extension property on
 * Res.drawable, plus a collector that puts all of them into a caller's map under their bare names.
 * Each property builds its resource the first time it is read and returns that same instance on
 * every later read. A property read directly and a lookup in the collected map therefore give the
 * same object. Calling the collector reads every property, so it builds all 99 resources at once.
 * Each image appears in four places that must stay in step: property name, "drawable:" id, file
 * path and map key.
 */
package ixdafen.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * Common prefix of every resource path in this file. A full path is MD + "drawable/" + file name,
 * e.g. "composeResources/ixdafen.composeapp.generated.resources/drawable/bars_solid.xml". Changing
 * MD moves every lookup at once, so it has to match where the resource files are packaged.
 */
private const val MD: String = "composeResources/ixdafen.composeapp.generated.resources/"

/**
 * The first read runs the lazy block once. It builds a DrawableResource with id
 * "drawable:alarm_exclamation_duotone_regular_full" and a single item at MD +
 * "drawable/alarm_exclamation_duotone_regular_full.xml". Later reads return that cached instance.
 * Every property below has this shape and differs only in name, hash and file name.
 */
@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(511482094)
internal val Res.drawable.alarm_exclamation_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:alarm_exclamation_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/alarm_exclamation_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1554768256)
internal val Res.drawable.alarm_snooze_duotone_regular: DrawableResource by lazy { DrawableResource("drawable:alarm_snooze_duotone_regular", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/alarm_snooze_duotone_regular.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-101822198)
internal val Res.drawable.android_brands_solid_full: DrawableResource by lazy { DrawableResource("drawable:android_brands_solid_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/android_brands_solid_full.xml", -1, -1),
)) }

/**
 * The qualifier set given to ResourceItem is empty, so this item carries no locale, theme or
 * density condition. Being the only item in the set, it is the one the resource falls back on in
 * every environment.
 */
@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-1503801262)
internal val Res.drawable.arrow_progress_duotone_solid_full: DrawableResource by lazy { DrawableResource("drawable:arrow_progress_duotone_solid_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/arrow_progress_duotone_solid_full.xml", -1, -1),
)) }

/**
 * The two trailing -1 arguments are the item's offset and size. Passing -1 for both marks the item
 * as the whole file at the path rather than a byte range inside a larger file. Every item in this
 * file uses -1, -1.
 */
@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-491229729)
internal val Res.drawable.arrow_up_right_from_square_duotone_regular: DrawableResource by lazy { DrawableResource("drawable:arrow_up_right_from_square_duotone_regular", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/arrow_up_right_from_square_duotone_regular.xml", -1, -1),
)) }

/**
 * by lazy with no mode argument uses the synchronized mode. If two threads read this property for
 * the first time at once, the block still runs only once and both get the same DrawableResource.
 */
@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1604591374)
internal val Res.drawable.arrows_to_circle_duotone_solid: DrawableResource by lazy { DrawableResource("drawable:arrows_to_circle_duotone_solid", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/arrows_to_circle_duotone_solid.xml", -1, -1),
)) }

/**
 * The id "drawable:bars_solid" and the collector key "bars_solid" differ only by the "drawable:"
 * prefix. The id travels with the resource, while the key is only how the map finds it. Renaming
 * this image means changing the property name, the id, the file name in the path and the matching
 * put call together.
 */
@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-1059060892)
internal val Res.drawable.bars_solid: DrawableResource by lazy { DrawableResource("drawable:bars_solid", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/bars_solid.xml", -1, -1),
)) }

/**
 * Nothing in this file checks that the file at the path exists. A misspelt file name still
 * compiles, and the property still returns a resource whose item points at the wrong path.
 */
@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-1517904862)
internal val Res.drawable.binary_duotone_solid_full: DrawableResource by lazy { DrawableResource("drawable:binary_duotone_solid_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/binary_duotone_solid_full.xml", -1, -1),
)) }

/**
 * The "_full" suffix is part of the name everywhere it appears: property, id, file name and key. A
 * name without it would be a different resource with no entry here.
 */
@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-1889137223)
internal val Res.drawable.block_question_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:block_question_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/block_question_duotone_regular_full.xml", -1, -1),
)) }

/**
 * Because this is an extension property declared at top level, its lazy delegate is a file-level
 * field, not a member of Res.drawable. Once built, the resource is held by that field for the life
 * of the program.
 */
@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(855421963)
internal val Res.drawable.bolt_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:bolt_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/bolt_duotone_regular_full.xml", -1, -1),
)) }

/**
 * The properties are internal, so code outside this module cannot read them. Code inside the
 * module can read each one by name, with no lookup through the collected map.
 */
@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1757190354)
internal val Res.drawable.brain_circuit_duotone_regular: DrawableResource by lazy { DrawableResource("drawable:brain_circuit_duotone_regular", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/brain_circuit_duotone_regular.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-1894500634)
internal val Res.drawable.broom_wide_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:broom_wide_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/broom_wide_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1265581526)
internal val Res.drawable.calculator_simple_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:calculator_simple_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/calculator_simple_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(486247999)
internal val Res.drawable.camera_security_duotone_regular: DrawableResource by lazy { DrawableResource("drawable:camera_security_duotone_regular", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/camera_security_duotone_regular.xml", -1, -1),
)) }

/**
 * chart_line and chart_network share a prefix but are separate resources with separate ids, paths
 * and keys. Nothing here groups them.
 */
@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(483140780)
internal val Res.drawable.chart_line_duotone_solid_full: DrawableResource by lazy { DrawableResource("drawable:chart_line_duotone_solid_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/chart_line_duotone_solid_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(935357817)
internal val Res.drawable.chart_network_duotone_regular: DrawableResource by lazy { DrawableResource("drawable:chart_network_duotone_regular", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/chart_network_duotone_regular.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1585933850)
internal val Res.drawable.check_double_sharp_duotone_solid_full: DrawableResource by lazy { DrawableResource("drawable:check_double_sharp_duotone_solid_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/check_double_sharp_duotone_solid_full.xml", -1, -1),
)) }

/**
 * The style words in a name, such as "regular", "solid" or "duotone", are only characters in the
 * string. Nothing in this file parses them, so they carry meaning only through the file they point
 * at.
 */
@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(27107501)
internal val Res.drawable.circle_bolt_regular_full: DrawableResource by lazy { DrawableResource("drawable:circle_bolt_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/circle_bolt_regular_full.xml", -1, -1),
)) }

/**
 * circle_caret_left and circle_caret_right, defined next, are independent entries. Nothing here
 * derives one from the other, so each needs its own file at its own path.
 */
@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1856160949)
internal val Res.drawable.circle_caret_left: DrawableResource by lazy { DrawableResource("drawable:circle_caret_left", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/circle_caret_left.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1051822892)
internal val Res.drawable.circle_caret_right: DrawableResource by lazy { DrawableResource("drawable:circle_caret_right", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/circle_caret_right.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(92594943)
internal val Res.drawable.circle_check_solid: DrawableResource by lazy { DrawableResource("drawable:circle_check_solid", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/circle_check_solid.xml", -1, -1),
)) }

/**
 * circle_duotone_regular and circle_duotone_regular_full, defined next, are distinct. The shorter
 * name is a prefix of the longer one, but ids, paths and keys all compare whole strings, so
 * neither resolves to the other.
 */
@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1588298083)
internal val Res.drawable.circle_duotone_regular: DrawableResource by lazy { DrawableResource("drawable:circle_duotone_regular", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/circle_duotone_regular.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1151959402)
internal val Res.drawable.circle_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:circle_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/circle_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1555338407)
internal val Res.drawable.circle_exclamation_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:circle_exclamation_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/circle_exclamation_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1324819959)
internal val Res.drawable.circle_house_duotone_solid_full: DrawableResource by lazy { DrawableResource("drawable:circle_house_duotone_solid_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/circle_house_duotone_solid_full.xml", -1, -1),
)) }

/**
 * The three circle_sort entries (down, plain, up) are separate resources. They are listed in
 * ascending string order of their names, which puts "down" before the plain "sharp" variant; this
 * is not a visual order.
 */
@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(521550419)
internal val Res.drawable.circle_sort_down_sharp_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:circle_sort_down_sharp_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/circle_sort_down_sharp_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-490826545)
internal val Res.drawable.circle_sort_sharp_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:circle_sort_sharp_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/circle_sort_sharp_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-232412297)
internal val Res.drawable.circle_sort_up_sharp_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:circle_sort_up_sharp_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/circle_sort_up_sharp_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-2004717809)
internal val Res.drawable.circle_trash_duotone_regular: DrawableResource by lazy { DrawableResource("drawable:circle_trash_duotone_regular", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/circle_trash_duotone_regular.xml", -1, -1),
)) }

/**
 * A digit inside a name, as in circles_overlap_3, is kept as is in the property name, the id, the
 * file name and the key.
 */
@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-1254418638)
internal val Res.drawable.circles_overlap_3_duotone_regular: DrawableResource by lazy { DrawableResource("drawable:circles_overlap_3_duotone_regular", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/circles_overlap_3_duotone_regular.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(85296359)
internal val Res.drawable.clock_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:clock_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/clock_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-346761455)
internal val Res.drawable.clone_duotone_regular: DrawableResource by lazy { DrawableResource("drawable:clone_duotone_regular", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/clone_duotone_regular.xml", -1, -1),
)) }

/**
 * The file name here uses a hyphen ("compose-multiplatform.xml"), while the property, id and key
 * use an underscore. The path therefore cannot be rebuilt from the name alone: it is MD +
 * "drawable/compose-multiplatform.xml".
 */
@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1659485813)
internal val Res.drawable.compose_multiplatform: DrawableResource by lazy { DrawableResource("drawable:compose_multiplatform", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/compose-multiplatform.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1092136108)
internal val Res.drawable.diagram_project_duotone_solid_full: DrawableResource by lazy { DrawableResource("drawable:diagram_project_duotone_solid_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/diagram_project_duotone_solid_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(88399021)
internal val Res.drawable.eject_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:eject_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/eject_duotone_regular_full.xml", -1, -1),
)) }

/**
 * The name is used exactly as spelled in all four places, including the "sharp_thin" ending. A
 * lookup with any other spelling finds no entry.
 */
@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-1661967510)
internal val Res.drawable.ellipsis_vertical_sharp_thin: DrawableResource by lazy { DrawableResource("drawable:ellipsis_vertical_sharp_thin", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/ellipsis_vertical_sharp_thin.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-775724650)
internal val Res.drawable.empty_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:empty_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/empty_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-1553952630)
internal val Res.drawable.face_confounded: DrawableResource by lazy { DrawableResource("drawable:face_confounded", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/face_confounded.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(2051532719)
internal val Res.drawable.face_dotted: DrawableResource by lazy { DrawableResource("drawable:face_dotted", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/face_dotted.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-1807346232)
internal val Res.drawable.face_grin: DrawableResource by lazy { DrawableResource("drawable:face_grin", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/face_grin.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-1394491882)
internal val Res.drawable.file_brackets_curly_duotone_regular: DrawableResource by lazy { DrawableResource("drawable:file_brackets_curly_duotone_regular", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/file_brackets_curly_duotone_regular.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-484819540)
internal val Res.drawable.file_check_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:file_check_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/file_check_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(231071967)
internal val Res.drawable.file_vector_duotone_regular: DrawableResource by lazy { DrawableResource("drawable:file_vector_duotone_regular", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/file_vector_duotone_regular.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(820736772)
internal val Res.drawable.filters_duotone_regular: DrawableResource by lazy { DrawableResource("drawable:filters_duotone_regular", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/filters_duotone_regular.xml", -1, -1),
)) }

/**
 * The longest name in this file still follows the same pattern. Its id is "drawable:" plus the
 * name, and its path is MD + "drawable/" + the name + ".xml".
 */
@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-1808263232)
internal val Res.drawable.floppy_disk_circle_arrow_right_duotone_light_full: DrawableResource by lazy { DrawableResource("drawable:floppy_disk_circle_arrow_right_duotone_light_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/floppy_disk_circle_arrow_right_duotone_light_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-870348935)
internal val Res.drawable.floppy_disk_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:floppy_disk_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/floppy_disk_duotone_regular_full.xml", -1, -1),
)) }

/**
 * This is the only item whose path ends in ".svg"; every other item ends in ".xml". The id and the
 * key carry no extension, so the file's format can be seen only in this path. Changing the file's
 * extension means changing this string.
 */
@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(923127713)
internal val Res.drawable.flow: DrawableResource by lazy { DrawableResource("drawable:flow", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/flow.svg", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-830054302)
internal val Res.drawable.folder_gear_duotone_regular: DrawableResource by lazy { DrawableResource("drawable:folder_gear_duotone_regular", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/folder_gear_duotone_regular.xml", -1, -1),
)) }

/**
 * This starts ten gate_* resources: and, buffer, imply, nand, nimply, nor, not, or, xnor and xor.
 * Each has its own file and key. They sit together only because their names sort together.
 */
@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-15544374)
internal val Res.drawable.gate_and_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:gate_and_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/gate_and_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-314354877)
internal val Res.drawable.gate_buffer_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:gate_buffer_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/gate_buffer_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1850095955)
internal val Res.drawable.gate_imply_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:gate_imply_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/gate_imply_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1005337131)
internal val Res.drawable.gate_nand_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:gate_nand_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/gate_nand_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-2102105208)
internal val Res.drawable.gate_nimply_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:gate_nimply_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/gate_nimply_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-1580413272)
internal val Res.drawable.gate_nor_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:gate_nor_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/gate_nor_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1402370152)
internal val Res.drawable.gate_not_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:gate_not_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/gate_not_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-566605103)
internal val Res.drawable.gate_or_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:gate_or_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/gate_or_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(2062205505)
internal val Res.drawable.gate_xnor_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:gate_xnor_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/gate_xnor_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1843387955)
internal val Res.drawable.gate_xor_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:gate_xor_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/gate_xor_duotone_regular_full.xml", -1, -1),
)) }

/**
 * The four gauge resources (high, low, max, min) appear in string order, not in order of any
 * level. Code that needs them ranked has to order them itself.
 */
@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(681454393)
internal val Res.drawable.gauge_high_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:gauge_high_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/gauge_high_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-958631255)
internal val Res.drawable.gauge_low_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:gauge_low_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/gauge_low_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1081088208)
internal val Res.drawable.gauge_max_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:gauge_max_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/gauge_max_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-1333594524)
internal val Res.drawable.gauge_min_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:gauge_min_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/gauge_min_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(513849682)
internal val Res.drawable.grip_dots_vertical_duotone_solid_full: DrawableResource by lazy { DrawableResource("drawable:grip_dots_vertical_duotone_solid_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/grip_dots_vertical_duotone_solid_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-1767617473)
internal val Res.drawable.hexagon_nodes_duotone_solid_full: DrawableResource by lazy { DrawableResource("drawable:hexagon_nodes_duotone_solid_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/hexagon_nodes_duotone_solid_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1652588865)
internal val Res.drawable.input_text_duotone_solid_full: DrawableResource by lazy { DrawableResource("drawable:input_text_duotone_solid_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/input_text_duotone_solid_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-254255892)
internal val Res.drawable.lambda_duotone_regular: DrawableResource by lazy { DrawableResource("drawable:lambda_duotone_regular", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/lambda_duotone_regular.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(177213794)
internal val Res.drawable.leaf_heart_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:leaf_heart_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/leaf_heart_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1388365720)
internal val Res.drawable.maximize_duotone_regular: DrawableResource by lazy { DrawableResource("drawable:maximize_duotone_regular", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/maximize_duotone_regular.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-1836372890)
internal val Res.drawable.microchip_sharp_regular_full: DrawableResource by lazy { DrawableResource("drawable:microchip_sharp_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/microchip_sharp_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1964401614)
internal val Res.drawable.network_wired_duotone_solid: DrawableResource by lazy { DrawableResource("drawable:network_wired_duotone_solid", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/network_wired_duotone_solid.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(2128253893)
internal val Res.drawable.notebook_duotone_solid_full: DrawableResource by lazy { DrawableResource("drawable:notebook_duotone_solid_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/notebook_duotone_solid_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-302734278)
internal val Res.drawable.pencil_duotone_solid_full: DrawableResource by lazy { DrawableResource("drawable:pencil_duotone_solid_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/pencil_duotone_solid_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-1230750786)
internal val Res.drawable.play_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:play_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/play_duotone_regular_full.xml", -1, -1),
)) }

/**
 * The "_brands" entries, such as this one and android, raspberry_pi and usb, have the same shape
 * as the rest. Their names are taken as they stand.
 */
@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(822006866)
internal val Res.drawable.python_brands_solid_full: DrawableResource by lazy { DrawableResource("drawable:python_brands_solid_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/python_brands_solid_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-1753616217)
internal val Res.drawable.question_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:question_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/question_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(237619734)
internal val Res.drawable.raspberry_pi_brands: DrawableResource by lazy { DrawableResource("drawable:raspberry_pi_brands", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/raspberry_pi_brands.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-2023356867)
internal val Res.drawable.reply_clock_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:reply_clock_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/reply_clock_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1234752590)
internal val Res.drawable.rotate_right_solid_full: DrawableResource by lazy { DrawableResource("drawable:rotate_right_solid_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/rotate_right_solid_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1583423643)
internal val Res.drawable.screwdriver_wrench_duotone_regular: DrawableResource by lazy { DrawableResource("drawable:screwdriver_wrench_duotone_regular", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/screwdriver_wrench_duotone_regular.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-1174561465)
internal val Res.drawable.server_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:server_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/server_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-1169420351)
internal val Res.drawable.shrimp: DrawableResource by lazy { DrawableResource("drawable:shrimp", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/shrimp.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-1405357266)
internal val Res.drawable.sigma_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:sigma_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/sigma_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(2139805317)
internal val Res.drawable.signal_stream_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:signal_stream_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/signal_stream_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-1401089375)
internal val Res.drawable.skull_cow_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:skull_cow_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/skull_cow_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(879208526)
internal val Res.drawable.square_plus_solid: DrawableResource by lazy { DrawableResource("drawable:square_plus_solid", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/square_plus_solid.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1023262989)
internal val Res.drawable.square_z_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:square_z_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/square_z_duotone_regular_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(2027218991)
internal val Res.drawable.stop_duotone_regular: DrawableResource by lazy { DrawableResource("drawable:stop_duotone_regular", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/stop_duotone_regular.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1572384526)
internal val Res.drawable.timer_duotone_regular: DrawableResource by lazy { DrawableResource("drawable:timer_duotone_regular", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/timer_duotone_regular.xml", -1, -1),
)) }

/**
 * toggle_off and toggle_on, defined next, are separate resources. Each DrawableResource here has
 * one unqualified item, so showing the other state means reading the other property.
 */
@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(439650965)
internal val Res.drawable.toggle_off_duotone_regular: DrawableResource by lazy { DrawableResource("drawable:toggle_off_duotone_regular", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/toggle_off_duotone_regular.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-52542632)
internal val Res.drawable.toggle_on_duotone_regular: DrawableResource by lazy { DrawableResource("drawable:toggle_on_duotone_regular", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/toggle_on_duotone_regular.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1475230780)
internal val Res.drawable.trash_duotone_solid_full: DrawableResource by lazy { DrawableResource("drawable:trash_duotone_solid_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/trash_duotone_solid_full.xml", -1, -1),
)) }

/**
 * Of the three triple_chevrons entries, only "down" has "_sharp_" in its name; "right" and "up" do
 * not. A name like "triple_chevrons_right_sharp_duotone_solid_full" has no entry.
 */
@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1228693848)
internal val Res.drawable.triple_chevrons_down_sharp_duotone_solid_full: DrawableResource by lazy { DrawableResource("drawable:triple_chevrons_down_sharp_duotone_solid_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/triple_chevrons_down_sharp_duotone_solid_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(-1400755622)
internal val Res.drawable.triple_chevrons_right_duotone_solid_full: DrawableResource by lazy { DrawableResource("drawable:triple_chevrons_right_duotone_solid_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/triple_chevrons_right_duotone_solid_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1103142155)
internal val Res.drawable.triple_chevrons_up_duotone_solid_full: DrawableResource by lazy { DrawableResource("drawable:triple_chevrons_up_duotone_solid_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/triple_chevrons_up_duotone_solid_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1748337982)
internal val Res.drawable.unlock_duotone_regular: DrawableResource by lazy { DrawableResource("drawable:unlock_duotone_regular", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/unlock_duotone_regular.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1860394447)
internal val Res.drawable.up_to_bracket_duotone_regular: DrawableResource by lazy { DrawableResource("drawable:up_to_bracket_duotone_regular", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/up_to_bracket_duotone_regular.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(234412081)
internal val Res.drawable.usb_brands_solid_full: DrawableResource by lazy { DrawableResource("drawable:usb_brands_solid_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/usb_brands_solid_full.xml", -1, -1),
)) }

@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1793948204)
internal val Res.drawable.webhook_duotone_regular_full: DrawableResource by lazy { DrawableResource("drawable:webhook_duotone_regular_full", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/webhook_duotone_regular_full.xml", -1, -1),
)) }

/**
 * This is the last property. Adding an image means adding a property of this shape and a matching
 * put in the collector below. A property with no put can still be read directly but is absent from
 * the collected map.
 */
@OptIn(InternalResourceApi::class)
@delegate:ResourceContentHash(1832632297)
internal val Res.drawable.zero: DrawableResource by lazy { DrawableResource("drawable:zero", setOf(
    org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/zero.xml", -1, -1),
)) }

/**
 * Adds every resource in this file to the caller's map, keyed by the name without the "drawable:"
 * prefix. The map is not cleared first, and put replaces any earlier value under the same key. If
 * several collectors fill one map, the last one called wins on a clash. The InternalResourceApi
 * marker makes callers opt in before calling it.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // Passing Res.drawable.alarm_exclamation_duotone_regular_full as the value reads the property,
  // so this put already runs that lazy block. When the function returns, all 99 resources exist.
  // The previous value that put returns is ignored.
  map.put("alarm_exclamation_duotone_regular_full", Res.drawable.alarm_exclamation_duotone_regular_full)
  // Calling the collector a second time puts the same cached instances back under the same keys.
  // The map's contents stay the same, because each lazy block has already run.
  map.put("alarm_snooze_duotone_regular", Res.drawable.alarm_snooze_duotone_regular)
  map.put("android_brands_solid_full", Res.drawable.android_brands_solid_full)
  map.put("arrow_progress_duotone_solid_full", Res.drawable.arrow_progress_duotone_solid_full)
  map.put("arrow_up_right_from_square_duotone_regular", Res.drawable.arrow_up_right_from_square_duotone_regular)
  map.put("arrows_to_circle_duotone_solid", Res.drawable.arrows_to_circle_duotone_solid)
  map.put("bars_solid", Res.drawable.bars_solid)
  map.put("binary_duotone_solid_full", Res.drawable.binary_duotone_solid_full)
  map.put("block_question_duotone_regular_full", Res.drawable.block_question_duotone_regular_full)
  map.put("bolt_duotone_regular_full", Res.drawable.bolt_duotone_regular_full)
  map.put("brain_circuit_duotone_regular", Res.drawable.brain_circuit_duotone_regular)
  map.put("broom_wide_duotone_regular_full", Res.drawable.broom_wide_duotone_regular_full)
  map.put("calculator_simple_duotone_regular_full", Res.drawable.calculator_simple_duotone_regular_full)
  map.put("camera_security_duotone_regular", Res.drawable.camera_security_duotone_regular)
  map.put("chart_line_duotone_solid_full", Res.drawable.chart_line_duotone_solid_full)
  map.put("chart_network_duotone_regular", Res.drawable.chart_network_duotone_regular)
  map.put("check_double_sharp_duotone_solid_full", Res.drawable.check_double_sharp_duotone_solid_full)
  map.put("circle_bolt_regular_full", Res.drawable.circle_bolt_regular_full)
  map.put("circle_caret_left", Res.drawable.circle_caret_left)
  map.put("circle_caret_right", Res.drawable.circle_caret_right)
  map.put("circle_check_solid", Res.drawable.circle_check_solid)
  // circle_duotone_regular and circle_duotone_regular_full, on the next put, are two keys, so the
  // map holds both. The second put does not overwrite the first.
  map.put("circle_duotone_regular", Res.drawable.circle_duotone_regular)
  map.put("circle_duotone_regular_full", Res.drawable.circle_duotone_regular_full)
  map.put("circle_exclamation_duotone_regular_full", Res.drawable.circle_exclamation_duotone_regular_full)
  map.put("circle_house_duotone_solid_full", Res.drawable.circle_house_duotone_solid_full)
  map.put("circle_sort_down_sharp_duotone_regular_full", Res.drawable.circle_sort_down_sharp_duotone_regular_full)
  map.put("circle_sort_sharp_duotone_regular_full", Res.drawable.circle_sort_sharp_duotone_regular_full)
  map.put("circle_sort_up_sharp_duotone_regular_full", Res.drawable.circle_sort_up_sharp_duotone_regular_full)
  map.put("circle_trash_duotone_regular", Res.drawable.circle_trash_duotone_regular)
  map.put("circles_overlap_3_duotone_regular", Res.drawable.circles_overlap_3_duotone_regular)
  map.put("clock_duotone_regular_full", Res.drawable.clock_duotone_regular_full)
  map.put("clone_duotone_regular", Res.drawable.clone_duotone_regular)
  // The key uses an underscore. A lookup of "compose-multiplatform", the spelling in the file
  // name, finds nothing in the map.
  map.put("compose_multiplatform", Res.drawable.compose_multiplatform)
  map.put("diagram_project_duotone_solid_full", Res.drawable.diagram_project_duotone_solid_full)
  map.put("eject_duotone_regular_full", Res.drawable.eject_duotone_regular_full)
  map.put("ellipsis_vertical_sharp_thin", Res.drawable.ellipsis_vertical_sharp_thin)
  map.put("empty_duotone_regular_full", Res.drawable.empty_duotone_regular_full)
  map.put("face_confounded", Res.drawable.face_confounded)
  map.put("face_dotted", Res.drawable.face_dotted)
  map.put("face_grin", Res.drawable.face_grin)
  map.put("file_brackets_curly_duotone_regular", Res.drawable.file_brackets_curly_duotone_regular)
  map.put("file_check_duotone_regular_full", Res.drawable.file_check_duotone_regular_full)
  map.put("file_vector_duotone_regular", Res.drawable.file_vector_duotone_regular)
  map.put("filters_duotone_regular", Res.drawable.filters_duotone_regular)
  map.put("floppy_disk_circle_arrow_right_duotone_light_full", Res.drawable.floppy_disk_circle_arrow_right_duotone_light_full)
  map.put("floppy_disk_duotone_regular_full", Res.drawable.floppy_disk_duotone_regular_full)
  // The key "flow" has no ".svg" extension. A lookup by file name instead of key finds nothing.
  map.put("flow", Res.drawable.flow)
  map.put("folder_gear_duotone_regular", Res.drawable.folder_gear_duotone_regular)
  // The ten gate_* keys follow in the same order as their properties. Each key is the property
  // name verbatim, so a key and its value can be checked against each other by eye.
  map.put("gate_and_duotone_regular_full", Res.drawable.gate_and_duotone_regular_full)
  map.put("gate_buffer_duotone_regular_full", Res.drawable.gate_buffer_duotone_regular_full)
  map.put("gate_imply_duotone_regular_full", Res.drawable.gate_imply_duotone_regular_full)
  map.put("gate_nand_duotone_regular_full", Res.drawable.gate_nand_duotone_regular_full)
  map.put("gate_nimply_duotone_regular_full", Res.drawable.gate_nimply_duotone_regular_full)
  map.put("gate_nor_duotone_regular_full", Res.drawable.gate_nor_duotone_regular_full)
  map.put("gate_not_duotone_regular_full", Res.drawable.gate_not_duotone_regular_full)
  map.put("gate_or_duotone_regular_full", Res.drawable.gate_or_duotone_regular_full)
  map.put("gate_xnor_duotone_regular_full", Res.drawable.gate_xnor_duotone_regular_full)
  map.put("gate_xor_duotone_regular_full", Res.drawable.gate_xor_duotone_regular_full)
  // Only the key strings identify entries in the map; the four gauge keys are unrelated entries as
  // far as the map is concerned.
  map.put("gauge_high_duotone_regular_full", Res.drawable.gauge_high_duotone_regular_full)
  map.put("gauge_low_duotone_regular_full", Res.drawable.gauge_low_duotone_regular_full)
  map.put("gauge_max_duotone_regular_full", Res.drawable.gauge_max_duotone_regular_full)
  map.put("gauge_min_duotone_regular_full", Res.drawable.gauge_min_duotone_regular_full)
  map.put("grip_dots_vertical_duotone_solid_full", Res.drawable.grip_dots_vertical_duotone_solid_full)
  map.put("hexagon_nodes_duotone_solid_full", Res.drawable.hexagon_nodes_duotone_solid_full)
  map.put("input_text_duotone_solid_full", Res.drawable.input_text_duotone_solid_full)
  map.put("lambda_duotone_regular", Res.drawable.lambda_duotone_regular)
  map.put("leaf_heart_duotone_regular_full", Res.drawable.leaf_heart_duotone_regular_full)
  map.put("maximize_duotone_regular", Res.drawable.maximize_duotone_regular)
  map.put("microchip_sharp_regular_full", Res.drawable.microchip_sharp_regular_full)
  map.put("network_wired_duotone_solid", Res.drawable.network_wired_duotone_solid)
  map.put("notebook_duotone_solid_full", Res.drawable.notebook_duotone_solid_full)
  map.put("pencil_duotone_solid_full", Res.drawable.pencil_duotone_solid_full)
  map.put("play_duotone_regular_full", Res.drawable.play_duotone_regular_full)
  map.put("python_brands_solid_full", Res.drawable.python_brands_solid_full)
  map.put("question_duotone_regular_full", Res.drawable.question_duotone_regular_full)
  map.put("raspberry_pi_brands", Res.drawable.raspberry_pi_brands)
  map.put("reply_clock_duotone_regular_full", Res.drawable.reply_clock_duotone_regular_full)
  map.put("rotate_right_solid_full", Res.drawable.rotate_right_solid_full)
  map.put("screwdriver_wrench_duotone_regular", Res.drawable.screwdriver_wrench_duotone_regular)
  map.put("server_duotone_regular_full", Res.drawable.server_duotone_regular_full)
  map.put("shrimp", Res.drawable.shrimp)
  map.put("sigma_duotone_regular_full", Res.drawable.sigma_duotone_regular_full)
  map.put("signal_stream_duotone_regular_full", Res.drawable.signal_stream_duotone_regular_full)
  map.put("skull_cow_duotone_regular_full", Res.drawable.skull_cow_duotone_regular_full)
  map.put("square_plus_solid", Res.drawable.square_plus_solid)
  map.put("square_z_duotone_regular_full", Res.drawable.square_z_duotone_regular_full)
  map.put("stop_duotone_regular", Res.drawable.stop_duotone_regular)
  map.put("timer_duotone_regular", Res.drawable.timer_duotone_regular)
  // toggle_off and toggle_on are separate keys. Code that switches between them has to look up
  // each by its own key.
  map.put("toggle_off_duotone_regular", Res.drawable.toggle_off_duotone_regular)
  map.put("toggle_on_duotone_regular", Res.drawable.toggle_on_duotone_regular)
  map.put("trash_duotone_solid_full", Res.drawable.trash_duotone_solid_full)
  map.put("triple_chevrons_down_sharp_duotone_solid_full", Res.drawable.triple_chevrons_down_sharp_duotone_solid_full)
  map.put("triple_chevrons_right_duotone_solid_full", Res.drawable.triple_chevrons_right_duotone_solid_full)
  map.put("triple_chevrons_up_duotone_solid_full", Res.drawable.triple_chevrons_up_duotone_solid_full)
  map.put("unlock_duotone_regular", Res.drawable.unlock_duotone_regular)
  map.put("up_to_bracket_duotone_regular", Res.drawable.up_to_bracket_duotone_regular)
  map.put("usb_brands_solid_full", Res.drawable.usb_brands_solid_full)
  map.put("webhook_duotone_regular_full", Res.drawable.webhook_duotone_regular_full)
  // This is the last of 99 puts, one for each property in this file and in the same ascending
  // order. The key on each line must match the property it reads. A put with a wrong key still
  // compiles but files the resource under that wrong name.
  map.put("zero", Res.drawable.zero)
}
