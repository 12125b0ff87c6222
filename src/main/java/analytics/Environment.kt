package analytics

/** Backend environment; decides the "user_" or "test_user_" prefix of user identifiers. */
enum class Environment { PROD, TEST }

typealias ApiEnvironment = Environment

/** The mode AppMetrica reports in; emulators and test backends report in TEST. */
enum class AppMetricaMode { PRODUCTION, TEST }
