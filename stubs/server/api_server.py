#!/usr/bin/env python3
"""Stand-in for the app's web API (R.string.api, http://127.0.0.1:8090/api/).

A small HTTP server, Python 3 standard library only. It answers POST form fields (UTF-8)
or GET query fields at /api/<endpoint name as the app's code writes it>, keeps accounts,
children and vaccine states in memory (lost when it stops) and reads its content (vaccine
stages and list, illnesses, tips, clinics) from data.json beside this file.

The verification codes it would send by SMS are printed and kept in an outbox:
GET /outbox -> [{"cell": ..., "text": ...}, ...], GET /outbox?cell=NUMBER for one number.

Start: python3 stubs/server/api_server.py [PORT]   (or API_PORT=PORT; default 8090)
"""

import base64
import calendar
import datetime
import json
import os
import random
import re
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

DATA_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")
TIME_FORMAT = "%Y-%m-%d %H:%M:%S"
DOSE_TIME = " 10:00:00"  # the time of day the app gives each dose date

with open(DATA_FILE, encoding="utf-8") as f:
    DATA = json.load(f)
STAGES = DATA["stages"]
VACCINES = {v["vcid"]: v for v in DATA["vaccines"]}

lock = threading.Lock()
accounts = {}   # uid -> {uid, cell, mail, password, verified, code, token}
children = {}   # babyid -> {babyid, uid, name, dob (datetime), gender, image}
states = {}     # (babyid, vcid) -> {status, datetime (datetime)}
outbox = []     # [{cell, text}]
questions = []  # what was asked of the doctor
next_id = {"uid": 1, "babyid": 1}


# ---- helpers ----------------------------------------------------------------------------

def parse_time(text):
    """Reads y-M-d[ H:m[:s]], unpadded or padded (the app sends e.g. 2024-3-7 9:5:0)."""
    m = re.match(r"^\s*(\d{1,4})-(\d{1,2})-(\d{1,2})(?:[ T]+(\d{1,2}):(\d{1,2})(?::(\d{1,2}))?)?\s*$",
                 text or "")
    if not m:
        return None
    try:
        return datetime.datetime(*(int(g or 0) for g in m.groups()))
    except ValueError:
        return None


def fmt_time(moment):
    return moment.strftime(TIME_FORMAT)


def add_months(day, months):
    month = day.month - 1 + months
    year = day.year + month // 12
    month = month % 12 + 1
    return day.replace(year=year, month=month, day=min(day.day, calendar.monthrange(year, month)[1]))


def stage_date(birth, stage):
    after = stage["after"]
    day = birth.date() + datetime.timedelta(days=after.get("days", 0), weeks=after.get("weeks", 0))
    return add_months(day, after.get("months", 0))


def stage_dates(birth):
    """The 14 stage dates, yyyy-MM-dd, in stage order."""
    return [stage_date(birth, stage).isoformat() for stage in STAGES]


def bangla(params):
    return params.get("lang") == "2"


def text(item, key, in_bangla):
    return item[key + "_bn"] if in_bangla else item[key]


def from_base64(value):
    """Android's Base64.DEFAULT ends lines with \\n; a '+' sent unencoded arrives as a space."""
    try:
        return base64.b64decode((value or "").replace(" ", "+")).decode("utf-8").strip()
    except ValueError:
        return None


def new_id(kind):
    value = next_id[kind]
    next_id[kind] += 1
    return str(value)


def account_by_cell(cell):
    return next((a for a in accounts.values() if a["cell"] == cell), None)


def account_by_mail(mail):
    mail = (mail or "").strip().lower()
    return next((a for a in accounts.values() if mail and a["mail"].lower() == mail), None)


def children_of(uid):
    return [c for c in children.values() if c["uid"] == uid]


def send_code(account):
    account["code"] = "%04d" % random.randint(0, 9999)
    message = {"cell": account["cell"], "text": "Your verification code is " + account["code"]}
    outbox.append(message)
    print("SMS to %(cell)s: %(text)s" % message, flush=True)


def dates_list(birth):
    return [{"duration": d} for d in stage_dates(birth)]


# ---- endpoints (names exactly as the app writes them) -----------------------------------

def register(p):
    if account_by_cell(p.get("cell")):
        return {"success": False, "message": "1"}
    if account_by_mail(p.get("mail")):
        return {"success": False, "message": "2"}
    dob = parse_time(p.get("dob"))
    if not p.get("cell") or not p.get("pass") or dob is None:
        return {"success": False, "message": "0"}
    uid = new_id("uid")
    accounts[uid] = {"uid": uid, "cell": p["cell"], "mail": p.get("mail", "").strip(),
                     "password": p["pass"], "verified": False, "code": "", "token": ""}
    babyid = new_id("babyid")
    children[babyid] = {"babyid": babyid, "uid": uid, "name": p.get("name", ""), "dob": dob,
                        "gender": p.get("gender", ""), "image": p.get("image", "")}
    send_code(accounts[uid])
    return {"success": True, "uid": uid, "babyid": babyid}


