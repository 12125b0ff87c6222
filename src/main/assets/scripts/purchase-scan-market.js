// Yandex Market purchase scan of a tab page (TabScriptInjector): the total and payment choice of a checkout
// page, or the order a confirmation page shows. Returns an object for WbOrdersParser.parseWbOrders.
(function () {
  var path = location.pathname.toLowerCase();
  var text = document.body ? document.body.innerText || '' : '';
  function money(m) {
    return m ? m[1].replace(/[\s\u00a0\u2009]/g, '').replace(',', '.') : null;
  }
  var total = money(text.match(/(?:Итого|К оплате|Сумма заказа|Всего)[^\d\n]*(\d[\d\s\u00a0\u2009]*(?:[.,]\d{1,2})?)\s*(?:₽|руб)/i));
  var id = text.match(/заказ\s*№?\s*(\d{6,})/i);
  var done = /заказ (?:успешно )?оформлен|спасибо за заказ|заказ принят/i.test(text);
  var cod = /при получении|наличными курьеру/i.test(text);
  return {
    amount: total,
    checkoutPayMethod: /checkout|cart/.test(path) ? (cod ? 'COD' : 'ONLINE') : null,
    purchased: done,
    orderId: id ? id[1] : null,
    orderIdTrusted: done && !!id,
    onOrderPage: done,
    payment: done ? (/оплачен|оплата прошла/i.test(text) ? 'PAID' : cod ? 'COD' : 'UNKNOWN') : null,
    cancelled: /заказ отмен[её]н/i.test(text)
  };
})();
