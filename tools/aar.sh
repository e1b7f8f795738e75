#!/usr/bin/env bash
# Unpacks the AARs Maven copied to target/aar-files, puts their classes into target/classes,
# rewrites their resources for aapt v1 and links every resource into target/app.ap_ and R.java.
# Usage: tools/aar.sh <basedir> <app package>
set -euo pipefail
base="$1"; t="$base/target"
rm -rf "$t/aar" "$t/generated-sources/r" "$t/merged-assets"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/merged-assets"
res_args=(); pkgs=()
for f in "$t"/aar-files/*.aar; do
  n=$(basename "$f" .aar); d="$t/aar/$n"
  unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  # Kotlin needs the libraries' .kotlin_module files to find their top-level functions.
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" 'META-INF/*.kotlin_module' -d "$t/classes" || true; }
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/classes" -x 'META-INF/*'; done
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$t/merged-assets/"
done
python3 "$base/tools/sanitize_res.py" "$t/aar"
for d in "$t"/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$t/merged-assets/"
extra=$(printf '%s\n' "${pkgs[@]}" com.tools.app com.tools.app.base com.tools.pay \
  com.tools.pay.honor com.tools.pay.huawei | grep -vx "$2" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$t/merged-assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$extra" -F "$t/app.ap_"
