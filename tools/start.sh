#!/usr/bin/env bash
# Starts the board server stand-in (stubs/board_server.py) on this machine, then the app under Robolectric
# (BoardLauncher) pointed at it; prints what the board shows, writes target/screenshots/board.png, and
# stops the server again.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${PORT:-$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')}
mkdir -p target
python3 stubs/board_server.py --port "$PORT" > target/board-stub.log 2>&1 &
STUB=$!
trap 'kill $STUB 2>/dev/null || true' EXIT
for _ in $(seq 50); do grep -q listening target/board-stub.log && break; sleep 0.2; done
mvn -B test -Dtest=BoardLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dwelrivel.baseUrl="http://127.0.0.1:$PORT" "$@"
