package assistant

/**
 * The catalogue products that links in a report can point to, indexed by id, by link key, and by host and id.
 */
internal class LinkIndex(products: List<AssistantProduct>) {
  private val byId = products.associateBy { it.id }
  private val byKey = LinkedHashMap<String, AssistantProduct>().apply {
    // The first product per link key wins; products without a URL or with an unparseable one are
    // left out of this index.
    for (product in products) product.url?.let(::parseUrl)?.let { putIfAbsent(it.key, product) }
  }
  private val byHostAndId = LinkedHashMap<Pair<String, String>, AssistantProduct>().apply {
    for (product in products) product.url?.let(::parseUrl)?.let {
      if (!it.short) {
        // Short links never enter this index, since they carry no host and id to match on.
        it.id?.let { id -> putIfAbsent(it.host to id, product) }
        putIfAbsent(it.host to product.id, product)
      }
    }
  }

  /** The catalogue product a link points to: a deep link by its id; an address by its [Address.key], then, unless short, by host and id. Null when nothing matches. */
  fun find(href: String): AssistantProduct? {
    // A deep link is looked up by id directly and never parsed as an address.
    if (isShortTarget(href)) return byId[href]
    val link = parseUrl(href) ?: return null
    // A short link that misses by key yields null rather than falling back to host and id.
    return byKey[link.key] ?: if (link.short) null
    else link.id?.let { byHostAndId[link.host to it] }
  }

  /**
   * The product a link points to, together with its name. The catalogue's name is used unless blank; otherwise the name is taken from the
   * last fitting markdown link to [href] in [answer], or left empty. A product URL the catalogue does not know becomes a new product when
   * its address carries an id; otherwise null.
   */
  fun resolve(href: String, answer: String): AssistantProduct? {
    val link = find(href)
    // Names with no space, or with five or more digits in a row, are skipped.
    val name = link?.name?.takeUnless { it.isBlank() } ?: MARKDOWN_LINK
      .findAll(answer).filter { it.groupValues[2] == href }
      .map { it.groupValues[1].trim() }
      .filter { name -> ' ' in name && DIGITS !in name }
      .lastOrNull().orEmpty()
    // Returns null when the catalogue misses and the URL is not a product URL or has no id.
    return link?.copy(name = name)
      ?: if (isProductUrl(href)) parseUrl(href)?.id?.let { AssistantProduct(id = it, name = name, url = href) } else null
  }

  private companion object {
    /** A markdown link `[name](href)`: the name is group 1, the target group 2. */
    val MARKDOWN_LINK = Regex("""\[([^\]\n]{1,200})\]\(([^)\s]+)\)""")
    /** A run of five or more digits. */
    val DIGITS = Regex("""[0-9]{5,}""")
  }
}
