package profile

/** Input from the profile screen. */
interface ProfileEvent

/** A link the profile screen hands to the system: a support mail or the privacy page. */
interface MailTarget
