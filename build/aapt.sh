#!/usr/bin/env bash
# Links the app's resources with every unpacked AAR's: makes R (app and library packages) and target/resources.ap_.
set -euo pipefail
target=$1 framework=$2
args=(-S src/main/res) pkgs=()
for f in "$target"/aar-files/*.aar; do
  d="$target/aars/$(basename "$f" .aar)"
  [ "$f" -nt "$d" ] || continue
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$f")
done
for d in "$target"/aars/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  [ -f "$d/AndroidManifest.xml" ] && [ -d "$d/res" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p "$target/generated-sources/r"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
