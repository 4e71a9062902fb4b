#!/usr/bin/env python3
"""Stand-in for the board server (not the real service): serves /api/posts, /api/config,
/api/route and /api/rates computed from the given loads file and the app's bundled city
coordinates.

Standard library only. Every answer is computed per request from the input files, which are
re-read each time, so editing them changes the next answer without a restart.

    python3 stubs/board_server.py --port 8787 [--loads F] [--config F] [--cities F]
"""
import argparse
import datetime
import json
import math
import os
import re
import statistics
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
EARTH_RADIUS_MILES = 3958.7613  # GeoIndex.EARTH_RADIUS_MILES
ROAD_FACTOR = 1.18  # GeoIndex.ROAD_FACTOR
TRUCK_MPH = 50.0  # assumed average truck speed for driveMinutes
ROUTE_POINTS = 24
# StateGeom: 960x520 viewBox, padding and projection bounds.
PAD, WIDTH, HEIGHT = 22.0, 960.0, 520.0
LON_LO, LON_HI, LAT_LO, LAT_HI = -125.0, -66.5, 24.5, 49.5
PLACE = re.compile(r"^(.*),\s*([a-z]{2})$")

TRACTOR = {"label": "Tractor-trailer", "description": "Tractor with 53 ft trailer, 13 ft 6 in tall",
           "lengthFt": 72, "heightFt": 13.5, "widthFt": 8.5, "weightLb": 80000}
PROFILES = {
    "box truck": {"label": "Box Truck", "description": "26 ft box truck, 13 ft 6 in tall",
                  "lengthFt": 26, "heightFt": 13.5, "widthFt": 8.5, "weightLb": 26000},
    "power only": dict(TRACTOR, label="Power Only",
                       description="Power-only tractor pulling a 53 ft trailer, 13 ft 6 in tall"),
}


def read_json(path):
    with open(path, encoding="utf-8") as f:
        return json.load(f)


def read_posts(path):
    data = read_json(path)
    posts = data.get("posts") if isinstance(data, dict) else data
    if not isinstance(posts, list):
        raise ValueError("loads file holds neither a list nor an object with a 'posts' list")
    return posts


def norm_place(s):
    s = re.sub(r"\s+", " ", str(s or "").strip().lower())
    return re.sub(r"\s*,\s*", ", ", s)


def resolve(geo, place):
    """GeoIndex.coords: exact city, then "city, st" rebuilt, then state. Returns (lat, lng, approx)."""
    cities, states = geo.get("cities", {}), geo.get("states", {})
    key = place.strip().lower()
    if not key:
        return None
    if key in cities:
        return (*cities[key][:2], False)
    m = PLACE.match(key)
    if m:
        city_key = f"{m.group(1).strip()}, {m.group(2)}"
        if city_key in cities:
            return (*cities[city_key][:2], False)
        if m.group(2).upper() in states:
            return (*states[m.group(2).upper()][:2], True)
    if len(key) == 2 and key.upper() in states:
        return (*states[key.upper()][:2], True)
    return None


def haversine(lat1, lng1, lat2, lng2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = (math.sin((p2 - p1) / 2) ** 2
         + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lng2 - lng1) / 2) ** 2)
    return EARTH_RADIUS_MILES * 2 * math.asin(math.sqrt(max(0.0, min(1.0, a))))


def great_circle(lat1, lng1, lat2, lng2, n):
    """n points (ends included) along the great circle, as (lat, lng)."""
    def vec(lat, lng):
        la, lo = math.radians(lat), math.radians(lng)
        return (math.cos(la) * math.cos(lo), math.cos(la) * math.sin(lo), math.sin(la))
    a, b = vec(lat1, lng1), vec(lat2, lng2)
    omega = math.acos(max(-1.0, min(1.0, sum(x * y for x, y in zip(a, b)))))
    out = []
    for i in range(n):
        t = i / (n - 1)
        if omega < 1e-12:
            v = a
        else:
            wa, wb = math.sin((1 - t) * omega) / math.sin(omega), math.sin(t * omega) / math.sin(omega)
            v = tuple(wa * x + wb * y for x, y in zip(a, b))
        out.append((math.degrees(math.atan2(v[2], math.hypot(v[0], v[1]))),
                    math.degrees(math.atan2(v[1], v[0]))))
    return out


def project(lat, lng):
    """StateGeom.project, including clamping and roundToInt (half up)."""
    lat, lng = min(max(lat, LAT_LO), LAT_HI), min(max(lng, LON_LO), LON_HI)
    x = (lng - LON_LO) / (LON_HI - LON_LO) * (WIDTH - 2 * PAD) + PAD
    y = PAD + (LAT_HI - lat) / (LAT_HI - LAT_LO) * (HEIGHT - 2 * PAD)
    return [float(math.floor(x + 0.5)), float(math.floor(y + 0.5))]


