/*
 * Maps string keys to lazily built StringResource handles, and each handle finds its text as a
 * byte range in one shared strings.commonMain.cvr file reached through MD. Every property pairs an
 * id of the form "string:" plus its key with a single ResourceItem: an empty qualifier set, an
 * offset and a length. Checked entry by entry, the ranges run from byte 10 to byte 5077 with
 * exactly one byte between neighbours. _collectCommonMainString0Resources reads each property once
 * and stores it under its key, so calling it builds every handle. Properties can also be read
 * alone, in any order.
 */
package ixdafen.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Shared path prefix for every entry. Joined with "values/strings.commonMain.cvr" it gives
 * "composeResources/ixdafen.composeapp.generated.resources/values/strings.commonMain.cvr", so a
 * change here moves every string below at once.
 */
private const val MD: String = "composeResources/ixdafen.composeapp.generated.resources/"

@delegate:ResourceContentHash(493670030)
internal val Res.string.ERROR_00000: StringResource by lazy {      StringResource("string:ERROR_00000", "ERROR_00000", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10, 91),
    )
) }

/**
 * Offset 102 plus length 76 makes byte 177 the last one, and action_type starts at 179. Ranges
 * follow their place in the .cvr file, not the order of these declarations, so a new entry's
 * offset cannot be inferred from where it sits here.
 */
@delegate:ResourceContentHash(905585873)
internal val Res.string.about_capabilities_title: StringResource by lazy {
      // The first argument is the id, which is the key with "string:" in front. The second is the
      // bare key, which matches the map key the collector below uses for this entry.
      StringResource("string:about_capabilities_title", "about_capabilities_title", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 102, 76),
    )
) }

/**
 * Declared before action_type but stored after it, in bytes 215 through 236, ending one byte
 * before add_tag at 238. If this offset or length changed without the .cvr file changing to match,
 * the library would read part of a neighbouring entry.
 */
@delegate:ResourceContentHash(1617503290)
internal val Res.string.action: StringResource by lazy {
      StringResource("string:action", "action", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 215, 22),
    )
) }

/**
 * Bytes 179 through 213 (179 + 35 − 1), followed by the gap byte at 214 and then action at 215.
 */
@delegate:ResourceContentHash(-1011441658)
internal val Res.string.action_type: StringResource by lazy {
      StringResource("string:action_type", "action_type", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 179, 35),
    )
) }

/**
 * Offsets and lengths count bytes in the .cvr file: add occupies 266 through 280, and back begins
 * at 282. Fifteen bytes is the shortest length in this file, shared with key.
 */
@delegate:ResourceContentHash(2499327)
internal val Res.string.add: StringResource by lazy {      StringResource("string:add", "add", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 266, 15),
    )
) }

/**
 * The empty setOf() gives this string one variant with no locale or configuration requirement. A
 * second ResourceItem with qualifiers would give the library a more specific choice, and this one
 * would remain the fallback.
 */
@delegate:ResourceContentHash(-385199505)
internal val Res.string.add_tag: StringResource by lazy {      StringResource("string:add_tag", "add_tag", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 238, 27),
    )
) }

/**
 * Bytes 282 through 301; baud_rate follows at 303.
 */
@delegate:ResourceContentHash(-507690378)
internal val Res.string.back: StringResource by lazy {      StringResource("string:back", "back", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 282, 20),
    )
) }

@delegate:ResourceContentHash(-729143590)
internal val Res.string.baud_rate: StringResource by lazy {
      // Declarations that fit on one line open the lazy block on the same line, and longer ones
      // put the constructor on its own line. The layout has no effect on behaviour.
      StringResource("string:baud_rate", "baud_rate", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 303, 29),
    )
) }

/**
 * Bytes 333 through 374 (333 + 42 − 1), with cancel at 376 after the single gap byte.
 */
@delegate:ResourceContentHash(1304335310)
internal val Res.string.broker_address: StringResource by lazy {
      StringResource("string:broker_address", "broker_address", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 333, 42),
    )
) }

