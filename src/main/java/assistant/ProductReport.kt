package assistant

/**
 * The assistant's report on a product: its [score] and [verdict], the report [sections], the [pros] and [cons], and the
 * characteristic [details].
 */
internal data class ProductReport(
  val productId: String,
  val productName: String,
  val score: Double,
  val scoreLabel: String,
  val sections: List<ReportSection>,
  val pros: List<String>,
  val cons: List<String>,
  val details: List<ReportDetail>,
) {
  /** The verdict under the score ("Хороший выбор"), as the report panels show it. */
  val summary: String get() = scoreLabel

  /** The sections as the report screen lists them: reviews, seller, price and the found risks. */
  val checks: List<ReportSection> get() = sections

  /** The closing line: the score out of ten, with one decimal in the default locale. */
  val conclusion: String get() = "Балл: " + String.format("%.1f", score) + " из 10"
}
