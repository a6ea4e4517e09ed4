#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (and target/aars-test), fixes their resources for Debian's
# API-29 aapt, puts their classes on the class paths and runs aapt to make R and the resource apk.
# Usage: android.sh unpack | link     (run from the project root)
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
case "$1" in
unpack)
  mkdir -p $T/aar $T/classes $T/test-classes
  for a in $T/aars/*.aar $T/aars-test/*.aar; do
    [ -f "$a" ] || continue
    d=$T/aar/$(basename "$a" .aar)
    [ -d "$d" ] && continue
    mkdir -p "$d" && unzip -q -o "$a" -d "$d"
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
        's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
      find "$d/res" -path '*/layout*' -name '*.xml' -exec perl -pi -e 's/="\@id\//="\@+id\//g' {} +
    fi
  done
  ;;
link)
  for a in $T/aars/*.aar $T/aars-test/*.aar; do
    [ -f "$a" ] || continue
    n=$(basename "$a" .aar); d=$T/aar/$n
    out=$T/classes; case "$a" in $T/aars-test/*) out=$T/test-classes;; esac
    jars=$(ls "$d"/libs/*.jar 2>/dev/null || true)
    case "$n" in refresh-*) ;; *) [ -f "$d/classes.jar" ] && jars="$d/classes.jar $jars";; esac
    for j in $jars; do unzip -q -n "$j" -x 'META-INF/*' -d "$out"; done
  done
  [ -f $T/refresh-relocated.jar ] && unzip -q -n $T/refresh-relocated.jar -x 'META-INF/*' -d $T/classes
  args=(); pkgs=com.telberix.agreement
  for a in $T/aars/*.aar; do
    d=$T/aar/$(basename "$a" .aar)
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && args+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs="$pkgs:$p"
  done
  assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
  mkdir -p $T/generated-sources/r
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW -S src/main/res "${args[@]}" \
    "${assets[@]}" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs"
  ;;
esac