@delegate:ResourceContentHash(-1320945082)
internal val Res.string.cancel: StringResource by lazy {      StringResource("string:cancel", "cancel", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 376, 22),
    )
) }

@delegate:ResourceContentHash(-359234476)
internal val Res.string.change: StringResource by lazy {      StringResource("string:change", "change", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 399, 22),
    )
) }

@delegate:ResourceContentHash(102236840)
internal val Res.string.clear: StringResource by lazy {      StringResource("string:clear", "clear", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 422, 21),
    )
) }

/**
 * Bytes 444 through 478, directly before create_new_node at 480.
 */
@delegate:ResourceContentHash(-1438907004)
internal val Res.string.continue_button: StringResource by lazy {
      StringResource("string:continue_button", "continue_button", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 444, 35),
    )
) }

@delegate:ResourceContentHash(-510158018)
internal val Res.string.create_new_node: StringResource by lazy {
      StringResource("string:create_new_node", "create_new_node", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 480, 43),
    )
) }

/**
 * Splitting "by lazy" across lines is layout only, and the resource is still built on first
 * access. Its range, 524 through 578, sits just before cron_placeholder at 580.
 */
@delegate:ResourceContentHash(-431595576)
internal val Res.string.create_node_content_description: StringResource by
    lazy { 
      StringResource("string:create_node_content_description", "create_node_content_description",
      setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 524, 55),
    )
) }

/**
 * cron is stored at 625, after cron_placeholder at 580, even though it is declared first. The same
 * swap appears for action, add, datapoint_tags, description, edit, file_name, hour, loading,
 * minute, path, power_level and precision, whose related keys come earlier in the file.
 */
@delegate:ResourceContentHash(-317683053)
internal val Res.string.cron: StringResource by lazy {      StringResource("string:cron", "cron", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 625, 20),
    )
) }

@delegate:ResourceContentHash(-2045051076)
internal val Res.string.cron_placeholder: StringResource by lazy {
      StringResource("string:cron_placeholder", "cron_placeholder", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 580, 44),
    )
) }

/**
 * Bytes 646 through 707 (646 + 62 − 1); daily_at_time starts at 709.
 */
@delegate:ResourceContentHash(917228137)
internal val Res.string.custom_cron_expression: StringResource by lazy {
      StringResource("string:custom_cron_expression", "custom_cron_expression", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 646, 62),
    )
) }

@delegate:ResourceContentHash(286389816)
internal val Res.string.daily_at_time: StringResource by lazy {
      StringResource("string:daily_at_time", "daily_at_time", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 709, 41),
    )
) }

@delegate:ResourceContentHash(329877177)
internal val Res.string.data_bits: StringResource by lazy {
      StringResource("string:data_bits", "data_bits", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 751, 29),
    )
) }

@delegate:ResourceContentHash(599393273)
internal val Res.string.data_source: StringResource by lazy {
      StringResource("string:data_source", "data_source", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 781, 35),
    )
) }

@delegate:ResourceContentHash(-1589229550)
internal val Res.string.data_target: StringResource by lazy {
      StringResource("string:data_target", "data_target", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 817, 35),
    )
) }

@delegate:ResourceContentHash(178399333)
internal val Res.string.data_to_post: StringResource by lazy {
      StringResource("string:data_to_post", "data_to_post", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 853, 36),
    )
) }

@delegate:ResourceContentHash(74528735)
internal val Res.string.datapoint_tags: StringResource by lazy {
      StringResource("string:datapoint_tags", "datapoint_tags", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1029, 46),
    )
) }

/**
 * Spans 138 bytes, 890 through 1027. Because ranges sit back to back, a longer text here would
 * push every later offset, from datapoint_tags at 1029 onward, by the same amount.
 */
@delegate:ResourceContentHash(-1203930798)
internal val Res.string.datapoint_tags_description: StringResource by lazy {
      StringResource("string:datapoint_tags_description", "datapoint_tags_description", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 890, 138),
    )
) }

/**
 * Bytes 1076 through 1107; delete follows at 1109.
 */
@delegate:ResourceContentHash(311176)
internal val Res.string.day_1_31: StringResource by lazy {      StringResource("string:day_1_31", "day_1_31",
      setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1076, 32),
    )
) }

