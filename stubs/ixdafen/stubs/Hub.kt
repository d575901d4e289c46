/*
 * STAND-IN, not the real hub. The hub server commands devices (GPIO pins, serial ports, cameras,
 * brokers, mail, scripts, LLMs) and is not rebuilt here. This is a plain stand-in that lets the
 * client's code run against something: it keeps the nodes clients send in memory and pushes every
 * change to each client's event stream, records data points' values, keeps uploaded diagrams and
 * backup archives in a folder, answers with a GPIO header list and placeholder camera frames, and
 * sends and answers beacons. Nothing it returns is canned: it comes from what clients sent or from
 * its settings (ixdafen.hub.port, ixdafen.hub.pin, ixdafen.data, ixdafen.beacon.*). Its start also
 * starts the LLM stand-in (LlmStandIn.kt).
 * Start: see README ("Hub stand-in").
 */
package ixdafen.stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.response.respondTextWriter
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import ixdafen.zone.shared.IxdafenApp
import ixdafen.zone.shared.Settings
import ixdafen.zone.shared.io.beacon.Beacon
import ixdafen.zone.shared.io.http.Multicast
import ixdafen.zone.shared.krillapp.datapoint.DataPointMetaData
import ixdafen.zone.shared.krillapp.datapoint.Snapshot
import ixdafen.zone.shared.krillapp.server.HardwareType
import ixdafen.zone.shared.krillapp.server.ServerMetaData
import ixdafen.zone.shared.krillapp.server.pin.PinMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeIdentity
import ixdafen.zone.shared.node.NodeState
import ixdafen.zone.shared.node.nodeJson
import ixdafen.zone.shared.security.PinProof
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

