#!/usr/bin/env bash
# The start command: builds, starts the stand-in servers of stubs/ and GameClientActivity under
# Robolectric, and reads remote-control keys from standard input (see README.md).
set -e
cd "$(dirname "$0")"
# a second or third player joins the stand-ins and the build of the first
(exec 3<>/dev/tcp/127.0.0.1/18080) 2>/dev/null ||
  mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt):target/aar/monitor/classes.jar" start.Remote
