#!/usr/bin/env bash
# The start command: builds the app, then runs the phone stand-in (stubs/phone) on it under Robolectric.
# It starts the launcher activity and reads a user's actions from standard input (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/phone.classpath \
  -Dmdep.includeScope=test </dev/null >&2
# Robolectric prints a line to stderr for every broadcast sent; those are left out
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
  -cp "target/test-classes:target/classes:$(cat target/phone.classpath)" standin.Phone \
  2> >(grep -v --line-buffered '^Intent = .*; Matching wrappers: ' >&2)