@delegate:ResourceContentHash(-1959108374)
internal val Res.string.delete: StringResource by lazy {      StringResource("string:delete", "delete", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1109, 22),
    )
) }

@delegate:ResourceContentHash(673036981)
internal val Res.string.description: StringResource by lazy {
      StringResource("string:description", "description", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1192, 35),
    )
) }

/**
 * description_placeholder (1132 through 1190) comes before description (1192 through 1226) in the
 * file, the reverse of the declaration order.
 */
@delegate:ResourceContentHash(119552000)
internal val Res.string.description_placeholder: StringResource by lazy {
      StringResource("string:description_placeholder", "description_placeholder", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1132, 59),
    )
) }

@delegate:ResourceContentHash(1670399345)
internal val Res.string.device_name: StringResource by lazy {
      StringResource("string:device_name", "device_name", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1228, 35),
    )
) }

@delegate:ResourceContentHash(-953904047)
internal val Res.string.device_type: StringResource by lazy {
      StringResource("string:device_type", "device_type", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1264, 35),
    )
) }

/**
 * 134 bytes, 1300 through 1433; the three edit entries that follow begin at 1435.
 */
@delegate:ResourceContentHash(-1724335898)
internal val Res.string.dialog_not_found_error: StringResource by lazy {
      StringResource("string:dialog_not_found_error", "dialog_not_found_error", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1300, 134),
    )
) }

/**
 * edit sits at 1506, after edit_content_description (1435) and edit_name (1476), so the three
 * declarations run in the opposite order to the file.
 */
@delegate:ResourceContentHash(-760963424)
internal val Res.string.edit: StringResource by lazy {      StringResource("string:edit", "edit", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1506, 20),
    )
) }

@delegate:ResourceContentHash(296617368)
internal val Res.string.edit_content_description: StringResource by lazy {
      StringResource("string:edit_content_description", "edit_content_description", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1435, 40),
    )
) }

@delegate:ResourceContentHash(259025224)
internal val Res.string.edit_name: StringResource by lazy {
      StringResource("string:edit_name", "edit_name", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1476, 29),
    )
) }

@delegate:ResourceContentHash(-1281706227)
internal val Res.string.encoding: StringResource by lazy {      StringResource("string:encoding", "encoding",
      setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1527, 28),
    )
) }

@delegate:ResourceContentHash(-1559432313)
internal val Res.string.enter_device_name: StringResource by lazy {
      StringResource("string:enter_device_name", "enter_device_name", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1556, 49),
    )
) }

@delegate:ResourceContentHash(289732365)
internal val Res.string.enter_value: StringResource by lazy {
      StringResource("string:enter_value", "enter_value", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1606, 35),
    )
) }

/**
 * Bytes 1642 through 1704 (1642 + 63 − 1), then error_loading_host_node from 1706.
 */
@delegate:ResourceContentHash(1010191535)
internal val Res.string.error_loading_datapoint: StringResource by lazy {
      StringResource("string:error_loading_datapoint", "error_loading_datapoint", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1642, 63),
    )
) }

@delegate:ResourceContentHash(-205868411)
internal val Res.string.error_loading_host_node: StringResource by lazy {
      StringResource("string:error_loading_host_node", "error_loading_host_node", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1706, 71),
    )
) }

@delegate:ResourceContentHash(-324746630)
internal val Res.string.error_loading_source: StringResource by lazy {
      StringResource("string:error_loading_source", "error_loading_source", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1841, 56),
    )
) }

@delegate:ResourceContentHash(-324746630)
internal val Res.string.error_loading_source_short: StringResource by lazy {
      // The short variant is stored first, 1778 through 1839, and error_loading_source follows at
      // 1841 through 1896.
      StringResource("string:error_loading_source_short", "error_loading_source_short", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1778, 62),
    )
) }

@delegate:ResourceContentHash(-98270904)
internal val Res.string.error_loading_target: StringResource by lazy {
      StringResource("string:error_loading_target", "error_loading_target", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1981, 56),
    )
) }

