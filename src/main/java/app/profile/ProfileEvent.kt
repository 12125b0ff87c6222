package app.profile

/** The profile screen's input under the name the action dispatcher imports it with. */
typealias ProfileEvent = profile.ProfileEvent
