package model

/**
 * One short-link resolution (u0_2.fetch): its number and the tab active when it started; the
 * result is used only while both are still current.
 */
data class Ticket(val id: Long, val tabId: String?)
