#!/usr/bin/env bash
# Builds the native stand-ins of stubs/native for this machine into target/native (run by Maven at
# generate-sources; the tests load them from there).
set -euo pipefail
cd "$(dirname "$0")/../.."
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p target/native
gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" stubs/native/transcore.c -o target/native/libtranscore.so
