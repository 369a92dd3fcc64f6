#!/usr/bin/env bash
# Compiles main sources (serialised with a lock so parallel callers queue) and prints the errors.
cd "$(dirname "$0")/.." || exit 1
log=/tmp/compile.log
flock /tmp/eduhadoop-build.lock mvn -o -q -B compile > "$log" 2>&1
rc=$?
grep -aE '^\[ERROR\] .*\.(java|kt)|^e: |: error: ' "$log" | sed 's|/work/main/||' | sort -u | head -400
[ $rc = 0 ] && echo "BUILD OK" || { tail -5 "$log" | grep -av '^\[ERROR\] /' ; echo "BUILD FAILED (full log: $log)"; }
