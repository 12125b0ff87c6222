package app.prefs

/** Holds what the email screen checks promo codes with: [api] wraps the user API. */
class Prefs(@JvmField val api: Any?)
