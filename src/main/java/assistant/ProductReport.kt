package assistant

/**
 * The assistant's report on a product: its [score] and [verdict], the report [sections], the [pros] and [cons], and the
 * characteristic [details].
 */
internal data class ProductReport(
  val id: String,
  val name: String,
  val score: Double,
  val verdict: String,
  val sections: List<ReportSection>,
  val pros: List<String>,
  val cons: List<String>,
  val details: List<ReportDetail>,
)
