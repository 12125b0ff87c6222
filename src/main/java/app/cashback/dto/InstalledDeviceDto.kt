/*
 * Serializable device record with nullable model and version strings.
 */
package app.cashback.dto

import kotlinx.serialization.Serializable

@Serializable
public data class InstalledDeviceDto(
  public val id: String,
  public val model: String?,
  public val osVersion: String?,
  public val appVersion: String?,
) {
  /**
   * Supplies a fixed appVersion when only three values are given.
   */
  public constructor(
    id: String,
    model: String?,
    osVersion: String?,
  ) : this(id, model, osVersion, "1.0.0 (1)")
}
