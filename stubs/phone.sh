#!/usr/bin/env bash
# The start command: builds the app, then runs the phone stand-in (stubs/phone) on it under Robolectric.
# It starts the launcher activity and reads a user's actions from standard input (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/phone.classpath \
  -Dmdep.includeScope=test </dev/null >&2
# Robolectric prints a line to stderr for every broadcast sent; those are left out. The app's working
# directory is / as on Android (the DFU library's zip reader counts on it), so the paths given are absolute.
exec java -Drobolectric.usePreinstrumentedJars=false -Duser.dir=/ -Djava.library.path="$PWD/target/native" \
  -cp "$PWD/target/test-classes:$PWD/target/classes:$(cat target/phone.classpath)" standin.Phone \
  2> >(grep -v --line-buffered '^Intent = .*; Matching wrappers: ' >&2)
