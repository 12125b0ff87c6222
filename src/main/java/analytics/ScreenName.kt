/*
 * Maps each screen to the fixed string sent as the screen_name parameter. The three typealiases
 * below are the same enum, so every alias shares these sixteen entries and their values.
 */
package analytics

/**
 * Screens as reported in `screen_view` events; [value] is the screen_name parameter.
 */
enum class ScreenName(val value: String) {
    /**
     * Each value is the lower snake case of its entry's name. Renaming an entry leaves the
     * reported value unchanged, but editing a string changes what analytics receives.
     */
    ONBOARDING("onboarding"),
    HOME("home"),
    TABS("tabs"),
    BOOKMARKS("bookmarks"),
    PROFILE("profile"),
    NOTIFICATION_SETTINGS("notification_settings"),
    AUTH_EMAIL("auth_email"),
    AUTH_CODE("auth_code"),
    CASHBACK("cashback"),
    CASHBACK_HISTORY("cashback_history"),
    CASHBACK_ACCOUNTS("cashback_accounts"),
    ISSUE_CARD("issue_card"),
    WITHDRAW("withdraw"),
    ASSISTANT_CHAT("assistant_chat"),
    ASSISTANT_HISTORY("assistant_history"),
    ASSISTANT_REPORT("assistant_report"),
}

/**
 * Any ScreenName entry is accepted wherever AnalyticsScreen, AnalyticsSource or ProductType is
 * expected, because they are one type.
 */
typealias AnalyticsScreen = ScreenName
typealias AnalyticsSource = ScreenName
typealias ProductType = ScreenName
