/*
 * Declares one lazily built StringResource per string key and registers them all by key in a map
 * the caller supplies. Each resource has an id of the form "string:<key>", the bare key, and one
 * ResourceItem holding the path built from MD, a byte offset and a byte length. In byte order,
 * each entry starts one byte after the previous one ends, so every offset after 5079 equals the
 * previous offset plus its length plus one. Declaration order is alphabetical but byte order is
 * not, so check offsets entry by entry rather than by line order.
 */
package ixdafen.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Path prefix for every ResourceItem below. Each one appends "values/strings.commonMain.cvr",
 * which gives
 * "composeResources/ixdafen.composeapp.generated.resources/values/strings.commonMain.cvr".
 * Changing this one private constant moves every lookup in the file at once and affects nothing
 * outside it.
 */
private const val MD: String = "composeResources/ixdafen.composeapp.generated.resources/"

/**
 * The annotation targets the lazy delegate's backing field, not the property itself, and carries a
 * per-entry integer. With `by lazy`, the StringResource is not built until the property is first
 * read. Every later read returns that same instance, and the default synchronized mode makes
 * concurrent first reads share one instance too.
 */
@delegate:ResourceContentHash(1182604437)
public val Res.string.pin_name_label: StringResource by lazy {
      // 8168 + 61 + 1 = 8230. This slice begins right after "welcome_image_content_description",
      // the last entry of both String files, so the three entries added here sit at the file's end.
      StringResource("string:pin_name_label", "pin_name_label", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8230, 34)
      ))
    }

/**
 * Offset 8265 = 8230 + 34 + 1, one byte past the end of pin_name_label. That one-byte gap lies
 * between every pair of neighbouring entries in byte order.
 */
@delegate:ResourceContentHash(-904217763)
public val Res.string.pin_name_placeholder: StringResource by lazy {
      StringResource("string:pin_name_placeholder", "pin_name_placeholder", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8265, 56)
      ))
    }

/**
 * At offset 5079 this is the lowest byte position any entry here uses. Its 22 bytes run from 5079
 * to 5100, and the one-byte gap puts request_body_source at 5102.
 */
@delegate:ResourceContentHash(-1659116615)
public val Res.string.remove: StringResource by lazy {
      // The first ResourceItem argument is the qualifier set. It is empty on every entry here, and
      // each resource lists exactly one item, so the resolver has no locale or theme variant to
      // choose between.
      StringResource("string:remove", "remove", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5079, 22)
      ))
    }

@delegate:ResourceContentHash(2064949573)
public val Res.string.request_body_source: StringResource by lazy {
      // Both request_body entries are 55 bytes long: 5102 + 55 + 1 = 5158, which is the offset of
      // request_body_target below.
      StringResource("string:request_body_source", "request_body_source", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5102, 55)
      ))
    }

@delegate:ResourceContentHash(1274839543)
public val Res.string.request_body_target: StringResource by lazy {
      StringResource("string:request_body_target", "request_body_target", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5158, 55)
      ))
    }

@delegate:ResourceContentHash(590040658)
public val Res.string.response_body_target: StringResource by lazy {
      // 5214 + 56 + 1 = 5271 gives retry's offset, so the entries so far still follow declaration
      // order.
      StringResource("string:response_body_target", "response_body_target", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5214, 56)
      ))
    }

/**
 * 5271 + 21 + 1 = 5293, which belongs not to save, the next declared key, but to
 * save_content_description. From this point byte order and declaration order diverge.
 */
@delegate:ResourceContentHash(-1721829073)
public val Res.string.retry: StringResource by lazy {
      StringResource("string:retry", "retry", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5271, 21)
      ))
    }

/**
 * save is declared before save_content_description but lies after it in the file: 5293 + 40 + 1 =
 * 5334. The same holds wherever one key is a prefix of another (select_datapoint, send_command,
 * source, tag_name, target, unit, url, value): the longer keys' bytes come first.
 */
@delegate:ResourceContentHash(1293511808)
public val Res.string.save: StringResource by lazy {
      StringResource("string:save", "save", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5334, 20)
      ))
    }

@delegate:ResourceContentHash(1293511808)
public val Res.string.save_content_description: StringResource by lazy {
      StringResource("string:save_content_description", "save_content_description", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5293, 40)
      ))
    }

