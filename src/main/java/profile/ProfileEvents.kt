package profile

/** Input from the profile screen (MessageShown is the Java object beside this file). */
interface ProfileEvent {
    data object Back : ProfileEvent
    data object SupportContact : ProfileEvent
    data object MailAppMissing : ProfileEvent
    data object PrivacyTapped : ProfileEvent
    data object SignOut : ProfileEvent
    data object DeleteDialogOpened : ProfileEvent
    data object DeleteCancelled : ProfileEvent
    data object DeleteConfirmed : ProfileEvent
    data object NotificationsTapped : ProfileEvent
    /** The debug entry: the agent screen. */
    data object ContactAgent : ProfileEvent
}

/** A link the profile screen hands to the system: a support mail or the privacy page. */
interface MailTarget

/** The privacy link under the name the profile screen matches it with. */
typealias OpenUrl = OpenPrivacyLink