def route(args, q):
    origin, dest, equipment = q.get("origin", ""), q.get("dest", ""), q.get("equipment", "")
    if not origin.strip() or not dest.strip():
        return {"ok": False, "error": "origin and dest are required"}
    try:
        geo = read_json(args.cities)
    except (OSError, ValueError) as e:
        return {"ok": False, "error": f"City coordinates unavailable: {e}"}
    a, b = resolve(geo, origin), resolve(geo, dest)
    if a is None:
        return {"ok": False, "error": f"Unknown origin: {origin}"}
    if b is None:
        return {"ok": False, "error": f"Unknown destination: {dest}"}
    miles = round(haversine(a[0], a[1], b[0], b[1]) * ROAD_FACTOR, 1)
    return {
        "ok": True, "mode": "fallback_estimate", "origin": origin, "dest": dest,
        "equipment": equipment, "miles": miles, "driveMinutes": round(miles / TRUCK_MPH * 60),
        "hasTolls": False, "tollMiles": None, "warnings": [],
        "disclaimer": "Straight-line estimate between city coordinates times a road factor of "
                      f"{ROAD_FACTOR}; not a routed truck distance.",
        "pointsXY": [project(lat, lng) for lat, lng in great_circle(a[0], a[1], b[0], b[1], ROUTE_POINTS)],
        "truckProfile": PROFILES.get(equipment.strip().lower(), TRACTOR),
        "originApprox": a[2], "destApprox": b[2], "centroidFallback": a[2] or b[2],
        "attribution": "Route estimate from city coordinates (stand-in server)",
        "osmExtractDate": None, "polyline6": None,
    }


def iso_week(ts):
    try:
        d = datetime.datetime.fromisoformat(str(ts).strip().replace("Z", "+00:00"))
    except ValueError:
        return None
    y, w, _ = d.isocalendar()
    return f"{y}-W{w:02d}"


def num(v):
    return int(v) if float(v).is_integer() else round(float(v), 2)


def rates(args, q):
    origin, dest = q.get("origin", ""), q.get("dest", "")
    equipment = q.get("equipment", "").strip() or "All"
    if not origin.strip() or not dest.strip():
        return {"ok": False, "error": "origin and dest are required"}
    try:
        posts = read_posts(args.loads)
    except (OSError, ValueError) as e:
        return {"ok": False, "error": f"Loads unavailable: {e}"}
    o, d, eq = norm_place(origin), norm_place(dest), equipment.lower()
    hits = [p for p in posts if isinstance(p, dict)
            and norm_place(p.get("origin")) == o and norm_place(p.get("dest")) == d
            and (eq == "all" or str(p.get("equip", "")).strip().lower() == eq)
            and isinstance(p.get("rate"), (int, float)) and p["rate"] > 0]
    rs = [p["rate"] for p in hits]
    n = len(rs)
    out = {"ok": True, "equipment": equipment, "scope": "lane", "n": n, "sufficient": n >= 3,
           "origin": origin, "dest": dest, "observationsAvailable": n > 0,
           "disclaimer": "Observed from posts on this board only; not a market index.",
           "trendNote": "Weekly median of posted rates", "rpm": None, "trend": [],
           "distinctWeeks": 0, "min": None, "median": None, "max": None,
           "message": ("No posted loads on this lane yet." if n == 0 else
                       "Few observations; treat as a rough guide." if n < 3 else "")}
    if n == 0:
        return out
    out.update(min=num(min(rs)), median=num(statistics.median(rs)), max=num(max(rs)))
    rpms = [p["rate"] / p["miles"] for p in hits
            if isinstance(p.get("miles"), (int, float)) and p["miles"] > 0]
    if rpms:
        out["rpm"] = {"n": len(rpms), "min": f"{min(rpms):.2f}",
                      "median": f"{statistics.median(rpms):.2f}", "max": f"{max(rpms):.2f}"}
    weeks = {}
    for p in hits:
        w = iso_week(p.get("created_at", ""))
        if w:
            weeks.setdefault(w, []).append(p["rate"])
    out["trend"] = [{"week": w, "medianRate": float(statistics.median(v))} for w, v in sorted(weeks.items())]
    out["distinctWeeks"] = len(weeks)
    return out


class Handler(BaseHTTPRequestHandler):
    args = None

    def send_json(self, status, obj):
        body = json.dumps(obj).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        path = url.path.rstrip("/")
        if path == "/api/posts":
            try:
                self.send_json(200, {"ok": True, "posts": read_posts(self.args.loads)})
            except (OSError, ValueError) as e:
                self.send_json(200, {"ok": False, "posts": [], "error": f"Loads unavailable: {e}"})
        elif path == "/api/config":
            try:
                cfg = read_json(self.args.config)
                if not isinstance(cfg, dict):
                    raise ValueError("config file is not a JSON object")
                self.send_json(200, cfg)
            except (OSError, ValueError) as e:
                self.send_json(500, {"ok": False, "error": f"Config unavailable: {e}"})
        elif path == "/api/route":
            self.send_json(200, route(self.args, q))
        elif path == "/api/rates":
            self.send_json(200, rates(self.args, q))
        else:
            self.send_json(404, {"ok": False, "error": "not found"})


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", type=int, default=8787)
    ap.add_argument("--loads", default=os.path.join(HERE, "loads.json"))
    ap.add_argument("--config", default=os.path.join(HERE, "config.json"))
    ap.add_argument("--cities", default=os.path.join(HERE, "..", "src", "main", "assets", "geo", "cities.json"))
    Handler.args = ap.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", Handler.args.port), Handler)
    print(f"board stub listening on http://127.0.0.1:{server.server_address[1]}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
