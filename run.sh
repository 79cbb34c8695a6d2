#!/bin/sh
# Builds the mod with its stand-ins and starts the stand-in host (see README):
#   ./run.sh server [--dir run] [--world world]
#   ./run.sh client [--dir run] [--world <name>] [--name Dev] [--no-op]
set -e
cd "$(dirname "$0")"
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime
exec java -cp "target/classes:$(cat target/classpath.txt)" host.boot.Launcher "$@"