@delegate:ResourceContentHash(482129774)
internal val Res.string.error_loading_target_datapoint: StringResource by lazy {
      // The id and key are split over two lines only for width. Bytes 1898 through 1979 come
      // before error_loading_target at 1981.
      StringResource("string:error_loading_target_datapoint",
      "error_loading_target_datapoint", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1898, 82),
    )
) }

@delegate:ResourceContentHash(30623785)
internal val Res.string.every_n_hours: StringResource by lazy {
      StringResource("string:every_n_hours", "every_n_hours", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2038, 41),
    )
) }

@delegate:ResourceContentHash(-1285433825)
internal val Res.string.every_n_minutes: StringResource by lazy {
      StringResource("string:every_n_minutes", "every_n_minutes", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2080, 43),
    )
) }

/**
 * file_name at 2170 follows file_name_placeholder, which occupies 2124 through 2168.
 */
@delegate:ResourceContentHash(-1494056095)
internal val Res.string.file_name: StringResource by lazy {      StringResource("string:file_name", "file_name",
      setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2170, 29),
    )
) }

@delegate:ResourceContentHash(636927825)
internal val Res.string.file_name_placeholder: StringResource by lazy {
      StringResource("string:file_name_placeholder", "file_name_placeholder", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2124, 45),
    )
) }

@delegate:ResourceContentHash(-2004275169)
internal val Res.string.flow_control: StringResource by lazy {
      StringResource("string:flow_control", "flow_control", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2200, 36),
    )
) }

@delegate:ResourceContentHash(-510637882)
internal val Res.string.formula: StringResource by lazy {      StringResource("string:formula", "formula",
      setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2237, 27),
    )
) }

@delegate:ResourceContentHash(-2064005543)
internal val Res.string.generated_cron: StringResource by lazy {
      StringResource("string:generated_cron", "generated_cron", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2265, 50),
    )
) }

@delegate:ResourceContentHash(-518244005)
internal val Res.string.headers: StringResource by lazy {      StringResource("string:headers", "headers",
      setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2316, 27),
    )
) }

/**
 * 108 bytes, 2344 through 2451; hour_0_23 starts at 2453.
 */
@delegate:ResourceContentHash(-226425219)
internal val Res.string.host_info_load_error: StringResource by lazy {
      StringResource("string:host_info_load_error", "host_info_load_error", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2344, 108),
    )
) }

/**
 * hour is the last of the three hour entries in the file: hour_0_23 at 2453, hours at 2487, hour
 * at 2509 through 2528.
 */
@delegate:ResourceContentHash(-1107213968)
internal val Res.string.hour: StringResource by lazy {      StringResource("string:hour", "hour", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2509, 20),
    )
) }

@delegate:ResourceContentHash(-887080835)
internal val Res.string.hour_0_23: StringResource by lazy {      StringResource("string:hour_0_23", "hour_0_23",
      setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2453, 33),
    )
) }

@delegate:ResourceContentHash(-1107206745)
internal val Res.string.hours: StringResource by lazy {      StringResource("string:hours", "hours", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2487, 21),
    )
) }

@delegate:ResourceContentHash(2046780187)
internal val Res.string.initial_state: StringResource by lazy {
      StringResource("string:initial_state", "initial_state", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2530, 41),
    )
) }

@delegate:ResourceContentHash(1128041381)
internal val Res.string.input_source: StringResource by lazy {
      StringResource("string:input_source", "input_source", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2572, 40),
    )
) }

/**
 * Bytes 2613 through 2701 (2613 + 89 − 1), with interval_ms at 2703.
 */
@delegate:ResourceContentHash(168530878)
internal val Res.string.interval_hint: StringResource by lazy {
      StringResource("string:interval_hint", "interval_hint", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2613, 89),
    )
) }

@delegate:ResourceContentHash(-767080418)
internal val Res.string.interval_ms: StringResource by lazy {
      StringResource("string:interval_ms", "interval_ms", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2703, 39),
    )
) }

/**
 * key covers 2743 through 2757, and ixdafen_server_source begins at 2759. Declaration, collector
 * and file all keep this order.
 */
