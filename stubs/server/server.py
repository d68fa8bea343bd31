# Stand-in for the school's SAMIS server (its PHP pages process.php, download.php, upload.php),
# which can't be had here. Written from the app's callers (FetchData, DataRepository, ChangePassword,
# Settings, LoginActivity); data in SQLite from schema.sql and demo_data.sql beside this file.
# Usage: python3 stubs/server/server.py PORT [DBFILE]   (PORT 0 = any free port; DBFILE default: in memory)
import datetime, json, os, sqlite3, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
PRIVATE = {"schools", "school_terms"}          # server-only: never served nor described
UPLOADABLE = {"mobile_marks", "mobile_standard_marks", "academics_subjectselection", "academics_staffsubjects"}
HIDDEN = {"Password"}                           # columns sent as null by download.php
LOCK = threading.Lock()
DB = None
TABLES = set()


def open_db(path):
    db = sqlite3.connect(path or ":memory:", check_same_thread=False)
    db.row_factory = sqlite3.Row
    if not db.execute("SELECT 1 FROM sqlite_master WHERE name='schools'").fetchone():
        for f in ("schema.sql", "demo_data.sql"):
            with open(os.path.join(HERE, f), encoding="utf-8") as fh:
                db.executescript(fh.read())
        db.commit()
    return db


def columns(table):
    return [r["name"] for r in DB.execute("PRAGMA table_info(%s)" % table)] if table in TABLES else []


def now(micro=False):
    fmt = "%Y-%m-%d %H:%M:%S.%f" if micro else "%Y-%m-%d %H:%M:%S"
    return datetime.datetime.now(datetime.timezone.utc).strftime(fmt)


def text(v):
    return None if v is None else str(v)


with open(os.path.join(HERE, "logo.png"), "rb") as fh:
    LOGO = fh.read()


def mysql_create(table):
    """The table's CREATE TABLE in MySQL style (SHOW CREATE TABLE), primary key inline and the
    last column ending in DEFAULT NULL, so DataRepository.fetchTable's cut yields valid SQLite."""
    defs = []
    for c in DB.execute("PRAGMA table_info(%s)" % table):
        d = "  `%s` %s" % (c["name"], c["type"])
        if c["pk"]:
            d += " NOT NULL" + (" AUTO_INCREMENT" if c["type"].lower().startswith("int") else "") + " PRIMARY KEY"
        elif c["notnull"]:
            d += " NOT NULL" + ("" if c["dflt_value"] is None else " DEFAULT " + c["dflt_value"])
        else:
            d += " DEFAULT " + (c["dflt_value"] or "NULL")
            if c["name"] == "ModifiedOn" and c["dflt_value"] == "CURRENT_TIMESTAMP":
                d += " ON UPDATE CURRENT_TIMESTAMP"
        defs.append(d)
    return "CREATE TABLE `%s` (\n%s\n) ENGINE=InnoDB DEFAULT CHARSET=utf8" % (table, ",\n".join(defs))


def sql_literal(v):
    """Value of one SQL literal as FetchData.sendTable writes it: 'text', NULL, CURRENT_TIMESTAMP."""
    if v is None or not isinstance(v, str):
        return v
    s = v.strip()
    if s.upper() == "NULL":
        return None
    if s.upper() == "CURRENT_TIMESTAMP":
        return now()
    if len(s) >= 2 and s[0] == "'" and s[-1] == "'":
        return s[1:-1].replace("''", "'")
    return v


def pk_key(v):
    s = "" if v is None else str(v)
    return (0, int(s), "") if s.lstrip("-").isdigit() else (1, 0, s)


