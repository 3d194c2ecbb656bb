// Stand-in for the translation service that the web app calls (TranslateServiceImpl); no real
// translation service can be had here. It answers POST /translate {"q": [texts], "source": "en",
// "target": "ja"} with {"translations": [texts]}: each English word found in the small glossary
// below is replaced by its Japanese word, every other word and pair of languages is kept as sent.
// Start: node stubs/translate-server.js [port]   (default 8091, on 127.0.0.1)
'use strict';
const http = require('http');

const glossary = {
  en: {
    ja: {
      is: 'は', are: 'は', you: 'あなた', i: '私', this: 'この', that: 'その',
      error: 'エラー', exception: '例外', null: 'ヌル', object: 'オブジェクト', method: 'メソッド',
      class: 'クラス', variable: '変数', value: '値', list: 'リスト', array: '配列', index: 'インデックス',
      string: '文字列', code: 'コード', check: '確認', use: '使う', call: '呼び出す', before: '前に',
      after: '後に', not: 'ない', if: 'もし', why: 'なぜ', how: 'どうやって', fix: '修正', problem: '問題',
      and: 'と', or: 'または', with: 'で', in: 'の中で', of: 'の', to: 'へ', it: 'それ', get: '取得',
    },
  },
};

function translate(text, source, target) {
  const words = (glossary[source] || {})[target];
  if (!words) return text;
  return text.replace(/[A-Za-z]+/g, (word) => {
    const translated = words[word.toLowerCase()];
    return translated === undefined ? word : translated;
  });
}

const server = http.createServer((request, response) => {
  if (request.method !== 'POST' || request.url !== '/translate') {
    response.writeHead(404).end();
    return;
  }
  let body = '';
  request.setEncoding('utf8');
  request.on('data', (chunk) => { body += chunk; });
  request.on('end', () => {
    try {
      const json = JSON.parse(body);
      const texts = Array.isArray(json.q) ? json.q : [json.q];
      const translations = texts.map((text) => translate(String(text), json.source, json.target));
      response.writeHead(200, { 'Content-Type': 'application/json; charset=utf-8' });
      response.end(JSON.stringify({ translations }));
    } catch (e) {
      response.writeHead(400, { 'Content-Type': 'text/plain' }).end(String(e.message));
    }
  });
});

server.listen(Number(process.argv[2] || 8091), '127.0.0.1');
