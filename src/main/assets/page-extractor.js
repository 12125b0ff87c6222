// Product data from the page in the hidden diagnostic WebView. Returns an object (it reaches the
// app as JSON): url, title, price, oldPrice, currency, image, brand, sku, rating, reviewCount,
// available. Sources, in order: schema.org Product in JSON-LD, then microdata, then Open Graph.
(function () {
  function text(v) { return v == null ? null : String(v).trim() || null; }
  function num(v) {
    if (v == null) return null;
    var n = parseFloat(String(v).replace(/[^0-9.,]/g, '').replace(',', '.'));
    return isFinite(n) ? n : null;
  }
  function meta(sel) {
    var el = document.querySelector(sel);
    return el ? text(el.getAttribute('content') || el.textContent) : null;
  }
  function findProduct(node) {
    if (!node || typeof node !== 'object') return null;
    if (Array.isArray(node)) {
      for (var i = 0; i < node.length; i++) { var p = findProduct(node[i]); if (p) return p; }
      return null;
    }
    var type = node['@type'];
    if (type === 'Product' || (Array.isArray(type) && type.indexOf('Product') >= 0)) return node;
    return findProduct(node['@graph']);
  }
  var product = null;
  var blocks = document.querySelectorAll('script[type="application/ld+json"]');
  for (var i = 0; i < blocks.length && !product; i++) {
    try { product = findProduct(JSON.parse(blocks[i].textContent)); } catch (e) { /* next block */ }
  }
  var out = {
    url: location.href,
    title: null, price: null, oldPrice: null, currency: null, image: null,
    brand: null, sku: null, rating: null, reviewCount: null, available: null
  };
  if (product) {
    var offer = Array.isArray(product.offers) ? product.offers[0] : product.offers;
    var brand = product.brand;
    var rating = product.aggregateRating;
    out.title = text(product.name);
    out.image = text(Array.isArray(product.image) ? product.image[0] : (product.image && product.image.url) || product.image);
    out.brand = text(brand && typeof brand === 'object' ? brand.name : brand);
    out.sku = text(product.sku || product.productID);
    if (offer) {
      out.price = num(offer.price != null ? offer.price : offer.lowPrice);
      out.currency = text(offer.priceCurrency);
      out.available = offer.availability ? /InStock/i.test(String(offer.availability)) : null;
    }
    if (rating) {
      out.rating = num(rating.ratingValue);
      out.reviewCount = num(rating.reviewCount || rating.ratingCount);
    }
  }
  out.title = out.title || meta('[itemprop="name"]') || meta('meta[property="og:title"]') || text(document.title);
  out.price = out.price != null ? out.price : num(meta('[itemprop="price"]') || meta('meta[property="product:price:amount"]'));
  out.currency = out.currency || meta('[itemprop="priceCurrency"]') || meta('meta[property="product:price:currency"]');
  out.image = out.image || meta('meta[property="og:image"]');
  return out;
})();
