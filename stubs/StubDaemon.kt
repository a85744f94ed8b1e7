/*
 * Stand-in for the adhdo backend daemon, which can't be had here. It serves the routes under
 * api/v1/ that the app calls, on 127.0.0.1 only, and keeps tasks, ideas, quests and the shell
 * ledger in memory. Every route but healthz wants "Authorization: Bearer <token>". The grader
 * service is not rebuilt: a dump without weight or energy gets a plain default.
 *
 *   mvn -q test-compile exec:java -Dadhdo.port=PORT -Dadhdo.token=TOKEN   (or PORT TOKEN as arguments)
 */
package stubs

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import kotlin.math.roundToInt
import kotlin.random.Random

typealias Row = MutableMap<String, Any?>

class StubDaemon(private val token: String, port: Int = 0) {
    private class Answer(val code: Int, val body: Any?) : Exception()

    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val tasks = linkedMapOf<String, Row>()
    val ideas = linkedMapOf<String, Row>()
    val quests = linkedMapOf<String, Row>()
    val ledger = mutableListOf<Row>()
    private var lastIds = 0
    private var streak = 0
    private var longest = 0
    private var streakDay: LocalDate? = null

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start() = apply { server.createContext("/") { serve(it) }; server.start() }

    fun stop() = server.stop(0)

    private fun id(prefix: String) = "$prefix${++lastIds}"
    private fun now() = Instant.now().toString()

    /** One request at a time: the server's single thread serialises them. */
    private fun serve(ex: HttpExchange) {
        val (code, body) = try {
            val path = ex.requestURI.path.removePrefix("/api/v1/").trimEnd('/').split('/')
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            if (path != listOf("healthz") && ex.requestHeaders.getFirst("Authorization") != "Bearer $token") {
                throw Answer(401, mapOf("detail" to "bad token"))
            }
            val input = ex.requestBody.readBytes().decodeToString()
            @Suppress("UNCHECKED_CAST")
            val sent = (if (input.isBlank()) null else json.fromJson(input)) as Map<String, Any?>?
            200 to route(ex.requestMethod, path, query, sent.orEmpty())
        } catch (a: Answer) {
            a.code to a.body
        } catch (e: RuntimeException) {
            400 to mapOf("detail" to e.toString())
        }
        val bytes = json.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: List<String>, q: Map<String, String>, body: Map<String, Any?>): Any? =
        // The second segment, unless it names a route of its own, is an id: tasks/t3/start → tasks/*/start.
        when ("$method " + path.mapIndexed { i, s -> if (i == 1 && s !in NAMED) "*" else s }.joinToString("/")) {
            "GET healthz" -> mapOf("status" to "ok", "version" to "stub", "db" to true, "clawdforge" to false)
            "POST dump" -> dump(body)
            "GET tasks" -> tasks.values.filter { t ->
                (q["status"] == null || t["status"] == q["status"]) &&
                    (q["energy"] == null || t["energy"] == q["energy"]) &&
                    (q["pinned"] == null || t["pinned"] == q["pinned"].toBoolean())
            }.take(q["limit"]?.toInt() ?: Int.MAX_VALUE).let { mapOf("tasks" to it, "count" to it.size) }
            "GET tasks/suggest_next" -> mapOf(
                "task" to open(q["energy"]).sortedWith(
                    compareBy<Row>({ it["pinned"] != true }, { it["deadline_at"] as String? ?: "~" }, { it["weight"] as Int }),
                ).firstOrNull(),
                "resolved" to resolved(q),
            )
            "GET tasks/random_pool" ->
                mapOf("tasks" to open(q["energy"]).shuffled().take(q["n"]?.toInt() ?: 3), "resolved" to resolved(q))
            "GET tasks/*" -> task(path[1])
            "POST tasks/*/start" -> move(path[1], "active", "open")
            "POST tasks/*/abandon" -> move(path[1], "abandoned", "open", "active")
            "POST tasks/*/complete" -> complete(path[1])
            "POST tasks/*/pin", "POST tasks/*/unpin" ->
                task(path[1]).apply { this["pinned"] = path[2] == "pin"; this["updated_at"] = now() }
            "POST quests/offer" -> offer()
            "POST quests/*/accept", "POST quests/*/decline" -> decide(path[1], if (path[2] == "accept") "accepted" else "declined")
            "GET shell/balance" -> mapOf(
                "balance" to ledger.sumOf { it["delta"] as Int },
                "lifetime_earned" to ledger.sumOf { maxOf(it["delta"] as Int, 0) },
                "lifetime_claimed" to ledger.sumOf { maxOf(-(it["delta"] as Int), 0) },
            )
            "GET shell/history" -> ledger.reversed().take(q["limit"]?.toInt() ?: Int.MAX_VALUE)
                .let { mapOf("history" to it, "count" to it.size) }
            "GET snapshot" -> mapOf(
                "active_tasks" to tasks.values.filter { it["status"] == "active" }
                    .map { mapOf("task_id" to it["task_id"], "title" to it["sanitized_title"], "status" to it["status"]) },
                "last_idea" to ideas.values.lastOrNull()
                    ?.let { mapOf("idea_id" to it["idea_id"], "title" to it["sanitized_title"], "at" to it["created_at"]) },
                "last_completion" to ledger.lastOrNull { it["kind"] == "task_complete" }?.let {
                    mapOf("task_id" to it["task_id"], "title" to tasks[it["task_id"]]!!["sanitized_title"],
                        "shell_payout" to it["delta"], "at" to it["created_at"])
                },
            )
            "GET ideas" -> ideas.values.filter { i -> q["archived"]?.let { (i["archived_at"] != null) == it.toBoolean() } ?: true }
                .take(q["limit"]?.toInt() ?: Int.MAX_VALUE).let { mapOf("ideas" to it, "count" to it.size) }
            "POST ideas/*/promote" -> {
                val idea = ideas[path[1]] ?: throw Answer(404, mapOf("detail" to "no such idea"))
                if (idea["promoted_to_task"] != null) throw Answer(409, mapOf("detail" to "already promoted"))
                val t = newTask(idea["sanitized_title"] as String, idea["sanitized_body"] as String?, 2, "medium")
                idea["promoted_to_task"] = t["task_id"]
                mapOf("idea_id" to idea["idea_id"], "task_id" to t["task_id"])
            }
            else -> throw Answer(404, mapOf("detail" to "no route"))
        }

