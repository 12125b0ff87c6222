// AliExpress search results in the hidden WebView.
(function () {
  // Product cards of the search results page: each link to a product once, with the name, price,
  // rating and review count read from the card around it. Returns {products: [...]}.
  function num(text) {
    var m = (text || '').replace(/[\u00a0\u2009\s]/g, '').match(/\d+(?:[.,]\d+)?/);
    return m ? parseFloat(m[0].replace(',', '.')) : null;
  }
  function collect(root, base) {
    var seen = {};
    var products = [];
    var links = root.querySelectorAll('a[href*="/item/"]');
    for (var i = 0; i < links.length && products.length < 30; i++) {
      var href = new URL(links[i].getAttribute('href'), base).href.split('?')[0];
      if (seen[href]) continue;
      seen[href] = true;
      var card = links[i].closest('div[class*="card"], div[class*="product"]') || links[i].parentElement;
      var text = card ? (card.innerText || card.textContent || '') : '';
      var price = text.match(/(\d[\d\u00a0\u2009 ]*)\s*₽/);
      var rating = text.match(/(?:^|\s)([1-5][.,]\d)(?:\s|$)/);
      var reviews = text.match(/(\d[\d\u00a0 ]*)\s*(?:отзыв|оцен)/);
      var name = (links[i].getAttribute('title') || links[i].innerText || links[i].textContent || '').trim();
      if (!name) {
        var img = card && card.querySelector('img[alt]');
        name = img ? img.getAttribute('alt').trim() : '';
      }
      products.push({
        name: name.split('\n')[0],
        url: href,
        price: price ? num(price[1]) : null,
        rating: rating ? num(rating[1]) : null,
        review_count: reviews ? num(reviews[1]) : null
      });
    }
    return products;
  }
  return { url: location.href, products: collect(document, location.href) };
})();
