package app.tooltip

/** The browser page's view of the tooltip flags: [source] is the repository they are read from. */
class CashbackTooltipStore(val source: TooltipRepository)
