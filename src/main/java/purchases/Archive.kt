package purchases

/**
 * Архивные данные сканера: число позиций, число доставленных, суммы
 * в копейках и признак хвоста.
 */
internal data class Archive(
    val positions: Int?,
    val delivered: Int?,
    val deliveredKopecks: Long?,
    val totalKopecks: Long?,
    val tail: Boolean,
)
