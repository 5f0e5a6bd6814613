#!/usr/bin/env bash
# Puts the AARs' classes on the class path (unpacked into the build's classes folder) and links
# src/main/res with every AAR's resources through aapt: R classes for the app and each library,
# and the resource apk that Robolectric loads (src/test/resources/.../test_config.properties).
set -euo pipefail
build=${1:-target}
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$build/classes" "$build/generated-sources/r" "$build/aars-unpacked"
res_args=(-S src/main/res)
packages=()
for aar in "$build"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$build/aars-unpacked/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$build/classes" -x 'META-INF/*'
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$framework" "${res_args[@]}" \
    ${extra:+--extra-packages "$extra"} \
    -J "$build/generated-sources/r" -F "$build/resources.ap_"