@delegate:ResourceContentHash(1760090279)
public val Res.string.schedule: StringResource by lazy {
      // 5334 + 20 + 1 = 5355, so schedule follows save and its 28 bytes end at 5382.
      // select_datapoint_for_tag then starts at 5384.
      StringResource("string:schedule", "schedule", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5355, 28)
      ))
    }

@delegate:ResourceContentHash(-2108492335)
public val Res.string.select_datapoint: StringResource by lazy {
      // 5819 comes only after all five select_datapoint_ entries. The last of these,
      // select_datapoint_request_body, ends at 5721 + 97 - 1 = 5817, and the one-byte gap puts
      // this entry at 5819.
      StringResource("string:select_datapoint", "select_datapoint", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5819, 48)
      ))
    }

@delegate:ResourceContentHash(-1186054529)
public val Res.string.select_datapoint_for_tag: StringResource by lazy {
      StringResource("string:select_datapoint_for_tag", "select_datapoint_for_tag", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5384, 76)
      ))
    }

@delegate:ResourceContentHash(-2020460790)
public val Res.string.select_datapoint_read_from: StringResource by lazy {
      StringResource("string:select_datapoint_read_from", "select_datapoint_read_from", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5461, 78)
      ))
    }

@delegate:ResourceContentHash(590471025)
public val Res.string.select_datapoint_receive_body: StringResource by lazy {
      StringResource("string:select_datapoint_receive_body", "select_datapoint_receive_body", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5540, 101)
      ))
    }

@delegate:ResourceContentHash(-545139909)
public val Res.string.select_datapoint_record_to: StringResource by lazy {
      StringResource("string:select_datapoint_record_to", "select_datapoint_record_to", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5642, 78)
      ))
    }

@delegate:ResourceContentHash(490644374)
public val Res.string.select_datapoint_request_body: StringResource by lazy {
      StringResource("string:select_datapoint_request_body", "select_datapoint_request_body", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5721, 97)
      ))
    }

@delegate:ResourceContentHash(1510092211)
public val Res.string.select_datasource_response_body: StringResource by lazy {
      // 5819 + 48 + 1 = 5868, so this entry follows select_datapoint directly in the file even
      // though five other keys are declared between them.
      StringResource("string:select_datasource_response_body", "select_datasource_response_body", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5868, 103)
      ))
    }

@delegate:ResourceContentHash(-1710803654)
public val Res.string.select_device_write_data: StringResource by lazy {
      // 5972 + 116 + 1 = 6089, which is select_gpio_pin's offset. At 116 bytes this is one of the
      // larger spans here.
      StringResource("string:select_device_write_data", "select_device_write_data", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5972, 116)
      ))
    }

@delegate:ResourceContentHash(1817562165)
public val Res.string.select_gpio_pin: StringResource by lazy {
      StringResource("string:select_gpio_pin", "select_gpio_pin", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6089, 63)
      ))
    }

@delegate:ResourceContentHash(-2017365291)
public val Res.string.select_input: StringResource by lazy {
      // Unlike its alphabetical neighbours, select_input sits after pin_name_placeholder: 8265 +
      // 56 + 1 = 8322. Its 36 bytes end at 8357, the highest position referenced here.
      // select_source_datapoint therefore follows select_gpio_pin directly: 6089 + 63 + 1 = 6153.
      StringResource("string:select_input", "select_input", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8322, 36)
      ))
    }

@delegate:ResourceContentHash(-1780545571)
public val Res.string.select_source_datapoint: StringResource by lazy {
      StringResource("string:select_source_datapoint", "select_source_datapoint", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6153, 67)
      ))
    }

@delegate:ResourceContentHash(2016029430)
public val Res.string.select_target_data_source: StringResource by lazy {
      StringResource("string:select_target_data_source", "select_target_data_source", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6221, 69)
      ))
    }

@delegate:ResourceContentHash(-293411721)
public val Res.string.select_target_datapoint: StringResource by lazy {
      StringResource("string:select_target_datapoint", "select_target_datapoint", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6291, 63)
      ))
    }

@delegate:ResourceContentHash(-781364818)
public val Res.string.send_command: StringResource by lazy {
      StringResource("string:send_command", "send_command", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6473, 36)
      ))
    }

