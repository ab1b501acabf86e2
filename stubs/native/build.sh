#!/usr/bin/env bash
# Builds the Linux stand-ins of the Windows libraries (see README, "Stand-ins"):
# every stubs/native/<name>.c becomes lib<name>.so in the output folder.
# Usage: build.sh <output folder> <java home>
set -euo pipefail
out="$1"
jhome="$2"
here="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$out"
for src in "$here"/*.c; do
    name="$(basename "$src" .c)"
    gcc -shared -fPIC -O2 -Wall -I"$jhome/include" -I"$jhome/include/linux" -o "$out/lib$name.so" "$src"
done
