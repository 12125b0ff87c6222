// Lamoda order list in the hidden order-status page (OrderStatusChecker): the number and status of
// each order the list shows. Returns {onOrderHistory, orders} for WbOrdersParser.parseWbOrders, or
// {notOrdersPage: true} when the page shows no orders.
(function () {
  var text = document.body ? document.body.innerText || '' : '';
  if (!/заказ/i.test(text)) return { notOrdersPage: true };
  var seen = {};
  var orders = [];
  var parts = text.split(/(?=заказ\s*(?:№\s*)?\w*\d)/i);
  for (var i = 0; i < parts.length; i++) {
    var id = parts[i].match(/^заказ\s*№?\s*([A-Z]{2}\d{6,}(?:-\d+)?|\d{6,})/i);
    if (!id || seen[id[1]]) continue;
    seen[id[1]] = true;
    var s = parts[i].slice(0, 400);
    orders.push({
      orderId: id[1],
      status: /отмен|отказ/i.test(s) ? 'CANCELLED' : /возврат/i.test(s) ? 'RETURNED' :
        /получен|доставлен|вручен|выкуплен/i.test(s) ? 'DELIVERED' : 'IN_TRANSIT'
    });
  }
  return { onOrderHistory: true, orders: orders };
})();
