// Ozon search page check for the hidden WebView: how many product cards the results show and
// whether an antibot page stands in their place. Returns an object.
(function () {
  var seen = {};
  var cards = 0;
  var links = document.querySelectorAll('a[href*="/product/"]');
  for (var i = 0; i < links.length; i++) {
    var m = links[i].getAttribute('href').match(/\/product\/[^/?#]*?-?(\d+)\/?/);
    var key = m ? m[1] : links[i].getAttribute('href');
    if (!seen[key]) { seen[key] = true; cards++; }
  }
  var lower = location.href.toLowerCase();
  var text = document.body ? (document.body.innerText || '').slice(0, 4000).toLowerCase() : '';
  return {
    url: location.href,
    title: document.title || '',
    readyState: document.readyState,
    products: cards,
    searchWidget: !!document.querySelector('[data-widget="searchResultsV2"], [data-widget="searchResults"]'),
    emptyResults: /ничего не нашлось|не нашли/.test(text),
    antibot: /__rr=|captcha|\/challenge|\/blocked/.test(lower) || /доступ ограничен|подтвердите, что вы не робот/.test(text)
  };
})();
