#!/usr/bin/env bash
# Build step (run by pom.xml): Maven puts no AAR on a class path, so unpack each AAR that
# dependency:copy-dependencies put in target/aars, add its classes to target/classes, and link its
# resources with the app's. aapt writes an R class for the app and each library, and the resource
# apk that Robolectric reads.
set -euo pipefail
t=target
rm -rf $t/aar
mkdir -p $t/aar $t/classes $t/generated-sources/r
res=() pkgs=
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs=$pkgs:$(grep -o 'package="[^"]*' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J $t/generated-sources/r -F $t/resources.apk --extra-packages "${pkgs#:}"