def process(f, base):
    item = f.get("item", "")
    if item == "fetch_school_details":
        s = DB.execute("SELECT * FROM schools WHERE SchoolCode = ?", (f.get("schoolCode", ""),)).fetchone()
        if s is None:
            return []
        if s["AuthKey"] != f.get("authKey", ""):
            return "err: Invalid authentication key"
        return [{"SchoolName": s["SchoolName"], "Address": s["Address"], "PhoneNo": s["PhoneNo"],
                 "Email": s["Email"], "UploadAddress": base + "upload.php", "DownloadAddress": base + "download.php",
                 "ProcessAddress": base + "process.php", "OnlineDB": s["OnlineDB"], "LogoAddress": base + "logo.png"}]
    if item == "fetch_current_term":
        t = DB.execute("SELECT * FROM school_terms WHERE Status = 'Current'").fetchone()
        return "err: no current term" if t is None else ":".join(
            str(t[k] or "").replace(":", "") for k in ("TermName", "StartDate", "EndDate", "Status"))
    if item in ("login", "change_password"):
        user = f.get("userName", "")
        pwd = f.get("password" if item == "login" else "oldPass", "")
        s = DB.execute("SELECT * FROM academics_staff WHERE UserName = ? AND Deleted IS NOT 'YES'", (user,)).fetchone()
        ok = bool(user and pwd and s is not None and s["Password"] == pwd)
        if item == "login":
            if not ok:
                return "err: Wrong user name or password"
            return [{k: text(s[k]) for k in ("StaffID", "StaffName", "UserName", "Initials", "UserType", "Email", "PhoneNo")}]
        if not ok:
            return "failed: Wrong current password"
        if not f.get("newPass", ""):
            return "failed: The new password is empty"
        DB.execute("UPDATE academics_staff SET Password = ?, ModifiedOn = ? WHERE UserName = ?", (f["newPass"], now(), user))
        DB.commit()
        return "success: Password changed"
    if item == "create_table_query":
        t = f.get("table", "")
        return [{"0": t, "1": mysql_create(t)}] if t in TABLES else []
    queries = {
        "get_exams": ("SELECT ExamID, ExamName, StartDate, EndDate, ExamType, TermName, TotalMarks, Form1, Form2, Form3, Form4"
                      " FROM academics_termexams WHERE Deleted IS NOT 'YES' ORDER BY ExamID", ()),
        "get_staff_subjects": ("SELECT UserName, TermName, SubjectName, SubjectAlias, StreamName FROM academics_staffsubjects"
                               " WHERE UserName = ? AND Deleted IS NOT 'YES' ORDER BY RecordID", ("userName",)),
        "get_students": ("SELECT AdmNo, StudentName, AdmDate, Gender, PhoneNo, StreamName, TermAdmitted, KCPEMarks, KCPEMeanMarks,"
                         " KCPEGrade, KCPEPosition, House, ClassOf, ParentName, Email FROM school_students"
                         " WHERE Deleted IS NOT 'YES' ORDER BY AdmNo", ()),
        "get_subjects": ("SELECT SubjectID, Subject, Alias, Category, SubjectCode FROM academics_subjects"
                         " WHERE Deleted IS NOT 'YES' ORDER BY SubjectCode", ()),
        "get_marks": ("SELECT TermName, ExamName, AdmNo, StudentName, StreamName, SubjectAlias, SubjectName, Mark, OutOf"
                      " FROM mobile_marks WHERE TermName = ? AND StreamName = ? AND SubjectAlias = ? AND Deleted IS NOT 'YES'"
                      " ORDER BY ExamName, AdmNo", ("termName", "streamName", "subjectAlias")),
    }
    if item in queries:
        sql, params = queries[item]
        return [{k: text(r[k]) for k in r.keys()} for r in DB.execute(sql, [f.get(p, "") for p in params])]
    if item == "finish_upload_marks":
        return []
    return "err: unknown item"


