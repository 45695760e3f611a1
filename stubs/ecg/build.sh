#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): compiles the ECG library stand-ins with the machine's gcc
# into target/native (libecgalgo.so, lib_ecg_new.so, the names System.loadLibrary looks for).
# Argument: the JDK home (its include/ has jni.h).
set -euo pipefail
cd "$(dirname "$0")"
jdk=${1:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
out=../../target/native
mkdir -p "$out"
for lib in ecgalgo _ecg_new; do
  src=${lib#_}.c
  [ "$out/lib$lib.so" -nt "$src" ] && [ "$out/lib$lib.so" -nt qrs.h ] && continue
  gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$lib.so" "$src" -lm
done