@delegate:ResourceContentHash(2523422)
internal val Res.string.key: StringResource by lazy {      StringResource("string:key", "key", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2743, 15),
    )
) }

@delegate:ResourceContentHash(-2023707632)
internal val Res.string.ixdafen_server_source: StringResource by lazy {
      StringResource("string:ixdafen_server_source", "ixdafen_server_source", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2759, 63),
    )
) }

/**
 * 112 bytes, 2823 through 2934; loading_node follows at 2936, ahead of loading at 2977.
 */
@delegate:ResourceContentHash(434093443)
internal val Res.string.lambda_location_hint: StringResource by lazy {
      StringResource("string:lambda_location_hint", "lambda_location_hint", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2823, 112),
    )
) }

@delegate:ResourceContentHash(-586050058)
internal val Res.string.loading: StringResource by lazy {      StringResource("string:loading", "loading",
      setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2977, 31),
    )
) }

@delegate:ResourceContentHash(-1792285869)
internal val Res.string.loading_node: StringResource by lazy {
      StringResource("string:loading_node", "loading_node", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2936, 40),
    )
) }

@delegate:ResourceContentHash(-1514982475)
internal val Res.string.method: StringResource by lazy {      StringResource("string:method", "method", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3009, 22),
    )
) }

@delegate:ResourceContentHash(-821311718)
internal val Res.string.minute: StringResource by lazy {      StringResource("string:minute", "minute", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3100, 22),
    )
) }

/**
 * minute_0_59 (3032 through 3070), minutes (3072 through 3098) and minute (3100 through 3121) run
 * in that order in the file.
 */
@delegate:ResourceContentHash(-817505486)
internal val Res.string.minute_0_59: StringResource by lazy {
      StringResource("string:minute_0_59", "minute_0_59", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3032, 39),
    )
) }

@delegate:ResourceContentHash(1198354734)
internal val Res.string.minutes: StringResource by lazy {      StringResource("string:minutes", "minutes", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3072, 27),
    )
) }

@delegate:ResourceContentHash(116380112)
internal val Res.string.monthly_on_day: StringResource by lazy {
      StringResource("string:monthly_on_day", "monthly_on_day", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3123, 42),
    )
) }

/**
 * 100 bytes, 3166 through 3265, directly before mqtt_pub_info at 3267.
 */
@delegate:ResourceContentHash(-1775739005)
internal val Res.string.mqtt_broker_hint: StringResource by lazy {
      StringResource("string:mqtt_broker_hint", "mqtt_broker_hint", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3166, 100),
    )
) }

/**
 * 145 bytes, 3267 through 3411. mqtt_sub_info has the same length and starts at 3413.
 */
@delegate:ResourceContentHash(1914546260)
internal val Res.string.mqtt_pub_info: StringResource by lazy {
      StringResource("string:mqtt_pub_info", "mqtt_pub_info", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3267, 145),
    )
) }

@delegate:ResourceContentHash(103172520)
internal val Res.string.mqtt_sub_info: StringResource by lazy {
      StringResource("string:mqtt_sub_info", "mqtt_sub_info", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3413, 145),
    )
) }

@delegate:ResourceContentHash(936802317)
internal val Res.string.mqtt_topic_hint: StringResource by lazy {
      StringResource("string:mqtt_topic_hint", "mqtt_topic_hint", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3559, 75),
    )
) }

@delegate:ResourceContentHash(434763486)
internal val Res.string.name: StringResource by lazy {      StringResource("string:name", "name", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3635, 20),
    )
) }

@delegate:ResourceContentHash(-1791396063)
internal val Res.string.new_node_label: StringResource by lazy {
      StringResource("string:new_node_label", "new_node_label", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3656, 34),
    )
) }

@delegate:ResourceContentHash(-875351929)
internal val Res.string.no_data_available: StringResource by lazy {
      StringResource("string:no_data_available", "no_data_available", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3691, 49),
    )
) }

/**
 * At 235 bytes this is the longest range here, 3741 through 3975. The key is matched as an exact
 * string, so it must stay identical in the property, the id and the collector.
 */
