#!/usr/bin/env python3
"""Stand-in for the kitchen server that the app's ApiService calls (the real one can't be had here).

Listens on 127.0.0.1 at the port given on the command line and answers POST /{cid}/<call> with
{"success": ..., "message": ...}, computed from kitchen_data.json beside this file (or the file
given second) and the request; changes are kept while it runs. Start it, then point the app at it
with the JVM property skm.server=http://127.0.0.1:<port>/.
"""
import json
import os
import sys
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, HTTPServer

NEW_MINUTES = 5  # a line ordered less than this many minutes ago counts as new (monMoi)


def load(path):
    with open(path, encoding="utf-8") as f:
        data = json.load(f)
    now = datetime.now()
    for company in data.values():
        for line in company["lines"]:
            line["time"] = now - timedelta(minutes=line.pop("phutTruoc"))
    return data


def minutes(line):
    return (datetime.now() - line["time"]).total_seconds() / 60


def check_login(c, body):
    users = c["users"].get(body.get("storeid"), [])
    if any(u["tk"] == body.get("tk") and u["mk"] == body.get("mk") for u in users):
        return True, "Thành công"
    return True, "Sai tài khoản hoặc mật khẩu"


def kitchen_lines(c, store, mabep, state):
    bep = (mabep or "").split("|")[0]
    return [l for l in c["lines"] if l["storeID"] == store and l["maBep"] == bep and l["trangThai"] == state]


def load_ds_hanghoa_skm_new(c, body):
    store = body.get("storeID")
    dishes = {d["maHang"]: d for d in c["dishes"].get(store, [])}
    lines = [l for l in kitchen_lines(c, store, body.get("maBep"), body.get("type"))
             if body.get("maKV") in ("", None, l["maKV"]) and body.get("maBan") in ("", None, l["maBan"])
             and (body.get("tenHang") or "") in ("", dishes[l["maHang"]]["tenHang"])]
    total = {}
    for l in lines:
        total[l["maHang"]] = total.get(l["maHang"], 0) + l["sl"]
    return True, [{
        "id": l["id"], "gio": l["time"].strftime("%H:%M"), "sl": l["sl"],
        "maDVT": dishes[l["maHang"]]["maDVT"], "tenHang": dishes[l["maHang"]]["tenHang"],
        "maKV": l["maKV"], "maBan": l["maBan"], "tongSL": total[l["maHang"]], "ghiChu": l["ghiChu"],
        "trangThai": l["trangThai"], "soPhut": int(minutes(l)), "nvTao": l["nvTao"],
    } for l in sorted(lines, key=lambda l: l["time"])]


def load_sodoban(c, body):
    tables = {}
    for l in kitchen_lines(c, body.get("storeid"), body.get("maBep"), "ChuaPV"):
        t = tables.setdefault((l["maKV"], l["maBan"]), {"maKV": l["maKV"], "maBan": l["maBan"], "tongSL": 0, "monMoi": False})
        t["tongSL"] += l["sl"]
        t["monMoi"] = t["monMoi"] or minutes(l) < NEW_MINUTES
    return True, [tables[k] for k in sorted(tables)]


def updatephucvu(c, body):
    for l in c["lines"]:
        if l["id"] == body.get("id"):
            l["trangThai"], l["nvTao"] = body.get("type"), body.get("nvTao")
            return True, "Thành công"
    return True, "Không tìm thấy món"


def load_ds_hanghoa_skm_monhet(c, body):
    name = (body.get("tenHang") or "").lower()
    return True, [{k: d[k] for k in ("maHang", "tenHang", "trangThai")}
                  for d in c["dishes"].get(body.get("storeId"), []) if name in d["tenHang"].lower()]


def updatehetmon(c, body):
    for d in c["dishes"].get(body.get("storeID"), []):
        if d["maHang"] == body.get("maHang"):
            d["trangThai"] = body.get("type")
            return True, "Thành công"
    return True, "Không tìm thấy món"


CALLS = {
    "check_login": check_login,
    "load_ds_store": lambda c, body: (True, c["stores"]),
    "load_ds_bep": lambda c, body: (True, c["beps"].get(body.get("storeid"), [])),
    "load_ds_hanghoa_skm_new": load_ds_hanghoa_skm_new,
    "load_sodoban": load_sodoban,
    "updatephucvu": updatephucvu,
    "load_ds_hanghoa_skm_monhet": load_ds_hanghoa_skm_monhet,
    "updatehetmon": updatehetmon,
}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        parts = self.path.strip("/").split("/")
        length = int(self.headers.get("Content-Length") or 0)
        body = json.loads(self.rfile.read(length) or b"{}") if length else {}
        if len(parts) != 2 or parts[1] not in CALLS:
            self.send_error(404)
            return
        company = self.server.data.get(parts[0])
        success, message = CALLS[parts[1]](company, body) if company else (False, "Mã công ty không tồn tại")
        out = json.dumps({"success": success, "message": message}, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)


if __name__ == "__main__":
    server = HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    server.data = load(sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(__file__), "kitchen_data.json"))
    print(f"kitchen server stand-in on http://127.0.0.1:{sys.argv[1]}/", flush=True)
    server.serve_forever()
