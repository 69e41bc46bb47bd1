#!/usr/bin/env bash
# Build step: Debian's aapt makes R for the app and for each library package that reads its own R,
# and the resource package (target/app.ap_) that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/generated-sources/r
res=()
for d in $(ls -d $T/aar-res/* 2>/dev/null | sort); do res+=(-S "$d"); done
extra=$(sort -u $T/aar-packages | grep -v '^com.lorvevia' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) -I "$1" -J $T/generated-sources/r --custom-package com.lorvevia.ergedd --extra-packages "com.lorvevia.hula:$extra" \
  -F $T/app.ap_
