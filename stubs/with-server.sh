#!/usr/bin/env bash
# bash stubs/with-server.sh CMD ARGS...
# Starts the stand-in server (stubs/server/StandInServer.java) on 127.0.0.1:80, runs CMD,
# stops the server and exits with CMD's status. If port 80 already answers as this server,
# it just runs CMD.
root="$(cd "$(dirname "$0")/.." && pwd)" || exit 1

answers() {
    curl -s -m 2 -d pid=x http://127.0.0.1:80/list/main.php 2>/dev/null | grep -q '"app_list"'
}

if answers; then
    "$@"
    exit $?
fi

log="$(mktemp /tmp/standin-server.XXXXXX.log)"
# The server reads stubs/server/ from its working directory: start it in the project root.
(cd "$root" && exec java stubs/server/StandInServer.java) > "$log" 2>&1 &
server_pid=$!
trap 'kill "$server_pid" 2>/dev/null; wait "$server_pid" 2>/dev/null; rm -f "$log"' EXIT

for _ in $(seq 1 120); do
    answers && break
    if ! kill -0 "$server_pid" 2>/dev/null; then
        echo "with-server.sh: stand-in server exited:" >&2
        cat "$log" >&2
        exit 1
    fi
    sleep 0.5
done
if ! answers; then
    echo "with-server.sh: stand-in server did not answer on 127.0.0.1:80 within 60 s" >&2
    exit 1
fi

"$@"