    private fun dump(body: Map<String, Any?>): Any {
        val raw = (body["raw"] as String?).orEmpty().trim()
        if (raw.isEmpty()) throw Answer(400, mapOf("detail" to "raw is blank"))
        val title = raw.lineSequence().first().trim()
        val rest = raw.substringAfter('\n', "").trim().ifEmpty { null }
        if (body["intent"] == "idea") {
            val i: Row = mutableMapOf("idea_id" to id("i"), "sanitized_title" to title, "sanitized_body" to rest,
                "tags" to emptyList<String>(), "created_at" to now())
            ideas[i["idea_id"] as String] = i
            return mapOf("kind" to "idea", "idea" to mapOf("idea_id" to i["idea_id"], "title" to title, "body" to rest,
                "tags" to i["tags"], "created_at" to i["created_at"]))
        }
        val t = newTask(title, rest, (body["weight"] as Double?)?.toInt() ?: 2, body["energy"] as String? ?: "medium")
        return mapOf("kind" to "task", "task" to mapOf("task_id" to t["task_id"], "title" to title, "body" to rest,
            "weight" to t["weight"], "energy" to t["energy"], "tags" to t["tags"], "status" to t["status"],
            "created_at" to t["created_at"]))
    }

    private fun newTask(title: String, body: String?, weight: Int, energy: String): Row {
        val at = now()
        val t: Row = mutableMapOf("task_id" to id("t"), "sanitized_title" to title, "sanitized_body" to body,
            "weight" to weight, "energy" to energy, "pinned" to false, "tags" to emptyList<String>(),
            "status" to "open", "created_at" to at, "updated_at" to at)
        tasks[t["task_id"] as String] = t
        return t
    }

    private fun task(id: String) = tasks[id] ?: throw Answer(404, mapOf("detail" to "no such task"))

    private fun move(id: String, to: String, vararg from: String) = task(id).apply {
        if (this["status"] !in from) throw Answer(409, mapOf("detail" to "task is ${this["status"]}"))
        this["status"] = to
        this["updated_at"] = now()
    }

    private fun open(energy: String?) = tasks.values.filter { it["status"] == "open" && (energy == null || it["energy"] == energy) }