@delegate:ResourceContentHash(1588213392)
internal val Res.string.node_comfirm_delete_message: StringResource by lazy {
      StringResource("string:node_comfirm_delete_message", "node_comfirm_delete_message", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3741, 235),
    )
) }

/**
 * Bytes 3977 through 4049 (3977 + 73 − 1); node_id_label starts at 4051.
 */
@delegate:ResourceContentHash(-306806964)
internal val Res.string.node_comfirm_delete_title: StringResource by lazy {
      StringResource("string:node_comfirm_delete_title", "node_comfirm_delete_title", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3977, 73),
    )
) }

@delegate:ResourceContentHash(-1888147694)
internal val Res.string.node_id_label: StringResource by lazy {
      StringResource("string:node_id_label", "node_id_label", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4051, 33),
    )
) }

@delegate:ResourceContentHash(-1290960546)
internal val Res.string.numeric_data_series: StringResource by lazy {
      StringResource("string:numeric_data_series", "numeric_data_series", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4085, 55),
    )
) }

@delegate:ResourceContentHash(-469205873)
internal val Res.string.operation: StringResource by lazy {      StringResource("string:operation", "operation",
      setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4141, 29),
    )
) }

@delegate:ResourceContentHash(58590987)
internal val Res.string.output_target: StringResource by lazy {
      StringResource("string:output_target", "output_target", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4171, 41),
    )
) }

/**
 * 110 bytes, 4213 through 4322, then parity at 4324.
 */
@delegate:ResourceContentHash(-1914263376)
internal val Res.string.parent_node_read_error: StringResource by lazy {
      StringResource("string:parent_node_read_error", "parent_node_read_error", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4213, 110),
    )
) }

@delegate:ResourceContentHash(-1477961473)
internal val Res.string.parity: StringResource by lazy {      StringResource("string:parity", "parity", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4324, 22),
    )
) }

@delegate:ResourceContentHash(-1545401252)
internal val Res.string.path: StringResource by lazy {      StringResource("string:path", "path", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4493, 20),
    )
) }

/**
 * Of the three path entries, the file holds path_placeholder first (4347), path_supporting_text
 * next (4388) and path last (4493), the reverse of their declaration order.
 */
@delegate:ResourceContentHash(524293881)
internal val Res.string.path_placeholder: StringResource by lazy {
      StringResource("string:path_placeholder", "path_placeholder", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4347, 40),
    )
) }

@delegate:ResourceContentHash(-852413249)
internal val Res.string.path_supporting_text: StringResource by lazy {
      StringResource("string:path_supporting_text", "path_supporting_text", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4388, 104),
    )
) }

@delegate:ResourceContentHash(158088902)
internal val Res.string.pin_input: StringResource by lazy {      StringResource("string:pin_input", "pin_input",
      setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4514, 25),
    )
) }

@delegate:ResourceContentHash(2004028332)
internal val Res.string.pin_mode: StringResource by lazy {      StringResource("string:pin_mode", "pin_mode",
      setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4540, 24),
    )
) }

@delegate:ResourceContentHash(716806042)
internal val Res.string.power_level: StringResource by lazy {
      StringResource("string:power_level", "power_level", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4641, 35),
    )
) }

/**
 * power_level_supporting_text at 4565 through 4639 precedes power_level at 4641 through 4675 in
 * the file.
 */
@delegate:ResourceContentHash(927515490)
internal val Res.string.power_level_supporting_text: StringResource by lazy {
      StringResource("string:power_level_supporting_text", "power_level_supporting_text", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4565, 75),
    )
) }

@delegate:ResourceContentHash(-908599570)
internal val Res.string.precision: StringResource by lazy {      StringResource("string:precision", "precision",
      setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4751, 29),
    )
) }

/**
 * Bytes 4677 through 4749; precision follows at 4751 through 4779.
 */
@delegate:ResourceContentHash(-590133260)
internal val Res.string.precision_placeholder: StringResource by lazy {
      StringResource("string:precision_placeholder", "precision_placeholder", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4677, 73),
    )
) }