@delegate:ResourceContentHash(-1460880396)
public val Res.string.send_command_hint: StringResource by lazy {
      // send_command_hint lies before send_command in the file: 6355 + 117 + 1 = 6473, the offset
      // used for send_command above.
      StringResource("string:send_command_hint", "send_command_hint", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6355, 117)
      ))
    }

@delegate:ResourceContentHash(513789175)
public val Res.string.serial_device: StringResource by lazy {
      StringResource("string:serial_device", "serial_device", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6510, 41)
      ))
    }

@delegate:ResourceContentHash(1340365121)
public val Res.string.serial_port_settings: StringResource by lazy {
      StringResource("string:serial_port_settings", "serial_port_settings", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6552, 56)
      ))
    }

@delegate:ResourceContentHash(-230508928)
public val Res.string.serial_read_info: StringResource by lazy {
      // 6609 + 136 + 1 = 6746 gives serial_write_info's offset. At 149 bytes that next entry is
      // the longest span in the file, and it ends at 6894, which puts shutdown_state at 6896.
      StringResource("string:serial_read_info", "serial_read_info", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6609, 136)
      ))
    }

@delegate:ResourceContentHash(865695650)
public val Res.string.serial_write_info: StringResource by lazy {
      StringResource("string:serial_write_info", "serial_write_info", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6746, 149)
      ))
    }

@delegate:ResourceContentHash(-1475761267)
public val Res.string.shutdown_state: StringResource by lazy {
      StringResource("string:shutdown_state", "shutdown_state", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6896, 42)
      ))
    }

@delegate:ResourceContentHash(165732819)
public val Res.string.snapshot: StringResource by lazy {
      StringResource("string:snapshot", "snapshot", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6939, 28)
      ))
    }

@delegate:ResourceContentHash(920704925)
public val Res.string.source: StringResource by lazy {
      StringResource("string:source", "source", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7038, 22)
      ))
    }

@delegate:ResourceContentHash(-1724605158)
public val Res.string.source_prompt: StringResource by lazy {
      // source_prompt comes before source in byte order: 6968 + 69 + 1 = 7038.
      StringResource("string:source_prompt", "source_prompt", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6968, 69)
      ))
    }

@delegate:ResourceContentHash(1198535714)
public val Res.string.stop_bits: StringResource by lazy {
      StringResource("string:stop_bits", "stop_bits", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7061, 29)
      ))
    }

@delegate:ResourceContentHash(625311267)
public val Res.string.subscribe: StringResource by lazy {
      StringResource("string:subscribe", "subscribe", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7091, 29)
      ))
    }

@delegate:ResourceContentHash(-1540110011)
public val Res.string.tag_name: StringResource by lazy {
      StringResource("string:tag_name", "tag_name", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7186, 28)
      ))
    }

@delegate:ResourceContentHash(1725094946)
public val Res.string.tag_name_placeholder: StringResource by lazy {
      StringResource("string:tag_name_placeholder", "tag_name_placeholder", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7121, 64)
      ))
    }

@delegate:ResourceContentHash(264603926)
public val Res.string.target: StringResource by lazy {
      StringResource("string:target", "target", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7358, 22)
      ))
    }

@delegate:ResourceContentHash(-493937106)
public val Res.string.target_datapoint: StringResource by lazy {
      // target_datapoint (7215, 48 bytes) and target_prompt (7264, 93 bytes) both precede target:
      // 7264 + 93 + 1 = 7358.
      StringResource("string:target_datapoint", "target_datapoint", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7215, 48)
      ))
    }

@delegate:ResourceContentHash(-429947620)
public val Res.string.target_prompt: StringResource by lazy {
      StringResource("string:target_prompt", "target_prompt", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7264, 93)
      ))
    }

@delegate:ResourceContentHash(-1940976359)
public val Res.string.terminator: StringResource by lazy {
      StringResource("string:terminator", "terminator", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7381, 34)
      ))
    }

@delegate:ResourceContentHash(-920772334)
public val Res.string.terms_agreement_and: StringResource by lazy {
      StringResource("string:terms_agreement_and", "terms_agreement_and", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7416, 35)
      ))
    }