    private fun resolved(q: Map<String, String>) = mapOf(
        "mode" to if (q["energy"] != null) "energy" else "any",
        "energy" to q["energy"],
        "local_hour" to q["local_hour"]?.toInt(),
        "source" to if (q["energy"] != null) "query" else "default",
    )

    /**
     * Pays weight × 10 shell, times a bonus roll, the day streak (+10% a day, at most double),
     * a decay for tasks left open over a week, and no pomodoro bonus (none is tracked here).
     */
    private fun complete(id: String): Any {
        val t = move(id, "done", "open", "active")
        val today = LocalDate.now(ZoneOffset.UTC)
        if (streakDay != today) streak = if (streakDay == today.minusDays(1)) streak + 1 else 1
        streakDay = today
        longest = maxOf(longest, streak)
        val base = t["weight"] as Int * 10
        val bonus = Random.nextDouble(1.0, 1.5)
        val streakMultiplier = minOf(1.0 + 0.1 * (streak - 1), 2.0)
        val days = ChronoUnit.DAYS.between(Instant.parse(t["created_at"] as String), Instant.now())
        val decay = if (days > 7) 0.5 else 1.0
        val earned = (base * bonus * streakMultiplier * decay).roundToInt()
        val entry = pay(earned, "task_complete", id)
        t["shell_payout"] = earned
        val quest = quests.values.firstOrNull { q ->
            q["status"] == "accepted" && (q["tasks"] as List<*>).any { (it as Map<*, *>)["task_id"] == id }
        }
        var questBonus = 0
        if (quest != null && (quest["tasks"] as List<*>).all { tasks[(it as Map<*, *>)["task_id"]]!!["status"] == "done" }) {
            questBonus = QUEST_BONUS
            pay(questBonus, "quest_bonus", id)
            quest.putAll(mapOf("status" to "completed", "completed_at" to now(), "bonus_paid" to questBonus))
        }
        return mapOf(
            "shell_earned" to earned, "ledger_id" to entry["ledger_id"],
            "breakdown" to mapOf("base" to base, "bonus_roll" to bonus, "streak_multiplier" to streakMultiplier,
                "decay_multiplier" to decay, "pomodoro_multiplier" to 1.0),
            "streak" to mapOf("current" to streak, "longest" to longest), "quest_bonus" to questBonus,
        )
    }

    private fun pay(delta: Int, kind: String, taskId: String): Row =
        mutableMapOf<String, Any?>("ledger_id" to id("l"), "delta" to delta, "kind" to kind, "task_id" to taskId,
            "created_at" to now()).also { ledger += it }

    /** Two quick open tasks that no undecided or accepted quest holds yet. */
    private fun offer(): Any {
        val held = quests.values.filter { it["status"] == "offered" || it["status"] == "accepted" }
            .flatMap { q -> (q["tasks"] as List<*>).map { (it as Map<*, *>)["task_id"] } }.toSet()
        val picks = open(null).filter { it["task_id"] !in held && it["weight"] as Int <= 2 }.sortedBy { it["weight"] as Int }.take(2)
        if (picks.size < 2) return mapOf("reason" to "fewer than two quick open tasks")
        val quest: Row = mutableMapOf("quest_id" to id("q"), "status" to "offered", "offered_at" to now(),
            "tasks" to picks.map { mapOf("task_id" to it["task_id"], "title" to it["sanitized_title"],
                "weight" to it["weight"], "energy" to it["energy"]) })
        quests[quest["quest_id"] as String] = quest
        return quest
    }

    private fun decide(id: String, status: String): Any {
        val quest = quests[id] ?: throw Answer(404, mapOf("detail" to "no such quest"))
        val already = quest["status"] != "offered"
        if (!already) quest.putAll(mapOf("status" to status, "decided_at" to now()))
        return mapOf("quest_id" to id, "status" to quest["status"], "already_decided" to already)
    }

    companion object {
        const val QUEST_BONUS = 10
        private val NAMED = setOf("suggest_next", "random_pool", "offer", "balance", "history")
    }
}

fun main(args: Array<String>) {
    val port = args.getOrNull(0) ?: System.getProperty("adhdo.port", "8765")
    val token = args.getOrNull(1) ?: System.getProperty("adhdo.token", "dev-token")
    val daemon = StubDaemon(token, port.toInt()).start()
    println("stand-in adhdo daemon on ${daemon.url} (token $token)")
}