@delegate:ResourceContentHash(-1337046117)
internal val Res.string.privacy_statement: StringResource by lazy {
      StringResource("string:privacy_statement", "privacy_statement", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4781, 49),
    )
) }

@delegate:ResourceContentHash(1240024110)
internal val Res.string.project: StringResource by lazy {      StringResource("string:project", "project",
      setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4831, 27),
    )
) }

@delegate:ResourceContentHash(2118712633)
internal val Res.string.publish: StringResource by lazy {      StringResource("string:publish", "publish",
      setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4859, 27),
    )
) }

@delegate:ResourceContentHash(-36642903)
internal val Res.string.query_parameters: StringResource by lazy {
      StringResource("string:query_parameters", "query_parameters", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4887, 48),
    )
) }

/**
 * Bytes 4936 through 4983 (4936 + 48 − 1), with the supporting text at 4985.
 */
@delegate:ResourceContentHash(-443099774)
internal val Res.string.read_interval_ms: StringResource by lazy {
      StringResource("string:read_interval_ms", "read_interval_ms", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4936, 48),
    )
) }

/**
 * Last range here: 4985 plus 93 ends at byte 5077, the highest byte any entry in this file refers
 * to.
 */
@delegate:ResourceContentHash(1690678561)
internal val Res.string.read_interval_supporting_text: StringResource by lazy {
      StringResource("string:read_interval_supporting_text", "read_interval_supporting_text", setOf(
      ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4985, 93),
    )
) }

/**
 * Carries the library's internal-API opt-in marker, so callers must opt in. Each Res.string access
 * runs that property's lazy initializer if it has not yet run, so one call builds every
 * StringResource. put replaces any value already under the same key, so in a map shared with other
 * collectors the last registration of a key wins. Nothing is cleared, and an empty map just gains
 * these entries.
 */
