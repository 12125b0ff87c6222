// Reads the page's metadata for the banner over the tab. The app wraps this file in a function and
// parses the returned object (evaluateJavascript hands it back as JSON); the banner falls back to the
// tab's title when the page has no og:title.
function meta(name) {
  var el = document.querySelector('meta[property="' + name + '"], meta[name="' + name + '"]');
  return el && el.content ? el.content.trim() : null;
}
var canonical = document.querySelector('link[rel="canonical"]');
return {
  url: location.href,
  host: location.hostname,
  ogTitle: meta('og:title'),
  ogDescription: meta('og:description') || meta('description'),
  ogImage: meta('og:image'),
  siteName: meta('og:site_name'),
  type: meta('og:type'),
  canonical: canonical ? canonical.href : null,
  price: meta('product:price:amount') || meta('og:price:amount'),
  currency: meta('product:price:currency') || meta('og:price:currency')
};