def verify(p):
    account = account_by_cell(p.get("cell"))
    if not account or not account["code"] or p.get("code", "").strip() != account["code"]:
        return {"success": False}
    account["verified"] = True
    babies = children_of(account["uid"])
    return {"success": True,
            "bb_name": [{"babyname": c["name"]} for c in babies],
            "vacin_dates_list": dates_list(babies[0]["dob"]) if babies else []}


def resend(p):
    account = account_by_cell(p.get("cell"))
    if not account or account["verified"]:
        return {"success": False}
    send_code(account)
    return {"success": True}


def login(p):
    account = account_by_cell(p.get("user_name"))
    if not account or account["password"] != p.get("password"):
        return {"success": False, "message": "1"}
    if not account["verified"]:
        return {"success": False, "message": "2"}
    return {"success": True,
            "my_dtls": [{"uid": account["uid"], "uname": account["cell"], "email": account["mail"]}],
            "baby_dtls": [{"bb_id": c["babyid"], "babyname": c["name"], "dob": fmt_time(c["dob"]),
                           "gender": c["gender"], "image": c["image"]}
                          for c in children_of(account["uid"])]}


def vaccine_names(p):
    return {"vac_list": [{"vcid": str(v["vcid"]), "dobid": str(v["dobid"]),
                          "vac_age_name": STAGES[v["dobid"] - 1]["name"],
                          "vac_age_name_bn": STAGES[v["dobid"] - 1]["name_bn"],
                          "vac_name": v["name"], "vac_name_bn": v["name_bn"]}
                         for v in VACCINES.values()]}


def vaccine_states(p):
    """Every vaccine of every child of the user: its state as the app last set it, else not
    given (status 0) on its stage date. Status 2 (unmarked or alarm stopped) goes out with
    is_del 1; "dob" carries the vaccine's stage id (dobid)."""
    rows = []
    for child in children_of(p.get("userid")):
        dates = stage_dates(child["dob"])
        for v in VACCINES.values():
            state = states.get((child["babyid"], v["vcid"]))
            status = state["status"] if state else "0"
            vacdate = fmt_time(state["datetime"]) if state else dates[v["dobid"] - 1] + DOSE_TIME
            rows.append({"babyname": child["name"], "babyid": child["babyid"], "dob": str(v["dobid"]),
                         "vacid": str(v["vcid"]), "vacdate": vacdate,
                         "paid": vacdate if status == "1" else "", "status": status,
                         "is_del": "1" if status == "2" else "0"})
    return {"baby_vacin": rows}


def set_state(p):
    vaccine = VACCINES.get(int(p["vacid"])) if p.get("vacid", "").isdigit() else None
    moment = parse_time(p.get("datetime"))
    if (p.get("babyid") not in children or vaccine is None or moment is None
            or p.get("status") not in ("0", "1", "2")
            or p.get("dobid", str(vaccine["dobid"])) != str(vaccine["dobid"])):
        return {"success": False}
    states[(p["babyid"], vaccine["vcid"])] = {"status": p["status"], "datetime": moment}
    return {"success": True}


def change_password(p):
    account = accounts.get(p.get("uid"))
    if not account or not p.get("pass"):
        return {"edit_profile": False}
    account["password"] = p["pass"]
    return {"edit_profile": True}


def add_child(p):
    dob = parse_time(p.get("dob"))
    if p.get("uid") not in accounts or dob is None:
        return {"success": False}
    babyid = new_id("babyid")
    children[babyid] = {"babyid": babyid, "uid": p["uid"], "name": p.get("name", ""), "dob": dob,
                        "gender": p.get("gender", ""), "image": p.get("image", "")}
    return {"success": True, "babyid": babyid, "vacin_dates": dates_list(dob)}


def edit_child(p):
    child = children.get(p.get("babyid"))
    dob = parse_time(p.get("dob"))
    if not child or dob is None:
        return {"edit_profile": False}
    child.update(name=p.get("name", ""), dob=dob, gender=p.get("gender", ""), image=p.get("image", ""))
    return {"edit_profile": True}


def delete_child(p):
    babyid = p.get("babyid")
    if babyid not in children:
        return {"success": False}
    del children[babyid]
    for key in [k for k in states if k[0] == babyid]:
        del states[key]
    return {"success": True}


def vaccine_dates(p):
    birth = parse_time(p.get("dob"))
    if birth is None and p.get("babyid") in children:
        birth = children[p["babyid"]]["dob"]
    if birth is None:
        return {"vacin_dates": []}
    return {"vacin_dates": [{"id_vage": str(stage["id"]), "vac_age_name": stage["name"],
                             "vac_age_name_bn": stage["name_bn"], "duration": day}
                            for stage, day in zip(STAGES, stage_dates(birth))]}


def illnesses(p):
    return {"baby_disease": [{"title": text(i, "title", bangla(p)), "menuid": str(i["menuid"])}
                             for i in DATA["illnesses"]]}


def details(p):
    """One illness's details; a tip's too, asked for the same way with its tipsid as mid."""
    items = [i for i in DATA["illnesses"] if str(i["menuid"]) == p.get("mid")]
    items += [t for t in DATA["tips"] if str(t["tipsid"]) == p.get("mid")]
    return {"baby_disease": [{"details": text(i, "details", bangla(p))} for i in items]}


