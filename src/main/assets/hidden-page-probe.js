// What the hidden WebView actually shows: the final address, load state and the walls a
// marketplace puts up instead of the page (captcha / antibot check, sign-in), and the first 20000
// characters of its text. Returns an object.
(function () {
  var href = location.href;
  var lower = href.toLowerCase();
  var body = document.body ? document.body.innerText || '' : '';
  var title = document.title || '';
  var sample = (title + ' ' + body.slice(0, 4000)).toLowerCase();
  var captcha = /captcha|\/challenge|\/blocked|__rr=/.test(lower) ||
    !!document.querySelector('iframe[src*="captcha"], #captcha, .captcha, form[action*="captcha"]') ||
    /подтвердите, что вы не робот|доступ ограничен|access denied|are you a robot/.test(sample);
  var loginWall = /\/login|\/auth|passport\.yandex/.test(lower) ||
    !!document.querySelector('input[type="password"], input[autocomplete="one-time-code"]');
  return {
    url: href,
    title: title,
    readyState: document.readyState,
    textLength: body.length,
    text: body.slice(0, 20000),
    links: document.links ? document.links.length : 0,
    captcha: captcha,
    loginWall: loginWall
  };
})();
