#!/usr/bin/env bash
# Starts the app under Robolectric against the backend stand-in; saves the first screen as
# target/start/screen.png and prints its visible texts.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
echo "Screen saved to target/start/screen.png; its texts:"
cat target/start/texts.txt