def tips(p):
    return {"tips_list": [{"title": text(t, "title", bangla(p)), "tipsid": str(t["tipsid"])}
                          for t in DATA["tips"]]}


def divisions(p):
    return {"clinic_list": [{"division": text(d, "name", bangla(p))} for d in DATA["divisions"]]}


def find_named(items, name):
    """The item called name in either language, and whether the name was the Bangla one."""
    for item in items:
        if name in (item["name"], item["name_bn"]):
            return item, name == item["name_bn"]
    return None, False


def districts(p):
    division, in_bangla = find_named(DATA["divisions"], from_base64(p.get("division")))
    return {"clinic_list": [{"dist": text(d, "name", in_bangla)}
                            for d in (division["districts"] if division else [])]}


def clinics(p):
    division, in_bangla = find_named(DATA["divisions"], from_base64(p.get("divisionid")))
    district, _ = find_named(division["districts"] if division else [], from_base64(p.get("distid")))
    return {"clinic_list": [{"name": text(c, "name", in_bangla), "address": text(c, "address", in_bangla),
                             "cell": c["cell"], "latitude": c["latitude"], "longitude ": c["longitude"]}
                            for c in (district["clinics"] if district else [])]}


def ask_doctor(p):
    account = accounts.get(p.get("id"))
    owner = account_by_mail(p.get("email"))
    if not account or not p.get("email", "").strip() or not p.get("question", "").strip():
        return {"success": False, "mail_exists": False}
    if owner and owner is not account:
        return {"success": False, "mail_exists": True}
    if not account["mail"]:
        account["mail"] = p["email"].strip()
    question = {k: p.get(k, "") for k in ("id", "child_name", "dob", "your_name", "mobile", "email", "question")}
    questions.append(question)
    print("Question for the doctor: %s" % json.dumps(question, ensure_ascii=False), flush=True)
    return {"success": True, "mail_exists": False}


def save_token(p):
    account = accounts.get(p.get("ucid"))
    if not account or not p.get("token_id"):
        return {"success": False}
    account["token"] = p["token_id"]
    return {"success": True}


ENDPOINTS = {
    "21232f297a57a5a743894a0e4a801fc3": register,
    "Nzg0OTkzMzA3NTUyM2IzNTIzNjNiMzYuOTgxMzQ1OTT=": verify,
    "NjY2MDUzODQxNTUyMzg1NmNjZWNjMTkuNzg2MzkwM=": resend,
    "NjY2MDUzODQxNTUyMzg1NmNjZWNjMTkuNzg2MzkwMDc=": login,
    "Mjg1NzAzNzY5NTU1MmZjNWQ1NTYxYTUuNDUwNDkzNzc=": vaccine_names,
    "D8E87C0927539672F54462C837BE0B7F": vaccine_states,
    "CDEC22D100617889E6356471B38DCB36": set_state,
    "0561b65d8a03a214a151b9deae851393": change_password,
    "Nzg0OTkzMzA3NTUyM2IzNTIzNjNiMzYuOTgxMzQ1OTU=": add_child,
    "bca8f9af15264ec5185cf3bd80e16bb2": edit_child,
    "MTkwNzczOTc1MTU1NTJmOTE0OTM2OTA5LjQ5ODM3Mzkw": delete_child,
    "fd264982dfddf0de6ccc69bdfa9cd34c": vaccine_dates,
    "81dc9bdb52d04dc20036dbd8313ed055": illnesses,
    "202cb962ac59075b964b07152d234b70": details,
    "b1e80407e21e532094b3187e82ad04c3": tips,
    "1b36ea1c9b7a1c3ad668b8bb5df7963f": divisions,
    "8990d9da719647a30d7a12d2d4fbc4ab": districts,
    "c4ca4238a0b923820dcc509a6f75849b": clinics,
    "4586b65d8a0ar414a151b9deae855s76": ask_doctor,
    "A231MzA1NGQ2ZAbC6zc3NjAwMC4zMzY1MzEwA786": save_token,
}


# ---- HTTP -------------------------------------------------------------------------------

class Handler(BaseHTTPRequestHandler):

    def do_GET(self):
        self.answer(b"")

    def do_POST(self):
        self.answer(self.rfile.read(int(self.headers.get("Content-Length") or 0)))

    def answer(self, body):
        url = urlsplit(self.path)
        params = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        params.update({k: v[-1] for k, v in
                       parse_qs(body.decode("utf-8"), keep_blank_values=True).items()})
        path = unquote(url.path)
        with lock:
            if path.startswith("/api/") and path[len("/api/"):] in ENDPOINTS:
                self.reply(200, ENDPOINTS[path[len("/api/"):]](params))
            elif path == "/outbox":
                self.reply(200, [m for m in outbox if params.get("cell") in (None, m["cell"])])
            else:
                self.reply(404, {"error": "no such endpoint: " + path})

    def reply(self, code, content):
        data = json.dumps(content, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get("API_PORT", "8090"))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("Web API stand-in on http://127.0.0.1:%d/api/ (outbox: /outbox)" % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    server.server_close()


if __name__ == "__main__":
    main()
