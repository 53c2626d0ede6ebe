#!/usr/bin/env bash
# Makes R (app and each support library's package) and resources.ap_ with Debian's aapt.
# $1: folder of unpacked AARs, $2: target folder, $3: framework-res.apk
set -e
x=$1; out=$2; fw=$3
res=(); pkgs=()
for d in "$x"/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ] && [ -d "$d/res" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
# made in a scratch folder and copied over only where changed, so that an up-to-date build rewrites no class
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
mkdir -p "$tmp/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$fw" -J "$tmp/generated-sources/r" -F "$tmp/resources.ap_" \
  --extra-packages "$extra"
(cd "$tmp" && find . -type f) | while read -r f; do
  cmp -s "$tmp/$f" "$out/$f" || { mkdir -p "$(dirname "$out/$f")"; cp "$tmp/$f" "$out/$f"; }
done
