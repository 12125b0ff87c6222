package com.posthog.surveys

/**
 * How often a survey may be shown; the posthog library in the build has no such enum yet, the
 * values are the survey definitions' "schedule" strings.
 */
enum class SurveySchedule(val value: String) {
    ONCE("once"),
    RECURRING("recurring"),
    ALWAYS("always"),
}
