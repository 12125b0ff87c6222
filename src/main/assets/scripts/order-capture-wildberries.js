// Wildberries orders capture, installed before the page's own scripts (NavigationEntry,
// TabScriptInjector): every JSON answer of the page's order requests that lists orders is sent to
// the "nativeOrders" listener as {orders: [{orderId, status, deliveredAt}]}.
(function () {
  if (!window.nativeOrders) return;
  function list(v, depth) {
    if (Array.isArray(v)) return v.length && typeof v[0] === 'object' ? v : null;
    if (!v || typeof v !== 'object' || depth > 3) return null;
    for (var k in v) { var found = list(v[k], depth + 1); if (found) return found; }
    return null;
  }
  function report(url, body) {
    if (!/order/i.test(url)) return;
    var items;
    try { items = list(JSON.parse(body), 0); } catch (e) { return; }
    if (!items) return;
    var orders = [];
    for (var i = 0; i < items.length; i++) {
      var o = items[i] || {};
      var id = o.rid || o.orderId || o.srid || o.id;
      var s = String(o.status || o.statusName || o.state || '').toLowerCase();
      var at = String(o.deliveredAt || o.lastDate || o.date || '').slice(0, 10);
      if (id == null) continue;
      orders.push({
        orderId: String(id),
        status: /отмен|отказ|cancel/.test(s) ? 'CANCELLED' : /возврат|return/.test(s) ? 'RETURNED' :
          /получ|выкуп|доставлен|deliver/.test(s) ? 'DELIVERED' : 'IN_TRANSIT',
        deliveredAt: /^\d{4}-\d{2}-\d{2}$/.test(at) ? at : null
      });
    }
    nativeOrders.postMessage(JSON.stringify({ orders: orders }));
  }
  var fetch0 = window.fetch;
  if (fetch0) window.fetch = function (input) {
    var url = typeof input === 'string' ? input : (input && input.url) || '';
    return fetch0.apply(this, arguments).then(function (r) {
      r.clone().text().then(function (t) { report(url, t); }, function () {});
      return r;
    });
  };
  var open0 = XMLHttpRequest.prototype.open;
  XMLHttpRequest.prototype.open = function (method, url) {
    this.addEventListener('load', function () {
      if (this.responseType === '' || this.responseType === 'text') report(String(url), this.responseText);
    });
    return open0.apply(this, arguments);
  };
})();
