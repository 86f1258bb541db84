#!/bin/sh
# Unpacks the AARs, merges their classes into one directory per scope, and runs aapt once over
# the app's and every AAR's res/, so that all R classes (app, extra app packages, library
# packages) and resources.ap_ share one id space; the app's assets/ (beside its res/) go into resources.ap_.
# Usage: sh aapt.sh <build dir> <framework-res.apk> <AndroidManifest.xml> <res dir>
#                   <extra app R packages a:b> <main AAR files a:b> <test AAR files a:b>
set -eu
OUT=$1 FRAMEWORK=$2 MANIFEST=$3 RES=$4 APP_PACKAGES=$5 AARS=$6 TEST_AARS=$7

explode() { # $1 AAR files (':'-separated), $2 where to unpack each, $3 merged classes dir
  rm -rf "$2" "$3"
  mkdir -p "$2" "$3"
  for aar in $1; do
    dir="$2/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$3"; fi
    done
  done
}
IFS=:
explode "$AARS" "$OUT/aar" "$OUT/aar-classes"
explode "$TEST_AARS" "$OUT/aar-test" "$OUT/aar-test-classes"

# -S order = Maven's dependency order after the app's own res: the leftmost -S wins a clash,
# --auto-add-overlay adds what only later ones define. R classes for every library with symbols.
set --
packages=$APP_PACKAGES
for aar in $AARS; do
  dir="$OUT/aar/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ]; then set -- "$@" -S "$dir/res"; fi
  if [ -s "$dir/R.txt" ]; then
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
done
unset IFS
extra=$(echo "$packages" | tr ':' '\n' | sed '/^$/d' | sort -u | paste -s -d: -)

# AARs made by aapt2 declare ids as <id name="x"/>; aapt v1 only reads <item type="id" name="x"/>
grep -l '<id ' "$OUT"/aar/*/res/values*/*.xml 2>/dev/null | while read -r f; do
  sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$f"
done

rm -rf "$OUT/generated-sources/r"
mkdir -p "$OUT/generated-sources/r" "$OUT/android"
aapt package -f -m --no-crunch --auto-add-overlay \
  -I "$FRAMEWORK" -M "$MANIFEST" -S "$RES" "$@" -A "$(dirname "$RES")/assets" \
  --extra-packages "$extra" \
  -J "$OUT/generated-sources/r" -F "$OUT/android/resources.ap_"
