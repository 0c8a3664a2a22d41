#!/usr/bin/env bash
# Build step run by Maven at generate-resources (see pom.xml):
#  1. unpacks the classes of each AAR in target/aar into target/classes (androidx.test's monitor
#     into target/test-classes, Robolectric needs it only there) and keeps each AAR's res/; the
#     plain jars of those groups are on Maven's classpath already;
#  2. compiles the app's and the AARs' resources with Debian's aapt into target/resources.ap_ and
#     writes one R class per package (the support libraries read their own R);
#  3. builds the engine stand-in stubs/native/pdandroid.c into target/native/libpdandroid.so.
# Arguments: framework-res.apk, the JDK's home.
set -euo pipefail
FRAMEWORK=$1
JDK=$2
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/aar-x $T/r $T/native

res_args=(-S src/main/res)
packages=(com.solneren.android.core)
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dest=$T/classes
  case "$name" in monitor-*) dest=$T/test-classes ;; esac
  x=$T/aar-x/$name
  rm -rf "$x"; mkdir -p "$x"
  unzip -qo "$aar" -d "$x"
  [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d $dest
  if [ "$dest" = $T/classes ] && [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    res_args+=(-S "$x/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done

aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -A src/main/assets -I "$FRAMEWORK" -F $T/resources.ap_
for p in $(printf '%s\n' "${packages[@]}" | sort -u); do
  mkdir -p $T/r/$p
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I "$FRAMEWORK" -J $T/r/$p --custom-package "$p"
done

gcc -shared -fPIC -O1 -I"$JDK/include" -I"$JDK/include/linux" \
  -o $T/native/libpdandroid.so stubs/native/pdandroid.c
