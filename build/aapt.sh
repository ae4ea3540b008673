#!/usr/bin/env bash
# Unpacks the .aar dependencies (classes onto the classpath, res/ to aapt) and has aapt make R
# for the app and for each library package.
set -e
FRAMEWORK=$1
mkdir -p target/generated-sources/r target/classes
RES=""; PKGS=""
for a in target/aar/*.aar; do
  n=$(basename "$a" .aar); rm -rf "target/aar/$n"; mkdir -p "target/aar/$n"; unzip -q -o "$a" -d "target/aar/$n"
  (cd target/classes && unzip -q -o "../aar/$n/classes.jar" -x 'META-INF/*')
  if [ -d "target/aar/$n/res" ] && [ -n "$(ls -A "target/aar/$n/res")" ]; then
    RES="$RES -S target/aar/$n/res"
    PKGS="$PKGS${PKGS:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "target/aar/$n/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res $RES --extra-packages "$PKGS" -I "$FRAMEWORK" -F target/resources.ap_
