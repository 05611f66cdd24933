#!/usr/bin/env bash
# Unpacks the AAR dependencies (their classes into target/classes, res into target/aars) and runs aapt.
set -euo pipefail
cd "$(dirname "$0")"
t=target; mkdir -p $t/aars $t/classes $t/test-classes $t/generated-sources/r
res=(); pkgs=()
for aar in $t/aar-files/*.aar $t/test-aar-files/*.aar; do
  d=$t/aars/$(basename "$aar" .aar); out=$t/classes
  [[ $aar == $t/test-aar-files/* ]] && out=$t/test-classes
  if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -q -o "$aar" -d "$d"; [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $out -x 'META-INF/*'; fi
  [[ $out == $t/classes && -d $d/res && -n "$(ls "$d/res")" ]] || continue
  res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --custom-package com.selrorex.onemms.code --extra-packages "$extra:com.network.message:com.lantavel.common.hev:com.lantavel.common.moreappmodule" -F $t/resources.ap_
