#!/bin/sh
# Starts the command-line tool from its build (mvn package); hands on its arguments.
here=$(cd "$(dirname "$0")" && pwd)
exec java --patch-module jdk.unsupported="$here/target/stubs" -jar "$here/target/gateway-cli.jar" "$@"
