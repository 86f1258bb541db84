#!/bin/sh
# Builds each stand-in native library: stubs/c/NAME.c -> <out>/libNAME.so
# Usage: sh native.sh <c dir> <out dir> <java home>
set -eu
mkdir -p "$2"
for c in "$1"/*.c; do
  gcc -shared -fPIC -O2 -I"$3/include" -I"$3/include/linux" -o "$2/lib$(basename "$c" .c).so" "$c"
done
