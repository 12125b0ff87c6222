package app.review

import assistant.ProductReport
import assistant.ReportDetail
import assistant.ReportSection
import app.network.EmptyBodyException
import app.report.asJsonObject
import app.report.stringField
import app.results.getString
import app.results.getStringArray
import app.results.getStringList
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlin.jvm.internal.Ref

/**
 * Ordered key/label pairs that fix the order of report sections; the first three also feed the
 * no-data check for the fallback verdict.
 */
private val scoreCards = listOf(
	"reviews" to "Отзывы",
	"seller" to "Продавец",
	"price" to "Цена",
	"quality_risk" to "Качество",
	"alternatives" to "Альтернативы",
	"size" to "Размер"
)

/**
 * Caps two things: how many sample reviews are read, and how many leading sections are checked for
 * "no_data".
 */
private const val MAX_DETAIL_LINES = 3
private const val SECTION_REVIEWS = "Анализ отзывов"
private const val SECTION_SELLER = "Продавец"
private const val SECTION_LISTING = "Карточка товара"

/**
 * Handles one server-sent event payload. "[DONE]", text that is not valid JSON and non-object JSON
 * are silently ignored. Events other than "complete" and "error" do nothing.
 */
internal suspend fun FlowCollector<Any?>.handleSseLine(data: String, hasSentReport: Ref.BooleanRef) {
	if (data == "[DONE]") return
	val event = runCatching { Json.parseToJsonElement(data) as? JsonObject }.getOrNull() ?: return
	when ((event["event"] as? JsonPrimitive)?.contentOrNull) {
		"complete" -> {
			val report = asJsonObject(event["report"])
			val scores = scoreCards.mapNotNull { (key, label) ->
				if (key in listOf("quality_risk", "alternatives", "size") && report["${key}_status"] == null) return@mapNotNull null
				ReportSection(label, stringField("${key}_status", report), stringField("${key}_comment", report))
			}
			// The score must parse as a finite number from 0 to 10, or the whole report fails; for
			// example "11", "NaN" or a missing field throws EmptyBodyException.
			val finalScore = stringField("final_score", report).toDoubleOrNull()?.takeIf { it.isFinite() && it in 0.0..10.0 }
				?: throw EmptyBodyException()
			var finalVerdict = (report["final_verdict"] as? JsonPrimitive)?.contentOrNull.orEmpty()
			if (finalVerdict.isBlank()) {
				// The first sections decide whether there is enough data for a verdict
				val isNoData = scores.take(MAX_DETAIL_LINES).all { it.status == "no_data" }
				// Thresholds are inclusive: 7.5 gives "Хороший выбор", 5.0 gives "Неплохой выбор",
				// 4.9 gives "Плохой выбор".
				finalVerdict = if (isNoData) "Мало данных" else when {
					finalScore >= 7.5 -> "Хороший выбор"
					finalScore >= 5.0 -> "Неплохой выбор"
					else -> "Плохой выбор"
				}
			}
			// Builds up to three detail groups in a fixed order (reviews, seller, listing). A
			// group is added only when its object exists and yields at least one line.
			val details = buildList<ReportDetail> {
				(report["review_details"] as? JsonObject)?.let { review ->
					val lines = buildList<String> {
						getString("summary", review)?.let { add(it) }
						getString("review_count", review)?.let { add("Отзывов: $it") }
						getString("avg_rating", review)?.let { add("Средняя оценка: $it") }
						getString("defect_pct", review)?.let { add("Жалобы на брак: $it%") }
						addAll(getStringList("main_complaints", review).map { "Минус: $it" })
						addAll(getStringList("main_pros", review).map { "Плюс: $it" })
						// Only the first three array entries are examined. Non-object entries and
						// entries without text are skipped, so fewer than three reviews may
						// appear.
						for (it in ((review["sample_reviews"] as? JsonArray) ?: emptyList()).take(MAX_DETAIL_LINES)) {
							val item = it as? JsonObject ?: continue
							val text = getString("text", item) ?: continue
							add("Отзыв: $text")
						}
					}
					if (lines.isNotEmpty()) add(ReportDetail(lines, SECTION_REVIEWS))
				}

				(report["seller_details"] as? JsonObject)?.let { seller ->
					val lines = buildList<String> {
						listOf(
							"seller_name" to "Продавец",
							"seller_rating" to "Рейтинг",
							"age_text" to "На площадке",
							"sales_text" to "Продажи",
							"delivery_text" to "Доставка"
						).forEach { (key, label) -> getString(key, seller)?.let { add("$label: $it") } }
						// Unlike sample reviews, all seller issues are kept without a cap.
						for (it in (seller["issues"] as? JsonArray) ?: emptyList()) {
							val item = it as? JsonObject ?: continue
							val text = getString("comment", item) ?: continue
							add("Замечание: $text")
						}
					}
					if (lines.isNotEmpty()) add(ReportDetail(lines, SECTION_SELLER))
				}

				(report["listing_details"] as? JsonObject)?.let { listing ->
					val lines = buildList<String> {
						getString("photo_count", listing)?.let { add("Фото: $it") }
						getString("specs_count", listing)?.let { add("Характеристик: $it") }
						// Any value other than the exact string "true" is shown as "нет".
						getString("has_video", listing)?.let { add("Видео: " + if (it == "true") "есть" else "нет") }
						addAll(getStringList("issues", listing).map { "Замечание: $it" })
						getString("description_issues", listing)?.let { add("Описание: $it") }
					}
					if (lines.isNotEmpty()) add(ReportDetail(lines, SECTION_LISTING))
				}
			}

			emit(ProductReport(
				productId = stringField("product_id", report),
				productName = stringField("product_name", report),
				score = finalScore,
				scoreLabel = finalVerdict,
				sections = scores,
				pros = getStringArray("pros", report),
				cons = getStringArray("cons", report),
				details = details
			))
			// Set only after the report has been emitted, so a failed parse or emit leaves the
			// flag unchanged.
			hasSentReport.element = true
		}
		"error" -> throw IllegalStateException((event["message"] as? JsonPrimitive)?.contentOrNull ?: "Не удалось проверить товар")
	}
}