/** The hub stand-in on 127.0.0.1:[port], admitting requests that prove [pin]. */
class Hub(
    val port: Int = Settings.hubPort,
    private val pin: String = Settings.hubPin,
    private val dir: File = File(Settings.dataDir, "hub-$port"),
) {
    val id: String = File(dir, "id").let { f ->
        f.takeIf { it.isFile }?.readText()?.trim() ?: UUID.randomUUID().toString().also { dir.mkdirs(); f.writeText(it) }
    }
    private val proof = PinProof({ pin })
    private val nodes = ConcurrentHashMap<String, Node>()
    private val series = ConcurrentHashMap<String, MutableList<Snapshot>>()
    private val frames = ConcurrentHashMap<String, MutableList<Pair<String, ByteArray>>>()
    private val streams = CopyOnWriteArrayList<Channel<Node>>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val multicast = Multicast()
    private var server: EmbeddedServer<*, *>? = null

    /** The hub's own node: its address, port, model, OS and version. */
    val self = Node(
        id, IxdafenApp.Server,
        ServerMetaData("127.0.0.1", port, model = "Hub stand-in", os = System.getProperty("os.name"), version = System.getProperty("java.version")),
        host = id
    )

    init { nodes[id] = self }

    fun start(wait: Boolean = false): Hub {
        scope.launch { multicast.receive(::heard) }
        scope.launch { while (isActive) { beacon(); delay(3000) } }
        // As a hub does, it runs each backup node it keeps by itself, here once a minute.
        scope.launch {
            while (isActive) { delay(60_000); nodes.values.filter { it.type == IxdafenApp.Server.Backup }.forEach { backup() } }
        }
        server = embeddedServer(CIO, port = port, host = "127.0.0.1") {
            install(ContentNegotiation) { json(nodeJson) }
            routing { routes() }
        }.start(wait)
        return this
    }

    fun stop() {
        scope.cancel()
        server?.stop(100, 500)
    }

    private fun beacon() = runCatching {
        multicast.send(Json.encodeToString(Beacon.serializer(), Beacon(Beacon.SERVER, id, proof.current(), "127.0.0.1", port)))
    }

    /** A client's beacon is answered at once with this hub's own. */
    private fun heard(text: String) {
        val beacon = runCatching { Json.decodeFromString(Beacon.serializer(), text) }.getOrNull() ?: return
        if (beacon.kind == Beacon.CLIENT) beacon()
    }

    private fun changed(node: Node) {
        if (node.state == NodeState.DELETING) nodes.remove(node.id) else nodes[node.id] = node
        streams.forEach { it.trySend(node) }
    }

    private suspend fun RoutingContext.allowed(): Boolean {
        val given = call.request.headers[PinProof.HEADER] ?: call.request.queryParameters["proof"]
        if (proof.verify(given, pin)) return true
        call.respond(HttpStatusCode.Unauthorized, "wrong PIN")
        return false
    }

    private fun RoutingContext.param(name: String) = call.parameters[name]!!

    private fun io.ktor.server.routing.Routing.routes() {
        get("/health") { call.respondText("ok") }
        get("/nodes") { if (allowed()) call.respond(nodes.values.toList()) }
        post("/nodes") {
            if (!allowed()) return@post
            val node = call.receive<Node>()
            // A data point's value set by an edit joins its series, as a posted snapshot does.
            val value = (node.meta as? DataPointMetaData)?.snapshot
            if (value != null && value.timestamp > 0 && value != (nodes[node.id]?.meta as? DataPointMetaData)?.snapshot) {
                series.getOrPut(node.id) { CopyOnWriteArrayList() } += value
            }
            changed(node)
            call.respond(HttpStatusCode.OK)
        }
        delete("/nodes/{id}") {
            if (allowed()) {
                nodes[param("id")]?.let { changed(it.copy(state = NodeState.DELETING)) }
                call.respond(HttpStatusCode.OK)
            }
        }
        post("/nodes/{id}/execute") {
            if (!allowed()) return@post
            val node = nodes[param("id")] ?: return@post call.respond(HttpStatusCode.NotFound)
            if (node.type == IxdafenApp.Server.Backup) backup()
            changed(node.copy(state = NodeState.EXECUTED))
            call.respond(HttpStatusCode.OK)
        }
        post("/nodes/{id}/invoke/{action}") {
            if (!allowed()) return@post
            val target = call.receive<Node>()
            // Invoking another server makes it this hub's peer, named by its identity text.
            if (target.type == IxdafenApp.Server && target.id != id) {
                changed(Node("${target.host}:${target.id}", IxdafenApp.Server.Peer, target.meta, host = id, parent = id))
            } else nodes[target.id]?.let { changed(it.copy(state = NodeState.EXECUTED)) }
            call.respond(HttpStatusCode.OK)
        }
        post("/trust/{trust}") {
            if (!allowed()) return@post
            val peer = call.receive<NodeIdentity>()
            val trusted = param("trust").toBoolean()
            nodes.values.filter { it.type == IxdafenApp.Server.Peer && (it.id == peer.nodeId || it.id.endsWith(":${peer.nodeId}")) }
                .forEach { changed(it.copy(state = if (trusted) NodeState.NONE else NodeState.UNAUTHORISED)) }
            call.respond(HttpStatusCode.OK)
        }
        post("/nodes/{id}/snapshot") {
            if (!allowed()) return@post
            val snapshot = call.receive<Snapshot>()
            series.getOrPut(param("id")) { CopyOnWriteArrayList() } += snapshot
            nodes[param("id")]?.let { node ->
                (node.meta as? DataPointMetaData)?.let { changed(node.copy(meta = it.copy(snapshot = snapshot))) }
            }
            call.respond(HttpStatusCode.OK)
        }
        get("/events") {
            if (!allowed()) return@get
            val channel = Channel<Node>(Channel.UNLIMITED)
            streams += channel
            try {
                call.respondTextWriter(ContentType.parse("application/x-ndjson")) {
                    write("\n"); flush()
                    for (node in channel) { write(nodeJson.encodeToString(Node.serializer(), node) + "\n"); flush() }
                }
            } finally { streams -= channel }
        }
        get("/gpio") { if (allowed()) call.respond(header()) }
        get("/data/{id}") {
            if (!allowed()) return@get
            val start = call.request.queryParameters["start"]?.toLongOrNull() ?: 0L
            val end = call.request.queryParameters["end"]?.toLongOrNull() ?: Long.MAX_VALUE
            call.respond(series[param("id")].orEmpty().filter { it.timestamp in start..end }.sortedBy { it.timestamp })
        }
        get("/data/{id}/export") {
            if (!allowed()) return@get
            val rows = series[param("id")].orEmpty().sortedBy { it.timestamp }.joinToString("") { "${it.timestamp},\"${it.value.replace("\"", "\"\"")}\"\n" }
            call.respondText("timestamp,value\n$rows", ContentType.Text.CSV)
        }
        get("/backups") {
            if (!allowed()) return@get
            call.respond(backups().map { f ->
                buildJsonObject { put("filename", f.name); put("hostname", "127.0.0.1:$port"); put("sizeBytes", f.length()) }
            })
        }
        delete("/backups/{file}") {
            if (!allowed()) return@delete
            val file = backups().firstOrNull { it.name == param("file") } ?: return@delete call.respond(HttpStatusCode.NotFound)
            file.delete()
            call.respond(HttpStatusCode.OK)
        }
        post("/backups/{file}/restore") {
            if (!allowed()) return@post
            val file = backups().firstOrNull { it.name == param("file") } ?: return@post call.respond(HttpStatusCode.NotFound, "no archive ${param("file")}")
            val saved = nodeJson.decodeFromString(ListSerializer(Node.serializer()), file.readText())
            saved.forEach(::changed)
            call.respondText("Restored ${saved.size} nodes from '${file.name}'")
        }
        get("/camera/{id}/snapshot") { if (allowed()) call.respondBytes(frame(param("id")), ContentType.Image.JPEG) }
        get("/camera/{id}/thumbnails") { if (allowed()) call.respond(frames[param("id")].orEmpty().map { it.first }) }
        get("/camera/{id}/thumbnails/{file}") {
            if (!allowed()) return@get
            val bytes = frames[param("id")].orEmpty().firstOrNull { it.first == param("file") }?.second
                ?: return@get call.respond(HttpStatusCode.NotFound)
            call.respondBytes(bytes, ContentType.Image.JPEG)
        }
        post("/project/{pid}/diagram/{name}") {
            if (!allowed()) return@post
            File(dir, "diagrams/${param("pid")}").apply { mkdirs() }.resolve(File(param("name")).name).writeBytes(call.receive<ByteArray>())
            call.respond(HttpStatusCode.OK)
        }
        // Diagrams are read by URL from the diagram's source, so they are served without proof.
        get("/project/{pid}/diagram/{name}") {
            val file = File(dir, "diagrams/${param("pid")}/${File(param("name")).name}")
            if (file.isFile) call.respondBytes(file.readBytes(), ContentType.Image.SVG) else call.respond(HttpStatusCode.NotFound)
        }
    }

    private fun backups() = File(dir, "backups").listFiles().orEmpty().filter { it.isFile }.sortedBy { it.name }

    /** Running a backup node writes every node this hub keeps to an archive. */
    private fun backup() {
        val file = File(dir, "backups").apply { mkdirs() }.resolve("backup-${System.currentTimeMillis()}.json")
        file.writeText(nodeJson.encodeToString(ListSerializer(Node.serializer()), nodes.values.toList()))
    }

    /** The 40-pin header this stand-in reports: power, ground, and GPIO lines by their number. */
    private fun header(): List<PinMetaData> = (1..40).map { n ->
        when (n) {
            1, 17 -> PinMetaData("3V3", "3V3", n, hardwareType = HardwareType.POWER)
            2, 4 -> PinMetaData("5V", "5V", n, hardwareType = HardwareType.POWER)
            6, 9, 14, 20, 25, 30, 34, 39 -> PinMetaData("GND", "GND", n, hardwareType = HardwareType.GROUND)
            else -> GPIO_LINES.getValue(n).let { line -> PinMetaData("GPIO$line", "GPIO$line", n, address = line) }
        }
    }

    /**
     * A placeholder camera frame: one solid colour that moves round the colour wheel with time.
     * Every fifth second a frame is kept as a thumbnail (the newest twelve).
     */
    private fun frame(cameraId: String): ByteArray {
        val now = System.currentTimeMillis()
        val image = BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color.getHSBColor((now / 1000 % 60) / 60f, 0.6f, 0.8f); fillRect(0, 0, 320, 240); dispose() }
        val bytes = ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
        val kept = frames.getOrPut(cameraId) { CopyOnWriteArrayList() }
        // Named snapshot_<date>_<time>.jpg, which the camera screen shows as "<date> <time>".
        val name = SimpleDateFormat("'snapshot_'yyyy-MM-dd_HH:mm:ss'.jpg'").format(Date(now / 5000 * 5000))
        if (kept.none { it.first == name }) {
            kept += name to bytes
            while (kept.size > 12) kept.removeAt(0)
        }
        return bytes
    }

    private companion object {
        /** Header place → GPIO line, for the places that are GPIO lines. */
        val GPIO_LINES = mapOf(
            3 to 2, 5 to 3, 7 to 4, 8 to 14, 10 to 15, 11 to 17, 12 to 18, 13 to 27, 15 to 22, 16 to 23,
            18 to 24, 19 to 10, 21 to 9, 22 to 25, 23 to 11, 24 to 8, 26 to 7, 27 to 0, 28 to 1, 29 to 5,
            31 to 6, 32 to 12, 33 to 13, 35 to 19, 36 to 16, 37 to 26, 38 to 20, 40 to 21,
        )
    }
}

fun main() {
    LlmStandIn().start()
    Hub().start(wait = true)
}
