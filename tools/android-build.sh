#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources. Usage: android-build.sh <basedir> <build dir> <app package>
#  1. unzip the .aar files that maven-dependency-plugin copied to target/aar-files/{main,test}
#  2. aapt: merge src/main/res + every AAR's res/, write R.java for the app and for every AAR package
#     that has R symbols (--extra-packages), and the binary resource APK Robolectric loads
#  3. unpack each AAR's classes.jar (+ libs/*.jar) into target/classes (compile scope) or
#     target/test-classes (test scope): that is how they get onto javac's and surefire's class paths
set -euo pipefail
BASE=$1 OUT=$2 APP_PKG=$3
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

unzip_aars() { # <dir of .aar files> <output dir>: one directory per AAR
  rm -rf "$2"; mkdir -p "$2"
  for a in "$1"/*.aar; do [ -f "$a" ] && unzip -qo "$a" -d "$2/$(basename "$a" .aar)"; done; return 0
}
unzip_aars "$OUT/aar-files/main" "$OUT/aar"
unzip_aars "$OUT/aar-files/test" "$OUT/aar-test"

res_args=(-S "$BASE/src/main/res")     # first -S wins on conflicts: the app's own res first
pkgs=()
for d in "$OUT"/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "${d}res")
  [ -s "$d/R.txt" ] || continue        # no R symbols: its classes use no R of their own
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && pkgs+=("$pkg")
done
GEN=$OUT/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN" "$OUT/android"
set -x
"$AAPT" package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$FRAMEWORK_RES" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -J "$GEN" -F "$OUT/android/resources.ap_"
set +x
# aapt also writes Manifest.java for the permission the manifest declares; the app keeps its own.
rm -f "$GEN/${APP_PKG//.//}/Manifest.java"

unpack_classes() { # <dir of unzipped AARs> <classes dir>
  mkdir -p "$2"
  for j in "$1"/*/classes.jar "$1"/*/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done; return 0
}
unpack_classes "$OUT/aar" "$OUT/classes"
unpack_classes "$OUT/aar-test" "$OUT/test-classes"