/**
 * Adapter collector with two roles chosen by constructor. Both roles share the same flag with
 * handleSseLine.
 */
@Suppress("SpellCheckingInspection")
internal class ReviewStream private constructor(
	private val mode: Int,
	private val hasSentReport: Ref.BooleanRef,
	private val collector: FlowCollector<Any?>
) : FlowCollector<Any?> {

	/**
	 * Collector-first argument order selects mode 1, which parses event lines.
	 */
	constructor(collector: FlowCollector<Any?>, hasSentReport: Ref.BooleanRef) : this(1, hasSentReport, collector)

	/**
	 * Flag-first argument order selects mode 0, which receives subscriber counts.
	 */
	constructor(hasSentReport: Ref.BooleanRef, collector: FlowCollector<Any?>) : this(0, hasSentReport, collector)

	// Mode 0 receives subscriber counts, mode 1 receives event lines
	override suspend fun emit(value: Any?) {
		when (mode) {
			// In mode 0 a non-Number value throws ClassCastException; in mode 1 a non-String value
			// does the same.
			0 -> readEvents((value as Number).toInt())
			else -> parseEvent(value as String)
		}
	}

	suspend fun readEvents(responseIndex: Int) {
		// START is emitted at most once: the first positive count sets the flag, so later counts
		// do nothing. Counts of zero or less are ignored, and a flag already set by a delivered
		// report also suppresses START.
		if (responseIndex > 0 && !hasSentReport.element) {
			hasSentReport.element = true
			collector.emit(SharingCommand.START)
		}
	}

	suspend fun parseEvent(data: String) {
		// Forwards the line to the wrapped collector with the same shared flag.
		collector.handleSseLine(data, hasSentReport)
	}
}