@delegate:ResourceContentHash(-1714603962)
public val Res.string.terms_agreement_prefix: StringResource by lazy {
      StringResource("string:terms_agreement_prefix", "terms_agreement_prefix", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7452, 70)
      ))
    }

@delegate:ResourceContentHash(2365051)
public val Res.string.terms_agreement_suffix: StringResource by lazy {
      StringResource("string:terms_agreement_suffix", "terms_agreement_suffix", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7523, 34)
      ))
    }

@delegate:ResourceContentHash(-1954297628)
public val Res.string.terms_of_service: StringResource by lazy {
      StringResource("string:terms_of_service", "terms_of_service", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7558, 48)
      ))
    }

@delegate:ResourceContentHash(1347923088)
public val Res.string.time: StringResource by lazy {
      StringResource("string:time", "time", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7607, 20)
      ))
    }

@delegate:ResourceContentHash(-109178251)
public val Res.string.topic: StringResource by lazy {
      StringResource("string:topic", "topic", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7628, 21)
      ))
    }

@delegate:ResourceContentHash(1085065241)
public val Res.string.unit: StringResource by lazy {
      StringResource("string:unit", "unit", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7703, 20)
      ))
    }

@delegate:ResourceContentHash(-357577784)
public val Res.string.unit_placeholder: StringResource by lazy {
      // unit_placeholder precedes unit: 7650 + 52 + 1 = 7703.
      StringResource("string:unit_placeholder", "unit_placeholder", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7650, 52)
      ))
    }

@delegate:ResourceContentHash(2647043)
public val Res.string.url: StringResource by lazy {
      // At 15 bytes, url is the shortest span here. It lies after url_copied_to_clipboard and
      // url_placeholder: 7788 + 67 + 1 = 7856.
      StringResource("string:url", "url", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7856, 15)
      ))
    }

@delegate:ResourceContentHash(-1327638068)
public val Res.string.url_copied_to_clipboard: StringResource by lazy {
      StringResource("string:url_copied_to_clipboard", "url_copied_to_clipboard", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7724, 63)
      ))
    }

@delegate:ResourceContentHash(1339018329)
public val Res.string.url_placeholder: StringResource by lazy {
      StringResource("string:url_placeholder", "url_placeholder", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7788, 67)
      ))
    }

@delegate:ResourceContentHash(-375202241)
public val Res.string.value: StringResource by lazy {
      StringResource("string:value", "value", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7908, 21)
      ))
    }

@delegate:ResourceContentHash(-31580061)
public val Res.string.value_label: StringResource by lazy {
      // value_label precedes value: 7872 + 35 + 1 = 7908.
      StringResource("string:value_label", "value_label", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7872, 35)
      ))
    }

@delegate:ResourceContentHash(2041840359)
public val Res.string.webhook_listen_info: StringResource by lazy {
      // 7930 + 107 + 1 = 8038 gives webhook_url's offset, and the alphabetical byte run then
      // continues through weekly_on_days and welcome_ftue_title.
      StringResource("string:webhook_listen_info", "webhook_listen_info", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7930, 107)
      ))
    }

@delegate:ResourceContentHash(-865776845)
public val Res.string.webhook_url: StringResource by lazy {
      StringResource("string:webhook_url", "webhook_url", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8038, 35)
      ))
    }

@delegate:ResourceContentHash(-735807951)
public val Res.string.weekly_on_days: StringResource by lazy {
      StringResource("string:weekly_on_days", "weekly_on_days", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8074, 42)
      ))
    }

@delegate:ResourceContentHash(-1573580636)
public val Res.string.welcome_ftue_title: StringResource by lazy {
      StringResource("string:welcome_ftue_title", "welcome_ftue_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8117, 50)
      ))
    }

@delegate:ResourceContentHash(-1495392408)
public val Res.string.welcome_image_content_description: StringResource by lazy {
      // This span covers bytes 8168 through 8228. Any length change here shifts the offset that
      // pin_name_label must use.
      StringResource("string:welcome_image_content_description", "welcome_image_content_description", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8168, 61)
      ))
    }

/**
 * Callers must opt in to InternalResourceApi. Each put pairs a literal key with the property of
 * the same name, and reading that property runs its lazy initializer, so one call builds all 59
 * StringResource instances. The map is only written to. MutableMap.put replaces any entry already
 * stored under a key, and the previous value it returns is discarded.
 */
