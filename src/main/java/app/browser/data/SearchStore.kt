package app.browser.data

/** The recent-search store (container provider 54) is the migrator that loads and keeps them. */
typealias SearchStore = LegacySearchMigrator
