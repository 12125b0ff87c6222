// Payment frame scan (ShoppingWebTracker, run only inside frames): the amount, order number and
// processing / success state the payment form shows, sent to the "nativeSubframePurchase" listener
// as {amount, orderId, processing, success} whenever it changes.
(function () {
  if (!window.nativeSubframePurchase) return;
  var last = '';
  function scan() {
    var text = document.body ? document.body.innerText || '' : '';
    var sum = text.match(/(\d[\d\s\u00a0\u2009]*(?:[.,]\d{1,2})?)\s*(?:₽|руб)/i);
    var id = text.match(/заказ[уа]?\s*№?\s*([\w-]{4,64})/i);
    var body = JSON.stringify({
      amount: sum ? sum[1].replace(/[\s\u00a0\u2009]/g, '').replace(',', '.') : null,
      orderId: id ? id[1] : null,
      processing: /обработк|ожидание оплаты|подождите/i.test(text),
      success: /оплата прошла успешно|платёж (?:успешно )?(?:выполнен|проведён)|успешно оплачен/i.test(text)
    });
    if (body !== last) { last = body; nativeSubframePurchase.postMessage(body); }
  }
  document.addEventListener('DOMContentLoaded', scan);
  setInterval(scan, 2000);
})();
