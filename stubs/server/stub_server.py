#!/usr/bin/env python3
# Local stand-in for the coin-data, backend (device/version/about/feedback) and news/stock servers.
# Answers are computed from the request and the JSON files in data/. Test support: GET /__requests, /__store.
import argparse, hashlib, json, os, struct, threading, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

COIN_DAYS = {"24h": 1, "1w": 7, "1m": 30, "3m": 90, "6m": 180, "1y": 365}
STOCK_DAYS = {"1d": 1, "5d": 5, "1mo": 30, "3mo": 90, "6mo": 180, "1y": 365}
QUOTE_KEYS = {"regularMarketDayHigh": "high", "regularMarketDayLow": "low", "sharesOutstanding": "shares",
              "regularMarketPrice": "price", "regularMarketOpen": "open",
              "regularMarketPreviousClose": "prev", "regularMarketVolume": "vol"}
API = "/development/common/api/"
LOCK = threading.Lock()
LOG, STORE, D = [], {"devices": [], "feedback": []}, {}


def png(name):
    rgb = hashlib.md5(name.encode()).digest()[:3]
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 8, 8, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress((b"\0" + rgb * 8) * 8)) + chunk(b"IEND", b""))


def fmt(v):
    for d, s in ((1e12, "T"), (1e9, "B"), (1e6, "M")):
        if abs(v) >= d:
            return "%.2f%s" % (v / d, s)
    return "%.2f" % v


def window(points, days):
    start = max((p[0] for p in points), default=0) - days * 86400
    return [p for p in points if p[0] >= start]


def text(d, k):
    return str(d.get(k) or "").strip() if isinstance(d, dict) else ""