def download(f):
    table, pk = f.get("table", ""), f.get("pk", "")
    cols = columns(table)
    if not cols:
        return 400, "err: unknown table"
    filters = [(k[2:], v) for k, v in f.items() if k.startswith("p:")]
    if pk not in cols or any(c not in cols for c, _ in filters):
        return 400, "err: unknown column"
    where = " AND ".join("`%s` = ?" % c for c, _ in filters) or "1"
    rows = DB.execute("SELECT * FROM `%s` WHERE %s" % (table, where), [v for _, v in filters]).fetchall()
    last, key = f.get("last_download_date", ""), f.get("last_download_key", "")
    if f.get("filter_by_modified", "") == "true" and last:
        def newer(r):
            up = text(r["UploadedOn"]) or ""
            if up != last:
                return up > last
            a, b = pk_key(r[pk]), pk_key(key)
            return a > b if a[0] == b[0] else str(r[pk]) > key
        rows = [r for r in rows if newer(r)]
    rows.sort(key=lambda r: (text(r["UploadedOn"]) or "", pk_key(r[pk])))
    return 200, [{c: (None if c in HIDDEN else text(r[c])) for c in cols} for r in rows]


def upload(body):
    try:
        data = json.loads(body or "{}")
    except ValueError:
        return 400, "err: bad JSON"
    code = str(data.get("school_code", ""))
    s = DB.execute("SELECT * FROM schools WHERE SchoolCode = ?", (code,)).fetchone()
    if s is None or data.get("username") != s["SchoolCode"] or data.get("password") != s["AuthKey"]:
        return 403, "err: not authorised"
    table = data.get("table", "")
    if table not in UPLOADABLE:
        return 400, "err: table not accepted"
    cols = columns(table)
    pk = next(r["name"] for r in DB.execute("PRAGMA table_info(%s)" % table) if r["pk"])
    stored = []
    for row in data.get("table_data") or []:
        vals = {c: sql_literal(v) for c, v in row.items() if c in cols}
        if vals.get(pk) in (None, ""):
            continue
        vals.update(Synced="YES", UploadedOn=now(micro=True))
        names = list(vals)
        DB.execute("REPLACE INTO `%s` (%s) VALUES (%s)" % (table, ", ".join("`%s`" % n for n in names),
                   ", ".join("?" * len(names))), [vals[n] for n in names])
        stored.append({"pk": text(vals[pk])})
    DB.commit()
    return 200, stored


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.0"

    def base(self):
        host = self.headers.get("Host") or "%s:%d" % self.server.server_address[:2]
        return "http://%s/" % host

    def reply(self, code, body, ctype=None):
        if not isinstance(body, (str, bytes)):
            body, ctype = json.dumps(body), "application/json; charset=utf-8"
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype or "text/html; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        if urlparse(self.path).path.endswith("logo.png"):
            self.reply(200, LOGO, "image/png")
        else:
            self.reply(200, "OK", "text/plain")

    def do_POST(self):
        path = urlparse(self.path).path.rsplit("/", 1)[-1]
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        form = {k: v[-1] for k, v in parse_qs(urlparse(self.path).query, keep_blank_values=True).items()}
        form.update({k: v[-1] for k, v in parse_qs(body, keep_blank_values=True).items()})
        with LOCK:
            try:
                if path == "upload.php":
                    answer = upload(body)
                elif path == "process.php":
                    answer = 200, process(form, self.base())
                elif path == "download.php":
                    answer = download(form)
                else:
                    answer = 404, "err: unknown page"
            except Exception as e:  # answer instead of dropping the connection
                DB.rollback()
                answer = 500, "err: %s" % e
        self.reply(*answer)


def main():
    global DB
    if len(sys.argv) < 2:
        sys.exit("usage: python3 server.py PORT [DBFILE]")
    DB = open_db(sys.argv[2] if len(sys.argv) > 2 else None)
    TABLES.update(r["name"] for r in DB.execute("SELECT name FROM sqlite_master WHERE type='table'"))
    TABLES.difference_update(PRIVATE)
    httpd = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("http://127.0.0.1:%d/" % httpd.server_address[1], flush=True)
    httpd.serve_forever()


if __name__ == "__main__":
    main()
