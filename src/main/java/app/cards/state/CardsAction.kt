package app.cards.state

/** What the cards screen reports to its dispatcher (AD id 15). */
interface CardsAction {
    data object Back : CardsAction
    data object DismissAuthBanner : CardsAction
    data object SignInClicked : CardsAction
    data object InfoClicked : CardsAction
    data object MessageShown : CardsAction
}
