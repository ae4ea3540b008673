#!/usr/bin/env bash
# Installs what a clean machine lacks (aapt, Debian's framework resources, unzip), then builds and
# runs the tests. Extra arguments go to Maven (e.g. -Dtest=MainActivityTest).
set -e
missing=""
command -v aapt >/dev/null || missing="$missing aapt"
[ -f /usr/share/android-framework-res/framework-res.apk ] || missing="$missing android-framework-res"
command -v unzip >/dev/null || missing="$missing unzip"
if [ -n "$missing" ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing
fi
cd "$(dirname "$0")/.."
mvn -B -ntp test "$@"