@InternalResourceApi
internal fun _collectCommonMainString1Resources(map: MutableMap<String, StringResource>) {
  // The map key and the key passed to StringResource are written separately. When a key is
  // renamed, both must be changed together to stay equal.
  map.put("pin_name_label", Res.string.pin_name_label)
  map.put("pin_name_placeholder", Res.string.pin_name_placeholder)
  map.put("remove", Res.string.remove)
  map.put("request_body_source", Res.string.request_body_source)
  map.put("request_body_target", Res.string.request_body_target)
  map.put("response_body_target", Res.string.response_body_target)
  map.put("retry", Res.string.retry)
  map.put("save", Res.string.save)
  map.put("save_content_description", Res.string.save_content_description)
  map.put("schedule", Res.string.schedule)
  map.put("select_datapoint", Res.string.select_datapoint)
  map.put("select_datapoint_for_tag", Res.string.select_datapoint_for_tag)
  map.put("select_datapoint_read_from", Res.string.select_datapoint_read_from)
  map.put("select_datapoint_receive_body", Res.string.select_datapoint_receive_body)
  map.put("select_datapoint_record_to", Res.string.select_datapoint_record_to)
  map.put("select_datapoint_request_body", Res.string.select_datapoint_request_body)
  map.put("select_datasource_response_body", Res.string.select_datasource_response_body)
  map.put("select_device_write_data", Res.string.select_device_write_data)
  map.put("select_gpio_pin", Res.string.select_gpio_pin)
  // select_input is put in its alphabetical position even though its bytes come last in the file.
  // The put order follows the keys, not the offsets.
  map.put("select_input", Res.string.select_input)
  map.put("select_source_datapoint", Res.string.select_source_datapoint)
  map.put("select_target_data_source", Res.string.select_target_data_source)
  map.put("select_target_datapoint", Res.string.select_target_datapoint)
  map.put("send_command", Res.string.send_command)
  map.put("send_command_hint", Res.string.send_command_hint)
  map.put("serial_device", Res.string.serial_device)
  map.put("serial_port_settings", Res.string.serial_port_settings)
  map.put("serial_read_info", Res.string.serial_read_info)
  map.put("serial_write_info", Res.string.serial_write_info)
  map.put("shutdown_state", Res.string.shutdown_state)
  map.put("snapshot", Res.string.snapshot)
  map.put("source", Res.string.source)
  map.put("source_prompt", Res.string.source_prompt)
  map.put("stop_bits", Res.string.stop_bits)
  map.put("subscribe", Res.string.subscribe)
  map.put("tag_name", Res.string.tag_name)
  map.put("tag_name_placeholder", Res.string.tag_name_placeholder)
  map.put("target", Res.string.target)
  map.put("target_datapoint", Res.string.target_datapoint)
  map.put("target_prompt", Res.string.target_prompt)
  map.put("terminator", Res.string.terminator)
  map.put("terms_agreement_and", Res.string.terms_agreement_and)
  map.put("terms_agreement_prefix", Res.string.terms_agreement_prefix)
  map.put("terms_agreement_suffix", Res.string.terms_agreement_suffix)
  map.put("terms_of_service", Res.string.terms_of_service)
  map.put("time", Res.string.time)
  map.put("topic", Res.string.topic)
  map.put("unit", Res.string.unit)
  map.put("unit_placeholder", Res.string.unit_placeholder)
  map.put("url", Res.string.url)
  map.put("url_copied_to_clipboard", Res.string.url_copied_to_clipboard)
  map.put("url_placeholder", Res.string.url_placeholder)
  map.put("value", Res.string.value)
  map.put("value_label", Res.string.value_label)
  map.put("webhook_listen_info", Res.string.webhook_listen_info)
  map.put("webhook_url", Res.string.webhook_url)
  map.put("weekly_on_days", Res.string.weekly_on_days)
  map.put("welcome_ftue_title", Res.string.welcome_ftue_title)
  // A property added above without a matching put here stays reachable through Res.string but is
  // left out of the map.
  map.put("welcome_image_content_description", Res.string.welcome_image_content_description)
}