@InternalResourceApi internal fun _collectCommonMainString0Resources(map: MutableMap<String, StringResource>) {
  // Map keys are bare keys, without the "string:" prefix carried in each resource's id.
  map.put("ERROR_00000", Res.string.ERROR_00000)
  map.put("about_capabilities_title", Res.string.about_capabilities_title)
  map.put("action", Res.string.action)
  map.put("action_type", Res.string.action_type)
  map.put("add", Res.string.add)
  map.put("add_tag", Res.string.add_tag)
  map.put("back", Res.string.back)
  map.put("baud_rate", Res.string.baud_rate)
  map.put("broker_address", Res.string.broker_address)
  map.put("cancel", Res.string.cancel)
  map.put("change", Res.string.change)
  map.put("clear", Res.string.clear)
  map.put("continue_button", Res.string.continue_button)
  map.put("create_new_node", Res.string.create_new_node)
  map.put("create_node_content_description", Res.string.create_node_content_description)
  map.put("cron", Res.string.cron)
  map.put("cron_placeholder", Res.string.cron_placeholder)
  map.put("custom_cron_expression", Res.string.custom_cron_expression)
  map.put("daily_at_time", Res.string.daily_at_time)
  map.put("data_bits", Res.string.data_bits)
  map.put("data_source", Res.string.data_source)
  map.put("data_target", Res.string.data_target)
  map.put("data_to_post", Res.string.data_to_post)
  map.put("datapoint_tags", Res.string.datapoint_tags)
  map.put("datapoint_tags_description", Res.string.datapoint_tags_description)
  map.put("day_1_31", Res.string.day_1_31)
  map.put("delete", Res.string.delete)
  map.put("description", Res.string.description)
  map.put("description_placeholder", Res.string.description_placeholder)
  map.put("device_name", Res.string.device_name)
  map.put("device_type", Res.string.device_type)
  map.put("dialog_not_found_error", Res.string.dialog_not_found_error)
  map.put("edit", Res.string.edit)
  map.put("edit_content_description", Res.string.edit_content_description)
  map.put("edit_name", Res.string.edit_name)
  map.put("encoding", Res.string.encoding)
  map.put("enter_device_name", Res.string.enter_device_name)
  map.put("enter_value", Res.string.enter_value)
  map.put("error_loading_datapoint", Res.string.error_loading_datapoint)
  map.put("error_loading_host_node", Res.string.error_loading_host_node)
  map.put("error_loading_source", Res.string.error_loading_source)
  map.put("error_loading_source_short", Res.string.error_loading_source_short)
  map.put("error_loading_target", Res.string.error_loading_target)
  map.put("error_loading_target_datapoint", Res.string.error_loading_target_datapoint)
  map.put("every_n_hours", Res.string.every_n_hours)
  map.put("every_n_minutes", Res.string.every_n_minutes)
  map.put("file_name", Res.string.file_name)
  map.put("file_name_placeholder", Res.string.file_name_placeholder)
  map.put("flow_control", Res.string.flow_control)
  map.put("formula", Res.string.formula)
  map.put("generated_cron", Res.string.generated_cron)
  map.put("headers", Res.string.headers)
  map.put("host_info_load_error", Res.string.host_info_load_error)
  map.put("hour", Res.string.hour)
  map.put("hour_0_23", Res.string.hour_0_23)
  map.put("hours", Res.string.hours)
  map.put("initial_state", Res.string.initial_state)
  map.put("input_source", Res.string.input_source)
  map.put("interval_hint", Res.string.interval_hint)
  map.put("interval_ms", Res.string.interval_ms)
  map.put("key", Res.string.key)
  // Every key in this function is distinct, so the order of these calls does not change what any
  // lookup returns.
  map.put("ixdafen_server_source", Res.string.ixdafen_server_source)
  map.put("lambda_location_hint", Res.string.lambda_location_hint)
  map.put("loading", Res.string.loading)
  map.put("loading_node", Res.string.loading_node)
  map.put("method", Res.string.method)
  map.put("minute", Res.string.minute)
  map.put("minute_0_59", Res.string.minute_0_59)
  map.put("minutes", Res.string.minutes)
  map.put("monthly_on_day", Res.string.monthly_on_day)
  map.put("mqtt_broker_hint", Res.string.mqtt_broker_hint)
  map.put("mqtt_pub_info", Res.string.mqtt_pub_info)
  map.put("mqtt_sub_info", Res.string.mqtt_sub_info)
  map.put("mqtt_topic_hint", Res.string.mqtt_topic_hint)
  map.put("name", Res.string.name)
  map.put("new_node_label", Res.string.new_node_label)
  map.put("no_data_available", Res.string.no_data_available)
  // The key text and the property accessed must name the same entry. Changing one without the
  // other would store a resource under a name its own key does not use.
  map.put("node_comfirm_delete_message", Res.string.node_comfirm_delete_message)
  map.put("node_comfirm_delete_title", Res.string.node_comfirm_delete_title)
  map.put("node_id_label", Res.string.node_id_label)
  map.put("numeric_data_series", Res.string.numeric_data_series)
  map.put("operation", Res.string.operation)
  map.put("output_target", Res.string.output_target)
  map.put("parent_node_read_error", Res.string.parent_node_read_error)
  map.put("parity", Res.string.parity)
  map.put("path", Res.string.path)
  map.put("path_placeholder", Res.string.path_placeholder)
  map.put("path_supporting_text", Res.string.path_supporting_text)
  map.put("pin_input", Res.string.pin_input)
  map.put("pin_mode", Res.string.pin_mode)
  map.put("power_level", Res.string.power_level)
  map.put("power_level_supporting_text", Res.string.power_level_supporting_text)
  map.put("precision", Res.string.precision)
  map.put("precision_placeholder", Res.string.precision_placeholder)
  map.put("privacy_statement", Res.string.privacy_statement)
  map.put("project", Res.string.project)
  map.put("publish", Res.string.publish)
  map.put("query_parameters", Res.string.query_parameters)
  map.put("read_interval_ms", Res.string.read_interval_ms)
  // Once this returns, the map holds one entry for each property declared above, each already
  // built and cached by its lazy delegate.
  map.put("read_interval_supporting_text", Res.string.read_interval_supporting_text)
}
