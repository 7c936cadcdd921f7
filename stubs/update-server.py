#!/usr/bin/env python3
# Stand-in for the app's update server (Update.JSON_URL), for this machine only.
# Serves stubs/versions.json (read fresh on every request) at /versions.json.
#   python3 stubs/update-server.py [port]          (default port 8765)
# Point the app at it with the system property
#   -Dtamaneena.update_url=http://127.0.0.1:8765/versions.json
# Edit versionCode in stubs/versions.json to test higher / equal / lower versions.
import os, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "versions.json")

class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        if self.path.split("?")[0] != "/versions.json":
            self.send_error(404)
            return
        with open(FILE, "rb") as f:
            body = f.read()
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    print("update stand-in on http://127.0.0.1:%d/versions.json" % port, flush=True)
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
