#!/usr/bin/env bash
# Builds the native engine stand-in: the six libraries MyEyeNativeActivity loads, into the folder $1.
set -e
here="$(cd "$(dirname "$0")" && pwd)"
out="$1"
mkdir -p "$out"
jdk="$(dirname "$(dirname "$(readlink -f "$(which javac)")")")"
for lib in precious precioussocial preciouspushnotification myeye gnustl_shared preciousservermodule; do
    src="$here/$lib.c"
    [ -f "$src" ] || src="$here/empty.c"
    gcc -shared -fPIC -O1 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$lib.so" "$src"
done
