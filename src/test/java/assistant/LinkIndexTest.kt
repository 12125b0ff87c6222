/*
 * Checks how LinkIndex.resolve turns a link into a product: a known catalog link matches its
 * stored product, an unknown product link becomes a product named from the answer's link text, and
 * a plain page gives null.
 */
package assistant

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LinkIndexTest {
    private val known = AssistantProduct(id = "123456", name = "Наушники X", url = "https://www.wildberries.ru/catalog/123456/detail.aspx")
    private val index = LinkIndex(arrayListOf(known))

    @Test
    fun linkToAKnownProductResolvesToIt() {
        assertEquals(known, index.resolve("https://wildberries.ru/catalog/123456/detail.aspx?size=2", ""))
    }

    @Test
    fun unknownProductUrlBecomesAProductNamedFromTheAnswer() {
        val href = "https://ozon.ru/product/smartfon-7654321/"
        val answer = "Советую [Смартфон Y](https://ozon.ru/product/smartfon-7654321/) за свои деньги"
        // The id expected here is the run of digits at the end of the path, not the whole slug.
        assertEquals(AssistantProduct(id = "7654321", name = "Смартфон Y", url = href), index.resolve(href, answer))
    }

    @Test
    fun plainPagesResolveToNothing() {
        assertNull(index.resolve("https://example.com/blog/post", ""))
    }
}