def quote(sym):
    v = D["stocks"]["quotes"].get(sym)
    if not v:
        return None
    r = {k: {"raw": v[f], "fmt": fmt(v[f])} for k, f in QUOTE_KEYS.items()}
    year = [p[1] for p in window(D["stocks"]["charts"].get(sym, []), 365)] + [v["price"]]
    for k, x in (("fiftyTwoWeekHigh", max(year)), ("fiftyTwoWeekLow", min(year)), ("marketCap", v["price"] * v["shares"])):
        r[k] = {"raw": x, "fmt": fmt(x)}
    pct = round((v["price"] - v["prev"]) / v["prev"] * 100, 2)
    r["regularMarketChangePercent"] = {"raw": pct, "fmt": "%.2f%%" % pct}
    exch = next((s for s, syms in D["stocks"]["sources"].items() if sym in syms), "")
    r.update(symbol=sym, shortName=v["name"], exchange=exch, typeDisp="Equity")
    return r


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def do_GET(self):
        self.answer(None)

    def do_POST(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
        if "json" in (self.headers.get("Content-Type") or ""):
            try:
                body = json.loads(raw or "{}")
            except ValueError:
                body = raw
        else:
            body = {k: v[-1] for k, v in parse_qs(raw, keep_blank_values=True).items()}
        self.answer(body)

    def answer(self, body):
        u = urlsplit(self.path)
        q = {k: v[-1] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        if not u.path.startswith("/__"):
            with LOCK:
                LOG.append({"method": self.command, "path": u.path, "query": q, "body": body})
        self.base = "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_address[1])
        if u.path.startswith("/icons/") and u.path.endswith(".png"):
            return self.send(200, png(u.path[7:]), "image/png")
        code, obj = self.route(u.path, q, body)
        self.send(code, json.dumps(obj, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    def send(self, code, data, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def url(self, rel):
        return rel if not rel or rel.startswith("http") else self.base + "/" + rel

    def route(self, path, q, body):
        S = D["stocks"]
        sym = q.get("source", "").strip().upper()
        if path == "/v2/coins":
            return 200, {"coins": [dict(c, ic=self.url(c.get("ic", ""))) for c in D["coins"]]}
        if path.startswith("/v2/coinchart/"):
            points, days = D["charts"].get(path[14:]), COIN_DAYS.get(q.get("type"))
            if points is None or days is None:
                return 404, {"error": "unknown coin or type"}
            return 200, {"data": window(points, days)}
        if path == "/v2/currencies":
            return 200, {k: dict(v, imageUrl=self.url(v["imageUrl"])) for k, v in D["currencies"].items()}
        if path == API + "device_info":
            token = text(body, "push_token")
            if not text(body, "app_id") or not token:
                return 200, {"status": "0", "message": "app_id and push_token are required"}
            with LOCK:
                old = [d for d in STORE["devices"] if d.get("push_token") == token]
                STORE["devices"] = [d for d in STORE["devices"] if d not in old] + [body]
            return 200, {"status": "1", "message": "Device info updated" if old else "Device info added"}
        if path == API + "versionCheckAPI":
            v = D["versions"].get(text(body, "app_id"))
            return 200, {"success": "1", "data": [v]} if v else {"success": "0", "data": []}
        if path == API + "GetAboutUs":
            a = D["about"].get(text(body, "app_id"))
            if not a:
                return 200, {"status": "0", "message": "No data found for this app"}
            return 200, {"status": "1", "message": "", "url": self.base + "/icons/", "data": [a]}
        if path == API + "SendFeedback":
            if not text(body, "message"):
                return 200, {"success": "0", "msg": "Message is required"}
            with LOCK:
                STORE["feedback"].append(body)
            return 200, {"success": "1", "msg": "Thank you for your feedback"}
        if path == "/get_screen.php":
            page = int(q.get("page")) if q.get("page", "").isdigit() else 1
            items = D["news"].get(q.get("screen_ID", ""), [])[max(page - 1, 0) * 10:max(page, 1) * 10]
            return 200, {"screen_ID": q.get("screen_ID", ""),
                         "news": [dict(n, related_image_big=self.url(n["related_image_big"])) for n in items]}
        if path == "/master":
            return 200, {"data": [{"name": s, "count": len(v)} for s, v in S["sources"].items()]}
        if path == "/masterList":
            syms = S["sources"].get(q.get("source", ""))
            if syms is None:
                return 404, {"error": "unknown source"}
            return 200, {"source": q["source"], "data": [{"symbol": s, "name": S["quotes"][s]["name"]} for s in syms]}
        if path == "/stockDetail":
            r = quote(sym)
            return 200, {"quoteResponse": {"result": [r] if r else []}}
        if path == "/stockSearch":
            t = q.get("source", "").strip().lower()
            return 200, [{"symbol": s, "name": v["name"]} for s, v in S["quotes"].items()
                         if t in s.lower() or t in v["name"].lower()]
        if path == "/stockscreener":
            qs = [quote(s) for s in S["quotes"]]
            pct = lambda r: r["regularMarketChangePercent"]["raw"]
            lists = {"day_gainers": sorted([r for r in qs if pct(r) > 0], key=pct, reverse=True),
                     "day_losers": sorted([r for r in qs if pct(r) < 0], key=pct),
                     "most_actives": sorted(qs, key=lambda r: -r["regularMarketVolume"]["raw"])}
            t = q.get("screener", "")
            if t not in lists:
                return 404, {"error": "unknown screener"}
            return 200, {"screener": t, "quotes": [{k: r[k] for k in ("symbol", "shortName", "regularMarketPrice",
                                                                      "regularMarketChangePercent")} for r in lists[t]]}
        if path == "/v2/news":
            s = q.get("symbol", "").strip().lower()
            items = [dict(n, image=self.url(n["image"])) for n in S["news"]
                     if s and s in (n["title"] + " " + n["summary"]).lower()]
            return 200, {"exchange": q.get("exchange", ""), "symbol": q.get("symbol", ""), "news": items}
        if path in ("/stockChart", "/stockChainDeta", "/stockChain"):
            if sym not in S["quotes"]:
                return 404, {"error": "unknown symbol"}
            chains = S["chains"].get(sym, {})
            if path == "/stockChainDeta":
                return 200, {"symbol": sym, "expirationDates": sorted(chains)}
            if path == "/stockChain":
                price, d = S["quotes"][sym]["price"], q.get("dateStr", "")
                return 200, {"symbol": sym, "date": d, "options": [
                    {"strike": k, "callLast": c, "putLast": p, "callInTheMoney": k < price}
                    for k, c, p in chains.get(d, [])]}
            days = STOCK_DAYS.get(q.get("range"))
            if days is None:
                return 404, {"error": "unknown range"}
            return 200, {"symbol": sym, "interval": q.get("interval", ""), "range": q["range"],
                         "data": window(S["charts"][sym], days)}
        if path == "/__requests":
            with LOCK:
                return 200, list(LOG)
        if path == "/__store":
            with LOCK:
                return 200, json.loads(json.dumps(STORE))
        return 404, {"error": "not found: " + path}


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=8765)
    ap.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data"))
    args = ap.parse_args()
    for n in ("coins", "charts", "currencies", "versions", "about", "news", "stocks"):
        with open(os.path.join(args.data, n + ".json"), encoding="utf-8") as f:
            D[n] = json.load(f)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("PORT %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
